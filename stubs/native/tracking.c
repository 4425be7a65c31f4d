/*
 * Stand-in for the native "tracking" library that cn.hz.ycqy.wonderlens.detection.NativeTracking
 * loads (a device-side vision tracker, not available here). It tracks nothing: each frame reports
 * the box it was given at init, so tracking runs with the target standing still.
 * Mode 1: init keeps box[0..3] (left, top, width, height); each frame returns it.
 * Mode 2: init keeps info[0..3] (the first four of the 17 values); each frame returns them as
 * centre x, centre y, width, height, followed by the identity rotation quaternion (w=1, x=y=z=0).
 * A frame before a successful init returns -1.
 */
#include <jni.h>

static double box1[4];
static int ready1 = 0;
static double box2[4];
static int ready2 = 0;

static int copy_in(JNIEnv *env, jdoubleArray array, double *out, jsize count)
{
    if (array == NULL || (*env)->GetArrayLength(env, array) < count) {
        return -1;
    }
    (*env)->GetDoubleArrayRegion(env, array, 0, count, out);
    return 0;
}

static int copy_out(JNIEnv *env, jdoubleArray array, const double *values, jsize count)
{
    if (array == NULL || (*env)->GetArrayLength(env, array) < count) {
        return -1;
    }
    (*env)->SetDoubleArrayRegion(env, array, 0, count, values);
    return 0;
}

JNIEXPORT jint JNICALL
Java_cn_hz_ycqy_wonderlens_detection_NativeTracking_trackingInitBitmap(
        JNIEnv *env, jclass clazz, jobject img, jint width, jint height, jdoubleArray box)
{
    ready1 = copy_in(env, box, box1, 4) == 0;
    return ready1 ? 0 : -1;
}

JNIEXPORT jint JNICALL
Java_cn_hz_ycqy_wonderlens_detection_NativeTracking_trackingWorkYuv(
        JNIEnv *env, jclass clazz, jobject frameData, jint width, jint height, jdoubleArray box)
{
    if (!ready1) {
        return -1;
    }
    return copy_out(env, box, box1, 4);
}

JNIEXPORT jint JNICALL
Java_cn_hz_ycqy_wonderlens_detection_NativeTracking_tracking2InitBitmap(
        JNIEnv *env, jclass clazz, jobject img, jint width, jint height, jdoubleArray info)
{
    ready2 = copy_in(env, info, box2, 4) == 0;
    return ready2 ? 0 : -1;
}

JNIEXPORT jint JNICALL
Java_cn_hz_ycqy_wonderlens_detection_NativeTracking_tracking2WorkYuv(
        JNIEnv *env, jclass clazz, jobject frameData, jint width, jint height, jdoubleArray info)
{
    double values[8];
    int i;
    if (!ready2) {
        return -1;
    }
    for (i = 0; i < 4; i++) {
        values[i] = box2[i];
    }
    values[4] = 1;
    values[5] = 0;
    values[6] = 0;
    values[7] = 0;
    return copy_out(env, info, values, 8);
}
