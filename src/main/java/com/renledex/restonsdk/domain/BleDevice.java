/*
 * Serializable holder for one discovered BLE device; toString prints the id, name and address but
 * omits modelName.
 */
package com.renledex.restonsdk.domain;

import java.io.Serializable;

public class BleDevice implements  Serializable {
	private static final long serialVersionUID = 1L;

	public String deviceId;
	public String deviceName;
	public String modelName;
	public String address;

	@Override
	public String toString() {
		return "[deviceId:" + deviceId + ",name:" + deviceName + ",addr:" + address +"]";
	}
}
