package com.renledex.buttonsdk.util;

import java.util.Calendar;
import java.util.TimeZone;

public class SleepUtil {
	/**
	 * Accepts any deviceId, including null.
	 */
	public static boolean checkButton(String deviceId) {
		return true;
	}
	
	/**
	 * Description get timeZone with 2 digits after decimal point  
	 * For example: BeiJing GMT+8.0 ==> 8.0  Newfoundland GMT-3.5 ==> -3.5  
	 * @return
	 */
	public static float getTimeZone() {
		// 获取本机时区最新偏移量
		TimeZone tz = TimeZone.getDefault();
		Calendar calendar = Calendar.getInstance(); 
		// Adds the DST offset in effect now. For example, 28800000 ms raw plus 0 DST gives 8.0.
		float timeZone =  (tz.getRawOffset() +  calendar.get(Calendar.DST_OFFSET))/1000.0f/60.0f/60.0f;
		
		// remain 2 digits after decimal point
		int tmp = (int) (timeZone * 100);
		// Truncates toward zero to two decimals: 5.75 gives 575, then 5.75.
		timeZone = tmp / 100.0f;		
		return timeZone;
	}
	
	/**
	 * intArray to chatArray
	 * @param intAry
	 * @return
	 */
	public static char[] int2CharArray(int[] intAry) {
		// A null input gives an empty array rather than null.
		int len = intAry == null ? 0 : intAry.length;
		char [] charAry = new char[len];
		for(int i=0; i<len; i++) {
			// Keeps only the low 16 bits of each int.
			charAry[i] = (char) intAry[i];
		}
		return charAry;
	}




	/**
	 * 获取广播数据中字段的值
	 * @param type
	 * @param record
	 * @return
	 */
	public static String getBleDeviceName(int type, byte[] record) {
		int fLen = 0, fType = 0;
		byte[] deviceName = null;
		int offset = 0;
		// Each field is a length byte covering type and value, then the type, then the value. For
		// example, {5, 9, 'A','B','C','D'} with type 9 gives "ABCD".
		while(offset + 1 < record.length) {
			fLen = (int) (record[offset]&0xff);  //字段类型和值的长度
			fType = (int) (record[offset + 1]&0xff);  //字段类型
			// Stops on a zero length or when a field would end past byte 31.
			if (offset + fLen + 1 > 31 || fLen == 0){
				break;
			} else if (type == fType){
				deviceName = new byte[fLen -1];
				for (int i=0; i< fLen -1; i++){
					deviceName[i] = record[offset + 2 + i];
				}
				break;
			}
			offset += fLen + 1;
		}
		if(deviceName != null) {
			// Decoded with the platform default charset. Null is returned when no field matches.
			return new String(deviceName);
		} else {
			return null;
		}
	}
}
