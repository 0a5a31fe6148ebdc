/*
 * Carries sleep records: an outer envelope with a success flag, a message, one ResultBean and a
 * list of ResultBeans, plus the nested ResultBean holding per-record scores, durations, counts,
 * environment readings and time stamps. Every accessor stores or returns its field unchanged
 * except ResultBean.getStartTime, which converts the stored start time through TimeUtil.TimeToUnix
 * before returning it. No method keeps fields in step, so the single Data, the Result list and the
 * outer and inner time fields must each be filled separately.
 */
package fr.landato.sleep.entity;

import fr.landato.sleep.utils.TimeUtil;

import java.util.List;

/**
 * The outer bean can carry one record in Data, several in Result, or both; nothing here decides
 * which one a caller should read.
 */
public class GetDaySleepData {

    /**
     * Belongs to the outer envelope only and is not copied to or from the ResultBean field of the
     * same name.
     */
    private String NewStartTime;

    public String getNewStartTime() {
        return NewStartTime;
    }

    public void setNewStartTime(String newStartTime) {
        NewStartTime = newStartTime;
    }

    public String getNewEnvironmentTime() {
        return NewEnvironmentTime;
    }

    public void setNewEnvironmentTime(String newEnvironmentTime) {
        NewEnvironmentTime = newEnvironmentTime;
    }

    /**
     * Declared after its accessors, which Java allows; like the other outer String fields it stays
     * null until set.
     */
    private String NewEnvironmentTime;

    /**
     * A single record, separate from the Result list; setting one leaves the other untouched, so
     * Data may be null while Result holds records.
     */
    private ResultBean Data;
    /**
     * Defaults to false, so an envelope that never had setSuccess called reads as unsuccessful.
     */
    private boolean Success;
    /**
     * Typed Object rather than String, so getMessage may hand back any value and callers must
     * check its type before treating it as text.
     */
    private Object Message;
    /**
     * Holds the multi-record form of the payload and is null until setResult is called, so callers
     * iterating it need a null check.
     */
    private List<ResultBean> Result;

    public ResultBean getData() {
        return Data;
    }

    public void setData(ResultBean Data) {
        this.Data = Data;
    }

    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean Success) {
        this.Success = Success;
    }

    public Object getMessage() {
        return Message;
    }

    public void setMessage(Object Message) {
        this.Message = Message;
    }

    /**
     * Returns the stored list itself, so items the caller adds or removes show up in this object.
     */
    public List<ResultBean> getResult() {
        return Result;
    }

    public void setResult(List<ResultBean> Result) {
        this.Result = Result;
    }

    /**
     * Static nested class, so instances can be built without an outer GetDaySleepData; every field
     * is a plain value with its own getter and setter, and only getStartTime transforms what it
     * returns.
     */
    public static class ResultBean {

        /**
         * This group of int fields, with the four declared further down, all default to 0, so an
         * unset scale reads the same as an explicit zero.
         */
        private int MdHeartHignDecreaseScale;
        private int MdHeartLowDecreaseScale;
        private int MdBreathHignDecreaseScale;
        private int MdBreathLowDecreaseScale;
        private int MdHeartStopDecreaseScale;
        private int MdBreathStopDecreaseScale;
        private int MdSleepTimeDecreaseScaleLong;
        private int MdSleepTimeDecreaseScaleShort;
        private int MdLeaveBedDecreaseScale;
        private int MdWakeCntDecreaseScale;
        private int MdBodyMoveDecreaseScale;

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

        /**
         * Declared after its accessors; the position has no effect on behaviour, only on where a
         * reader finds it.
         */
        private int MdPercDeepDecreaseScale;        //深睡时长
        private int MdFallAsleepTimeDecreaseScale;  //入睡时长
        private int MdStartTimeDecreaseScale;       //开始睡觉时间
        private int MdPercEffectiveSleepDecreaseScale;  //有效睡眠时长百分比
        /**
         * Has no inline note; it shares the int default of 0 with its neighbours.
         */
        private int BeginSleepLow;
        private int SleepaceEfficientLow;           //睡眠效率
        private int BodyMoveLow;                    //体动次数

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

        public int getMdHeartStopCnt() {
            return MdHeartStopCnt;
        }

        public void setMdHeartStopCnt(int mdHeartStopCnt) {
            MdHeartStopCnt = mdHeartStopCnt;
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

        /**
         * Starts this group of int counters and times; an unset counter reads 0 rather than null,
         * so missing data cannot be told apart from none.
         */
        private int MdWakeAllTimes;
        private int MdBreathStopCnt;    //呼吸暂停次数
        private int MdHeartRateLowAllTime;          //心跳过低时长
        private int MdHeartRateHighAllTime;         //心跳过高时长
        private int MdHeartStopCnt;         //心跳暂停次数
        private int MdBreathRateHighAllTime;        //呼吸过高时长
        private int MdBreathRateLowAllTime;         //呼吸过低时长
        private int MdLeaveBedCnt;          //离床次数

        /**
         * Kept as raw text with no parsing, unlike StartTime, whose getter converts it.
         */
        private String DetectionDate;
        /**
         * Independent of the outer envelope's NewStartTime; setting one does not change the other.
         */
        private String NewStartTime;

        public String getDetectionDate() {
            return DetectionDate;
        }

        public void setDetectionDate(String detectionDate) {
            DetectionDate = detectionDate;
        }

        public String getNewStartTime() {
            return NewStartTime;
        }

        public void setNewStartTime(String newStartTime) {
            NewStartTime = newStartTime;
        }

        public String getNewEnvironmentTime() {
            return NewEnvironmentTime;
        }

        public void setNewEnvironmentTime(String newEnvironmentTime) {
            NewEnvironmentTime = newEnvironmentTime;
        }

        /**
         * Declared after its accessors; stays null until setNewEnvironmentTime is called.
         */
        private String NewEnvironmentTime;

        public String getTimeSpan() {
            return TimeSpan;
        }

        public void setTimeSpan(String timeSpan) {
            TimeSpan = timeSpan;
        }

        public int getTimeZone() {
            return TimeZone;
        }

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

        private String TimeSpan;    //使用时间段
        private int TimeZone;       //时区

        /**
         * Both status fields are free-form strings with no check tying SleepStatus to
         * SleepStatusValue.
         */
        private String SleepStatus;
        private String SleepStatusValue;

        /**
         * Id and MemberId are ints and read 0 when unset, while DeviceName here is a String,
         * unlike the Object-typed DeviceName in DeviceVersion.
         */
        private int Id;
        private int MemberId;
        private String DeviceName;
        /**
         * Stored exactly as given to setStartTime; the only conversion happens later in
         * getStartTime, so this field and the getter's result differ in form.
         */
        private String StartTime;
        private String StartTimeText;
        /**
         * The sleep-stage and time values are ints with no range check, so negative or
         * inconsistent values are kept as set.
         */
        private int AWakeDuration;
        private int LightSleepDuration;
        private int MidSleepDuration;
        private int DeepSleepDuration;
        private int BedTime;
        private int TotalSleepTime;
        private int WakeUpTime;
        /**
         * Environment readings are kept as strings, so any numeric handling is left to callers.
         */
        private String Temperature;
        private String Sound;
        private String Brightness;
        private String Humidity;
        /**
         * Member, SleepCycle and SleepCycleValues are typed Object and accept any value, leaving
         * callers to cast what their getters return.
         */
        private Object Member;
        private Object SleepCycle;
        private Object SleepCycleValues;
        /**
         * An int with no bounds enforced; it reads 0 when unset.
         */
        private int Score;
        /**
         * HeartRate, RespiratoryRate and BodyMovement are stored as plain strings with no parsing
         * or splitting.
         */
        private String HeartRate;
        private String RespiratoryRate;
        private String BodyMovement;
        private String CreateTime;
        /**
         * Plain string with no relation enforced to NewEnvironmentTime above.
         */
        private String EnvironmentTime;

        public Object getMember() {
            return Member;
        }

        public void setMember(Object Member) {
            this.Member = Member;
        }

        public int getId() {
            return Id;
        }

        public void setId(int Id) {
            this.Id = Id;
        }

        public int getMemberId() {
            return MemberId;
        }

        public void setMemberId(int MemberId) {
            this.MemberId = MemberId;
        }

        public String getDeviceName() {
            return DeviceName;
        }

        public void setDeviceName(String DeviceName) {
            this.DeviceName = DeviceName;
        }

        /**
         * Does not return the stored text: it passes StartTime to TimeUtil.TimeToUnix, divides the
         * result by 1000 and appends an empty string to turn the number into text. If TimeToUnix
         * returns an integer type, the division drops the remainder, so a result of 1700000000123
         * becomes "1700000000". What happens when StartTime is null depends entirely on
         * TimeToUnix.
         */
        public String getStartTime() {
            return TimeUtil.TimeToUnix(StartTime) / 1000 + "";
        }

        /**
         * Stores the text unchanged; because getStartTime returns the converted number, copying
         * one bean's getter into another's setter hands that number, not the original text, to
         * TimeToUnix.
         */
        public void setStartTime(String StartTime) {
            this.StartTime = StartTime;
        }

        public String getStartTimeText() {
            return StartTimeText;
        }

        public void setStartTimeText(String StartTimeText) {
            this.StartTimeText = StartTimeText;
        }

        public int getScore() {
            return Score;
        }

        public void setScore(int Score) {
            this.Score = Score;
        }

        /**
         * The getter and setter keep the field's unusual capitalisation exactly, so any code
         * relying on accessor names must match it.
         */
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

        public void setTotalSleepTime(int TotalSleepTime) {
            this.TotalSleepTime = TotalSleepTime;
        }

        public int getWakeUpTime() {
            return WakeUpTime;
        }

        public void setWakeUpTime(int WakeUpTime) {
            this.WakeUpTime = WakeUpTime;
        }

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

        /**
         * Returns the stored Object as is, without copying or converting it.
         */
        public Object getSleepCycle() {
            return SleepCycle;
        }

        public void setSleepCycle(Object SleepCycle) {
            this.SleepCycle = SleepCycle;
        }

        public Object getSleepCycleValues() {
            return SleepCycleValues;
        }

        public void setSleepCycleValues(Object SleepCycleValues) {
            this.SleepCycleValues = SleepCycleValues;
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

        public void setRespiratoryRate(String RespiratoryRate) {
            this.RespiratoryRate = RespiratoryRate;
        }

        /**
         * Returned exactly as set, without the conversion that getStartTime applies.
         */
        public String getCreateTime() {
            return CreateTime;
        }

        public void setCreateTime(String CreateTime) {
            this.CreateTime = CreateTime;
        }

        /**
         * Returns the raw stored string; it stays null until setEnvironmentTime is called.
         */
        public String getEnvironmentTime() {
            return EnvironmentTime;
        }

        public void setEnvironmentTime(String EnvironmentTime) {
            this.EnvironmentTime = EnvironmentTime;
        }
    }
}
