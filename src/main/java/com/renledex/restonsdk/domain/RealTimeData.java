package com.renledex.restonsdk.domain;

import java.io.Serializable;

/**
 * One live sample; sleepFlag holds the stage and state codes listed beside it.
 */
public class RealTimeData implements Serializable {
	private static final long serialVersionUID = 1L;
	public int raw;
	public byte status;
	public byte breathRate;
	public short heartRate;
	public int breathRaw;
	public int heartRaw;
	public int sleepFlag;//[11:跳过眠] 正常睡  3-深 4-中 5-浅 6-有动 7-微动 8-体动 9-平稳 ; L2: 1-出床 2-清醒(上床，高血，下床，看电视） 3-早醒 0-不起作用
	public int wakeFlag;
}
