/*
 * Serializable description of one Bluetooth device, handed to scan listeners as each device is
 * found.
 */
package com.renledex.buttonsdk.domain;

import java.io.Serializable;

public class BleDevice implements Serializable {
	private static final long serialVersionUID = 1L;
	public String deviceName;		/** 设备名称*/
	public String deviceId;
	public String address;
	public String modelName;

	/**
	 * The result shows id, name and address only, so modelName never appears in it.
	 */
	public String toString(){
		return "[deviceId:"+deviceId+",name:"+deviceName+",addr:"+address+"]";
	}
}
