/*
 * Holds one sleep record as a mutable bean with integer durations, times, score, counts and scale
 * values, plus string fields for cycle, movement, heart and respiratory data, device, date, status
 * and environment readings. Every field is read and written through plain getters and setters that
 * do no validation, conversion or cross-field update. Calls can come in any order. A value read
 * before it is set comes back as the Java default: 0 for an int, null for a String, except
 * Amendment, which starts at 1.
 */
package fr.landato.sleep.entity;

/**
 * No constructor is declared, so Java supplies a public no-argument one and every field starts at
 * its default or initializer value.
 */
public class SleepData {
    /**
     * These fields up to date have no access modifier, so code in the same package can assign them
     * directly. Because the setters only assign, writing the field directly and calling the setter
     * leave the same state.
     */
    int totalSleepTime;
    int aWakeDuration;
    int deepSleepDuration;
    int lightSleepDuration;
    int midSleepDuration;
    int badTime;
    int score;
    int timeZone;
    int startTime;
    int wakeUpTime;
    /**
     * Each String is stored exactly as passed and never parsed here, so its format is whatever the
     * caller writes. It stays null until set.
     */
    String sleepCycle;
    String bodyMovement;
    String heartRate;
    String respiratoryRate;
    String deviceName;
    String date;
    /**
     * From here on the fields are private and capitalized. Their accessors strip nothing, so for
     * example getSleepStatus reads SleepStatus and setSleepStatus writes it.
     */
    private String SleepStatus;
    private String SleepStatusValue;
    private String EnvironmentTime;
    private String Temperature;
    private String Sound;
    private String Brightness;
    private String Humidity;
    /**
     * Amendment is the only field with an explicit initializer. On a new instance getAmendment
     * returns 1 while every other int getter returns 0.
     */
    private int Amendment = 1;
    /**
     * These scale fields are plain ints with no enforced range, so negative or very large values
     * are stored unchanged.
     */
    private int MdStartTimeDecreaseScale;
    private int MdFallAsleepTimeDecreaseScale;
    private int MdWakeCntDecreaseScale;
    private int MdLeaveBedDecreaseScale;
    private int MdSleepTimeDecreaseScaleShort;
    private int MdSleepTimeDecreaseScaleLong;
    private int MdBodyMoveDecreaseScale;
    private int MdPercEffectiveSleepDecreaseScale;
    private int MdPercDeepDecreaseScale;
    private int MdHeartLowDecreaseScale;
    private int MdHeartHignDecreaseScale;
    private int MdBreathLowDecreaseScale;
    private int MdBreathHignDecreaseScale;
    /**
     * These counts and all-time totals are stored as given. Nothing here increments them or checks
     * them against each other or against the scale fields above.
     */
    private int MdHeartStopCnt;
    private int MdBreathStopCnt;
    private int MdLeaveBedCnt;
    private int MdHeartRateLowAllTime;
    private int MdHeartRateHighAllTime;
    private int MdBreathRateLowAllTime;
    private int MdBreathRateHighAllTime;
    private int MdHeartStopDecreaseScale;
    private int MdBreathStopDecreaseScale;
    private int MdWakeAllTimes;
    /**
     * These three ints follow the same rule as the rest: default 0, set only through their
     * setters, and never checked.
     */
    private int BeginSleepLow;
    private int BodyMoveLow;
    private int SleepaceEfficientLow;

    /**
     * The accessor names copy the field spelling, Hign included. Renaming the method changes the
     * bean property name that JavaBeans-style introspection reports, even if the field stays the
     * same.
     */
    public int getMdHeartHignDecreaseScale() {
        return MdHeartHignDecreaseScale;
    }

    /**
     * The parameter differs from the field only by its first letter's case. That makes the bare
     * name on the left refer to the field, so no this prefix is needed.
     */
    public void setMdHeartHignDecreaseScale(int mdHeartHignDecreaseScale) {
        MdHeartHignDecreaseScale = mdHeartHignDecreaseScale;
    }

    public int getMdHeartLowDecreaseScale() {
        return MdHeartLowDecreaseScale;
    }

    public void setMdHeartLowDecreaseScale(int mdHeartLowDecreaseScale) {
        MdHeartLowDecreaseScale = mdHeartLowDecreaseScale;
    }

    public int getMdBreathHignDecreaseScale() {
        return MdBreathHignDecreaseScale;
    }

    public void setMdBreathHignDecreaseScale(int mdBreathHignDecreaseScale) {
        MdBreathHignDecreaseScale = mdBreathHignDecreaseScale;
    }

    public int getMdBreathLowDecreaseScale() {
        return MdBreathLowDecreaseScale;
    }

    public void setMdBreathLowDecreaseScale(int mdBreathLowDecreaseScale) {
        MdBreathLowDecreaseScale = mdBreathLowDecreaseScale;
    }

    public int getMdHeartStopDecreaseScale() {
        return MdHeartStopDecreaseScale;
    }

    public void setMdHeartStopDecreaseScale(int mdHeartStopDecreaseScale) {
        MdHeartStopDecreaseScale = mdHeartStopDecreaseScale;
    }

    public int getMdBreathStopDecreaseScale() {
        return MdBreathStopDecreaseScale;
    }

    public void setMdBreathStopDecreaseScale(int mdBreathStopDecreaseScale) {
        MdBreathStopDecreaseScale = mdBreathStopDecreaseScale;
    }

    public int getMdSleepTimeDecreaseScaleLong() {
        return MdSleepTimeDecreaseScaleLong;
    }

    public void setMdSleepTimeDecreaseScaleLong(int mdSleepTimeDecreaseScaleLong) {
        MdSleepTimeDecreaseScaleLong = mdSleepTimeDecreaseScaleLong;
    }

    public int getMdSleepTimeDecreaseScaleShort() {
        return MdSleepTimeDecreaseScaleShort;
    }

    public void setMdSleepTimeDecreaseScaleShort(int mdSleepTimeDecreaseScaleShort) {
        MdSleepTimeDecreaseScaleShort = mdSleepTimeDecreaseScaleShort;
    }

    public int getMdLeaveBedDecreaseScale() {
        return MdLeaveBedDecreaseScale;
    }

    public void setMdLeaveBedDecreaseScale(int mdLeaveBedDecreaseScale) {
        MdLeaveBedDecreaseScale = mdLeaveBedDecreaseScale;
    }

    public int getMdWakeCntDecreaseScale() {
        return MdWakeCntDecreaseScale;
    }

    public void setMdWakeCntDecreaseScale(int mdWakeCntDecreaseScale) {
        MdWakeCntDecreaseScale = mdWakeCntDecreaseScale;
    }

    public int getMdBodyMoveDecreaseScale() {
        return MdBodyMoveDecreaseScale;
    }

    public void setMdBodyMoveDecreaseScale(int mdBodyMoveDecreaseScale) {
        MdBodyMoveDecreaseScale = mdBodyMoveDecreaseScale;
    }

    public int getMdPercDeepDecreaseScale() {
        return MdPercDeepDecreaseScale;
    }

    public void setMdPercDeepDecreaseScale(int mdPercDeepDecreaseScale) {
        MdPercDeepDecreaseScale = mdPercDeepDecreaseScale;
    }

    public int getMdFallAsleepTimeDecreaseScale() {
        return MdFallAsleepTimeDecreaseScale;
    }

    public void setMdFallAsleepTimeDecreaseScale(int mdFallAsleepTimeDecreaseScale) {
        MdFallAsleepTimeDecreaseScale = mdFallAsleepTimeDecreaseScale;
    }

    public int getMdStartTimeDecreaseScale() {
        return MdStartTimeDecreaseScale;
    }

    public void setMdStartTimeDecreaseScale(int mdStartTimeDecreaseScale) {
        MdStartTimeDecreaseScale = mdStartTimeDecreaseScale;
    }

    public int getMdPercEffectiveSleepDecreaseScale() {
        return MdPercEffectiveSleepDecreaseScale;
    }

    public void setMdPercEffectiveSleepDecreaseScale(int mdPercEffectiveSleepDecreaseScale) {
        MdPercEffectiveSleepDecreaseScale = mdPercEffectiveSleepDecreaseScale;
    }

    public int getBeginSleepLow() {
        return BeginSleepLow;
    }

    public void setBeginSleepLow(int beginSleepLow) {
        BeginSleepLow = beginSleepLow;
    }

    public int getSleepaceEfficientLow() {
        return SleepaceEfficientLow;
    }

    public void setSleepaceEfficientLow(int sleepaceEfficientLow) {
        SleepaceEfficientLow = sleepaceEfficientLow;
    }

    public int getBodyMoveLow() {
        return BodyMoveLow;
    }

    public void setBodyMoveLow(int bodyMoveLow) {
        BodyMoveLow = bodyMoveLow;
    }

    public int getMdWakeAllTimes() {
        return MdWakeAllTimes;
    }

    public void setMdWakeAllTimes(int mdWakeAllTimes) {
        MdWakeAllTimes = mdWakeAllTimes;
    }

    /**
     * From here through setAmendment the accessors use this explicitly. The setters need it
     * because their parameter has exactly the field's name.
     */
    public int getMdBreathStopCnt() {
        return this.MdBreathStopCnt;
    }

    /**
     * The parameter shadows the field here, so this.MdBreathStopCnt is required. Without it the
     * assignment would copy the parameter onto itself and the field would keep its old value.
     */
    public void setMdBreathStopCnt(int MdBreathStopCnt) {
        this.MdBreathStopCnt = MdBreathStopCnt;
    }

    public int getMdHeartRateLowAllTime() {
        return this.MdHeartRateLowAllTime;
    }

    public void setMdHeartRateLowAllTime(int MdHeartRateLowAllTime) {
        this.MdHeartRateLowAllTime = MdHeartRateLowAllTime;
    }

    public int getMdHeartRateHighAllTime() {
        return this.MdHeartRateHighAllTime;
    }

    public void setMdHeartRateHighAllTime(int MdHeartRateHighAllTime) {
        this.MdHeartRateHighAllTime = MdHeartRateHighAllTime;
    }

    public int getMdLeaveBedCnt() {
        return this.MdLeaveBedCnt;
    }

    public void setMdLeaveBedCnt(int MdLeaveBedCnt) {
        this.MdLeaveBedCnt = MdLeaveBedCnt;
    }

    public int getMdBreathRateHighAllTime() {
        return this.MdBreathRateHighAllTime;
    }

    public void setMdBreathRateHighAllTime(int MdBreathRateHighAllTime) {
        this.MdBreathRateHighAllTime = MdBreathRateHighAllTime;
    }

    public int getMdBreathRateLowAllTime() {
        return this.MdBreathRateLowAllTime;
    }

    public void setMdBreathRateLowAllTime(int MdBreathRateLowAllTime) {
        this.MdBreathRateLowAllTime = MdBreathRateLowAllTime;
    }

    public int getMdHeartStopCnt() {
        return this.MdHeartStopCnt;
    }

    public void setMdHeartStopCnt(int MdHeartStopCnt) {
        this.MdHeartStopCnt = MdHeartStopCnt;
    }

    public int getAmendment() {
        return this.Amendment;
    }

    /**
     * Any int is accepted, including 0 or a negative number, and it replaces the default of 1 for
     * this instance.
     */
    public void setAmendment(int Amendment) {
        this.Amendment = Amendment;
    }

    public int getTimeZone() {
        return timeZone;
    }

    /**
     * timeZone is an int with no range check, so the caller decides the unit and sign convention.
     */
    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    public String getSleepStatus() {
        return SleepStatus;
    }

    public void setSleepStatus(String sleepStatus) {
        SleepStatus = sleepStatus;
    }

    public String getSleepStatusValue() {
        return SleepStatusValue;
    }

    public void setSleepStatusValue(String sleepStatusValue) {
        SleepStatusValue = sleepStatusValue;
    }

    public String getEnvironmentTime() {
        return EnvironmentTime;
    }

    public void setEnvironmentTime(String environmentTime) {
        EnvironmentTime = environmentTime;
    }

    public String getTemperature() {
        return Temperature;
    }

    public void setTemperature(String temperature) {
        Temperature = temperature;
    }

    public String getSound() {
        return Sound;
    }

    public void setSound(String sound) {
        Sound = sound;
    }

    public String getBrightness() {
        return Brightness;
    }

    public void setBrightness(String brightness) {
        Brightness = brightness;
    }

    public String getHumidity() {
        return Humidity;
    }

    public void setHumidity(String humidity) {
        Humidity = humidity;
    }

    public String getDate() {
        return date;
    }

    /**
     * The date is kept as a String rather than a date type, so two records compare and sort only
     * as the caller's string format allows.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getStartTime() {
        return startTime;
    }

    /**
     * startTime and wakeUpTime are set independently. Nothing checks that the wake-up time is
     * later than the start time.
     */
    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getScore() {
        return score;
    }

    /**
     * Score is stored as given and is not computed from the durations, counts or scale fields of
     * this object.
     */
    public void setScore(int score) {
        this.score = score;
    }

    /**
     * The method name keeps the field's lowercase a, giving getaWakeDuration. JavaBeans
     * introspection therefore reports the property as aWakeDuration, matching the field name.
     */
    public int getaWakeDuration() {
        return aWakeDuration;
    }

    public void setaWakeDuration(int aWakeDuration) {
        this.aWakeDuration = aWakeDuration;
    }

    public int getLightSleepDuration() {
        return lightSleepDuration;
    }

    /**
     * The light, mid and deep durations are separate values. Setting one does not change the
     * others or totalSleepTime.
     */
    public void setLightSleepDuration(int lightSleepDuration) {
        this.lightSleepDuration = lightSleepDuration;
    }

    public int getMidSleepDuration() {
        return midSleepDuration;
    }

    public void setMidSleepDuration(int midSleepDuration) {
        this.midSleepDuration = midSleepDuration;
    }

    public int getDeepSleepDuration() {
        return deepSleepDuration;
    }

    public void setDeepSleepDuration(int deepSleepDuration) {
        this.deepSleepDuration = deepSleepDuration;
    }

    public int getBadTime() {
        return badTime;
    }

    /**
     * badTime is a plain int with no link to startTime or wakeUpTime in this class.
     */
    public void setBadTime(int badTime) {
        this.badTime = badTime;
    }

    public int getTotalSleepTime() {
        return totalSleepTime;
    }

    /**
     * Total sleep time is stored, not derived. With light 120, mid 90 and deep 60 set,
     * getTotalSleepTime still returns 0 until this setter is called, so callers must keep it
     * consistent with the parts themselves.
     */
    public void setTotalSleepTime(int totalSleepTime) {
        this.totalSleepTime = totalSleepTime;
    }

    public int getWakeUpTime() {
        return wakeUpTime;
    }

    public void setWakeUpTime(int wakeUpTime) {
        this.wakeUpTime = wakeUpTime;
    }

    public String getSleepCycle() {
        return sleepCycle;
    }

    /**
     * sleepCycle and the three string series that follow are opaque to this class. Their contents
     * are neither split nor counted, and no length relationship between them is enforced.
     */
    public void setSleepCycle(String sleepCycle) {
        this.sleepCycle = sleepCycle;
    }

    public String getBodyMovement() {
        return bodyMovement;
    }

    public void setBodyMovement(String bodyMovement) {
        this.bodyMovement = bodyMovement;
    }

    public String getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(String heartRate) {
        this.heartRate = heartRate;
    }

    public String getRespiratoryRate() {
        return respiratoryRate;
    }

    /**
     * Like every setter here, this one replaces the stored reference, and null is accepted.
     */
    public void setRespiratoryRate(String respiratoryRate) {
        this.respiratoryRate = respiratoryRate;
    }
}
