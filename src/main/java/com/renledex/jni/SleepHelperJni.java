/*
 * Wraps a native sleep analysis library through one shared instance made after the library loads.
 * analysis narrows heart rates to bytes, runs the native routine, then gives the result a calendar
 * date.
 */
package com.renledex.jni;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SleepHelperJni {
	
	private static final SleepHelperJni instance;
	static {
		System.loadLibrary("SleepAnalys");
		instance = new SleepHelperJni();
	}
	
	public static SleepAnalysis_Out analysis(int startTime, int timezone, int timeInterval, int recordCount, int monitorIndex, 
			byte[] breathrateAry, short[] heartRateInAry,byte[] flagAry, byte[] flagValueAry, short deviceSource) {
		// short[] convert to byte[]
		int hearRateArrLen = (heartRateInAry == null) ? 0 : heartRateInAry.length;
		// Each heart rate keeps only its low 8 bits after the byte cast, and a null array becomes
		// an empty one.
		byte[] heartRateArr = new byte[hearRateArrLen];
		for(int i=0; i<hearRateArrLen; i++) {
			heartRateArr[i] = (byte)heartRateInAry[i];
		}
		
		SleepAnalysis_Out out = instance.sleepAnalysis(startTime, timezone, timeInterval, recordCount, monitorIndex,
				breathrateAry, heartRateArr, flagAry, flagValueAry, (byte)deviceSource);
		
		dataDate(out,startTime);
		
		return out;
	}
	
	private static void dataDate(SleepAnalysis_Out analysOut,int startTime){
		// The 6-hour shift uses the default time zone: a session starting at 03:00 on the 2nd is
		// dated the 1st, while one at 07:00 is dated the 2nd.
		int MarkDay = 6;//日期分界偏移小时数
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis((long)startTime*1000L);
		c.add(Calendar.HOUR_OF_DAY, -MarkDay);
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");//日期格式  
		analysOut.dataDate = format.format(new Date(c.getTimeInMillis()));
	}
	
	// jni
	private native SleepAnalysis_Out sleepAnalysis(int startTime, int timezone, int timeInterval, int recordCount, int monitorIndex,
			byte[] breathrateAry, byte[] heartRateArr, byte[] flagAry, byte[] flagValueAry, byte deviceSource);

}
