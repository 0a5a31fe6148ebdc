/*
 * Fixed values for the Reston SDK: two device type codes, configuration file name, version, and
 * byte codes for sleep status.
 */
package com.renledex.restonsdk;

/**
 * 常用变量类
 */
public class Constants {

	public static final short DEVICE_TYPE_RESTON_Z1 = 0x0001;				/**Reston设备类型：Reston*/
	public static final short DEVICE_TYPE_RESTON_Z2 = 0x0009;				/**Reston设备类型：BiSleep*/

	public static final String CONFIG_FILENAME ="restonSdkConfig";	/**  配置文件名称*/

	public static final String SDK_VERSION = "1.0.0";				/**  sdk当前版本号*/

	/**
	 * Codes run from -1 to 7: -1 marks the device offline and 0 a normal reading, so a new code
	 * needs a value outside this range.
	 */
	public static class SleepStatusType{
		public static final byte SLEEP_INVALID= -1;				/* 当前设备下线*/
		public static final byte SLEEP_OK = 0;					/* 正常值*/
		public static final byte SLEEP_INIT = 1;				/* 初始化*/
		public static final byte SLEEP_B_STOP = 2;				/* 呼吸暂停*/
		public static final byte SLEEP_H_STOP = 3;				/* 心跳暂停*/
		public static final byte SLEEP_BODYMOVE = 4;			/* 体动*/
		public static final byte SLEEP_LEAVE = 5;				/* 离床*/
		public static final byte SLEEP_TURN_OVER = 6;			/* 翻身*/
		public static final byte SLEEP_BODYMOVE_TEMP = 7;		/* 缓体动*/
	}
}
