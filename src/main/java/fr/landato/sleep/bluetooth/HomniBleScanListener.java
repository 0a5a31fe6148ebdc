package fr.landato.sleep.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Receives each found device between the start and finish calls.
 */
public interface HomniBleScanListener {

    /**
     * onBle scan listener
     */
    void onBleScan(BluetoothDevice device);

    /**
     * Called when the search begins
     */
    void onBleScanStart();

    /**
     * Called when the search is complete
     */
    void onBleScanFinish();
}
