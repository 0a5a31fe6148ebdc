// Stand-in for the phone's Bluetooth radio (scan side): a Robolectric shadow of BluetoothAdapter
// whose LE scan reports every peer in Air, on the radio thread.
package stubs.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.UUID;

@Implements(BluetoothAdapter.class)
public class ShadowAirAdapter extends ShadowBluetoothAdapter {
    @RealObject
    private BluetoothAdapter adapter;

    public ShadowAirAdapter() {
        setState(BluetoothAdapter.STATE_ON);
    }

    @Implementation
    protected boolean startLeScan(BluetoothAdapter.LeScanCallback callback) {
        return startLeScan(null, callback);
    }

    @Implementation
    protected boolean startLeScan(UUID[] serviceUuids, final BluetoothAdapter.LeScanCallback callback) {
        if (!super.startLeScan(serviceUuids, callback)) {
            return false;
        }
        Air.post(new Runnable() {
            @Override
            public void run() {
                // Every peer is reported, serviceUuids unchecked, at a fixed RSSI; Android reports
                // only devices advertising those UUIDs, each with its measured signal strength.
                for (Peer p : Air.all()) {
                    if (!getLeScanCallbacks().contains(callback)) {
                        return;
                    }
                    BluetoothDevice device = adapter.getRemoteDevice(p.address);
                    ((ShadowBluetoothDevice) Shadow.extract(device)).setName(p.gapName);
                    callback.onLeScan(device, -60, p.scanRecord);
                }
            }
        });
        return true;
    }
}
