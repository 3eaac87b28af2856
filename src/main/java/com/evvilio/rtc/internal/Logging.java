package com.evvilio.rtc.internal;

import android.util.Log;

/**
 * The Java side of the debug-log switch: warnings reach android.util.Log only while it is on.
 */
public class Logging {
  private static volatile boolean enabled = false;

  public static void init(boolean enable) {
    enabled = enable;
  }

  public static void w(String tag, String msg) {
    if (enabled) {
      Log.w(tag, msg);
    }
  }
}
