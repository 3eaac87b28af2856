package com.evvilio.rtc;

import android.app.Activity;
import android.content.Context;
import android.view.SurfaceView;

import com.evvilio.rtc.internal.BMediaImpl;
import com.evvilio.rtc.video.BMVideoCanvas;

/**
 * Every factory shares one static BMediaImpl, so entering a room again reuses it instead of
 * creating a second native session.
 */
public abstract class BMediaKit {

  // 多次进出房间 只保留一份BMediaKit
  private static BMediaImpl instance = null;
  // registerActivity builds the instance without native init; the first create then replaces it.
  private static boolean initialised = false;

  /*
  创建BMediaKit
  顺序：创建BMediaKit->其他
   */
  public static synchronized BMediaKit create(Context context, String appId,
                                              IBMediaEventHandler callback) {
    // A null context returns null and leaves the shared instance untouched.
    if (context == null) {
      return null;
    }
    if (!BMediaImpl.loadNativeLibrary()) {
      return null;
    }
    // Only the first create runs the native init with appId. Later calls just swap the event
    // handler, so a different appId has no effect.
    if (!initialised) {
      instance = new BMediaImpl(context, appId, callback);
      initialised = true;
    } else {
      instance.registerHandler(context, appId, callback);
    }
    return instance;
  }

  /**
   * This builds the shared instance without appId or native init. If it runs first, the first
   * create still initialises with its appId.
   */
  public static synchronized void registerActivity(Activity context) {
    if (context == null) {
      return;
    }
    if (!BMediaImpl.loadNativeLibrary()) {
      return;
    }
    if (instance == null) {
      instance = new BMediaImpl(context);
    }
  }

  /*
  创建BMediaKit
  顺序：创建BMediaKit->其他
   */
  public static synchronized BMediaKit create(Activity context, String appId) {
    if (context == null) {
      return null;
    }
    if (!BMediaImpl.loadNativeLibrary()) {
      return null;
    }
    // When an initialised instance already exists, this overload returns it unchanged. It neither
    // re-registers nor re-initialises.
    if (!initialised) {
      instance = new BMediaImpl(context, appId);
      initialised = true;
    }
    return instance;
  }

  /*
  获取SDK版本信息，原生库加载失败时返回0
   */
  public static int getSdkVersion() {
    // loadNativeLibrary is also called here, outside the class lock. Repeated loads of an already
    // loaded library have no effect.
    if (!BMediaImpl.loadNativeLibrary()) {
      return 0;
    }
    else {
      return BMediaImpl.nativeGetSdkVersion();
    }
  }

  /*
  配置通话场景
  顺序：create->setChannelProfile
  功能：配置通话场景
   */
  public abstract int setChannelProfile(int profile);

  /*
  配置音视频编码参数
  功能：设置音视频参数
   */
  public abstract int setMediaProfile(int audioprofile, int videoprofile);

  /*
  设置视频会议场景编解码参数
   */
  public abstract int setVideoConferenceProfile(int profile);
  
  /*
  布局模式
  功能：设置视频布局
   */
  public abstract int setVideoLayout(int value);

  /*
  加入频道
  功能：进入频道通话
   */
  public abstract int joinChannel(String channelId, String uid);

  public abstract int joinChannel(String channelId);

  /*
  离开频道
  功能：离开频道
   */
  public abstract int leaveChannel();

  /*
  设置加入房间用户Id
  顺序：必须在joinChannel前调用
   */
  public abstract int setJoinChannelUserId(String uid);

  /*
  调节通话音频
  功能：调节通话音频
   */
  public abstract int adjustPlaybackSignalVolume(int volume);

  /**
   * 调节麦克风音频
   * @param volume  音量
   */
  public abstract int adjustRecordingSignalVolume(int volume);

  /*
  音量大小事件回调
  功能：开启音量大小事件回调
   */
  public abstract int enableAudioVolumeIndication(int interval);


  /**
   * 设置对方静音
   */
  public abstract int muteRemoteAudioStream(String userId, boolean mute);

  /**
   * 设置本地静音
   */
  public abstract int muteLocalAudioStream(boolean stop);

  /*
  启动扬声器
  功能：启动扬声器
   */
  public abstract int setEnableSpeakerphone(boolean enable);

  /*
  创建一个渲染视频画面的 SurfaceView 对象
  功能：返回一个SurfaceView用于显示视频
   */
  public abstract SurfaceView createRenderView();

  /*
  本地视频渲染裁剪模式
  功能：设置本地视频渲染裁剪模式
   */
  public abstract int setLocalRenderMode(int value);

  /*
  远端视频渲染裁剪模式
  功能：设置远端视频渲染裁剪模式
   */
  public abstract int setRemoteRenderMode(String userId, int value);

  /*
  销毁SurfaceView
  功能：销毁SurfaceView
   */
  public abstract void destroyRenderView(SurfaceView view);

  /*
  本地视频渲染
  功能：设置本地视频渲染，canvas为空时返回0
   */
  public abstract int setupLocalVideo(BMVideoCanvas local);

  /*
  远端视频渲染
  功能：设置远端视频渲染，canvas为空时返回0
   */
  public abstract int setupRemoteVideo(BMVideoCanvas remote);

  /*
  开启视频预览
  功能：开启视频预览
   */
  public abstract int startPreview();

  /*
  停止视频预览
  功能：停止视频预览
   */
  public abstract int stopPreview();

  /*
  暂停与恢复本地视频推流
  功能：停止/恢复本地视频推流
   */
  public abstract int muteLocalVideoStream(boolean stop);

  /*
  切换前/后摄像头
  功能：切换前/后摄像头
   */
  public abstract int switchCamera();

    /**
     * 设置是否接收对方视频流
     */
  public abstract int muteRemoteVideoStream(boolean mute, String userId);

  public abstract int muteRemoteVideoStream2(boolean mute, String userId);

  /**
   * 打开闪光灯
   */
  public abstract int enableCameraTorchOn(boolean enable);
  /**
   * 打开/关闭美颜
   */
  public abstract int enableBeautify(boolean enable);
  /**
   * 前置输出是否镜像
   */
  public abstract int enableFrontOutputMirror(boolean enable);
  /**
   * 调节美颜级别
   */
  public abstract int setBeautifyLevel(float value);
  
  /**
   * 设置SDK高级参数
   */
  public abstract void setParameters(String parameters);
  
  /**
   * 按key设置SDK高级参数
   */
  public abstract void setParameter(String key,String value);
  /**
   * 开启/关闭原生调试日志
   */
  public abstract void enableNativeDebugLog(boolean enable);
  /**
   * 开始播放音频
   * @param filePath  音乐路径
   * @param type   播放类型
   * @param cycle   是否循环
   * @param mediaRemote  渲染画面，可为空
   */
  public abstract  int startPlayMedia(String filePath,int type, int cycle,BMVideoCanvas mediaRemote);
  /**
   * 打开/关闭 静音音乐音频
   * @param mute   true 静音， false 打开
   */
  public abstract int mutePlayMedia(boolean mute);
  /**
   * 暂停/恢复音乐播放
   * @param pause   true 暂停， false 恢复
   */
  public abstract int pausePlayMedia(boolean pause);
  /**
   * 播放结束
   */
  public abstract int stopPlayMedia();
  /**
   * 调节音乐播放音量
   * @param volume 音量
   */
  public abstract int adjustPlayMediaVolume(int volume);
  /**
   * 播放seek
   * @param pos 离开始的偏移量
   */
  public abstract int setPlayMediaPosition(int pos);
  /**
   * 音乐时长
   */
  public abstract int getPlayMediaTotalDuration();

  /**
   * 播放当前位置
   */
  public abstract int getPlayMediaCurrentPosition();


}
