/*
 * Stand-in for the native RTC engine libmaple-rtc-sdk-jni (camera, audio, network and renderer are
 * a device and a server that can't be had here). It defines every native method of
 * com.evvilio.rtc.internal.BMediaImpl and answers each call from its arguments and from the state
 * that earlier calls set: 0 for what it accepts, a negative code for what it refuses. It sends and
 * renders nothing, starts no threads and calls no handler back. While the debug log is on, each
 * call prints its name and arguments to stderr.
 */
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

#include "com_evvilio_rtc_internal_BMediaImpl.h"

#define STUB_SDK_VERSION 10000     /* 1.0.0 */
#define ERR_INVALID_ARG (-2)       /* an argument out of range, or empty */
#define ERR_NOT_READY (-3)         /* a call that the engine's state does not allow now */
#define ERR_FILE (-4)              /* a media file that cannot be opened */
#define MAX_VOLUME 400

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_evvilio_rtc_internal_BMediaImpl_##name

static int debug_log;
static jobject context;            /* global ref to the registered android.content.Context */
static int inited;
static char user_id[256];
static char channel[256];          /* empty while no channel is joined */
static int preview;
static int front_camera = 1;
static int playing, media_duration, media_position;

static void trace(const char *fmt, ...) {
  va_list ap;
  if (!debug_log) return;
  va_start(ap, fmt);
  fprintf(stderr, "[maple-rtc] ");
  vfprintf(stderr, fmt, ap);
  fputc('\n', stderr);
  va_end(ap);
}

/* Copies a Java string into buf; null gives "". */
static const char *text(JNIEnv *env, jstring s, char *buf, size_t size) {
  buf[0] = '\0';
  if (s != NULL) {
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, size, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
  }
  return buf;
}

static int volume_ok(int volume) { return volume >= 0 && volume <= MAX_VOLUME; }
static int accept_non_negative(int value) { return value >= 0 ? 0 : ERR_INVALID_ARG; }

/* A new native session on this context: what an earlier session set is gone. */
FN(void, nativeRegisterAndroidObj)(JNIEnv *env, jobject self, jobject ct) {
  trace("nativeRegisterAndroidObj(%p)", (void *)ct);
  if (context != NULL) (*env)->DeleteGlobalRef(env, context);
  context = ct != NULL ? (*env)->NewGlobalRef(env, ct) : NULL;
  inited = preview = playing = 0;
  user_id[0] = channel[0] = '\0';
}

FN(jint, nativeKCMediaInit)(JNIEnv *env, jobject self, jstring appId) {
  char id[256];
  text(env, appId, id, sizeof id);
  trace("nativeKCMediaInit(%s)", id);
  inited = id[0] != '\0';
  return inited;
}

FN(jint, nativeSetMediaProfile)(JNIEnv *env, jobject self, jint audio, jint video) {
  trace("nativeSetMediaProfile(%d, %d)", audio, video);
  return audio >= 0 && video >= 0 ? 0 : ERR_INVALID_ARG;
}

FN(jint, nativeSetVideoConferenceProfile)(JNIEnv *env, jobject self, jint profile) {
  trace("nativeSetVideoConferenceProfile(%d)", profile);
  return accept_non_negative(profile);
}

FN(jint, nativeSetVideoLayout)(JNIEnv *env, jobject self, jint value) {
  trace("nativeSetVideoLayout(%d)", value);
  return accept_non_negative(value);
}

FN(jint, nativeSetChannelProfile)(JNIEnv *env, jobject self, jint profile) {
  trace("nativeSetChannelProfile(%d)", profile);
  if (channel[0]) return ERR_NOT_READY;
  return accept_non_negative(profile);
}

FN(jint, nativeSetJoinChannelUserId)(JNIEnv *env, jobject self, jstring uid) {
  char id[256];
  text(env, uid, id, sizeof id);
  trace("nativeSetJoinChannelUserId(%s)", id);
  if (!id[0]) return ERR_INVALID_ARG;
  if (channel[0]) return ERR_NOT_READY;
  memcpy(user_id, id, sizeof user_id);
  return 0;
}

static int join(const char *name, const char *uid) {
  if (!name[0]) return ERR_INVALID_ARG;
  if (!inited || channel[0]) return ERR_NOT_READY;
  if (uid[0]) snprintf(user_id, sizeof user_id, "%s", uid);
  if (!user_id[0]) return ERR_NOT_READY; /* the user id comes first, here or from setJoinChannelUserId */
  snprintf(channel, sizeof channel, "%s", name);
  return 0;
}

FN(jint, nativeJoinChannel)(JNIEnv *env, jobject self, jstring name) {
  char ch[256];
  text(env, name, ch, sizeof ch);
  trace("nativeJoinChannel(%s)", ch);
  return join(ch, "");
}

FN(jint, nativeJoinChannel2)(JNIEnv *env, jobject self, jstring name, jstring uid) {
  char ch[256], id[256];
  text(env, name, ch, sizeof ch);
  text(env, uid, id, sizeof id);
  trace("nativeJoinChannel2(%s, %s)", ch, id);
  return join(ch, id);
}

FN(jint, nativeLeaveChannel)(JNIEnv *env, jobject self) {
  trace("nativeLeaveChannel()");
  if (!channel[0]) return ERR_NOT_READY;
  channel[0] = '\0';
  return 0;
}

FN(jint, nativeAdjustPlaybackSignalVolume)(JNIEnv *env, jobject self, jint volume) {
  trace("nativeAdjustPlaybackSignalVolume(%d)", volume);
  return volume_ok(volume) ? 0 : ERR_INVALID_ARG;
}

FN(jint, nativeAdjustRecordingSignalVolume)(JNIEnv *env, jobject self, jint volume) {
  trace("nativeAdjustRecordingSignalVolume(%d)", volume);
  return volume_ok(volume) ? 0 : ERR_INVALID_ARG;
}

FN(jint, nativeSetSpeakerphone)(JNIEnv *env, jobject self, jboolean enabled) {
  trace("nativeSetSpeakerphone(%d)", enabled);
  return 0;
}

FN(jint, nativeEnableAudioVolumeIndication)(JNIEnv *env, jobject self, jint interval) {
  trace("nativeEnableAudioVolumeIndication(%d)", interval);
  return accept_non_negative(interval);
}

/* Remote streams are those of other users in the joined channel. */
static int remote(JNIEnv *env, const char *name, jstring uid, jboolean on) {
  char id[256];
  text(env, uid, id, sizeof id);
  trace("%s(%s, %d)", name, id, on);
  if (!id[0]) return ERR_INVALID_ARG;
  return channel[0] ? 0 : ERR_NOT_READY;
}

FN(jint, nativeMuteRemoteAudioStream)(JNIEnv *env, jobject self, jstring uid, jboolean stop) {
  return remote(env, "nativeMuteRemoteAudioStream", uid, stop);
}

FN(jint, nativeMuteLocalAudioStream)(JNIEnv *env, jobject self, jboolean stop) {
  trace("nativeMuteLocalAudioStream(%d)", stop);
  return 0;
}

/* A new SurfaceView made on the registered Context; null while none is registered. */
FN(jobject, nativeCreateRenderView)(JNIEnv *env, jobject self) {
  trace("nativeCreateRenderView()");
  if (context == NULL) return NULL;
  jclass cls = (*env)->FindClass(env, "android/view/SurfaceView");
  if (cls == NULL) return NULL;
  jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(Landroid/content/Context;)V");
  return init == NULL ? NULL : (*env)->NewObject(env, cls, init, context);
}

FN(void, nativeDestroyRenderView)(JNIEnv *env, jobject self, jobject view) {
  trace("nativeDestroyRenderView(%p)", (void *)view);
}

FN(jint, nativeSetLocalRenderMode)(JNIEnv *env, jobject self, jint value) {
  trace("nativeSetLocalRenderMode(%d)", value);
  return accept_non_negative(value);
}

FN(jint, nativeSetRemoteRenderMode)(JNIEnv *env, jobject self, jstring uid, jint value) {
  char id[256];
  text(env, uid, id, sizeof id);
  trace("nativeSetRemoteRenderMode(%s, %d)", id, value);
  return id[0] ? accept_non_negative(value) : ERR_INVALID_ARG;
}

FN(void, nativeSetupLocalVideo)(JNIEnv *env, jobject self, jobject view, jint mode) {
  trace("nativeSetupLocalVideo(%p, %d)", (void *)view, mode);
}

FN(void, nativeSetupRemoteVideo)(JNIEnv *env, jobject self, jobject view, jstring uid, jint mode) {
  char id[256];
  trace("nativeSetupRemoteVideo(%p, %s, %d)", (void *)view, text(env, uid, id, sizeof id), mode);
}

FN(jint, nativeStartPreview)(JNIEnv *env, jobject self) {
  trace("nativeStartPreview()");
  if (context == NULL || preview) return ERR_NOT_READY;
  preview = 1;
  return 0;
}

FN(jint, nativeStopPreview)(JNIEnv *env, jobject self) {
  trace("nativeStopPreview()");
  if (!preview) return ERR_NOT_READY;
  preview = 0;
  return 0;
}

FN(jint, nativeMuteLocalVideoStream)(JNIEnv *env, jobject self, jboolean stop) {
  trace("nativeMuteLocalVideoStream(%d)", stop);
  return 0;
}

/* The camera works only while the preview runs; the torch is on the back camera alone. */
FN(jint, nativeSwitchCamera)(JNIEnv *env, jobject self) {
  trace("nativeSwitchCamera()");
  if (!preview) return ERR_NOT_READY;
  front_camera = !front_camera;
  return 0;
}

FN(jint, nativeEnableCameraTorchOn)(JNIEnv *env, jobject self, jboolean on) {
  trace("nativeEnableCameraTorchOn(%d)", on);
  return preview && !front_camera ? 0 : ERR_NOT_READY;
}

FN(jint, nativeMuteRemoteVideoStream)(JNIEnv *env, jobject self, jboolean stop, jstring uid) {
  return remote(env, "nativeMuteRemoteVideoStream", uid, stop);
}

FN(jint, nativeMuteRemoteVideoStream2)(JNIEnv *env, jobject self, jboolean stop, jstring uid) {
  return remote(env, "nativeMuteRemoteVideoStream2", uid, stop);
}

FN(jint, nativeEnableBeautify)(JNIEnv *env, jobject self, jboolean on) {
  trace("nativeEnableBeautify(%d)", on);
  return 0;
}

FN(jint, nativeEnableFrontOutputMirror)(JNIEnv *env, jobject self, jboolean mirror) {
  trace("nativeEnableFrontOutputMirror(%d)", mirror);
  return 0;
}

FN(jint, nativeSetBeautifyLevel)(JNIEnv *env, jobject self, jfloat value) {
  trace("nativeSetBeautifyLevel(%f)", value);
  return value >= 0.0f && value <= 1.0f ? 0 : ERR_INVALID_ARG;
}

FN(void, nativeSetParameters)(JNIEnv *env, jobject self, jstring parameters) {
  char p[1024];
  trace("nativeSetParameters(%s)", text(env, parameters, p, sizeof p));
}

FN(void, nativeSetParameter)(JNIEnv *env, jobject self, jstring key, jstring value) {
  char k[256], v[1024];
  text(env, key, k, sizeof k);
  trace("nativeSetParameter(%s, %s)", k, text(env, value, v, sizeof v));
}

FN(void, nativeEnableDebugLog)(JNIEnv *env, jclass cls, jboolean enable) {
  debug_log = enable;
  trace("nativeEnableDebugLog(%d)", enable);
}

static unsigned le32(const unsigned char *p) {
  return p[0] | p[1] << 8 | p[2] << 16 | (unsigned)p[3] << 24;
}

/* The length in ms of a RIFF/WAVE file from its fmt byte rate and data size; 0 for other files. */
static int wav_duration(FILE *f) {
  unsigned char head[12], chunk[8], fmt[16];
  unsigned byte_rate = 0;
  if (fread(head, 1, 12, f) != 12 || memcmp(head, "RIFF", 4) || memcmp(head + 8, "WAVE", 4))
    return 0;
  while (fread(chunk, 1, 8, f) == 8) {
    unsigned size = le32(chunk + 4);
    if (!memcmp(chunk, "data", 4))
      return byte_rate ? (int)((unsigned long long)size * 1000 / byte_rate) : 0;
    if (!memcmp(chunk, "fmt ", 4) && size >= 16) {
      if (fread(fmt, 1, 16, f) != 16) return 0;
      byte_rate = le32(fmt + 8);
      size -= 16;
    }
    if (fseek(f, size + (size & 1), SEEK_CUR)) return 0;
  }
  return 0;
}

FN(jint, nativeStartPlayMedia)(JNIEnv *env, jobject self, jstring path, jint type, jint cycle,
                               jobject view) {
  char file[1024];
  text(env, path, file, sizeof file);
  trace("nativeStartPlayMedia(%s, %d, %d, %p)", file, type, cycle, (void *)view);
  FILE *f = file[0] ? fopen(file, "rb") : NULL;
  if (f == NULL) return ERR_FILE;
  media_duration = wav_duration(f);
  fclose(f);
  playing = 1;
  media_position = 0;
  return 0;
}

FN(jint, nativeStopPlayMedia)(JNIEnv *env, jobject self) {
  trace("nativeStopPlayMedia()");
  if (!playing) return ERR_NOT_READY;
  playing = 0;
  return 0;
}

FN(jint, nativeMutePlayMedia)(JNIEnv *env, jobject self, jboolean mute) {
  trace("nativeMutePlayMedia(%d)", mute);
  return playing ? 0 : ERR_NOT_READY;
}

FN(jint, nativePausePlayMedia)(JNIEnv *env, jobject self, jboolean pause) {
  trace("nativePausePlayMedia(%d)", pause);
  return playing ? 0 : ERR_NOT_READY;
}

FN(jint, nativeAdjustPlayMediaVolume)(JNIEnv *env, jobject self, jint volume) {
  trace("nativeAdjustPlayMediaVolume(%d)", volume);
  if (!playing) return ERR_NOT_READY;
  return volume_ok(volume) ? 0 : ERR_INVALID_ARG;
}

FN(jint, nativeSetPlayMediaPosition)(JNIEnv *env, jobject self, jint pos) {
  trace("nativeSetPlayMediaPosition(%d)", pos);
  if (!playing) return ERR_NOT_READY;
  if (pos < 0 || (media_duration > 0 && pos > media_duration)) return ERR_INVALID_ARG;
  media_position = pos;
  return 0;
}

FN(jint, nativeGetPlayMediaTotalDuration)(JNIEnv *env, jobject self) {
  trace("nativeGetPlayMediaTotalDuration()");
  return playing ? media_duration : ERR_NOT_READY;
}

FN(jint, nativeGetPlayMediaCurrentPosition)(JNIEnv *env, jobject self) {
  trace("nativeGetPlayMediaCurrentPosition()");
  return playing ? media_position : ERR_NOT_READY;
}

FN(jint, nativeGetSdkVersion)(JNIEnv *env, jclass cls) {
  trace("nativeGetSdkVersion()");
  return STUB_SDK_VERSION;
}
