/*
 * Stand-in for the vendor's libK12SDK.so (Dravaren recognition SDK): the page-state detector
 * (VTStateDetector) and the upload advisor (VTAlgorithmContext). This is not the real
 * algorithm. The detector only looks at the mean luma of the ROI and at pixels much darker
 * than that mean; the context counts still frames to decide when a frame is worth uploading.
 * Frames are NV21: width * height luma bytes first, then chroma, which is ignored.
 * The Java objects carry no handle, so the state of each is one global struct.
 */
#include <jni.h>
#include <stdlib.h>

/* Detector states (dstate). */
enum { DSTATE_EMPTY, DSTATE_MOVING, DSTATE_STILL, DSTATE_FINGER };

/* Upload advice returned by the context (index). */
enum { UPLOAD_NONE, UPLOAD_RECOGNIZE, UPLOAD_FINGER, UPLOAD_BOTH };

#define MODE_RELOAD 2        /* state: a new session, recognize again */
#define RESULT_FAILED 2      /* stateModify: the last recognition failed */
#define RESULT_SUCCESS 4     /* stateModify: the last recognition succeeded */

#define EMPTY_MEAN 24        /* mean luma below this: nothing under the camera */
#define MOVE_DELTA 2         /* mean luma change above this between frames: moving */
#define DARK_DELTA 64        /* luma below mean - this: a dark (finger) pixel */
#define FINGER_PIXELS 16     /* dark pixels needed for a finger */

static struct {
    int x, y, width, height;
    int has_prev;
    int prev_mean;
} detector;

static struct {
    int n, size;
    int need_recognize, recognized;
    int still_count, wait_after_fail;
} context;

struct rect {
    int x0, y0, x1, y1;
};

/* The detector ROI clipped to a width x height frame (x1 <= x0 or y1 <= y0 when empty). */
static struct rect clip_roi(int width, int height)
{
    struct rect r = { detector.x, detector.y,
                      detector.x + detector.width, detector.y + detector.height };

    if (r.x0 < 0)
        r.x0 = 0;
    if (r.y0 < 0)
        r.y0 = 0;
    if (r.x1 > width)
        r.x1 = width;
    if (r.y1 > height)
        r.y1 = height;
    if (r.x1 < r.x0)
        r.x1 = r.x0;
    if (r.y1 < r.y0)
        r.y1 = r.y0;
    return r;
}

/* The frame's bytes, or NULL when the array cannot hold a width x height luma plane. */
static jbyte *get_luma(JNIEnv *env, jbyteArray data, int width, int height)
{
    if (data == NULL || width <= 0 || height <= 0
            || (*env)->GetArrayLength(env, data) < (jlong)width * height)
        return NULL;
    return (*env)->GetByteArrayElements(env, data, NULL);
}

static int set_static_int(JNIEnv *env, jclass cls, const char *name, int value)
{
    jfieldID field = (*env)->GetStaticFieldID(env, cls, name, "I");

    if (field == NULL)
        return 0;
    (*env)->SetStaticIntField(env, cls, field, value);
    return 1;
}

/* Only the ROI is used; the step, blur, threshold, resize, cut, thread and offset tuning
 * arguments of the real detector are ignored. */
JNIEXPORT void JNICALL
Java_com_dravaren_basesdk_recognize_alg_VTStateDetector_nStateDetectorInit(
        JNIEnv *env, jobject self, jint roi_x0, jint roi_y0, jint roi_width, jint roi_height,
        jint roi_x_step, jint roi_y_step, jint dstate_preset, jint blur, jint edge_threshold,
        jint resize_width, jint resize_height, jint index, jint cut_width, jint cut_height,
        jint out, jint num_threads, jint image_start_x, jint image_start_y)
{
    (void)env; (void)self; (void)roi_x_step; (void)roi_y_step; (void)dstate_preset;
    (void)blur; (void)edge_threshold; (void)resize_width; (void)resize_height; (void)index;
    (void)cut_width; (void)cut_height; (void)out; (void)num_threads; (void)image_start_x;
    (void)image_start_y;

    detector.x = roi_x0;
    detector.y = roi_y0;
    detector.width = roi_width;
    detector.height = roi_height;
    detector.has_prev = 0;
    detector.prev_mean = 0;
}

/* A frame too short for width x height is reported EMPTY and leaves the history alone. */
JNIEXPORT jint JNICALL
Java_com_dravaren_basesdk_recognize_alg_VTStateDetector_nStateDetect(
        JNIEnv *env, jobject self, jbyteArray data, jint width, jint height, jint debug)
{
    jbyte *luma = get_luma(env, data, width, height);
    struct rect r;
    long long sum = 0, count;
    int mean, dark = 0, dstate, x, y;

    (void)self;
    (void)debug;
    if (luma == NULL)
        return DSTATE_EMPTY;

    r = clip_roi(width, height);
    count = (long long)(r.x1 - r.x0) * (r.y1 - r.y0);
    for (y = r.y0; y < r.y1; y++)
        for (x = r.x0; x < r.x1; x++)
            sum += (unsigned char)luma[(size_t)y * width + x];
    mean = count > 0 ? (int)((sum + count / 2) / count) : 0;
    for (y = r.y0; y < r.y1; y++)
        for (x = r.x0; x < r.x1; x++)
            if ((unsigned char)luma[(size_t)y * width + x] < mean - DARK_DELTA)
                dark++;
    (*env)->ReleaseByteArrayElements(env, data, luma, JNI_ABORT);

    if (mean < EMPTY_MEAN)
        dstate = DSTATE_EMPTY;
    else if (!detector.has_prev || abs(mean - detector.prev_mean) > MOVE_DELTA)
        dstate = DSTATE_MOVING;
    else if (dark >= FINGER_PIXELS)
        dstate = DSTATE_FINGER;
    else
        dstate = DSTATE_STILL;
    detector.has_prev = 1;
    detector.prev_mean = mean;
    return dstate;
}

/* The ROI crop of the luma plane, 8-bit gray row by row; its size goes to
 * VTStateDetector.retWidth / retHeight. A frame too short gives an empty 0 x 0 image. */
JNIEXPORT jbyteArray JNICALL
Java_com_dravaren_basesdk_recognize_alg_VTStateDetector_nStateDetectGetImage(
        JNIEnv *env, jobject self, jbyteArray data, jint width, jint height)
{
    jbyte *luma = get_luma(env, data, width, height);
    struct rect r = { 0, 0, 0, 0 };
    jbyteArray image;
    jclass cls;
    int w, h, y;

    (void)self;
    if (luma != NULL)
        r = clip_roi(width, height);
    w = r.x1 - r.x0;
    h = r.y1 - r.y0;
    image = (*env)->NewByteArray(env, w * h);
    if (image != NULL)
        for (y = 0; y < h; y++)
            (*env)->SetByteArrayRegion(env, image, y * w, w,
                                       luma + (size_t)(r.y0 + y) * width + r.x0);
    if (luma != NULL)
        (*env)->ReleaseByteArrayElements(env, data, luma, JNI_ABORT);
    if (image == NULL)
        return NULL;

    cls = (*env)->FindClass(env, "com/dravaren/basesdk/recognize/alg/VTStateDetector");
    if (cls == NULL || !set_static_int(env, cls, "retWidth", w)
            || !set_static_int(env, cls, "retHeight", h))
        return NULL;
    return image;
}

JNIEXPORT void JNICALL
Java_com_dravaren_basesdk_recognize_alg_VTAlgorithmContext_nAlgorithmContextInit(
        JNIEnv *env, jobject self, jint n, jint size)
{
    (void)env;
    (void)self;
    context.n = n;
    context.size = size;
    context.need_recognize = 1;
    context.recognized = 0;
    context.still_count = 0;
    context.wait_after_fail = 0;
}

JNIEXPORT jint JNICALL
Java_com_dravaren_basesdk_recognize_alg_VTAlgorithmContext_nAlgorithmContextUpdate(
        JNIEnv *env, jobject self, jint dstate, jint state, jint state_modify)
{
    (void)env;
    (void)self;
    if (state_modify == RESULT_SUCCESS) {
        context.recognized = 1;
        context.need_recognize = 0;
        context.wait_after_fail = 0;
    } else if (state_modify == RESULT_FAILED) {
        context.need_recognize = 1;
        context.wait_after_fail = context.size;
    }
    /* A reload asked for with a result on the same frame is newer than the result. */
    if (state == MODE_RELOAD) {
        context.need_recognize = 1;
        context.wait_after_fail = 0;
    }

    if (dstate == DSTATE_MOVING) {
        /* A moved page is recognized again once it is still. */
        context.still_count = 0;
        context.need_recognize = 1;
        return UPLOAD_NONE;
    }
    if (dstate != DSTATE_STILL && dstate != DSTATE_FINGER) {
        context.still_count = 0;
        return UPLOAD_NONE;
    }

    /* The count is only compared with n, so it stops there instead of overflowing. */
    if (context.still_count < context.n)
        context.still_count++;
    if (context.wait_after_fail > 0) {
        context.wait_after_fail--;
        return UPLOAD_NONE;
    }
    if (context.need_recognize && context.still_count >= context.n) {
        context.need_recognize = 0;     /* the upload is pending */
        return dstate == DSTATE_FINGER ? UPLOAD_BOTH : UPLOAD_RECOGNIZE;
    }
    if (dstate == DSTATE_FINGER && context.recognized)
        return UPLOAD_FINGER;
    return UPLOAD_NONE;
}
