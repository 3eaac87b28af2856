/*
 * Value object whose three public, non-final fields are set by the constructor without checks, so
 * a null view or uid is kept as given.
 */
package com.evvilio.rtc.video;

import android.view.SurfaceView;

/**
 * 视频渲染画面：view 显示 uid 的视频，renderMode 为裁剪模式
 */
public class BMVideoCanvas {
  public SurfaceView view;
  public int renderMode;
  public String uid;

  public BMVideoCanvas(SurfaceView view, int renderMode, String uid) {
    this.view = view;
    this.renderMode = renderMode;
    this.uid = uid;
  }
}
