/*
 * Stand-in for the native signal filter library "algorithm"
 * (com.renledex.xiangshui.jni.AlgorithmUtils). For each raw sample it gives five values:
 * [0] slow average (breath wave), [1] sample minus that average (heart wave),
 * [2] its magnitude, [3] the average magnitude, [4] the raw sample.
 * The averages carry over between calls until filterInit or filterEnd resets them.
 */
#include <jni.h>
#include <stdlib.h>

static float avg, mag;
static int started;

JNIEXPORT void JNICALL Java_com_renledex_xiangshui_jni_AlgorithmUtils_filterInit(JNIEnv *env, jclass cls)
{
    avg = 0; mag = 0; started = 0;
}

JNIEXPORT void JNICALL Java_com_renledex_xiangshui_jni_AlgorithmUtils_filterEnd(JNIEnv *env, jclass cls)
{
    avg = 0; mag = 0; started = 0;
}

JNIEXPORT jfloatArray JNICALL Java_com_renledex_xiangshui_jni_AlgorithmUtils_filterParse(JNIEnv *env, jclass cls,
        jintArray buff, jint count)
{
    int n = buff ? (*env)->GetArrayLength(env, buff) : 0, i;
    jint *in = malloc(sizeof(jint) * (n > 0 ? n : 1));
    jfloat *out = malloc(sizeof(jfloat) * 5 * (n > 0 ? n : 1));
    if (n > 0) (*env)->GetIntArrayRegion(env, buff, 0, n, in);
    for (i = 0; i < n; i++) {
        float x = (float) in[i];
        if (!started) { avg = x; started = 1; }
        avg += (x - avg) / 16;
        float d = x - avg;
        mag += ((d < 0 ? -d : d) - mag) / 16;
        out[5 * i] = avg;
        out[5 * i + 1] = d;
        out[5 * i + 2] = d < 0 ? -d : d;
        out[5 * i + 3] = mag;
        out[5 * i + 4] = x;
    }
    jfloatArray r = (*env)->NewFloatArray(env, 5 * n);
    (*env)->SetFloatArrayRegion(env, r, 0, 5 * n, out);
    free(in); free(out);
    return r;
}
