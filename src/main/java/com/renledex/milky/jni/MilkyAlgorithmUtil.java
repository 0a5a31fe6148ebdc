/*
 * Runs a native sleep-dot analysis on a Detail record's two feature arrays and status flags,
 * converted to char arrays. It then fills fields derived on the Java side: duration, absolute
 * start time and a calendar date.
 */
package com.renledex.milky.jni;

import com.renledex.buttonsdk.domain.Detail;
import com.renledex.buttonsdk.util.SleepUtil;
import com.renledex.xiangshui.jni.sleepdot.SleepDotAlgorithmOut;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MilkyAlgorithmUtil {
	private static MilkyAlgorithmUtil instance;
	static {
		System.loadLibrary("MilkyAnalys");
		instance = new MilkyAlgorithmUtil();
	}
	
	public static SleepDotAlgorithmOut analysis(int startTime, Detail detail) {
		SleepDotAlgorithmOut analysOut =  sleepdot(startTime, SleepUtil.int2CharArray(detail.feature1), 
				SleepUtil.int2CharArray(detail.feature2), SleepUtil.int2CharArray(detail.statusFlag), 0);
		// Duration is monitored minutes less get-up wake minutes and latency minutes, for example
		// 480 - 20 - 15 = 445.
		int duration = analysOut.getMonitormins() - analysOut.getGetupwakemins() - analysOut.getLatencymins();
		analysOut.setDuration(duration);
		// The offset is multiplied by 60 and added to the Unix start in seconds, so an offset of
		// 30 moves the start forward by 1800.
		analysOut.setStarttime(analysOut.getOffsetMS()*60 + startTime);
		dataDate(analysOut);
		return analysOut;
	}
	
	/**
	 * This must run after setStarttime because it reads the adjusted start; the 6-hour shift dates
	 * early-morning sessions to the day before.
	 */
	private static void dataDate(SleepDotAlgorithmOut analysOut){
		int MarkDay = 6;//日期分界偏移小时数
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis((long)analysOut.getStarttime()*1000L);
		c.add(Calendar.HOUR_OF_DAY, -MarkDay);
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");//日期格式  
		analysOut.setDataDate(format.format(new Date(c.getTimeInMillis())));
	}
	
	public static native SleepDotAlgorithmOut sleepdot(int unix_time,char feature1[],char feature2[],char time_sleepon[],int id);
}
