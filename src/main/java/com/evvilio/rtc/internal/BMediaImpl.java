/*
 * Implements the abstract SDK facade by passing each call to a native method of the JNI library
 * and returning the native result unchanged. Every constructor first hands its context to native
 * code. The two appId constructors then run native init and only log a non-positive result; the
 * handler variant registers the event handler with the BMediaNative singleton, and the Activity
 * variants register the activity there. loadNativeLibrary must succeed before any native method
 * here runs, which the BMediaKit factory methods check. Java-side logic is limited to null canvas
 * checks and switching the Java log flag alongside the native one.
 */
package com.evvilio.rtc.internal;

import android.app.Activity;
import android.content.Context;
import android.view.SurfaceView;

import com.evvilio.rtc.BMediaKit;
import com.evvilio.rtc.IBMediaEventHandler;
import com.evvilio.rtc.video.BMVideoCanvas;

public class BMediaImpl extends BMediaKit {
  /**
   * Set in each constructor and passed to native code there; no other shown method reads it.
   */
  private Context context;

  /**
   * BMediaKit.create calls this on an instance that is already initialised. Only the handler
   * reaches BMediaNative; context and appId are not used, so the first native init stays in
   * effect.
   */
  public  void registerHandler(Context context, String appId, IBMediaEventHandler handler) {
    BMediaNative.getInstance().registerEventHandler(handler);
  }

  public BMediaImpl(Context context, String appId, IBMediaEventHandler handler) {
    this.context = context;
    // In all three constructors the context is registered with native code before init or any
    // other registration.
    nativeRegisterAndroidObj(this.context);
    int res = nativeKCMediaInit(appId);
    BMediaNative.getInstance().registerEventHandler(handler);
    // A result of 0 or below is only logged, so the object is still built, and create still
    // returns it.
    if (res <= 0) {
      Logging.w("BMediaImpl", "init error!");
    }
  }

  /**
   * Built by BMediaKit.registerActivity with no appId and no native init, so a later create with
   * an appId replaces this instance.
   */
  public BMediaImpl(Activity context) {
    this.context = context;
    nativeRegisterAndroidObj(this.context);
    BMediaNative.getInstance().registerActivity(context);
  }

  /**
   * Used by the Activity overload of create; it registers the activity rather than an event
   * handler.
   */
  public BMediaImpl(Activity context, String appId) {
    this.context = context;
    nativeRegisterAndroidObj(this.context);
    int res = nativeKCMediaInit(appId);
    BMediaNative.getInstance().registerActivity(context);
    if (res <= 0) {
      Logging.w("BMediaImpl", "init error!");
    }
  }

  /**
   * Returns false when the library cannot be loaded, so callers fall back to null or 0.
   */
  public static synchronized boolean loadNativeLibrary() {
    // Called by every factory method and by getSdkVersion. A library already loaded by the same
    // class loader loads again without error, so repeated calls keep returning true.
    try {
      System.loadLibrary("maple-rtc-sdk-jni");
    } catch (UnsatisfiedLinkError e) {
      // Only UnsatisfiedLinkError becomes false; any other throwable reaches the caller.
      return false;
    }
    return true;
  }

  @Override
  public int setChannelProfile(int profile) {
    return nativeSetChannelProfile(profile);
  }

  @Override
  public int setMediaProfile(int audioprofile, int videoprofile) {
    return nativeSetMediaProfile(audioprofile, videoprofile);
  }

  @Override
  public int setVideoConferenceProfile(int profile) {
    return nativeSetVideoConferenceProfile(profile);
  }

  @Override
  public int setVideoLayout(int value) {
    return nativeSetVideoLayout(value);
  }

  @Override
  public int joinChannel(String channelName, String uid) {
    // The two-argument join goes to its own native entry point, nativeJoinChannel2, rather than
    // setting the user id first.
    return nativeJoinChannel2(channelName, uid);
  }

  @Override
  public int joinChannel(String channelName) {
    return nativeJoinChannel(channelName);
  }

  @Override
  public int leaveChannel() {
    return nativeLeaveChannel();
  }

  @Override
  public int setJoinChannelUserId(String uid) {
    return nativeSetJoinChannelUserId(uid);
  }

  @Override
  public int adjustPlaybackSignalVolume(int volume) {
    return nativeAdjustPlaybackSignalVolume(volume);
  }

  @Override
  public int adjustRecordingSignalVolume(int volume) {
    return nativeAdjustRecordingSignalVolume(volume);
  }

  @Override
  public int enableAudioVolumeIndication(int interval) {
    return nativeEnableAudioVolumeIndication(interval);
  }


  @Override
  public int muteRemoteAudioStream(String uid, boolean mute) {
    return nativeMuteRemoteAudioStream(uid, mute);
  }

  @Override
  public int muteLocalAudioStream(boolean stop) {
    return nativeMuteLocalAudioStream(stop);
  }

  @Override
  public int setEnableSpeakerphone(boolean enabled) {
    return nativeSetSpeakerphone(enabled);
  }

  @Override
  public SurfaceView createRenderView() {
    // Native code creates and returns the view; the caller later hands it to destroyRenderView.
    return nativeCreateRenderView();
  }

  @Override
  public int setLocalRenderMode(int value) {
    return nativeSetLocalRenderMode(value);
  }

  @Override
  public int setRemoteRenderMode(String uid, int value) {
    return nativeSetRemoteRenderMode(uid, value);
  }

  @Override
  public void destroyRenderView(SurfaceView view) {
    nativeDestroyRenderView(view);
  }

  @Override
  public int setupLocalVideo(BMVideoCanvas local) {
    // The native setup returns nothing, so 1 only means a canvas was given. A null canvas skips
    // native code and yields 0.
    if (local != null) {
      nativeSetupLocalVideo(local.view,local.renderMode);
      return 1;
    }
    return 0;
  }

  @Override
  public int setupRemoteVideo(BMVideoCanvas remote) {
    if (remote != null) {
      // The canvas uid goes with the view so native code can tie this view to that remote user.
      nativeSetupRemoteVideo(remote.view, remote.uid,remote.renderMode);
      return 1;
    }
    return 0;
  }

  @Override
  public int startPreview() {
    return nativeStartPreview();
  }

  @Override
  public int stopPreview() {
    return nativeStopPreview();
  }

  @Override
  public int muteLocalVideoStream(boolean stop) {
    return nativeMuteLocalVideoStream(stop);
  }

  @Override
  public int switchCamera() {
    return nativeSwitchCamera();
  }

  @Override
  public int muteRemoteVideoStream(boolean stop, String uid) {
    return nativeMuteRemoteVideoStream(stop, uid);
  }

  @Override
  public int muteRemoteVideoStream2(boolean stop, String uid) {
    return nativeMuteRemoteVideoStream2(stop, uid);
  }

  @Override
  public int enableCameraTorchOn(boolean enable) {
    return nativeEnableCameraTorchOn(enable);
  }

  @Override
  public int enableBeautify(boolean enable) {
    return nativeEnableBeautify(enable);
  }

  @Override
  public int enableFrontOutputMirror(boolean enable) {
    return nativeEnableFrontOutputMirror(enable);
  }

  @Override
  public int setBeautifyLevel(float value) {
    return nativeSetBeautifyLevel(value);
  }

  @Override
  public void setParameters(String parameters) {
    nativeSetParameters(parameters);
  }

  @Override
  public void setParameter(String key, String value) {
    nativeSetParameter(key, value);
  }

  @Override
  public void enableNativeDebugLog(boolean enable) {

    // The Java logger and native logging are switched together, so both sides follow the same
    // setting.
    Logging.init(enable);
    nativeEnableDebugLog(enable);
  }

  @Override
  public int startPlayMedia(String filePath, int type, int cycle, BMVideoCanvas mediaRemote) {
    // Without a canvas, native playback gets a null render view instead of failing on
    // mediaRemote.view.
    if (mediaRemote != null) {
      return nativeStartPlayMedia(filePath,type,cycle,mediaRemote.view);
    }
    return nativeStartPlayMedia(filePath,type,cycle,null);
  }
  

  @Override
  public int stopPlayMedia() {
    return nativeStopPlayMedia();
  }

  @Override
  public int mutePlayMedia(boolean mute) {
    return nativeMutePlayMedia(mute);
  }

@Override
public int pausePlayMedia(boolean pause) {
	return nativePausePlayMedia(pause);
}

  @Override
  public int adjustPlayMediaVolume(int volume) {
    return nativeAdjustPlayMediaVolume(volume);
  }

@Override
public int setPlayMediaPosition(int pos) {
	return nativeSetPlayMediaPosition(pos);
}

@Override
public int getPlayMediaTotalDuration() {
	return nativeGetPlayMediaTotalDuration();
}

@Override
public int getPlayMediaCurrentPosition() {
	return nativeGetPlayMediaCurrentPosition();
}


  /**
   * Positive return values count as success in the constructors' checks; 0 or below is logged.
   */
  private native int nativeKCMediaInit(String appId);

  private native int nativeSetMediaProfile(int audioProfile, int videoProfile);

  private native int nativeSetVideoConferenceProfile(int profile);

  private native int nativeSetVideoLayout(int value);

  private native int nativeSetChannelProfile(int profile);

  private native int nativeJoinChannel(String channelName);

  private native int nativeJoinChannel2(String channelName, String uid);

  private native int nativeLeaveChannel();

  private native int nativeSetJoinChannelUserId(String uid);

  private native int nativeAdjustPlaybackSignalVolume(int volume);

  private native int nativeAdjustRecordingSignalVolume(int volume);

  public native int nativeSetSpeakerphone(boolean enabled);

  private native int nativeEnableAudioVolumeIndication(int interval);

  private native int nativeMuteRemoteAudioStream(String uid, boolean stop);

  private native int nativeMuteLocalAudioStream(boolean stop);

  private native SurfaceView nativeCreateRenderView();

  private native void nativeDestroyRenderView(SurfaceView view);

  private native int nativeSetLocalRenderMode(int value);

  private native int nativeSetRemoteRenderMode(String uid, int value);

  /**
   * Declared void, so setupLocalVideo and setupRemoteVideo make up their own return values.
   */
  private native void nativeSetupLocalVideo(SurfaceView view,int renderMode);

  private native void nativeSetupRemoteVideo(SurfaceView view,String uid,int renderMode);

  private native int nativeStartPreview();

  private native int nativeStopPreview();

  private native int nativeMuteLocalVideoStream(boolean stop);

  private native int nativeSwitchCamera();

  /**
   * Called first in every constructor.
   */
  private native void nativeRegisterAndroidObj(Context ct);

  private native int nativeMuteRemoteVideoStream(boolean stop, String uid);

  private native int nativeMuteRemoteVideoStream2(boolean stop, String uid);

  private native int nativeEnableCameraTorchOn(boolean on);

  private native int nativeEnableBeautify(boolean on);

  private native int nativeEnableFrontOutputMirror(boolean mirror);

  private native int nativeSetBeautifyLevel(float value);

  private native void nativeSetParameters(String parameters);
  
  private native  void nativeSetParameter(String key,String value);

  /**
   * Static, so it needs no instance state.
   */
  static native void nativeEnableDebugLog(boolean enable);

  private native int nativeStartPlayMedia(String filePath,int type,int cycle,SurfaceView renderView);
 
  private native int nativeStopPlayMedia();

  private native int nativeMutePlayMedia(boolean mute);
  
  private native int nativePausePlayMedia(boolean pause);

  private native int nativeAdjustPlayMediaVolume(int volume);

  private native int nativeSetPlayMediaPosition(int pos);

  private native int nativeGetPlayMediaTotalDuration();

  private native int nativeGetPlayMediaCurrentPosition();

  /**
   * Static, so BMediaKit.getSdkVersion can read the version once the library is loaded, before any
   * instance exists.
   */
  public static native int nativeGetSdkVersion();



}
