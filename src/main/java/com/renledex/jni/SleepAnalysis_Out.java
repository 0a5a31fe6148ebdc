package com.renledex.jni;

/**
 * Result of the native sleepAnalysis. Only dataDate is filled in Java, by SleepHelperJni after the
 * native call.
 */
public class SleepAnalysis_Out{
	public byte []    SleepStages;   //   x length
	public float []   SleepCycle_plot;
	/**
	 * yyyy-MM-dd of startTime minus 6 hours in the default time zone, so a session starting at
	 * 02:30 is dated the previous day.
	 */
	public String dataDate;

	/** 0: This is sleep mode. 1:Time is too short for getting sleep */
	public short      md_is_sleep_time_long;
	/** The sleep comprehensive score range is 1 to 5*/
	public short      sleepScore;
	/** Sleep time in minutes*/
	public short      mdSleepAllTime;
	/** Effective sleep time percentage, minutes percentage so range is 0 to 100*/
	public short      MdRemSleepPerc;
	/** Deep sleep time(first one) in minutes, deep sleep also contain the end time before leave bed*/
	public short      MdDeepAllTime;
	/** Deep sleep time percentage, minutes percentage so range is 0 to 100*/
	public short      MdDeepSleepPerc;
	/** light sleep time(first one), light sleep also contain begin sleep time and end time.*/
	public short      MdLightAllTime;
	/** light sleep time percentage, minutes percentage so range is 0 to 100*/
	public short      MdLightSleepPerc;
	/** Effective sleep time(first one) in minutes, all sleep, deep + low sleep*/
	public short      MdRemAllTime;
	/** Effective sleep time percentage, minutes percentage so range is 0 to 100*/
	public short      MdWakeSleepPerc;
	/** Wake in sleep time(first one) in minutes*/
	public short      MdWakeAllTime;
	/** Wake times in sleep*/
	public short      MdWakeAllTimes;
	/** Fall asleep time in minutes*/
	public short      MdFallasleepTime;
	/** Wake up time */
	public short      MdWakeUpTime;
	/** Leave bed all time(first one) in minutes*/
	public int      MdLeaveBedAllTime;
	/** Leave bed times*/
	public short      MdLeaveBedCnt;
	/** Sleep heart rate average, excluding sleep heart stop*/
	public short      MdAverHeartRate;
	/** Sleep heart rate max(first one)*/
	public short      MdHeartRateMax;
	/** Sleep heart rate min(first one)*/
	public short      MdHeartRateMin;
	/** Sleep heart high all time(first one)*/
	public short      MdHeartRateHigthAllTime;
	/** Sleep heart low all time(first one)*/
	public short      MdHeartRateLowAllTime;
	/** Sleep heart stop times*/
	public short      MdHeartStopCnt;
	/** Sleep heart stop cumulate time(first one) in minutes*/
	public int      MdHeartStopAllTime;
	/** Sleep breathrate average, excluding sleep heart stop*/
	public short      MdAverBreathRate;
	/** Sleep breath rate max*/
	public short      MdBreathRateMax;
	/** Sleep breath rate min*/
	public short      MdBreathRateMin;
	/** Sleep breath high all time(first one)*/
	public short      MdBreathRateHigthAllTime;
	/** Sleep breath low all time(first one)*/
	public short      MdBreathRateLowAllTime;
	/** Sleep breath stop times*/
	public short      MdBreathStopCnt;
	/** Sleep breath stop cumulate time(first one) in minutes*/
	public int      MdBreathStopAllTime;
	/** Sleep turn over times*/
	public short      MdTurnOverCnt;
	/** Sleep bodymove times*/
	public short      MdBodyMoveCnt;

	//---------------------------------------------------

	/* For scale point of Sleep Duration */
	public short md_sleep_time_decrease_scale;
	/* For scale point of Bedtime */
	public short md_start_time_decrease_scale;
	/* For scale point of Get up time */
	public short md_fall_asleep_time_decrease_scale;
	/* For scale point of Deep Sleep percent */
	public short md_perc_deep_decrease_scale;
	/* For scale point of Effective time */
	public short md_perc_effective_sleep_decrease_scale;
	/* For scale point of Awake count */
	public short md_wake_cnt_decrease_scale;
	/* For scale point of Body movement count */
	public short md_body_move_decrease_scale;
	/* For scale point of Heart stop count */
	public short md_heart_stop_decrease_scale;
	/* For scale point of Breath stop count */
	public short md_breath_stop_decrease_scale;
	/* For scale point of Heart rate high time */
	public short md_heart_high_decrease_scale;
	/* For scale point of Heart rate low time count */
	public short md_heart_low_decrease_scale;
	/* For scale point of Breath rate high time count */
	public short md_breath_high_decrease_scale;
	/* For scale point of Breath rate low time count */
	public short md_breath_low_decrease_scale;
	/* For scale point of Leave bed time */
	public short md_leave_bed_decrease_scale;
	//---------------------------------------------------
	public short SleepFlag_array[];

	public short major;
	public short minor;
	public short minor_2;
}
