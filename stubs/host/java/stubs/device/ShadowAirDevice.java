// Stand-in for a remote BLE device handle: a Robolectric shadow of BluetoothDevice whose
// connectGatt links to the peer in Air with that address (STATE_CONNECTED on the radio thread).
package stubs.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

@Implements(BluetoothDevice.class)
public class ShadowAirDevice extends ShadowBluetoothDevice {
    @RealObject
    private BluetoothDevice device;

    @Implementation
    protected String getName() {
        Peer p = Air.find(device.getAddress());
        return p != null ? p.gapName : super.getName();
    }

    @Implementation
    protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback) {
        // autoConnect is ignored, so one attempt is made; Android with autoConnect true waits
        // until the device appears.
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(device);
        ShadowAirGatt shadow = (ShadowAirGatt) Shadow.extract(gatt);
        shadow.setGattCallback(callback);
        shadow.connect();
        return gatt;
    }

    @Implementation
    protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback, int transport) {
        return connectGatt(context, autoConnect, callback);
    }

    @Implementation
    protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback, int transport, int phy) {
        return connectGatt(context, autoConnect, callback);
    }

    @Implementation
    protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback, int transport, int phy,
            Handler handler) {
        // The handler is unused; callbacks come on the radio thread, not on it as on Android.
        return connectGatt(context, autoConnect, callback);
    }
}
