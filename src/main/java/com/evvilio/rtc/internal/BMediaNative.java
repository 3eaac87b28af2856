package com.evvilio.rtc.internal;

import android.app.Activity;

import com.evvilio.rtc.IBMediaEventHandler;

/**
 * The one shared holder of what the caller registered with the engine: its event handler and the
 * Activity it runs in.
 */
public class BMediaNative {
  private static final BMediaNative instance = new BMediaNative();

  IBMediaEventHandler eventHandler;
  Activity activity;

  public static BMediaNative getInstance() {
    return instance;
  }

  public synchronized void registerEventHandler(IBMediaEventHandler handler) {
    eventHandler = handler;
  }

  public synchronized void registerActivity(Activity context) {
    activity = context;
  }
}
