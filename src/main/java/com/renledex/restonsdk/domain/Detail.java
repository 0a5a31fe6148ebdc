package com.renledex.restonsdk.domain;

import java.io.Serializable;

/**
 * Per-record arrays of one sleep session, each indexed by record number and sized by
 * Summary.recordCount.
 */
public class Detail implements Serializable {
	private static final long serialVersionUID = 1L;

	public  byte[] status     ;        // user status        [recordCount]:  move(0) or wear(1)
	public  byte[] statusValue ;       // statusValue       [recordCount]:  bytewise: 1st bit validation of breathRate, 2nd bit validation of stress, 3rd bit move or wear

	/**
	 * SleepStatus展示睡眠状态的具体值。相应的值对应的意义如下：
	 * 3 - 深睡 D_CNST = 3
	 * 4 - 中睡 I_CNST = 4
	 * 5 - 浅睡 L_CNST = 5
	 */
	public byte[] sleepStage;     //sleep stage(3/4/5)     [recordCount]:
	/**
	 * SleepCurve展示清醒、睡眠指数，显示图表：
	 * 0 - 睡眠平稳 →H_BOUND_0 = 0
	 * 20 - 睡眠微动 → H_BOUND_20 = 20
	 * 40 - 睡眠有动 → H_BOUND_40 = 40
	 * 60 - 睡眠活动 →H_BOUND_60 = 60
	 * 70 - 睡眠努力 →H_BOUND_70 = 70
	 * 80 - 睡眠翻身→H_BOUND_80 = 80
	 * 100 - 睡眠离床 → H_BOUND_100 = 100
	 */
	public  float[] Sleep_Curve;
	/**
	 * OUT BED = 0;          // 离床
	 * AWAKE = 1;            // 清醒
	 * SLEEPING = 2          // 睡眠
	 */
	public  short[] Sleep_Event;         //sleep were wake status [recordCount]:    out of bed 0, awake 1, sleep 2
	public  byte[] breathRate ;        //breath Rate          [recordCount]:  breath rate per minute
	/**
	 * A short rather than a byte, so rates above 127 stay positive.
	 */
	public  short[] heartRate ;        //heart rate           [recordCount]:  heart rate per minute

}
