/*
 * Holds one analysis result as plain values, with no logic of its own. Only duration, starttime
 * and dataDate have setters, so every other field keeps its Java default (0 or null) unless it is
 * written from outside ordinary Java calls. The array getters return the stored arrays themselves,
 * so a caller that edits one changes this object's data.
 */
package com.renledex.xiangshui.jni.sleepdot;

/**
 * One night analysed by the native sleepdot call (MilkyAlgorithmUtil), which fills the fields. Times
 * are in minutes except starttime (seconds); the arrays hold one entry per record.
 */
public class SleepDotAlgorithmOut {
	private int monitormins;
	private int getupwakemins;
	private int latencymins;
	private int duration;
	private int starttime;
	private int offsetMS;
	private int flaginvalid;
	private int exceptioncode;
	private int sleepscore;
	private int wakemins;
	private int lightmins;
	private int transmins;
	private int deepmins;
	private int waketimesdurs;
	private int markitem01;
	private int markitem02;
	private int markitem03;
	private int markitem04;
	private int markitem05;
	private int markitem06;
	private int markitem07;
	/**
	 * Set only through setDataDate, and no format is checked.
	 */
	private String dataDate;
	/**
	 * Null until filled, because nothing here creates the arrays, so callers should check before
	 * iterating.
	 */
	private float[] sleep_curve;
	private int[] motion_intensity;
	private int[] sleep_event;

	public int getMonitormins() {
		return monitormins;
	}

	public int getGetupwakemins() {
		return getupwakemins;
	}

	public int getLatencymins() {
		return latencymins;
	}

	public int getDuration() {
		return duration;
	}

	public int getStarttime() {
		return starttime;
	}

	public int getOffsetMS() {
		return offsetMS;
	}

	public int getFlaginvalid() {
		return flaginvalid;
	}

	public int getExceptioncode() {
		return exceptioncode;
	}

	public int getSleepscore() {
		return sleepscore;
	}

	public int getWakemins() {
		return wakemins;
	}

	public int getLightmins() {
		return lightmins;
	}

	public int getTransmins() {
		return transmins;
	}

	public int getDeepmins() {
		return deepmins;
	}

	public int getWaketimesdurs() {
		return waketimesdurs;
	}

	public int getMarkitem01() {
		return markitem01;
	}

	public int getMarkitem02() {
		return markitem02;
	}

	public int getMarkitem03() {
		return markitem03;
	}

	public int getMarkitem04() {
		return markitem04;
	}

	public int getMarkitem05() {
		return markitem05;
	}

	public int getMarkitem06() {
		return markitem06;
	}

	public int getMarkitem07() {
		return markitem07;
	}

	public String getDataDate() {
		return dataDate;
	}

	public float[] getSleep_curve() {
		return sleep_curve;
	}

	public int[] getMotion_intensity() {
		return motion_intensity;
	}

	public int[] getSleep_event() {
		return sleep_event;
	}

	/**
	 * Overwrites the value the analysis wrote, and nothing checks that it is non-negative or
	 * agrees with the array lengths.
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setStarttime(int starttime) {
		this.starttime = starttime;
	}

	public void setDataDate(String dataDate) {
		this.dataDate = dataDate;
	}
}
