/*
 * Stand-in for libvcom_mediasdk, the native media engine of the bundled VCom media SDK
 * (com.garreza.mediasdk.VComMediaProxy, 55 native methods), which no registry serves.
 *
 * It keeps the engine's session state in memory and answers the calls as the SDK expects:
 * login, join and leave a conference, open and get streams return 0 and raise the SDK's
 * events through VComMediaProxy's Java callbacks (OnLoginSystem, OnConferenceResult,
 * OnConferenceUser, OnSDKCommEvent, OnRemoteVideoData, OnSendMessage). It opens no
 * connection: the server address given to Login is never dialled. Frame conversions
 * (NV21/I420 to I420/RGB565) are done in plain C. Recording, snapshots, file sending and
 * media resources are not there (VCOM_ERROR_MODULENOTEXIST); the queue, AI, media-file and
 * video-call controls answer an empty string.
 *
 * Built by the Maven build with gcc (stubs/native/build.sh) into target/native.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>

#define VCOM_OK 0
#define VCOM_ERROR_NOTINIT 100
#define VCOM_ERROR_SESSIONINVALID 103
#define VCOM_ERROR_INVALIDPARAM 105
#define VCOM_ERROR_MODULENOTEXIST 108

#define ACTION_JOIN 1
#define ACTION_EXIT 2
#define EVENT_FIRSTMEDIAFRAME 2
#define EVENT_OPENMEDIASTREAMSTATE 7
#define PARAM_RENDER_FORMAT 1004   /* 1: OpenGL renderer (I420), 8: software renderer (RGB565) */
#define PARAM_SDKVERSION 41        /* 1: standard, 2: lite */

#define MAX_CHANNELS 32
#define MAX_PARAMS 2048
#define MAX_TEXT 512
#define REMOTE_FRAME_WIDTH 176
#define REMOTE_FRAME_HEIGHT 144

typedef struct {
    int width, height, fps, bitrate, flags;
} video_config;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int initialized;
static int max_channels = MAX_CHANNELS;
static int logged_in;
static int in_conference;
static char config_user[MAX_TEXT];
static char self_user[MAX_TEXT];
static char conference[MAX_TEXT];
static int params[MAX_PARAMS];
static video_config video[MAX_CHANNELS];
static int next_message_id;

/* ---- helpers ---- */

static void copy_jstring(JNIEnv *env, jstring s, char *out, size_t size) {
    out[0] = '\0';
    if (s == NULL) {
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    if (chars == NULL) {
        return;
    }
    snprintf(out, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

/* Copies s into out with JSON string escapes for '"', '\\' and control characters. */
static void json_escape(const char *s, char *out, size_t size) {
    size_t n = 0;
    for (; *s != '\0' && n + 7 < size; s++) {
        unsigned char c = (unsigned char) *s;
        if (c == '"' || c == '\\') {
            out[n++] = '\\';
            out[n++] = (char) c;
        } else if (c < 0x20) {
            n += (size_t) snprintf(out + n, size - n, "\\u%04x", c);
        } else {
            out[n++] = (char) c;
        }
    }
    out[n] = '\0';
}

static jstring new_string(JNIEnv *env, const char *s) {
    return (*env)->NewStringUTF(env, s);
}

static int valid_channel(int channel) {
    return channel >= 0 && channel < max_channels && channel < MAX_CHANNELS;
}

static void reset_state(void) {
    initialized = 0;
    max_channels = MAX_CHANNELS;
    logged_in = 0;
    in_conference = 0;
    config_user[0] = self_user[0] = conference[0] = '\0';
    memset(params, 0, sizeof(params));
    memset(video, 0, sizeof(video));
    params[PARAM_RENDER_FORMAT] = 1;
    params[PARAM_SDKVERSION] = 1;
    next_message_id = 0;
}

/* Calls void thiz.name(sig...) unless an exception is pending. */
static void call_void(JNIEnv *env, jobject thiz, const char *name, const char *sig, ...) {
    if ((*env)->ExceptionCheck(env)) {
        return;
    }
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID method = (*env)->GetMethodID(env, cls, name, sig);
    (*env)->DeleteLocalRef(env, cls);
    if (method == NULL) {
        return;
    }
    va_list args;
    va_start(args, sig);
    (*env)->CallVoidMethodV(env, thiz, method, args);
    va_end(args);
}

static void raise_login(JNIEnv *env, jobject thiz, const char *user, int error) {
    jstring juser = new_string(env, user);
    call_void(env, thiz, "OnLoginSystem", "(Ljava/lang/String;II)V", juser, (jint) error, (jint) 0);
    (*env)->DeleteLocalRef(env, juser);
}

static void raise_conference(JNIEnv *env, jobject thiz, int action, const char *user, const char *conf) {
    jstring juser = new_string(env, user);
    jstring jconf = new_string(env, conf);
    if (action == ACTION_JOIN) {
        call_void(env, thiz, "OnConferenceResult", "(ILjava/lang/String;I)V", (jint) action, jconf, (jint) VCOM_OK);
        call_void(env, thiz, "OnConferenceUser", "(Ljava/lang/String;ILjava/lang/String;)V", juser, (jint) action, jconf);
    } else {
        call_void(env, thiz, "OnConferenceUser", "(Ljava/lang/String;ILjava/lang/String;)V", juser, (jint) action, jconf);
        call_void(env, thiz, "OnConferenceResult", "(ILjava/lang/String;I)V", (jint) action, jconf, (jint) VCOM_OK);
    }
    (*env)->DeleteLocalRef(env, juser);
    (*env)->DeleteLocalRef(env, jconf);
}

static void raise_comm(JNIEnv *env, jobject thiz, int type, int param1, int param2, const char *value) {
    jstring jvalue = new_string(env, value);
    call_void(env, thiz, "OnSDKCommEvent", "(IIILjava/lang/String;)V", (jint) type, (jint) param1, (jint) param2, jvalue);
    (*env)->DeleteLocalRef(env, jvalue);
}

/* One black frame from the remote user, in the format of the renderer in use. */
static void raise_remote_frame(JNIEnv *env, jobject thiz, const char *user, int channel, int format) {
    int w = REMOTE_FRAME_WIDTH, h = REMOTE_FRAME_HEIGHT;
    int size = format == 8 ? w * h * 2 : w * h * 3 / 2;
    jbyteArray frame = (*env)->NewByteArray(env, size);
    if (frame == NULL) {
        return;
    }
    if (format != 8) {
        jbyte *bytes = (*env)->GetByteArrayElements(env, frame, NULL);
        memset(bytes, 16, (size_t) (w * h));
        memset(bytes + w * h, 128, (size_t) (size - w * h));
        (*env)->ReleaseByteArrayElements(env, frame, bytes, 0);
    }
    jstring juser = new_string(env, user);
    call_void(env, thiz, "OnRemoteVideoData", "(Ljava/lang/String;III[BIIIII)V", juser, (jint) channel,
              (jint) 1, (jint) 0, frame, (jint) size, (jint) w, (jint) h, (jint) 0, (jint) 0);
    (*env)->DeleteLocalRef(env, juser);
    (*env)->DeleteLocalRef(env, frame);
}

static uint8_t clamp8(int v) {
    return (uint8_t) (v < 0 ? 0 : (v > 255 ? 255 : v));
}

static uint16_t yuv_to_rgb565(int y, int u, int v) {
    int c = (y - 16) < 0 ? 0 : 1192 * (y - 16);
    int d = u - 128, e = v - 128;
    uint8_t r = clamp8((c + 1634 * e) >> 10);
    uint8_t g = clamp8((c - 833 * e - 400 * d) >> 10);
    uint8_t b = clamp8((c + 2066 * d) >> 10);
    return (uint16_t) (((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3));
}

static uint8_t *buffer_address(JNIEnv *env, jobject buffer, jlong need) {
    if (buffer == NULL) {
        return NULL;
    }
    uint8_t *address = (*env)->GetDirectBufferAddress(env, buffer);
    if (address == NULL || (*env)->GetDirectBufferCapacity(env, buffer) < need) {
        return NULL;
    }
    return address;
}

#define FN(name) Java_com_garreza_mediasdk_VComMediaProxy_##name

/* ---- set-up ---- */

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) vm;
    (void) reserved;
    pthread_mutex_lock(&lock);
    reset_state();
    pthread_mutex_unlock(&lock);
    return JNI_VERSION_1_6;
}

JNIEXPORT jint JNICALL FN(Initialize)(JNIEnv *env, jobject thiz, jint maxVideoChannels, jstring exParam) {
    (void) env; (void) thiz; (void) exParam;
    pthread_mutex_lock(&lock);
    if (!initialized) {
        reset_state();
        initialized = 1;
        if (maxVideoChannels > 0 && maxVideoChannels < MAX_CHANNELS) {
            max_channels = maxVideoChannels;
        }
    }
    pthread_mutex_unlock(&lock);
    return VCOM_OK;
}

JNIEXPORT jint JNICALL FN(Release)(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    pthread_mutex_lock(&lock);
    reset_state();
    pthread_mutex_unlock(&lock);
    return VCOM_OK;
}

JNIEXPORT void JNICALL FN(WriteLogData)(JNIEnv *env, jobject thiz, jstring logData) {
    (void) env; (void) thiz; (void) logData;
}

JNIEXPORT jint JNICALL FN(SetLogLevel)(JNIEnv *env, jobject thiz, jint modeType, jint logLevel) {
    (void) env; (void) thiz; (void) modeType; (void) logLevel;
    return VCOM_OK;
}

JNIEXPORT jint JNICALL FN(SetLogConfig)(JNIEnv *env, jobject thiz, jstring config) {
    (void) env; (void) thiz; (void) config;
    return VCOM_OK;
}

JNIEXPORT jstring JNICALL FN(GetSDKVersion)(JNIEnv *env, jobject thiz) {
    (void) thiz;
    return new_string(env, "2.3.88 (stand-in)");
}

JNIEXPORT jint JNICALL FN(SetSDKParamInt)(JNIEnv *env, jobject thiz, jint param, jint value) {
    (void) env; (void) thiz;
    if (param < 0 || param >= MAX_PARAMS) {
        return VCOM_ERROR_INVALIDPARAM;
    }
    pthread_mutex_lock(&lock);
    params[param] = value;
    pthread_mutex_unlock(&lock);
    return VCOM_OK;
}

JNIEXPORT jint JNICALL FN(GetSDKParamInt)(JNIEnv *env, jobject thiz, jint param, jstring value) {
    (void) env; (void) thiz; (void) value;
    if (param < 0 || param >= MAX_PARAMS) {
        return 0;
    }
    pthread_mutex_lock(&lock);
    int result = params[param];
    pthread_mutex_unlock(&lock);
    return result;
}

JNIEXPORT jint JNICALL FN(SetSDKParamString)(JNIEnv *env, jobject thiz, jint param, jstring value) {
    (void) env; (void) thiz; (void) param; (void) value;
    return VCOM_OK;
}

JNIEXPORT jstring JNICALL FN(GetSDKParamString)(JNIEnv *env, jobject thiz, jint param, jstring value) {
    (void) thiz; (void) param; (void) value;
    return new_string(env, "");
}

/* ---- devices ---- */

/* Index 0 is camera id 1 (front), index 1 is camera id 0 (back), as VComMediaProxy converts them. */
JNIEXPORT jint JNICALL FN(GetCameraDeviceCount)(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    return 2;
}

JNIEXPORT jstring JNICALL FN(GetCameraDeviceName)(JNIEnv *env, jobject thiz, jint deviceId) {
    (void) thiz;
    return new_string(env, deviceId == 0 ? "Camera 1, Facing front" : deviceId == 1 ? "Camera 0, Facing back" : "");
}

JNIEXPORT jint JNICALL FN(SetCaptureDevice)(JNIEnv *env, jobject thiz, jint videoIndex, jint channelIndex) {
    (void) env; (void) thiz;
    return videoIndex >= 0 && videoIndex < 2 && valid_channel(channelIndex) ? VCOM_OK : VCOM_ERROR_INVALIDPARAM;
}

JNIEXPORT jint JNICALL FN(GetMicrophoneDeviceCount)(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    return 1;
}

JNIEXPORT jstring JNICALL FN(GetMicrophoneDeviceName)(JNIEnv *env, jobject thiz, jint deviceId) {
    (void) thiz;
    return new_string(env, deviceId == 0 ? "Microphone" : "");
}

/* ---- session and conference ---- */

JNIEXPORT jint JNICALL FN(SetUserConfig)(JNIEnv *env, jobject thiz, jstring userCode, jstring userName,
                                         jstring userKey, jstring message, jstring exParam) {
    (void) thiz; (void) userName; (void) userKey; (void) message; (void) exParam;
    char user[MAX_TEXT];
    copy_jstring(env, userCode, user, sizeof(user));
    pthread_mutex_lock(&lock);
    snprintf(config_user, sizeof(config_user), "%s", user);
    pthread_mutex_unlock(&lock);
    return VCOM_OK;
}

/* userCode is where the app would log in (the app passes the server address); nothing is dialled. */
JNIEXPORT jint JNICALL FN(Login)(JNIEnv *env, jobject thiz, jstring userCode, jint authMode, jstring exParam) {
    (void) authMode; (void) exParam;
    char login[MAX_TEXT], user[MAX_TEXT];
    copy_jstring(env, userCode, login, sizeof(login));
    pthread_mutex_lock(&lock);
    if (!initialized) {
        pthread_mutex_unlock(&lock);
        return VCOM_ERROR_NOTINIT;
    }
    snprintf(self_user, sizeof(self_user), "%s", config_user[0] ? config_user : login);
    snprintf(user, sizeof(user), "%s", self_user);
    logged_in = 1;
    pthread_mutex_unlock(&lock);
    raise_login(env, thiz, user, VCOM_OK);
    return VCOM_OK;
}

JNIEXPORT jint JNICALL FN(Logout)(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    pthread_mutex_lock(&lock);
    logged_in = 0;
    in_conference = 0;
    conference[0] = '\0';
    pthread_mutex_unlock(&lock);
    return VCOM_OK;
}

JNIEXPORT jint JNICALL FN(LeaveConference)(JNIEnv *env, jobject thiz) {
    char user[MAX_TEXT], conf[MAX_TEXT];
    pthread_mutex_lock(&lock);
    int was_in = in_conference;
    snprintf(user, sizeof(user), "%s", self_user);
    snprintf(conf, sizeof(conf), "%s", conference);
    in_conference = 0;
    conference[0] = '\0';
    pthread_mutex_unlock(&lock);
    if (was_in) {
        raise_conference(env, thiz, ACTION_EXIT, user, conf);
    }
    return VCOM_OK;
}

JNIEXPORT jint JNICALL FN(JoinConference)(JNIEnv *env, jobject thiz, jstring conferenceId, jstring userCode,
                                          jstring conferenceUser) {
    (void) userCode; (void) conferenceUser;
    char conf[MAX_TEXT], user[MAX_TEXT];
    copy_jstring(env, conferenceId, conf, sizeof(conf));
    if (conf[0] == '\0') {
        return VCOM_ERROR_INVALIDPARAM;
    }
    pthread_mutex_lock(&lock);
    int ready = initialized && logged_in;
    int other = in_conference && strcmp(conference, conf) != 0;
    pthread_mutex_unlock(&lock);
    if (!ready) {
        return VCOM_ERROR_SESSIONINVALID;
    }
    if (other) {
        FN(LeaveConference)(env, thiz);
    }
    pthread_mutex_lock(&lock);
    in_conference = 1;
    snprintf(conference, sizeof(conference), "%s", conf);
    snprintf(user, sizeof(user), "%s", self_user);
    pthread_mutex_unlock(&lock);
    raise_conference(env, thiz, ACTION_JOIN, user, conf);
    return VCOM_OK;
}

JNIEXPORT jint JNICALL FN(GetConferenceUsers)(JNIEnv *env, jobject thiz, jstring conferenceId) {
    char conf[MAX_TEXT], user[MAX_TEXT];
    copy_jstring(env, conferenceId, conf, sizeof(conf));
    pthread_mutex_lock(&lock);
    int member = in_conference && strcmp(conference, conf) == 0;
    snprintf(user, sizeof(user), "%s", self_user);
    pthread_mutex_unlock(&lock);
    if (!member) {
        return VCOM_ERROR_INVALIDPARAM;
    }
    jstring juser = new_string(env, user);
    jstring jconf = new_string(env, conf);
    call_void(env, thiz, "OnConferenceUser", "(Ljava/lang/String;ILjava/lang/String;)V", juser, (jint) ACTION_JOIN, jconf);
    (*env)->DeleteLocalRef(env, juser);
    (*env)->DeleteLocalRef(env, jconf);
    return VCOM_OK;
}

/* ---- streams ---- */

JNIEXPORT jint JNICALL FN(OpenLocalMediaStream)(JNIEnv *env, jobject thiz, jint channelIndex, jint openVideo,
                                                jint openAudio, jstring exParam) {
    (void) exParam;
    char user[MAX_TEXT], state[MAX_TEXT + 96];
    pthread_mutex_lock(&lock);
    int ready = initialized;
    json_escape(self_user, user, sizeof(user));
    pthread_mutex_unlock(&lock);
    if (!ready) {
        return VCOM_ERROR_NOTINIT;
    }
    if (!valid_channel(channelIndex)) {
        return VCOM_ERROR_INVALIDPARAM;
    }
    snprintf(state, sizeof(state), "{\"usercode\":\"%s\",\"channelindex\":%d,\"video\":%d,\"audio\":%d}",
             user, (int) channelIndex, openVideo ? 1 : 0, openAudio ? 1 : 0);
    raise_comm(env, thiz, EVENT_OPENMEDIASTREAMSTATE, 1, channelIndex, state);
    return VCOM_OK;
}

JNIEXPORT jint JNICALL FN(CloseLocalMediaStream)(JNIEnv *env, jobject thiz, jint channelIndex, jstring exParam) {
    (void) env; (void) thiz; (void) exParam;
    return valid_channel(channelIndex) ? VCOM_OK : VCOM_ERROR_INVALIDPARAM;
}

JNIEXPORT jint JNICALL FN(GetRemoteMediaStream)(JNIEnv *env, jobject thiz, jstring userCode, jint channelIndex,
                                                jint streamType, jint isAudioOnly, jstring exParam) {
    (void) isAudioOnly; (void) exParam;
    char user[MAX_TEXT], escaped[MAX_TEXT], state[MAX_TEXT + 96];
    copy_jstring(env, userCode, user, sizeof(user));
    json_escape(user, escaped, sizeof(escaped));
    pthread_mutex_lock(&lock);
    int ready = initialized;
    int format = params[PARAM_RENDER_FORMAT];
    pthread_mutex_unlock(&lock);
    if (!ready) {
        return VCOM_ERROR_NOTINIT;
    }
    if (user[0] == '\0' || !valid_channel(channelIndex)) {
        return VCOM_ERROR_INVALIDPARAM;
    }
    snprintf(state, sizeof(state), "{\"usercode\":\"%s\",\"channelindex\":%d,\"streamtype\":%d}",
             escaped, (int) channelIndex, (int) streamType);
    raise_comm(env, thiz, EVENT_OPENMEDIASTREAMSTATE, 1, channelIndex, state);
    raise_remote_frame(env, thiz, user, channelIndex, format);
    raise_comm(env, thiz, EVENT_FIRSTMEDIAFRAME, 0, channelIndex, state);
    return VCOM_OK;
}

JNIEXPORT jint JNICALL FN(CloseRemoteMediaStream)(JNIEnv *env, jobject thiz, jstring userCode, jint channelIndex,
                                                  jstring exParam) {
    (void) env; (void) thiz; (void) userCode; (void) exParam;
    return valid_channel(channelIndex) ? VCOM_OK : VCOM_ERROR_INVALIDPARAM;
}

/* The callers pass (channel, width, height, fps, bitrate, flags). */
JNIEXPORT jint JNICALL FN(SetVideoParamConfigure)(JNIEnv *env, jobject thiz, jint channel, jint width, jint height,
                                                  jint fps, jint bitrate, jint flags) {
    (void) env; (void) thiz;
    if (!valid_channel(channel)) {
        return VCOM_ERROR_INVALIDPARAM;
    }
    pthread_mutex_lock(&lock);
    video[channel] = (video_config) {width, height, fps, bitrate, flags};
    pthread_mutex_unlock(&lock);
    return VCOM_OK;
}

JNIEXPORT jstring JNICALL FN(GetVideoParamConfigure)(JNIEnv *env, jobject thiz, jint channel) {
    (void) thiz;
    char json[160];
    if (!valid_channel(channel)) {
        return new_string(env, "");
    }
    pthread_mutex_lock(&lock);
    video_config c = video[channel];
    pthread_mutex_unlock(&lock);
    snprintf(json, sizeof(json), "{\"width\":%d,\"height\":%d,\"fps\":%d,\"bitrate\":%d,\"flags\":%d}",
             c.width, c.height, c.fps, c.bitrate, c.flags);
    return new_string(env, json);
}

JNIEXPORT jint JNICALL FN(InputExternalVideoData)(JNIEnv *env, jobject thiz, jstring userCode, jint channelIndex,
                                                  jbyteArray buffer, jint offset, jint bufferSize, jint width,
                                                  jint height, jint faceType, jint rotate, jint timestampType,
                                                  jstring exParam) {
    (void) env; (void) thiz; (void) userCode; (void) offset; (void) bufferSize; (void) width; (void) height;
    (void) faceType; (void) rotate; (void) timestampType; (void) exParam;
    return buffer != NULL && valid_channel(channelIndex) ? VCOM_OK : VCOM_ERROR_INVALIDPARAM;
}

JNIEXPORT jint JNICALL FN(InputExternalAudioData)(JNIEnv *env, jobject thiz, jstring userCode, jint channelIndex,
                                                  jbyteArray buffer, jint offset, jint bufferSize, jint sampleRate,
                                                  jint channelCount, jint bits, jstring exParam) {
    (void) env; (void) thiz; (void) userCode; (void) offset; (void) bufferSize; (void) sampleRate;
    (void) channelCount; (void) bits; (void) exParam;
    return buffer != NULL && valid_channel(channelIndex) ? VCOM_OK : VCOM_ERROR_INVALIDPARAM;
}

JNIEXPORT jint JNICALL FN(SetExternalVideoFormat)(JNIEnv *env, jobject thiz, jstring userCode, jint channelIndex,
                                                  jint codecType, jint width, jint height, jint fps,
                                                  jstring exParam) {
    (void) env; (void) thiz; (void) userCode; (void) codecType; (void) width; (void) height; (void) fps;
    (void) exParam;
    return valid_channel(channelIndex) ? VCOM_OK : VCOM_ERROR_INVALIDPARAM;
}

JNIEXPORT jint JNICALL FN(SetExternalAudioFormat)(JNIEnv *env, jobject thiz, jstring userCode, jint channelIndex,
                                                  jint inSampleRate, jint inBits, jint outBits,
                                                  jint outSampleRate, jstring exParam) {
    (void) env; (void) thiz; (void) userCode; (void) inSampleRate; (void) inBits; (void) outBits;
    (void) outSampleRate; (void) exParam;
    return valid_channel(channelIndex) ? VCOM_OK : VCOM_ERROR_INVALIDPARAM;
}

/* ---- frame conversions (direct ByteBuffers) ---- */

JNIEXPORT jint JNICALL FN(NV21ToI420)(JNIEnv *env, jobject thiz, jobject nv21, jobject i420, jint width, jint height) {
    (void) thiz;
    if (width <= 0 || height <= 0) {
        return VCOM_ERROR_INVALIDPARAM;
    }
    jlong size = (jlong) width * height * 3 / 2;
    uint8_t *src = buffer_address(env, nv21, size);
    uint8_t *dst = buffer_address(env, i420, size);
    if (src == NULL || dst == NULL) {
        return VCOM_ERROR_INVALIDPARAM;
    }
    int frame = width * height, cw = width / 2, ch = height / 2;
    memcpy(dst, src, (size_t) frame);
    uint8_t *u = dst + frame, *v = u + cw * ch;
    for (int row = 0; row < ch; row++) {
        const uint8_t *vu = src + frame + row * width;
        for (int col = 0; col < cw; col++) {
            v[row * cw + col] = vu[2 * col];
            u[row * cw + col] = vu[2 * col + 1];
        }
    }
    return VCOM_OK;
}

JNIEXPORT jint JNICALL FN(NV21ToRGB565)(JNIEnv *env, jobject thiz, jobject nv21, jobject rgb, jint width, jint height) {
    (void) thiz;
    if (width <= 0 || height <= 0) {
        return VCOM_ERROR_INVALIDPARAM;
    }
    uint8_t *src = buffer_address(env, nv21, (jlong) width * height * 3 / 2);
    uint8_t *dst = buffer_address(env, rgb, (jlong) width * height * 2);
    if (src == NULL || dst == NULL) {
        return VCOM_ERROR_INVALIDPARAM;
    }
    const uint8_t *vu = src + width * height;
    for (int row = 0; row < height; row++) {
        for (int col = 0; col < width; col++) {
            const uint8_t *c = vu + (row / 2) * width + (col / 2) * 2;
            uint16_t p = yuv_to_rgb565(src[row * width + col], c[1], c[0]);
            dst[2 * (row * width + col)] = (uint8_t) (p & 0xff);
            dst[2 * (row * width + col) + 1] = (uint8_t) (p >> 8);
        }
    }
    return VCOM_OK;
}

JNIEXPORT jint JNICALL FN(I420ToRGB565)(JNIEnv *env, jobject thiz, jobject i420, jobject rgb, jint width, jint height) {
    (void) thiz;
    if (width <= 0 || height <= 0) {
        return VCOM_ERROR_INVALIDPARAM;
    }
    uint8_t *src = buffer_address(env, i420, (jlong) width * height * 3 / 2);
    uint8_t *dst = buffer_address(env, rgb, (jlong) width * height * 2);
    if (src == NULL || dst == NULL) {
        return VCOM_ERROR_INVALIDPARAM;
    }
    int cw = width / 2;
    const uint8_t *u = src + width * height, *v = u + cw * (height / 2);
    for (int row = 0; row < height; row++) {
        for (int col = 0; col < width; col++) {
            int c = (row / 2) * cw + col / 2;
            uint16_t p = yuv_to_rgb565(src[row * width + col], u[c], v[c]);
            dst[2 * (row * width + col)] = (uint8_t) (p & 0xff);
            dst[2 * (row * width + col) + 1] = (uint8_t) (p >> 8);
        }
    }
    return VCOM_OK;
}

/* ---- messages ---- */

static jint send_message(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    int ready = initialized && logged_in;
    int id = ++next_message_id;
    pthread_mutex_unlock(&lock);
    if (!ready) {
        return VCOM_ERROR_SESSIONINVALID;
    }
    call_void(env, thiz, "OnSendMessage", "(II)V", (jint) id, (jint) VCOM_OK);
    return VCOM_OK;
}

JNIEXPORT jint JNICALL FN(SendMessage)(JNIEnv *env, jobject thiz, jstring dst, jint msgType, jstring msgData) {
    (void) dst; (void) msgType; (void) msgData;
    return send_message(env, thiz);
}

JNIEXPORT jint JNICALL FN(SendMessageByConf)(JNIEnv *env, jobject thiz, jstring conferenceId, jint msgType,
                                             jstring msgData) {
    (void) conferenceId; (void) msgType; (void) msgData;
    return send_message(env, thiz);
}

/* ---- settings kept, features not in the stand-in ---- */

JNIEXPORT jint JNICALL FN(ShowVideoTimestamp)(JNIEnv *env, jobject thiz, jint channelIndex, jint isShow) {
    (void) env; (void) thiz; (void) isShow;
    return valid_channel(channelIndex) ? VCOM_OK : VCOM_ERROR_INVALIDPARAM;
}

JNIEXPORT jint JNICALL FN(SetRecordPath)(JNIEnv *env, jobject thiz, jstring path) {
    (void) env; (void) thiz; (void) path;
    return VCOM_OK;
}

JNIEXPORT jint JNICALL FN(SetRecordConfig)(JNIEnv *env, jobject thiz, jstring key, jstring data) {
    (void) env; (void) thiz; (void) key; (void) data;
    return VCOM_OK;
}

JNIEXPORT jint JNICALL FN(StartRecord)(JNIEnv *env, jobject thiz, jint channelIndex) {
    (void) env; (void) thiz; (void) channelIndex;
    return VCOM_ERROR_MODULENOTEXIST;
}

JNIEXPORT jint JNICALL FN(StopRecord)(JNIEnv *env, jobject thiz, jint channelIndex) {
    (void) env; (void) thiz; (void) channelIndex;
    return VCOM_ERROR_MODULENOTEXIST;
}

JNIEXPORT jint JNICALL FN(Snapshot)(JNIEnv *env, jobject thiz, jstring sourceId, jint channelIndex, jboolean blocking,
                                    jstring fileId, jstring businessParam, jstring exParam) {
    (void) env; (void) thiz; (void) sourceId; (void) channelIndex; (void) blocking; (void) fileId;
    (void) businessParam; (void) exParam;
    return VCOM_ERROR_MODULENOTEXIST;
}

JNIEXPORT jstring JNICALL FN(SnapshotBase64Sync)(JNIEnv *env, jobject thiz, jstring sourceId, jint channelIndex,
                                                 jstring fileId, jstring exParam) {
    (void) thiz; (void) sourceId; (void) channelIndex; (void) fileId; (void) exParam;
    return new_string(env, "");
}

JNIEXPORT jstring JNICALL FN(SnapshotSync)(JNIEnv *env, jobject thiz, jstring sourceId, jint channelIndex,
                                           jstring fileId, jstring exParam) {
    (void) thiz; (void) sourceId; (void) channelIndex; (void) fileId; (void) exParam;
    return new_string(env, "");
}

JNIEXPORT jstring JNICALL FN(MediaFileControl)(JNIEnv *env, jobject thiz, jint fileOper, jint intParam,
                                               jstring strParam) {
    (void) thiz; (void) fileOper; (void) intParam; (void) strParam;
    return new_string(env, "");
}

JNIEXPORT jstring JNICALL FN(MediaResourceControl)(JNIEnv *env, jobject thiz, jstring resourceId, jint control,
                                                   jint seek, jstring param) {
    (void) thiz; (void) resourceId; (void) control; (void) seek; (void) param;
    return new_string(env, "");
}

JNIEXPORT jint JNICALL FN(MediaResourceLoad)(JNIEnv *env, jobject thiz, jstring resourceId, jint fileType,
                                             jstring fileUrl, jstring fileMd5, jint loadStart, jstring param) {
    (void) env; (void) thiz; (void) resourceId; (void) fileType; (void) fileUrl; (void) fileMd5;
    (void) loadStart; (void) param;
    return VCOM_ERROR_MODULENOTEXIST;
}

JNIEXPORT jint JNICALL FN(MediaResourceUnload)(JNIEnv *env, jobject thiz, jstring resourceId, jstring param) {
    (void) env; (void) thiz; (void) resourceId; (void) param;
    return VCOM_ERROR_MODULENOTEXIST;
}

JNIEXPORT jint JNICALL FN(SetSendFileConfig)(JNIEnv *env, jobject thiz, jstring path, jstring receivers,
                                             jstring exParam) {
    (void) env; (void) thiz; (void) path; (void) receivers; (void) exParam;
    return VCOM_ERROR_MODULENOTEXIST;
}

JNIEXPORT jint JNICALL FN(SendFileControl)(JNIEnv *env, jobject thiz, jint fileId, jint action, jint flag,
                                           jstring exParam) {
    (void) env; (void) thiz; (void) fileId; (void) action; (void) flag; (void) exParam;
    return VCOM_ERROR_MODULENOTEXIST;
}

JNIEXPORT jstring JNICALL FN(GetSendFileDetails)(JNIEnv *env, jobject thiz, jint fileId, jint flag) {
    (void) thiz; (void) fileId; (void) flag;
    return new_string(env, "");
}

JNIEXPORT jstring JNICALL FN(SDKCommon)(JNIEnv *env, jobject thiz, jint param, jstring value) {
    (void) thiz; (void) param; (void) value;
    return new_string(env, "");
}

JNIEXPORT jstring JNICALL FN(QueueControl)(JNIEnv *env, jobject thiz, jint action, jstring json) {
    (void) thiz; (void) action; (void) json;
    return new_string(env, "");
}

JNIEXPORT jstring JNICALL FN(AIAbilityControl)(JNIEnv *env, jobject thiz, jint action, jstring json) {
    (void) thiz; (void) action; (void) json;
    return new_string(env, "");
}

JNIEXPORT jstring JNICALL FN(VideoCallControl)(JNIEnv *env, jobject thiz, jint control, jstring exParam) {
    (void) thiz; (void) control; (void) exParam;
    return new_string(env, "");
}
