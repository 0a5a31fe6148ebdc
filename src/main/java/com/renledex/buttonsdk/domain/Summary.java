/*
 * Serializable sleep-record summary held in public fields: user, device, source, start time,
 * timezone, sampling interval, record count and stop mode.
 */
package com.renledex.buttonsdk.domain;

import java.io.Serializable;

/**
 * 睡眠摘要
 */
public class Summary implements Serializable{
	private static final long serialVersionUID = 1L;

	/** userId(当前用户id)*/
	public int userId;
	/** deviceId(sn)*/
	public String deviceId;
	/** 来源*/
	public int source;
	/** 起始时间(timeScale)*/
	public int startTime;
	/** 时区*/
	public float timezone;
	/** 时间间隔(timeInterval)*/
	public int timeStep;
	/** 数据条数(recordCount)*/
	public int recordCount;
	/** 停止模式*/
	public int stopMode;

	/**
	 * Every field is listed by hand, so a new field appears in this output only if it is added
	 * here too.
	 */
	@Override
	public String toString() {
		return "Summary [userId=" + userId + ", deviceId=" + deviceId
				+ ", source=" + source + ", startTime=" + startTime
				+ ", timezone=" + timezone + ", timeStep=" + timeStep
				+ ", recordCount=" + recordCount + ", stopMode=" + stopMode
				+ "]";
	}
}
