/*
 * Callbacks for a Bluetooth scan: its start, each found device, and its end.
 */
package com.renledex.buttonsdk.interfs;

import com.renledex.buttonsdk.domain.BleDevice;

public interface BleScanListener {
	public void onBleScanStart();
	public void onBleScanFinish();
	public void onBleScan(BleDevice model);
}
