/*
 * Checks BMediaKit through its public calls, starting each test from a fresh shared instance.
 * freshProcess clears the private static instance and initialised fields by reflection and creates
 * the kit again with app id app-1, and debugOff switches the native debug log off afterwards. A
 * call succeeds with 0, or with 1 when a video canvas is attached, and is refused with any
 * negative number, which assertRefused checks. The tests cover create and its handler swap, call
 * setup, joining and leaving, audio levels, render views, camera state, remote mutes, playback of
 * a 1000 ms WAV file and the debug-log switch.
 */
package com.evvilio.rtc.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.SurfaceView;

import com.evvilio.rtc.BMediaKit;
import com.evvilio.rtc.IBMediaEventHandler;
import com.evvilio.rtc.video.BMVideoCanvas;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/** BMediaKit as a caller uses it, over the native engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BMediaKitTest {
  /**
   * JUnit 4 builds a new test object for each test, so each test gets its own Activity.
   */
  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  private final IBMediaEventHandler handler = new IBMediaEventHandler() {};
  private BMediaKit kit;

  /** Each test starts as a new app would: no shared instance yet. */
  @Before
  public void freshProcess() throws Exception {
    dropSharedInstance();
    kit = BMediaKit.create(activity, "app-1", handler);
  }

  @After
  public void debugOff() {
    kit.enableNativeDebugLog(false);
  }

  /**
   * Reaches BMediaKit's private statics by name, so renaming instance or initialised makes every
   * test fail in setup with NoSuchFieldException.
   */
  private static void dropSharedInstance() throws Exception {
    Field instance = BMediaKit.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
    Field initialised = BMediaKit.class.getDeclaredField("initialised");
    initialised.setAccessible(true);
    initialised.set(null, false);
  }

  /**
   * Any negative result counts as a refusal; the exact error code is not checked.
   */
  private void assertRefused(int result) {
    assertTrue("refused: " + result, result < 0);
  }

  @Test
  public void createKeepsOneSharedInstanceAndSwapsTheHandler() {
    IBMediaEventHandler other = new IBMediaEventHandler() {};
    // A second create returns the same object even with another app id, yet the new handler
    // replaces the old one in BMediaNative.
    assertSame(kit, BMediaKit.create(activity, "app-2", other));
    assertSame(other, BMediaNative.getInstance().eventHandler);
    assertSame(kit, BMediaKit.create(activity, "app-3"));
    // The cast selects the overload taking a Context. With null, both forms return null, and the
    // shared instance survives, as the last assertion shows.
    assertNull(BMediaKit.create((Context) null, "app-1", handler));
    assertNull(BMediaKit.create(null, "app-1"));
    assertSame(kit, BMediaKit.create(activity, "app-1", handler));
  }

  @Test
  public void createInitsWithItsAppIdAfterRegisterActivityToo() throws Exception {
    // registerActivity may run before create; create must still initialise with its own app id,
    // which the join returning 0 shows.
    dropSharedInstance();
    BMediaKit.registerActivity(activity);
    assertSame(activity, BMediaNative.getInstance().activity);
    BMediaKit late = BMediaKit.create(activity, "app-1", handler);
    assertEquals(0, late.joinChannel("room", "u1"));
    assertEquals(0, late.leaveChannel());

    dropSharedInstance();
    BMediaKit.registerActivity(activity);
    BMediaKit byActivity = BMediaKit.create(activity, "app-1");
    assertEquals(0, byActivity.joinChannel("room", "u1"));
    assertEquals(0, byActivity.leaveChannel());

    dropSharedInstance();
    // An empty app id still yields an instance, but joining on it is refused.
    assertRefused(BMediaKit.create(activity, "", handler).joinChannel("room", "u1"));
  }

  @Test
  public void sdkVersion() {
    assertTrue(BMediaKit.getSdkVersion() > 0);
  }

  @Test
  public void configureACall() {
    assertEquals(0, kit.setChannelProfile(1));
    assertEquals(0, kit.setMediaProfile(2, 3));
    assertEquals(0, kit.setVideoConferenceProfile(1));
    assertEquals(0, kit.setVideoLayout(0));
    kit.setParameters("{\"bitrate\":800}");
    kit.setParameter("fps", "15");
    // A negative first media-profile argument is refused; setParameters and setParameter return
    // nothing that is checked here.
    assertRefused(kit.setMediaProfile(-1, 3));
  }

  @Test
  public void joinAndLeaveAChannel() {
    // With no user id set beforehand or passed in, the one-argument join is refused; an empty
    // channel name is refused as well.
    assertRefused(kit.joinChannel("room"));
    assertEquals(0, kit.setJoinChannelUserId("u1"));
    assertRefused(kit.joinChannel(""));
    assertEquals(0, kit.joinChannel("room"));
    // While joined, a second join and a profile change are refused. A second leave fails, and a
    // new join with another uid then works.
    assertRefused(kit.joinChannel("other", "u1"));
    assertRefused(kit.setChannelProfile(1));
    assertEquals(0, kit.leaveChannel());
    assertRefused(kit.leaveChannel());
    assertEquals(0, kit.joinChannel("room", "u2"));
    assertEquals(0, kit.leaveChannel());
  }

  @Test
  public void audio() {
    // Signal volumes accept 0 to 400 inclusive: 400 and 0 pass, while 401 and -1 are refused.
    assertEquals(0, kit.adjustPlaybackSignalVolume(400));
    assertEquals(0, kit.adjustRecordingSignalVolume(0));
    assertRefused(kit.adjustPlaybackSignalVolume(401));
    assertRefused(kit.adjustRecordingSignalVolume(-1));
    assertEquals(0, kit.enableAudioVolumeIndication(300));
    assertEquals(0, kit.muteLocalAudioStream(true));
    assertEquals(0, kit.setEnableSpeakerphone(true));
    // Remote mutes need a joined channel and a non-empty uid; the local audio calls above need
    // neither.
    assertRefused(kit.muteRemoteAudioStream("u2", true));
    kit.joinChannel("room", "u1");
    assertEquals(0, kit.muteRemoteAudioStream("u2", true));
    assertRefused(kit.muteRemoteAudioStream("", true));
  }

  @Test
  public void videoViews() {
    SurfaceView view = kit.createRenderView();
    // The render view is built on the Activity the kit was created with.
    assertSame(activity, view.getContext());
    // Attaching a canvas returns 1, while passing null returns 0.
    assertEquals(1, kit.setupLocalVideo(new BMVideoCanvas(view, 1, "u1")));
    assertEquals(1, kit.setupRemoteVideo(new BMVideoCanvas(kit.createRenderView(), 1, "u2")));
    assertEquals(0, kit.setupLocalVideo(null));
    assertEquals(0, kit.setupRemoteVideo(null));
    assertEquals(0, kit.setLocalRenderMode(1));
    assertEquals(0, kit.setRemoteRenderMode("u2", 2));
    assertRefused(kit.setRemoteRenderMode("", 2));
    kit.destroyRenderView(view);
  }

  @Test
  public void cameraAndLocalVideo() {
    // Camera calls need a running preview: the switch and the torch are refused before
    // startPreview, and stopPreview is refused when no preview runs.
    assertRefused(kit.switchCamera());
    assertEquals(0, kit.startPreview());
    assertRefused(kit.enableCameraTorchOn(true));
    assertEquals(0, kit.switchCamera());
    assertEquals(0, kit.enableCameraTorchOn(true));
    assertEquals(0, kit.enableBeautify(true));
    assertEquals(0, kit.setBeautifyLevel(0.5f));
    // The beautify level is refused above 1.0, while 0.5 passes.
    assertRefused(kit.setBeautifyLevel(1.5f));
    assertEquals(0, kit.enableFrontOutputMirror(true));
    assertEquals(0, kit.muteLocalVideoStream(true));
    assertEquals(0, kit.stopPreview());
    assertRefused(kit.stopPreview());
  }

  @Test
  public void remoteVideo() {
    // The flag comes before the uid here, unlike muteRemoteAudioStream, and a joined channel is
    // needed as well.
    assertRefused(kit.muteRemoteVideoStream(true, "u2"));
    kit.joinChannel("room", "u1");
    assertEquals(0, kit.muteRemoteVideoStream(true, "u2"));
    assertEquals(0, kit.muteRemoteVideoStream2(false, "u2"));
  }

  @Test
  public void mediaFilePlayback() {
    // Playback controls are refused while no file plays, and a missing path is refused too.
    assertRefused(kit.mutePlayMedia(true));
    // tone.wav: 16-bit mono at 8000 Hz, 16000 data bytes, so 1000 ms.
    String path = getClass().getResource("/tone.wav").getPath();
    assertRefused(kit.startPlayMedia(path + ".missing", 0, 0, null));
    assertEquals(0, kit.startPlayMedia(path, 0, 1, null));
    assertEquals(1000, kit.getPlayMediaTotalDuration());
    // A seek to 500 is reported back exactly; 1001, one past the 1000 ms length, is refused.
    assertEquals(0, kit.setPlayMediaPosition(500));
    assertEquals(500, kit.getPlayMediaCurrentPosition());
    assertRefused(kit.setPlayMediaPosition(1001));
    assertEquals(0, kit.mutePlayMedia(true));
    assertEquals(0, kit.pausePlayMedia(true));
    assertEquals(0, kit.adjustPlayMediaVolume(200));
    // A media volume of 200 passes and 500 is refused, so the upper limit lies between them.
    assertRefused(kit.adjustPlayMediaVolume(500));
    assertEquals(0, kit.stopPlayMedia());
    // After stopPlayMedia the position query itself is refused, so a negative value there means no
    // file is playing.
    assertRefused(kit.getPlayMediaCurrentPosition());
    // A canvas with an empty uid is accepted for playback, and a new start resets the position to
    // 0.
    assertEquals(0, kit.startPlayMedia(path, 0, 0, new BMVideoCanvas(kit.createRenderView(), 1, "")));
    assertEquals(0, kit.getPlayMediaCurrentPosition());
    assertEquals(0, kit.stopPlayMedia());
  }

  @Test
  public void debugLogSwitchReachesBothLayers() throws Exception {
    // ShadowLog keeps logs for the whole test. With debug on, a create with an empty app id writes
    // one BMediaImpl line; with debug off, a second such create adds none, so the count stays 1.
    kit.enableNativeDebugLog(true);
    dropSharedInstance();
    BMediaKit.create(activity, "", handler);
    assertEquals(1, ShadowLog.getLogsForTag("BMediaImpl").size());

    kit.enableNativeDebugLog(false);
    dropSharedInstance();
    // kit is reassigned so that debugOff in @After calls the current shared instance rather than
    // the dropped one.
    kit = BMediaKit.create(activity, "", handler);
    assertEquals(1, ShadowLog.getLogsForTag("BMediaImpl").size());
  }
}
