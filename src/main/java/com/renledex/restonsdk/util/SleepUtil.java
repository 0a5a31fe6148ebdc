/*
 * Static helpers for BLE devices and the clock. They pull a name field out of a BLE advertisement
 * record, give the local UTC offset in hours, and map a device id to a numeric type.
 */
package com.renledex.restonsdk.util;

import java.util.Calendar;
import java.util.TimeZone;

public class SleepUtil {
	public static boolean checkRestOn(String deviceName) {
		return true;
	}

	/**
	 * Walks length-type-data blocks, where the length byte counts the type byte too. It returns
	 * the data of the first block whose type equals bleValue, decoded with the default charset.
	 * For example, {5, 9, 'Z','1','a','b'} with bleValue 9 gives "Z1ab". It returns null on a zero
	 * length or a block running past byte 31.
	 */
	public static String getBleDeviceName(int bleValue, byte[] record) {
		int index = 0;
		byte[] deviceName = null;
		while (index + 1 < record.length) {
			int length = record[index++] & 0xFF;
			int type   = record[index    ] & 0xFF;
			if (index + length >31 || length == 0) {
				break;
			}
			if (bleValue != type) {
				index += length; continue;
			}
			deviceName = new byte[length - 1];
			for (int i = 0; i < length - 1; i++)
				deviceName[i] = record[index + 1 + i];
			break;
		}
		return deviceName != null ? new String(deviceName) : null;
	}

	public static float getTimeZone(){
		TimeZone timeZone = TimeZone.getDefault();
		Calendar cal = Calendar.getInstance();
		int dstOffset = cal.get(Calendar.DST_OFFSET);
		// Raw offset plus the current DST offset, in hours; cut, not rounded, to two decimals, so
		// +5:45 gives 5.75.
		float hourOff = ((timeZone.getRawOffset()+dstOffset)/1000.0f/60/60);
		hourOff = ((int)(hourOff * 100))/100f; //直接取小数点后两位
		return hourOff;
	}

	//寻找固定的特征值判断
	public static boolean checkRestOnZ1(String deviceName) {
		if (deviceName != null) {
			if (checkRestOn(deviceName))
				if (deviceName.startsWith("Z1"))
					return true;
		}
		return false;
	}

	/**
	 * Returns 1 for ids starting with "Z1", else 9. checkRestOn always returns true, so only null
	 * and the prefix matter.
	 */
	public static short getDeviceTypeById(String deviceId) {
		short ret = 9;
		if (checkRestOnZ1(deviceId)) {
			ret = 1;
		}
		return ret;
	}
}
