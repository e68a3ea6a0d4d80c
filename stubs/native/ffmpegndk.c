/*
 * Stand-in for the streamer's native libraries (librtmp, openh264, the ffmpeg libraries and
 * ffmpegndk) that com.telmebex.streamer.FfmpegNdk loads. tools/native.sh builds this file with
 * gcc under each of the eight names. It does no H.264/FLV/RTMP work: "encoding" scales and
 * rotates the NV21 frame to the encode size and queues it as the video packet; the packet queue,
 * the frame counter and the sender side (deque) work as FfmpegNdk's callers expect, and
 * startStreaming accepts an rtmp:// URL without connecting anywhere.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

typedef struct packet {
    unsigned char *data;
    int length;
    int is_video;
    long long ts;
    struct packet *next;
} packet;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static packet *head, *tail;
static int queued_video, drop_limit = 100, headers_written, streaming;
static int enc_width, enc_height;
static long long sent_video;
static unsigned char *last_frame;
static int last_frame_length;

#define FN(name) Java_com_telmebex_streamer_FfmpegNdk_##name

static void enqueue(const unsigned char *data, int length, int is_video, long long ts) {
    if (length <= 0) return;
    packet *p = malloc(sizeof(packet));
    p->data = malloc(length);
    memcpy(p->data, data, length);
    p->length = length;
    p->is_video = is_video;
    p->ts = ts;
    p->next = NULL;
    pthread_mutex_lock(&lock);
    if (is_video && queued_video >= drop_limit) {
        pthread_mutex_unlock(&lock);
        free(p->data);
        free(p);
        return;
    }
    if (tail) tail->next = p; else head = p;
    tail = p;
    if (is_video) queued_video++;
    pthread_mutex_unlock(&lock);
}

static void flush(void) {
    pthread_mutex_lock(&lock);
    while (head) {
        packet *p = head;
        head = p->next;
        free(p->data);
        free(p);
    }
    tail = NULL;
    queued_video = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(init)(JNIEnv *env, jclass c, jint w, jint h) {
    enc_width = w;
    enc_height = h;
}

JNIEXPORT jint JNICALL FN(initH264Encoder)(JNIEnv *env, jclass c, jint w, jint h, jint delay, jint key, jint fps) {
    enc_width = w;
    enc_height = h;
    return 0;
}

/* A parameter-set record naming the encode size, in the place of the SPS and PPS. */
JNIEXPORT jint JNICALL FN(getSPSandPPS)(JNIEnv *env, jclass c, jbyteArray buffer) {
    jbyte sps[8] = {0, 0, 0, 1, (jbyte)(enc_width >> 8), (jbyte)enc_width, (jbyte)(enc_height >> 8), (jbyte)enc_height};
    if ((*env)->GetArrayLength(env, buffer) < 8) return 0;
    (*env)->SetByteArrayRegion(env, buffer, 0, 8, sps);
    return 8;
}

JNIEXPORT jint JNICALL FN(updateVideoBitrate)(JNIEnv *env, jclass c, jint rate, jint key) {
    return 0;
}

JNIEXPORT jboolean JNICALL FN(writeHeaders)(JNIEnv *env, jclass c, jint a, jint b, jint w, jint h) {
    headers_written = streaming;
    return headers_written ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL FN(startStreaming)(JNIEnv *env, jclass c, jstring link) {
    const char *s = (*env)->GetStringUTFChars(env, link, NULL);
    int ok = strncmp(s, "rtmp://", 7) == 0 && strlen(s) > 7;
    (*env)->ReleaseStringUTFChars(env, link, s);
    streaming = ok;
    return ok ? 0 : -1;
}

JNIEXPORT void JNICALL FN(setAudioProbeData)(JNIEnv *env, jclass c, jobject extra, jint channels, jint rate, jint sample) {
}

JNIEXPORT void JNICALL FN(setVideoProbeDataRawBuffer)(JNIEnv *env, jclass c, jbyteArray extra, jint w, jint h, jint fps, jint rate, jint size) {
}

JNIEXPORT void JNICALL FN(enqueuePacketRawBuffer)(JNIEnv *env, jclass c, jbyteArray frame, jint length, jint is_video, jint nalu, jlong ts) {
    jbyte *data = (*env)->GetByteArrayElements(env, frame, NULL);
    enqueue((unsigned char *)data, length, is_video, ts);
    (*env)->ReleaseByteArrayElements(env, frame, data, JNI_ABORT);
}

JNIEXPORT void JNICALL FN(releaseData)(JNIEnv *env, jclass c) {
    flush();
    streaming = 0;
    headers_written = 0;
}

/* Sends the oldest packet: returns its length, or -1 when nothing is connected. */
JNIEXPORT jint JNICALL FN(deque)(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    packet *p = head;
    if (!p || !streaming || !headers_written) {
        pthread_mutex_unlock(&lock);
        return -1;
    }
    head = p->next;
    if (!head) tail = NULL;
    if (p->is_video) {
        queued_video--;
        sent_video++;
        free(last_frame);
        last_frame = p->data;
        last_frame_length = p->length;
    } else {
        free(p->data);
    }
    int length = p->length;
    pthread_mutex_unlock(&lock);
    free(p);
    return length;
}

/* Video frames waiting to be sent: the backlog that the traffic observer reads. */
JNIEXPORT jint JNICALL FN(readFrameCounter)(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    int n = queued_video;
    pthread_mutex_unlock(&lock);
    return n;
}

JNIEXPORT jboolean JNICALL FN(haveDataPackets)(JNIEnv *env, jclass c) {
    pthread_mutex_lock(&lock);
    int have = head != NULL;
    pthread_mutex_unlock(&lock);
    return have ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL FN(flushPacketQueue)(JNIEnv *env, jclass c) {
    flush();
}

/* Nearest-neighbour scale of an NV21 frame, rotated by 0, 90, 180 or 270 degrees. */
static int scale_rotate(const unsigned char *in, int iw, int ih, int il, unsigned char *out, int ow, int oh, int ol, int rotation) {
    int rw = (rotation == 90 || rotation == 270) ? ih : iw;
    int rh = (rotation == 90 || rotation == 270) ? iw : ih;
    for (int y = 0; y < oh; y++) {
        for (int x = 0; x < ow; x++) {
            int rx = x * rw / ow, ry = y * rh / oh, sx, sy;
            switch (rotation) {
                case 90: sx = ry; sy = ih - 1 - rx; break;
                case 180: sx = iw - 1 - rx; sy = ih - 1 - ry; break;
                case 270: sx = iw - 1 - ry; sy = rx; break;
                default: sx = rx; sy = ry;
            }
            out[y * ol + x] = in[sy * il + sx];
            if ((x & 1) == 0 && (y & 1) == 0) {
                const unsigned char *src = in + il * ih + (sy / 2) * il + (sx / 2) * 2;
                unsigned char *dst = out + ol * oh + (y / 2) * ol + x;
                dst[0] = src[0];
                dst[1] = src[1];
            }
        }
    }
    return ol * oh * 3 / 2;
}

JNIEXPORT jint JNICALL FN(scaleAndRotateFrame)(JNIEnv *env, jclass c, jbyteArray input, jint iw, jint ih, jint il, jbyteArray output, jint ow, jint oh, jint ol, jint rotation, jlong ts) {
    if ((*env)->GetArrayLength(env, input) < il * ih * 3 / 2 || (*env)->GetArrayLength(env, output) < ol * oh * 3 / 2) return -1;
    jbyte *in = (*env)->GetByteArrayElements(env, input, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, output, NULL);
    int size = scale_rotate((unsigned char *)in, iw, ih, il, (unsigned char *)out, ow, oh, ol, rotation);
    enqueue((unsigned char *)out, size, 1, ts);
    (*env)->ReleaseByteArrayElements(env, input, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, output, out, 0);
    return size;
}

/* Video frames sent so far. */
JNIEXPORT jint JNICALL FN(testVideo)(JNIEnv *env, jclass c, jint seconds) {
    return (jint)sent_video;
}

/* Copies the last video frame that was sent; returns its length. */
JNIEXPORT jint JNICALL FN(getTestFrame)(JNIEnv *env, jclass c, jbyteArray buffer, jint size) {
    pthread_mutex_lock(&lock);
    int n = last_frame_length < size ? last_frame_length : size;
    if (last_frame && n > 0) (*env)->SetByteArrayRegion(env, buffer, 0, n, (jbyte *)last_frame);
    pthread_mutex_unlock(&lock);
    return last_frame ? n : 0;
}
