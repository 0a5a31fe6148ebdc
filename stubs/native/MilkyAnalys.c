/*
 * Stand-in for the native sleep analysis library MilkyAnalys (the Dot's nights), which cannot be
 * had: MilkyAlgorithmUtil.sleepdot, computing plain values from the features it is given.
 * One record is one minute. time_sleepon[i] != 0: someone is in bed; feature1[i]: movement count;
 * feature2[i]: a second activity level. Stages: wake when out of bed or feature1 > 5, REM-like
 * ("trans") when 3..5, light when 1..2 (or 0 with feature2 >= 20), deep otherwise.
 */
#include <jni.h>
#include <stdlib.h>
#include <time.h>

enum { WAKE, TRANS, LIGHT, DEEP };

static void set_int(JNIEnv *env, jclass cls, jobject obj, const char *name, jint value) {
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, name, "I"), value);
}

static int cap(int v, int max) {
    return v > max ? max : v;
}

JNIEXPORT jobject JNICALL Java_com_renledex_milky_jni_MilkyAlgorithmUtil_sleepdot(JNIEnv *env, jclass unused,
        jint unix_time, jcharArray feature1, jcharArray feature2, jcharArray time_sleepon, jint id) {
    jclass cls = (*env)->FindClass(env, "com/renledex/xiangshui/jni/sleepdot/SleepDotAlgorithmOut");
    jobject out = (*env)->AllocObject(env, cls);
    int n = feature1 ? (*env)->GetArrayLength(env, feature1) : 0;
    int n2 = feature2 ? (*env)->GetArrayLength(env, feature2) : 0;
    int n3 = time_sleepon ? (*env)->GetArrayLength(env, time_sleepon) : 0;
    if (n2 < n) n = n2;
    if (n3 < n) n = n3;

    jfloatArray curveArr = (*env)->NewFloatArray(env, n);
    jintArray motionArr = (*env)->NewIntArray(env, n);
    jintArray eventArr = (*env)->NewIntArray(env, n);
    (*env)->SetObjectField(env, out, (*env)->GetFieldID(env, cls, "sleep_curve", "[F"), curveArr);
    (*env)->SetObjectField(env, out, (*env)->GetFieldID(env, cls, "motion_intensity", "[I"), motionArr);
    (*env)->SetObjectField(env, out, (*env)->GetFieldID(env, cls, "sleep_event", "[I"), eventArr);
    set_int(env, cls, out, "starttime", unix_time);
    if (n == 0) {
        set_int(env, cls, out, "exceptioncode", 1);
        set_int(env, cls, out, "flaginvalid", 1);
        return out;
    }

    jchar *f1 = (*env)->GetCharArrayElements(env, feature1, NULL);
    jchar *f2 = (*env)->GetCharArrayElements(env, feature2, NULL);
    jchar *flag = (*env)->GetCharArrayElements(env, time_sleepon, NULL);
    int *stage = calloc(n, sizeof(int));
    jfloat *curve = calloc(n, sizeof(jfloat));
    jint *motion = calloc(n, sizeof(jint));
    jint *event = calloc(n, sizeof(jint));

    int first = -1, last = -1, onset = -1, wakeup = -1, i;
    for (i = 0; i < n; i++) {
        motion[i] = f1[i];
        if (flag[i] == 0) stage[i] = WAKE;
        else if (f1[i] > 5) stage[i] = WAKE;
        else if (f1[i] >= 3) stage[i] = TRANS;
        else if (f1[i] >= 1 || f2[i] >= 20) stage[i] = LIGHT;
        else stage[i] = DEEP;
        if (flag[i] != 0) {
            if (first < 0) first = i;
            last = i;
        }
        if (stage[i] != WAKE) {
            if (onset < 0) onset = i;
            wakeup = i;
        }
        curve[i] = (jfloat) stage[i];
        /* 4: left the bed */
        if (i > 0 && flag[i] == 0 && flag[i - 1] != 0) event[i] = 4;
    }

    int monitor = first < 0 ? 0 : last - first + 1;
    int latency = onset < 0 ? monitor : onset - first;
    int getup = onset < 0 ? 0 : last - wakeup;
    int duration = monitor - latency - getup;
    int wake = 0, light = 0, trans = 0, deep = 0, wakeTimes = 0, moves = 0;
    for (i = onset; onset >= 0 && i <= wakeup; i++) {
        switch (stage[i]) {
            case WAKE: wake++; if (stage[i - 1] != WAKE) wakeTimes++; break;
            case TRANS: trans++; break;
            case LIGHT: light++; break;
            default: deep++; break;
        }
        moves += f1[i];
    }
    if (onset >= 0) {
        event[onset] = 1;
        if (wakeup + 1 < n) event[wakeup + 1] = 2;
    }

    /* Deductions: 01 length (+ too long, - too short), 02 latency, 03 wakings, 04 efficiency,
     * 05 deep share, 06 movement, 07 falling asleep after 1 am (local time). */
    int m1 = 0, m2 = 0, m3 = 0, m4 = 0, m5 = 0, m6 = 0, m7 = 0;
    if (duration > 600) m1 = cap((duration - 600) / 30, 10);
    if (duration < 420) m1 = -cap((420 - duration) / 30, 10);
    if (latency > 30) m2 = cap((latency - 30) / 10, 10);
    m3 = cap(wakeTimes * 2, 10);
    int efficiency = monitor > 0 ? (duration - wake) * 100 / monitor : 0;
    if (efficiency < 85) m4 = cap((85 - efficiency) / 3, 10);
    if (duration > 0 && deep * 100 / duration < 10) m5 = 5;
    if (duration > 0 && moves * 10 / duration > 20) m6 = cap((moves * 10 / duration - 20) / 5, 10);
    if (onset >= 0) {
        time_t t = (time_t) unix_time + onset * 60;
        struct tm tm;
        localtime_r(&t, &tm);
        if (tm.tm_hour >= 1 && tm.tm_hour < 6) m7 = tm.tm_hour * 2;
    }
    int score = 100 - abs(m1) - m2 - m3 - m4 - m5 - m6 - m7;

    set_int(env, cls, out, "monitormins", monitor);
    set_int(env, cls, out, "latencymins", latency);
    set_int(env, cls, out, "getupwakemins", getup);
    set_int(env, cls, out, "duration", duration);
    set_int(env, cls, out, "offsetMS", first < 0 ? 0 : first);
    set_int(env, cls, out, "starttime", unix_time + (first < 0 ? 0 : first) * 60);
    set_int(env, cls, out, "flaginvalid", (monitor < 30 || onset < 0) ? 1 : 0);
    set_int(env, cls, out, "exceptioncode", 0);
    set_int(env, cls, out, "sleepscore", score < 0 ? 0 : score);
    set_int(env, cls, out, "wakemins", wake);
    set_int(env, cls, out, "lightmins", light);
    set_int(env, cls, out, "transmins", trans);
    set_int(env, cls, out, "deepmins", deep);
    set_int(env, cls, out, "waketimesdurs", wakeTimes);
    set_int(env, cls, out, "markitem01", m1);
    set_int(env, cls, out, "markitem02", m2);
    set_int(env, cls, out, "markitem03", m3);
    set_int(env, cls, out, "markitem04", m4);
    set_int(env, cls, out, "markitem05", m5);
    set_int(env, cls, out, "markitem06", m6);
    set_int(env, cls, out, "markitem07", m7);
    (*env)->SetFloatArrayRegion(env, curveArr, 0, n, curve);
    (*env)->SetIntArrayRegion(env, motionArr, 0, n, motion);
    (*env)->SetIntArrayRegion(env, eventArr, 0, n, event);

    free(stage);
    free(curve);
    free(motion);
    free(event);
    (*env)->ReleaseCharArrayElements(env, feature1, f1, JNI_ABORT);
    (*env)->ReleaseCharArrayElements(env, feature2, f2, JNI_ABORT);
    (*env)->ReleaseCharArrayElements(env, time_sleepon, flag, JNI_ABORT);
    return out;
}
