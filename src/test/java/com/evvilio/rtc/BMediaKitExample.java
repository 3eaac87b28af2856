/*
 * Drives one whole session through BMediaKit in a single Robolectric test: create and configure,
 * join, attach two render views, preview and camera, media-file playback, then release the views
 * and leave. Every call goes through show, which prints it with its result. Nothing is asserted,
 * so a refused call only shows up as a negative number in the output.
 */
package com.evvilio.rtc;

import android.app.Activity;
import android.view.SurfaceView;

import com.evvilio.rtc.video.BMVideoCanvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Example: a call through BMediaKit, printing each call and what came back. Run it as the README
 * says; -Dchannel, -Duid and -Dmedia (a WAV file) change its input.
 */
@RunWith(RobolectricTestRunner.class)
public class BMediaKitExample {
  /**
   * Hands result back unchanged so a call can be printed and still be cast and used, as for the
   * kit and the two SurfaceViews.
   */
  private static Object show(String call, Object result) {
    System.out.println(call + " -> " + result);
    return result;
  }

  @Test
  public void run() {
    String channel = System.getProperty("channel", "room-1");
    String uid = System.getProperty("uid", "user-1");
    // Defaults to the bundled tone.wav resource; getPath gives a usable file path only while the
    // resource is a plain file on disk, not inside a jar.
    String media = System.getProperty("media", getClass().getResource("/tone.wav").getPath());
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    // An empty anonymous handler is enough because the interface declares no methods.
    BMediaKit kit = (BMediaKit) show("create(activity, \"demo-app\", handler)",
        BMediaKit.create(activity, "demo-app", new IBMediaEventHandler() {}));
    show("setChannelProfile(1)", kit.setChannelProfile(1));
    show("setMediaProfile(1, 2)", kit.setMediaProfile(1, 2));
    show("setVideoLayout(0)", kit.setVideoLayout(0));
    // The profile calls have to come before this: BMediaKitTest shows setChannelProfile being
    // refused while joined.
    show("joinChannel(" + channel + ", " + uid + ")", kit.joinChannel(channel, uid));

    SurfaceView local = (SurfaceView) show("createRenderView()", kit.createRenderView());
    SurfaceView remote = (SurfaceView) show("createRenderView()", kit.createRenderView());
    show("setupLocalVideo(local)", kit.setupLocalVideo(new BMVideoCanvas(local, 1, uid)));
    show("setupRemoteVideo(remote)", kit.setupRemoteVideo(new BMVideoCanvas(remote, 1, "peer")));
    show("startPreview()", kit.startPreview());
    show("switchCamera()", kit.switchCamera());
    show("stopPreview()", kit.stopPreview());

    show("startPlayMedia(" + media + ")", kit.startPlayMedia(media, 0, 0, null));
    show("getPlayMediaTotalDuration()", kit.getPlayMediaTotalDuration());
    show("mutePlayMedia(true)", kit.mutePlayMedia(true));
    show("pausePlayMedia(true)", kit.pausePlayMedia(true));
    show("setPlayMediaPosition(250)", kit.setPlayMediaPosition(250));
    show("getPlayMediaCurrentPosition()", kit.getPlayMediaCurrentPosition());
    show("stopPlayMedia()", kit.stopPlayMedia());

    kit.destroyRenderView(local);
    kit.destroyRenderView(remote);
    show("leaveChannel()", kit.leaveChannel());
    show("getSdkVersion()", BMediaKit.getSdkVersion());
  }
}
