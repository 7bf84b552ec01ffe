/*
 * Stand-in for the vendor's page-location library libloc.so (LocNativeAPI of the Dravaren
 * recognition SDK). This is not the real algorithm: no model is loaded and no image is
 * matched. The location pack from the recognition server holds two scale factors, and a
 * camera point is located on the page by scaling it:
 *   pack = "LOC1", sx, sy   (12 bytes; sx, sy little-endian IEEE-754 float32,
 *                            page units per image pixel)
 * pointIdMix is plain geometry: which frames (rectangles or polygons) hold a point.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define PACK_MAGIC "LOC1"
#define PACK_SIZE 12
#define SHAPE_RECT 1

struct loc {
    float sx, sy;
    int height, width;
    int loaded;
};

static struct loc *loc_of(jlong handle)
{
    return (struct loc *)(intptr_t)handle;
}

static float read_f32le(const jbyte *p)
{
    uint32_t bits = (uint32_t)(unsigned char)p[0] | (uint32_t)(unsigned char)p[1] << 8
                    | (uint32_t)(unsigned char)p[2] << 16 | (uint32_t)(unsigned char)p[3] << 24;
    float value;

    memcpy(&value, &bits, sizeof value);
    return value;
}

/* The axis-aligned bounding box of the vertices, edges included. */
static int box_holds(const jfloat *v, int count, float x, float y)
{
    float x0, y0, x1, y1;
    int i;

    if (count == 0)
        return 0;
    x0 = x1 = v[0];
    y0 = y1 = v[1];
    for (i = 1; i < count; i++) {
        if (v[2 * i] < x0)
            x0 = v[2 * i];
        if (v[2 * i] > x1)
            x1 = v[2 * i];
        if (v[2 * i + 1] < y0)
            y0 = v[2 * i + 1];
        if (v[2 * i + 1] > y1)
            y1 = v[2 * i + 1];
    }
    return x >= x0 && x <= x1 && y >= y0 && y <= y1;
}

/* Even-odd rule: count the polygon edges a ray from the point towards +x crosses. */
static int polygon_holds(const jfloat *v, int count, float x, float y)
{
    int inside = 0, i, j;

    for (i = 0, j = count - 1; i < count; j = i++) {
        double xi = v[2 * i], yi = v[2 * i + 1], xj = v[2 * j], yj = v[2 * j + 1];

        if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi)
            inside = !inside;
    }
    return inside;
}

static int shape_holds(const jfloat *v, int count, jint type, float x, float y)
{
    if (type != SHAPE_RECT && count >= 3)
        return polygon_holds(v, count, x, y);
    return box_holds(v, count, x, y);
}

/* The model and config names and the thread limit are not used: there is no model. */
JNIEXPORT jlong JNICALL
Java_com_dravaren_basesdk_recognize_alg_LocNativeAPI_nEdgeLocInit(
        JNIEnv *env, jobject self, jstring model_name, jstring config_name, jint max_threads)
{
    struct loc *loc = malloc(sizeof *loc);

    (void)env; (void)self; (void)model_name; (void)config_name; (void)max_threads;
    if (loc == NULL)
        return 0;
    loc->sx = 1.0f;
    loc->sy = 1.0f;
    loc->height = 0;
    loc->width = 0;
    loc->loaded = 0;
    return (jlong)(intptr_t)loc;
}

JNIEXPORT jint JNICALL
Java_com_dravaren_basesdk_recognize_alg_LocNativeAPI_nEdgeLocSetImagesize(
        JNIEnv *env, jobject self, jlong handle, jint h, jint w)
{
    struct loc *loc = loc_of(handle);

    (void)env;
    (void)self;
    if (loc == NULL)
        return -1;
    loc->height = h;
    loc->width = w;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_dravaren_basesdk_recognize_alg_LocNativeAPI_nEdgeLocPackMaxsize(
        JNIEnv *env, jobject self, jlong handle)
{
    (void)env;
    (void)self;
    return loc_of(handle) == NULL ? -1 : PACK_SIZE;
}

/* Anything but exactly PACK_SIZE bytes starting with PACK_MAGIC is rejected. */
JNIEXPORT jint JNICALL
Java_com_dravaren_basesdk_recognize_alg_LocNativeAPI_nEdgeLocUnpack(
        JNIEnv *env, jobject self, jlong handle, jbyteArray pack_data)
{
    struct loc *loc = loc_of(handle);
    jbyte pack[PACK_SIZE];

    (void)self;
    if (loc == NULL || pack_data == NULL
            || (*env)->GetArrayLength(env, pack_data) != PACK_SIZE)
        return -1;
    (*env)->GetByteArrayRegion(env, pack_data, 0, PACK_SIZE, pack);
    if (memcmp(pack, PACK_MAGIC, 4) != 0)
        return -1;
    loc->sx = read_f32le(pack + 4);
    loc->sy = read_f32le(pack + 8);
    loc->loaded = 1;
    return 0;
}

/* results[i] = points[i] scaled by (sx, sy); without a loaded pack results stay untouched. */
JNIEXPORT void JNICALL
Java_com_dravaren_basesdk_recognize_alg_LocNativeAPI_nEdgeLocPointsProject(
        JNIEnv *env, jobject self, jlong handle, jobjectArray points, jobjectArray results)
{
    struct loc *loc = loc_of(handle);
    jclass cls;
    jfieldID fx, fy;
    jsize n, i;

    (void)self;
    if (loc == NULL || !loc->loaded || points == NULL || results == NULL)
        return;
    cls = (*env)->FindClass(env, "com/dravaren/basesdk/recognize/alg/Point2f");
    if (cls == NULL)
        return;
    fx = (*env)->GetFieldID(env, cls, "x", "F");
    if (fx == NULL)
        return;
    fy = (*env)->GetFieldID(env, cls, "y", "F");
    if (fy == NULL)
        return;

    n = (*env)->GetArrayLength(env, points);
    if ((*env)->GetArrayLength(env, results) < n)
        n = (*env)->GetArrayLength(env, results);
    for (i = 0; i < n; i++) {
        jobject p = (*env)->GetObjectArrayElement(env, points, i);
        jobject r = (*env)->GetObjectArrayElement(env, results, i);

        if (p != NULL && r != NULL) {
            (*env)->SetFloatField(env, r, fx, (*env)->GetFloatField(env, p, fx) * loc->sx);
            (*env)->SetFloatField(env, r, fy, (*env)->GetFloatField(env, p, fy) * loc->sy);
        }
        (*env)->DeleteLocalRef(env, p);
        (*env)->DeleteLocalRef(env, r);
    }
}

/* The indexes i, ascending, of the frames shapes[i] (x0, y0, x1, y1, ...) of shape type
 * types[i] that hold the point (x, y). The handle is not needed. Frames past the end of
 * the shorter array and null frames are skipped. */
JNIEXPORT jintArray JNICALL
Java_com_dravaren_basesdk_recognize_alg_LocNativeAPI_nEdgeLocPointIdMix(
        JNIEnv *env, jobject self, jlong handle, jobjectArray shapes, jintArray types,
        jfloat x, jfloat y)
{
    jsize n = 0, found = 0, i;
    jint *hits;
    jintArray result;

    (void)self;
    (void)handle;
    if (shapes != NULL && types != NULL) {
        n = (*env)->GetArrayLength(env, shapes);
        if ((*env)->GetArrayLength(env, types) < n)
            n = (*env)->GetArrayLength(env, types);
    }
    hits = malloc(((size_t)n + 1) * sizeof *hits);     /* + 1: never malloc(0) */
    if (hits == NULL)
        return NULL;

    for (i = 0; i < n; i++) {
        jfloatArray frame = (*env)->GetObjectArrayElement(env, shapes, i);
        jfloat *v;
        jint type;

        if (frame == NULL)
            continue;
        (*env)->GetIntArrayRegion(env, types, i, 1, &type);
        v = (*env)->GetFloatArrayElements(env, frame, NULL);
        if (v != NULL) {
            if (shape_holds(v, (*env)->GetArrayLength(env, frame) / 2, type, x, y))
                hits[found++] = i;
            (*env)->ReleaseFloatArrayElements(env, frame, v, JNI_ABORT);
        }
        (*env)->DeleteLocalRef(env, frame);
    }

    result = (*env)->NewIntArray(env, found);
    if (result != NULL)
        (*env)->SetIntArrayRegion(env, result, 0, found, hits);
    free(hits);
    return result;
}
