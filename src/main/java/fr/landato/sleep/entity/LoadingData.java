/*
 * Holds one record of sleep data as a mutable object: device and status text, time values kept as
 * strings, durations and counters as ints, environment and vital-sign readings as strings, and a
 * group of integer scale and threshold values. Every field is private and has one public getter
 * and one public setter that read or overwrite it directly, with no checking, parsing or derived
 * values. No constructor is declared, so the implicit no-argument one leaves every int at 0, the
 * boolean false and every String null until a setter runs. Callers can fill it field by field in
 * any order.
 */
package fr.landato.sleep.entity;

/**
 * Class that represents a data load.
 */
public class LoadingData {

    private String DeviceName; //device name
    /**
     * SleepStatus and SleepStatusValue are set separately, and nothing here keeps the two
     * consistent with each other.
     */
    private String SleepStatus;
    private String SleepStatusValue;

    /**
     * The three time values are stored as text exactly as given and no format is checked, so
     * comparing or sorting them depends on the string form the caller supplies.
     */
    private String StartTime;
    private String EnvironmentTime;
    private String DetectionDate;

    /**
     * A new instance has Amendment false and TimeZone 0, so reading this object cannot tell an
     * unset time zone apart from a zone set to 0.
     */
    private boolean Amendment;
    private int TimeZone;


    /**
     * These duration and time values are plain ints with no unit fixed here. Nothing ties
     * TotalSleepTime to the sum of the stage durations, so a caller that needs them to agree must
     * set each one itself.
     */
    private int AWakeDuration;
    private int LightSleepDuration;
    private int MidSleepDuration;
    private int DeepSleepDuration;
    private int BedTime;
    private int TotalSleepTime;
    private int WakeUpTime;

    /**
     * Score and the Md counters below default to 0, and since the setters do no range check,
     * negative or very large values are stored as given.
     */
    private int Score;
    private int MdWakeAllTimes;
    private int MdHeartStopCnt, MdBreathStopCnt; // times

    /**
     * Each high and low pair is two independent ints, and nothing keeps one value related to the
     * other.
     */
    private int MdHeartRateHighAllTime, MdHeartRateLowAllTime;
    private int MdBreathRateHighAllTime, MdBreathRateLowAllTime;
    private int MdLeaveBedCnt; // times

    /**
     * Environment and vital-sign readings are kept as opaque strings. Any series or number format
     * inside them is decided by whoever sets and reads them, and null means the setter was never
     * called.
     */
    private String Temperature;
    private String Sound;
    private String Brightness;
    private String Humidity;
    private String BodyMovement;
    private String HeartRate;
    private String RespiratoryRate;
    private String SleepCycle;

    /**
     * Fifteen integer scale values are declared in one statement, and each has its own getter and
     * setter below. The accessor names copy the field names exactly, for example
     * getMdHeartHignDecreaseScale, so callers must use them as written.
     */
    private int MdSleepTimeDecreaseScaleLong,MdSleepTimeDecreaseScaleShort,MdHeartHignDecreaseScale, MdHeartLowDecreaseScale,MdBreathHignDecreaseScale, MdBreathLowDecreaseScale,MdHeartStopDecreaseScale, MdBreathStopDecreaseScale,MdBodyMoveDecreaseScale,
            MdWakeCntDecreaseScale,MdPercDeepDecreaseScale,MdLeaveBedDecreaseScale,MdFallAsleepTimeDecreaseScale,MdStartTimeDecreaseScale, MdPercEffectiveSleepDecreaseScale;

    /**
     * Three more ints that, like the scale group, have accessors and start at 0.
     */
    private int BeginSleepLow, SleepaceEfficientLow, BodyMoveLow;

    /**
     * From here to the end of the class, each getter returns the stored field and each setter
     * overwrites it with no check. Repeated calls simply replace the value, so the last call wins.
     */
    public int getMdHeartHignDecreaseScale() {
        return MdHeartHignDecreaseScale;
    }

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

    /**
     * The Long and Short sleep-time scales are two separate fields with separate accessors, and
     * setting one leaves the other unchanged.
     */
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


    /**
     * These three accessors follow the same direct read and overwrite pattern as the scale values
     * above.
     */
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

    public int getMdBreathStopCnt() {
        return MdBreathStopCnt;
    }

    public void setMdBreathStopCnt(int mdBreathStopCnt) {
        MdBreathStopCnt = mdBreathStopCnt;
    }

    public int getMdHeartRateLowAllTime() {
        return MdHeartRateLowAllTime;
    }

    public void setMdHeartRateLowAllTime(int mdHeartRateLowAllTime) {
        MdHeartRateLowAllTime = mdHeartRateLowAllTime;
    }

    public int getMdHeartRateHighAllTime() {
        return MdHeartRateHighAllTime;
    }

    public void setMdHeartRateHighAllTime(int mdHeartRateHighAllTime) {
        MdHeartRateHighAllTime = mdHeartRateHighAllTime;
    }

    public int getMdLeaveBedCnt() {
        return MdLeaveBedCnt;
    }

    public void setMdLeaveBedCnt(int mdLeaveBedCnt) {
        MdLeaveBedCnt = mdLeaveBedCnt;
    }

    public int getMdBreathRateHighAllTime() {
        return MdBreathRateHighAllTime;
    }

    public void setMdBreathRateHighAllTime(int mdBreathRateHighAllTime) {
        MdBreathRateHighAllTime = mdBreathRateHighAllTime;
    }

    public int getMdBreathRateLowAllTime() {
        return MdBreathRateLowAllTime;
    }

    public void setMdBreathRateLowAllTime(int mdBreathRateLowAllTime) {
        MdBreathRateLowAllTime = mdBreathRateLowAllTime;
    }

    public int getMdHeartStopCnt() {
        return MdHeartStopCnt;
    }

    /**
     * The parameter has the same name as the field, so this. is what makes the assignment reach
     * the field. Without it the parameter would be assigned to itself and the field would stay
     * unchanged.
     */
    public void setMdHeartStopCnt(int MdHeartStopCnt) {
        this.MdHeartStopCnt = MdHeartStopCnt;
    }

    /**
     * The boolean is read through a get prefix rather than is, so code that looks this accessor up
     * by name must use getAmendment.
     */
    public boolean getAmendment() {
        return Amendment;
    }

    public void setAmendment(boolean amendment) {
        Amendment = amendment;
    }

    public String getDetectionDate() {
        return DetectionDate;
    }

    /**
     * Any string is accepted, including null or an empty string, and no date parsing happens here.
     */
    public void setDetectionDate(String detectionDate) {
        DetectionDate = detectionDate;
    }

    public int getTimeZone() {
        return TimeZone;
    }

    /**
     * An int offset is stored as given, and no range check applies.
     */
    public void setTimeZone(int timeZone) {
        TimeZone = timeZone;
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

    public String getDeviceName() {
        return DeviceName;
    }

    /**
     * From here on, most setters name the parameter like the field and assign through this. for
     * the same reason as the setter for MdHeartStopCnt above.
     */
    public void setDeviceName(String DeviceName) {
        this.DeviceName = DeviceName;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String StartTime) {
        this.StartTime = StartTime;
    }

    public String getEnvironmentTime() {
        return EnvironmentTime;
    }

    public void setEnvironmentTime(String EnvironmentTime) {
        this.EnvironmentTime = EnvironmentTime;
    }

    public int getScore() {
        return Score;
    }

    /**
     * The score is stored as passed in and is not computed from the duration or counter fields.
     */
    public void setScore(int Score) {
        this.Score = Score;
    }

    public int getAWakeDuration() {
        return AWakeDuration;
    }

    public void setAWakeDuration(int AWakeDuration) {
        this.AWakeDuration = AWakeDuration;
    }

    public int getLightSleepDuration() {
        return LightSleepDuration;
    }

    public void setLightSleepDuration(int LightSleepDuration) {
        this.LightSleepDuration = LightSleepDuration;
    }

    public int getMidSleepDuration() {
        return MidSleepDuration;
    }

    public void setMidSleepDuration(int MidSleepDuration) {
        this.MidSleepDuration = MidSleepDuration;
    }

    public int getDeepSleepDuration() {
        return DeepSleepDuration;
    }

    public void setDeepSleepDuration(int DeepSleepDuration) {
        this.DeepSleepDuration = DeepSleepDuration;
    }

    public int getBedTime() {
        return BedTime;
    }

    public void setBedTime(int BedTime) {
        this.BedTime = BedTime;
    }

    public int getTotalSleepTime() {
        return TotalSleepTime;
    }

    /**
     * The total is whatever the caller last set; it is not recalculated when the stage durations
     * change.
     */
    public void setTotalSleepTime(int TotalSleepTime) {
        this.TotalSleepTime = TotalSleepTime;
    }

    public int getWakeUpTime() {
        return WakeUpTime;
    }

    public void setWakeUpTime(int WakeUpTime) {
        this.WakeUpTime = WakeUpTime;
    }

    /**
     * Returns null if setTemperature was never called, because no default string is assigned.
     */
    public String getTemperature() {
        return Temperature;
    }

    public void setTemperature(String Temperature) {
        this.Temperature = Temperature;
    }

    public String getSound() {
        return Sound;
    }

    public void setSound(String Sound) {
        this.Sound = Sound;
    }

    public String getBrightness() {
        return Brightness;
    }

    public void setBrightness(String Brightness) {
        this.Brightness = Brightness;
    }

    public String getHumidity() {
        return Humidity;
    }

    public void setHumidity(String Humidity) {
        this.Humidity = Humidity;
    }

    public String getSleepCycle() {
        return SleepCycle;
    }

    public void setSleepCycle(String SleepCycle) {
        this.SleepCycle = SleepCycle;
    }

    public String getBodyMovement() {
        return BodyMovement;
    }

    public void setBodyMovement(String BodyMovement) {
        this.BodyMovement = BodyMovement;
    }

    public String getHeartRate() {
        return HeartRate;
    }

    public void setHeartRate(String HeartRate) {
        this.HeartRate = HeartRate;
    }

    public String getRespiratoryRate() {
        return RespiratoryRate;
    }

    /**
     * Like the other String setters, this keeps the reference passed in, including null, and does
     * no conversion.
     */
    public void setRespiratoryRate(String RespiratoryRate) {
        this.RespiratoryRate = RespiratoryRate;
    }
}
