/*
 * Callbacks for a BLE scan: one start, one call per found device, then finish.
 */
package com.renledex.restonsdk.interfs;

import com.renledex.restonsdk.domain.BleDevice;

public interface BleScanListener {
    public void onBleScanStart();
    public void onBleScan(BleDevice device);
    public void onBleScanFinish();
}
