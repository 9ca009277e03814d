/*
 * Stand-in for native-lib, the camera's RTSP client and decoder behind com.selvetix.ipcam.NativeCalls:
 * it connects nowhere. Each started channel gets its own thread that reports the connection through
 * the selvetix_rtsp* callbacks and then sends generated NV21 frames (a bar that moves with the play
 * position) through gotDecodedVideo until stopStreaming; the position, download, seek, speed and
 * speaker calls answer from that state, and readAudioPCM hands out a generated tone in real time.
 * A login is refused when it is empty, or when a device stand-in serves the address (standin.NvrServer,
 * MessoaCamera: target/rtsp/host_port holds its login) and holds another.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define CHANNELS 64
#define WIDTH 320
#define HEIGHT 240
#define FPS 10
#define SAMPLE_RATE 8000
#define DOWNLOAD_RATE 4.0 /* seconds of video fetched per second */

enum { STATE_NONE = -1, STATE_PLAYING = 0, STATE_PAUSED = 2 };
enum { SPECIAL_NONE = 0, SPECIAL_REWIND = 3 };

typedef struct {
    int used;
    volatile int stop;
    pthread_t thread;
    char *url, *user, *password;
    int length;          /* seconds a recording covers; 0 for a live stream, which has no end */
    int connected;
    int state, special;
    float speed;
    double position;     /* seconds played from the start of the stream */
    double downloaded;   /* seconds fetched from the start of the stream */
    int seeking;
} Channel;

static JavaVM *vm;
static jclass calls;
static jmethodID onSuccess, onUnauthorized, onInvalid, onFrame;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Channel channels[CHANNELS];
static int current = -1;      /* the channel the state calls answer for: the last one started */
static int speaker = -1;      /* the channel whose sound readAudioPCM hands out */
static double audioClock;     /* seconds of sound handed out so far, against the wall clock */
static double toneStart;

static double now(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec + ts.tv_nsec / 1e9;
}

static char *copy(JNIEnv *env, jstring s) {
    if (s == NULL) return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static void call(JNIEnv *env, jmethodID m, int ch) {
    (*env)->CallStaticVoidMethod(env, calls, m, ch);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

/* One NV21 frame: grey picture, a white bar whose place follows the play position, colour by channel. */
static void frame(unsigned char *f, int ch, double position) {
    int bar = ((int) (position * 40)) % WIDTH;
    for (int y = 0; y < HEIGHT; y++) {
        for (int x = 0; x < WIDTH; x++) {
            f[y * WIDTH + x] = (x >= bar && x < bar + 16) ? 235 : 60 + y / 4;
        }
    }
    unsigned char *uv = f + WIDTH * HEIGHT;
    for (int i = 0; i < WIDTH * HEIGHT / 2; i += 2) {
        uv[i] = (unsigned char) (128 + 40 * ((ch % 3) - 1));     /* V */
        uv[i + 1] = (unsigned char) (128 + 40 * (((ch / 3) % 3) - 1)); /* U */
    }
}

/* The seconds from <start> to <end> of a recording's address ending in <start>-<end>.3gp
 * (yyyyMMddHHmmss each), or 0 for any other address: a live stream. */
static int recordingLength(const char *url) {
    struct tm from = {0}, to = {0};
    const char *ext = strstr(url, ".3gp");
    if (ext == NULL || ext - url < 29) return 0;
    if (sscanf(ext - 29, "%4d%2d%2d%2d%2d%2d-%4d%2d%2d%2d%2d%2d.3gp", &from.tm_year, &from.tm_mon,
               &from.tm_mday, &from.tm_hour, &from.tm_min, &from.tm_sec, &to.tm_year, &to.tm_mon,
               &to.tm_mday, &to.tm_hour, &to.tm_min, &to.tm_sec) != 12) return 0;
    from.tm_year -= 1900;
    to.tm_year -= 1900;
    from.tm_mon -= 1;
    to.tm_mon -= 1;
    double seconds = difftime(timegm(&to), timegm(&from));
    return seconds > 0 ? (int) seconds : 0;
}

/* Whether the device at the rtsp://[login@]host[:port]/ address holds another login than user:password. */
static int refused(const char *url, const char *user, const char *password) {
    char host[256], path[320], held[512], given[512];
    int port = 554;
    if (strncmp(url, "rtsp://", 7) != 0) return 0;
    const char *authority = url + 7, *at = strchr(authority, '@'), *slash = strchr(authority, '/');
    if (at != NULL && (slash == NULL || at < slash)) authority = at + 1;
    if (sscanf(authority, "%255[^:/]:%d", host, &port) < 1) return 0;
    snprintf(path, sizeof path, "target/rtsp/%s_%d", host, port);
    FILE *f = fopen(path, "r");
    if (f == NULL) return 0;
    int read = fgets(held, sizeof held, f) != NULL;
    fclose(f);
    snprintf(given, sizeof given, "%s:%s\n", user, password);
    return !read || strcmp(held, given) != 0;
}

static void *stream(void *arg) {
    int ch = (int) (long) arg;
    Channel *c = &channels[ch];
    JNIEnv *env;
    if ((*vm)->AttachCurrentThread(vm, (void **) &env, NULL) != JNI_OK) return NULL;

    usleep(100 * 1000); /* the connection takes a moment */
    if (c->user[0] == 0 || c->password[0] == 0 || refused(c->url, c->user, c->password)) {
        call(env, onUnauthorized, ch);
    } else if (strncmp(c->url, "rtsp://", 7) != 0) {
        call(env, onInvalid, ch);
    } else {
        pthread_mutex_lock(&lock);
        c->connected = 1;
        c->state = STATE_PLAYING;
        pthread_mutex_unlock(&lock);
        call(env, onSuccess, ch);

        jbyteArray bytes = (*env)->NewByteArray(env, WIDTH * HEIGHT * 3 / 2);
        unsigned char *f = malloc(WIDTH * HEIGHT * 3 / 2);
        double last = now();
        while (!c->stop) {
            usleep(1000000 / FPS);
            double t = now(), step = t - last;
            last = t;
            pthread_mutex_lock(&lock);
            int playing = c->state == STATE_PLAYING && !c->seeking;
            if (playing) {
                c->position += (c->special == SPECIAL_REWIND ? -step : step) * c->speed;
                if (c->position < 0) c->position = 0;
            }
            c->downloaded += step * DOWNLOAD_RATE;
            if (c->length > 0 && c->downloaded > c->length) c->downloaded = c->length;
            if (c->position > c->downloaded) c->position = c->downloaded;
            double position = c->position;
            pthread_mutex_unlock(&lock);
            if (!playing) continue;
            frame(f, ch, position);
            (*env)->SetByteArrayRegion(env, bytes, 0, WIDTH * HEIGHT * 3 / 2, (jbyte *) f);
            (*env)->CallStaticVoidMethod(env, calls, onFrame, ch, bytes, WIDTH, HEIGHT);
            if ((*env)->ExceptionCheck(env)) {
                (*env)->ExceptionDescribe(env);
                (*env)->ExceptionClear(env);
            }
        }
        free(f);
        (*env)->DeleteLocalRef(env, bytes);
    }
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

/* Ends the channel's thread and forgets it; the lock must not be held. */
static void end(int ch) {
    Channel *c = &channels[ch];
    if (!c->used) return;
    c->stop = 1;
    pthread_join(c->thread, NULL);
    pthread_mutex_lock(&lock);
    free(c->url);
    free(c->user);
    free(c->password);
    memset(c, 0, sizeof(*c));
    if (speaker == ch) speaker = -1;
    pthread_mutex_unlock(&lock);
}

static Channel *active(void) {
    return current >= 0 && channels[current].used ? &channels[current] : NULL;
}

JNIEXPORT void JNICALL Java_com_selvetix_ipcam_NativeCalls_startStreaming(JNIEnv *env, jclass cls, jint ch,
        jstring url, jstring user, jstring password, jint rtspPort, jboolean audio) {
    if (ch < 0 || ch >= CHANNELS) return;
    if (calls == NULL) {
        (*env)->GetJavaVM(env, &vm);
        calls = (*env)->NewGlobalRef(env, cls);
        onSuccess = (*env)->GetStaticMethodID(env, cls, "selvetix_rtspOpenConnectionSuccess", "(I)V");
        onUnauthorized = (*env)->GetStaticMethodID(env, cls, "selvetix_rtspOpenConnectionUNAUTHORIZED", "(I)V");
        onInvalid = (*env)->GetStaticMethodID(env, cls, "selvetix_rtspOpenConnectionInvalidData", "(I)V");
        onFrame = (*env)->GetStaticMethodID(env, cls, "gotDecodedVideo", "(I[BII)V");
    }
    end(ch);
    Channel *c = &channels[ch];
    c->url = copy(env, url);
    c->user = copy(env, user);
    c->password = copy(env, password);
    c->length = recordingLength(c->url);
    c->state = STATE_NONE;
    c->speed = 1;
    c->used = 1;
    current = ch;
    pthread_create(&c->thread, NULL, stream, (void *) (long) ch);
}

JNIEXPORT void JNICALL Java_com_selvetix_ipcam_NativeCalls_stopStreaming(JNIEnv *env, jclass cls) {
    for (int ch = 0; ch < CHANNELS; ch++) end(ch);
    current = -1;
}

static void setState(int state) {
    pthread_mutex_lock(&lock);
    Channel *c = active();
    if (c != NULL && c->connected) c->state = state;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_selvetix_ipcam_NativeCalls_pauseStreaming(JNIEnv *env, jclass cls) {
    setState(STATE_PAUSED);
}

JNIEXPORT void JNICALL Java_com_selvetix_ipcam_NativeCalls_resumeStreaming(JNIEnv *env, jclass cls) {
    setState(STATE_PLAYING);
}

JNIEXPORT void JNICALL Java_com_selvetix_ipcam_NativeCalls_startSeekStreaming(JNIEnv *env, jclass cls, jint seconds) {
    pthread_mutex_lock(&lock);
    Channel *c = active();
    if (c != NULL) {
        c->seeking = 1;
        c->position = seconds < 0 ? 0 : seconds > c->downloaded ? c->downloaded : seconds;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_selvetix_ipcam_NativeCalls_stopSeekStreaming(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    Channel *c = active();
    if (c != NULL) c->seeking = 0;
    pthread_mutex_unlock(&lock);
}

/* Each press doubles the speed up to 8x; from rewind it goes back to forward at 1x. */
JNIEXPORT void JNICALL Java_com_selvetix_ipcam_NativeCalls_fastForwardStreaming(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    Channel *c = active();
    if (c != NULL) {
        if (c->special == SPECIAL_REWIND) {
            c->special = SPECIAL_NONE;
            c->speed = 1;
        } else {
            c->speed = c->speed >= 8 ? 1 : c->speed * 2;
        }
    }
    pthread_mutex_unlock(&lock);
}

/* The first press plays backwards at 2x, each further press doubles it; past 8x it plays forward at 1x. */
JNIEXPORT void JNICALL Java_com_selvetix_ipcam_NativeCalls_rewindStreaming(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    Channel *c = active();
    if (c != NULL) {
        if (c->special != SPECIAL_REWIND) {
            c->special = SPECIAL_REWIND;
            c->speed = 2;
        } else if (c->speed >= 8) {
            c->special = SPECIAL_NONE;
            c->speed = 1;
        } else {
            c->speed *= 2;
        }
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jdouble JNICALL Java_com_selvetix_ipcam_NativeCalls_getCurrentSeconds(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    Channel *c = active();
    double r = c != NULL ? c->position : 0;
    pthread_mutex_unlock(&lock);
    return r;
}

JNIEXPORT jdouble JNICALL Java_com_selvetix_ipcam_NativeCalls_getCurrentDownloadSeconds(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    Channel *c = active();
    double r = c != NULL ? c->downloaded : 0;
    pthread_mutex_unlock(&lock);
    return r;
}

/* The part of the channel's stream fetched so far, 0 to 1; 0 for a live stream, which has no end. */
JNIEXPORT jdouble JNICALL Java_com_selvetix_ipcam_NativeCalls_getChannelCurrentDownloadProgress(JNIEnv *env, jclass cls, jint ch) {
    if (ch < 0 || ch >= CHANNELS) return 0;
    pthread_mutex_lock(&lock);
    Channel *c = &channels[ch];
    double r = c->used && c->length > 0 ? c->downloaded / c->length : 0;
    pthread_mutex_unlock(&lock);
    return r;
}

JNIEXPORT jint JNICALL Java_com_selvetix_ipcam_NativeCalls_getChannelState(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    Channel *c = active();
    int r = c != NULL ? c->state : STATE_NONE;
    pthread_mutex_unlock(&lock);
    return r;
}

JNIEXPORT jint JNICALL Java_com_selvetix_ipcam_NativeCalls_getChannelSpecialState(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    Channel *c = active();
    int r = c != NULL ? c->special : SPECIAL_NONE;
    pthread_mutex_unlock(&lock);
    return r;
}

JNIEXPORT jfloat JNICALL Java_com_selvetix_ipcam_NativeCalls_getChannelSpeed(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    Channel *c = active();
    float r = c != NULL ? c->speed : 0;
    pthread_mutex_unlock(&lock);
    return r;
}

/* The speaker opens only on a channel whose camera is connected. */
JNIEXPORT jboolean JNICALL Java_com_selvetix_ipcam_NativeCalls_startSpeaker(JNIEnv *env, jclass cls, jint ch) {
    pthread_mutex_lock(&lock);
    int ok = ch >= 0 && ch < CHANNELS && channels[ch].used && channels[ch].connected;
    if (ok) {
        speaker = ch;
        audioClock = 0;
        toneStart = now();
    }
    pthread_mutex_unlock(&lock);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_selvetix_ipcam_NativeCalls_stopSpeaker(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    speaker = -1;
    pthread_mutex_unlock(&lock);
}

/* 8 kHz mono 16-bit PCM of a 400 Hz square tone, as much as has come due since the speaker opened. */
JNIEXPORT jint JNICALL Java_com_selvetix_ipcam_NativeCalls_readAudioPCM(JNIEnv *env, jclass cls, jint ch, jbyteArray data) {
    pthread_mutex_lock(&lock);
    int open = speaker >= 0 && ch == speaker && channels[ch].state == STATE_PLAYING;
    double due = now() - toneStart - audioClock;
    pthread_mutex_unlock(&lock);
    if (!open || data == NULL) return 0;
    int samples = (int) (due * SAMPLE_RATE);
    int room = (*env)->GetArrayLength(env, data) / 2;
    if (samples > room) samples = room;
    if (samples < SAMPLE_RATE / 50) return 0; /* less than 20 ms due */
    jbyte *out = (*env)->GetByteArrayElements(env, data, NULL);
    long first = (long) (audioClock * SAMPLE_RATE);
    for (int i = 0; i < samples; i++) {
        short v = ((first + i) / 10) % 2 ? 8000 : -8000;
        out[2 * i] = (jbyte) (v & 0xff);
        out[2 * i + 1] = (jbyte) ((v >> 8) & 0xff);
    }
    (*env)->ReleaseByteArrayElements(env, data, out, 0);
    pthread_mutex_lock(&lock);
    audioClock += (double) samples / SAMPLE_RATE;
    pthread_mutex_unlock(&lock);
    return samples * 2;
}

/* For tests (standin.Decoder): the address the channel was last asked to play, or null. */
JNIEXPORT jstring JNICALL Java_standin_Decoder_url(JNIEnv *env, jclass cls, jint ch) {
    if (ch < 0 || ch >= CHANNELS) return NULL;
    pthread_mutex_lock(&lock);
    jstring r = channels[ch].used ? (*env)->NewStringUTF(env, channels[ch].url) : NULL;
    pthread_mutex_unlock(&lock);
    return r;
}
