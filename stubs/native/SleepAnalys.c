/*
 * Stand-in for the native sleep analysis library "SleepAnalys"
 * (com.renledex.jni.SleepHelperJni.sleepAnalysis). Plain rules on the night's records:
 * out of bed when breath and heart are both 0, awake when the status shows movement
 * (bits 0x06), otherwise deep / REM / light by the heart rate against the night's mean.
 * The flag array marks events: 1 falling asleep, 2 waking up, 4 leaving the bed, else 0.
 * Minutes come from record counts times the interval; the score is 100 minus the
 * deductions, which come from the stage shares and the vital-sign counts.
 */
#include <jni.h>
#include <string.h>
#include <stdlib.h>

enum { OUT_BED = 0, WAKE = 1, DEEP = 3, REM = 4, LIGHT = 5 };

static void setS(JNIEnv *env, jclass c, jobject o, const char *name, int v)
{
    (*env)->SetShortField(env, o, (*env)->GetFieldID(env, c, name, "S"), (jshort) v);
}

static void setI(JNIEnv *env, jclass c, jobject o, const char *name, int v)
{
    (*env)->SetIntField(env, o, (*env)->GetFieldID(env, c, name, "I"), v);
}

static int pos(int v) { return v > 0 ? v : 0; }

static int len(JNIEnv *env, jbyteArray a) { return a ? (*env)->GetArrayLength(env, a) : 0; }

JNIEXPORT jobject JNICALL Java_com_renledex_jni_SleepHelperJni_sleepAnalysis(JNIEnv *env, jobject thiz,
        jint startTime, jint timezone, jint timeInterval, jint recordCount, jint monitorIndex,
        jbyteArray breathA, jbyteArray heartA, jbyteArray flagA, jbyteArray flagValueA, jbyte deviceSource)
{
    int n = recordCount, i;
    if (len(env, breathA) < n) n = len(env, breathA);
    if (len(env, heartA) < n) n = len(env, heartA);
    if (len(env, flagA) < n) n = len(env, flagA);
    if (n < 0) n = 0;
    int step = timeInterval > 0 ? timeInterval : 60;
    int cnt = n > 0 ? n : 1;

    unsigned char *br = calloc(cnt, 1), *hr = calloc(cnt, 1), *st = calloc(cnt, 1);
    jbyte *stage = calloc(cnt, 1);
    jshort *flag = calloc(cnt, sizeof(jshort));
    jfloat *curve = calloc(cnt, sizeof(jfloat));
    if (n > 0) {
        (*env)->GetByteArrayRegion(env, breathA, 0, n, (jbyte *) br);
        (*env)->GetByteArrayRegion(env, heartA, 0, n, (jbyte *) hr);
        (*env)->GetByteArrayRegion(env, flagA, 0, n, (jbyte *) st);
    }

    /* the night's means over in-bed records */
    long sumH = 0, sumB = 0; int inBed = 0, maxH = 0, minH = 255, maxB = 0, minB = 255;
    for (i = 0; i < n; i++) {
        if (br[i] == 0 && hr[i] == 0) continue;
        inBed++; sumH += hr[i]; sumB += br[i];
        if (hr[i] > maxH) maxH = hr[i];
        if (hr[i] && hr[i] < minH) minH = hr[i];
        if (br[i] > maxB) maxB = br[i];
        if (br[i] && br[i] < minB) minB = br[i];
    }
    int meanH = inBed ? (int) (sumH / inBed) : 0, meanB = inBed ? (int) (sumB / inBed) : 0;
    if (!inBed) { minH = 0; minB = 0; }

    int c[6] = { 0 }, wakeTimes = 0, leaveCnt = 0, moveCnt = 0, firstSleep = -1, lastSleep = -1, firstIn = -1;
    int heartStopCnt = 0, breathStopCnt = 0, heartHigh = 0, heartLow = 0, breathHigh = 0, breathLow = 0;
    for (i = 0; i < n; i++) {
        int s;
        if (br[i] == 0 && hr[i] == 0) s = OUT_BED;
        else if ((st[i] & 0x06) == 0x06) s = WAKE;
        else if (hr[i] <= meanH - 3) s = DEEP;
        else if (hr[i] >= meanH + 3) s = REM;
        else s = LIGHT;
        stage[i] = (jbyte) s;
        curve[i] = s == OUT_BED ? 100 : s == WAKE ? 80 : s == LIGHT ? 40 : s == REM ? 20 : 0;
        c[s]++;
        if (s != OUT_BED && firstIn < 0) firstIn = i;
        if (s >= DEEP) { if (firstSleep < 0) firstSleep = i; lastSleep = i; }
        if (s == WAKE && firstSleep >= 0 && (i == 0 || stage[i - 1] != WAKE)) wakeTimes++;
        if (s == OUT_BED && i > 0 && stage[i - 1] != OUT_BED) { leaveCnt++; flag[i] = 4; }
        if ((st[i] & 0x06) == 0x06) moveCnt++;
        if (s != OUT_BED) {
            if (hr[i] == 0) heartStopCnt++;
            if (br[i] == 0) breathStopCnt++;
            if (hr[i] > 100) heartHigh++;
            if (hr[i] && hr[i] < 40) heartLow++;
            if (br[i] > 25) breathHigh++;
            if (br[i] && br[i] < 8) breathLow++;
        }
    }
    if (firstSleep >= 0) { flag[firstSleep] = 1; flag[lastSleep + 1 < n ? lastSleep + 1 : lastSleep] = 2; }

    int wakeMin = c[WAKE] * step / 60, deepMin = c[DEEP] * step / 60, remMin = c[REM] * step / 60;
    int lightMin = c[LIGHT] * step / 60, leaveMin = c[OUT_BED] * step / 60;
    int sleepMin = deepMin + remMin + lightMin;
    int bedMin = sleepMin + wakeMin;
    int fallAsleep = firstSleep < 0 ? 0 : (firstSleep - (firstIn < 0 ? 0 : firstIn)) * step / 60;
    int wakeUp = lastSleep < 0 ? 0 : (lastSleep + 1) * step / 60;
    int percDeep = sleepMin ? deepMin * 100 / sleepMin : 0;
    int percEff = bedMin ? sleepMin * 100 / bedMin : 0;
    int localHour = (int) ((((long long) startTime + timezone) % 86400 + 86400) % 86400 / 3600);

    /* deductions */
    int dSleep = pos(420 - sleepMin) / 30, dStart = localHour < 12 ? localHour + 1 : 0;
    int dFall = pos(fallAsleep - 30) / 10, dDeep = pos(20 - percDeep) / 2, dEff = pos(85 - percEff) / 3;
    int dWake = wakeTimes * 2, dMove = moveCnt / 5, dHStop = heartStopCnt, dBStop = breathStopCnt;
    int dHHigh = heartHigh * step / 600, dHLow = heartLow * step / 600;
    int dBHigh = breathHigh * step / 600, dBLow = breathLow * step / 600, dLeave = leaveCnt * 2;
    int score = 100 - (dSleep + dStart + dFall + dDeep + dEff + dWake + dMove + dHStop + dBStop
            + dHHigh + dHLow + dBHigh + dBLow + dLeave);
    if (score < 0) score = 0;
    if (n == 0) score = 0;

    jclass cls = (*env)->FindClass(env, "com/renledex/jni/SleepAnalysis_Out");
    jobject o = (*env)->AllocObject(env, cls);
    jbyteArray stages = (*env)->NewByteArray(env, cnt);
    (*env)->SetByteArrayRegion(env, stages, 0, cnt, stage);
    jfloatArray plot = (*env)->NewFloatArray(env, cnt);
    (*env)->SetFloatArrayRegion(env, plot, 0, cnt, curve);
    jshortArray flags = (*env)->NewShortArray(env, cnt);
    (*env)->SetShortArrayRegion(env, flags, 0, cnt, flag);
    (*env)->SetObjectField(env, o, (*env)->GetFieldID(env, cls, "SleepStages", "[B"), stages);
    (*env)->SetObjectField(env, o, (*env)->GetFieldID(env, cls, "SleepCycle_plot", "[F"), plot);
    (*env)->SetObjectField(env, o, (*env)->GetFieldID(env, cls, "SleepFlag_array", "[S"), flags);

    setS(env, cls, o, "md_is_sleep_time_long", sleepMin < 180 ? 1 : 0);
    setS(env, cls, o, "sleepScore", score);
    setS(env, cls, o, "mdSleepAllTime", sleepMin);
    setS(env, cls, o, "MdDeepAllTime", deepMin);
    setS(env, cls, o, "MdLightAllTime", lightMin);
    setS(env, cls, o, "MdRemAllTime", remMin);
    setS(env, cls, o, "MdWakeAllTime", wakeMin);
    setS(env, cls, o, "MdWakeAllTimes", wakeTimes);
    setS(env, cls, o, "MdDeepSleepPerc", percDeep);
    setS(env, cls, o, "MdLightSleepPerc", sleepMin ? lightMin * 100 / sleepMin : 0);
    setS(env, cls, o, "MdRemSleepPerc", sleepMin ? remMin * 100 / sleepMin : 0);
    setS(env, cls, o, "MdWakeSleepPerc", bedMin ? wakeMin * 100 / bedMin : 0);
    setS(env, cls, o, "MdFallasleepTime", fallAsleep);
    setS(env, cls, o, "MdWakeUpTime", wakeUp);
    setI(env, cls, o, "MdLeaveBedAllTime", leaveMin);
    setS(env, cls, o, "MdLeaveBedCnt", leaveCnt);
    setS(env, cls, o, "MdAverHeartRate", meanH);
    setS(env, cls, o, "MdHeartRateMax", maxH);
    setS(env, cls, o, "MdHeartRateMin", minH);
    setS(env, cls, o, "MdHeartRateHigthAllTime", heartHigh * step / 60);
    setS(env, cls, o, "MdHeartRateLowAllTime", heartLow * step / 60);
    setS(env, cls, o, "MdHeartStopCnt", heartStopCnt);
    setI(env, cls, o, "MdHeartStopAllTime", heartStopCnt * step / 60);
    setS(env, cls, o, "MdAverBreathRate", meanB);
    setS(env, cls, o, "MdBreathRateMax", maxB);
    setS(env, cls, o, "MdBreathRateMin", minB);
    setS(env, cls, o, "MdBreathRateHigthAllTime", breathHigh * step / 60);
    setS(env, cls, o, "MdBreathRateLowAllTime", breathLow * step / 60);
    setS(env, cls, o, "MdBreathStopCnt", breathStopCnt);
    setI(env, cls, o, "MdBreathStopAllTime", breathStopCnt * step / 60);
    setS(env, cls, o, "MdTurnOverCnt", moveCnt);
    setS(env, cls, o, "MdBodyMoveCnt", moveCnt);
    setS(env, cls, o, "md_sleep_time_decrease_scale", dSleep);
    setS(env, cls, o, "md_start_time_decrease_scale", dStart);
    setS(env, cls, o, "md_fall_asleep_time_decrease_scale", dFall);
    setS(env, cls, o, "md_perc_deep_decrease_scale", dDeep);
    setS(env, cls, o, "md_perc_effective_sleep_decrease_scale", dEff);
    setS(env, cls, o, "md_wake_cnt_decrease_scale", dWake);
    setS(env, cls, o, "md_body_move_decrease_scale", dMove);
    setS(env, cls, o, "md_heart_stop_decrease_scale", dHStop);
    setS(env, cls, o, "md_breath_stop_decrease_scale", dBStop);
    setS(env, cls, o, "md_heart_high_decrease_scale", dHHigh);
    setS(env, cls, o, "md_heart_low_decrease_scale", dHLow);
    setS(env, cls, o, "md_breath_high_decrease_scale", dBHigh);
    setS(env, cls, o, "md_breath_low_decrease_scale", dBLow);
    setS(env, cls, o, "md_leave_bed_decrease_scale", dLeave);

    free(br); free(hr); free(st); free(stage); free(flag); free(curve);
    return o;
}
