// Stand-in for a BLE peripheral on the air: the base of the three device stand-ins
// (RestOn, Dot, Homni). A subclass offers its GATT table and answers the phone's writes.
package stubs.device;

import android.bluetooth.BluetoothGattService;

import java.util.List;
import java.util.UUID;

public abstract class Peer {
    public final String address;
    public final String gapName;
    public final byte[] scanRecord;

    /** The phone's GATT connected to this peer, or null. */
    volatile ShadowAirGatt link;

    protected Peer(String address, String gapName, byte[] scanRecord) {
        this.address = address;
        this.gapName = gapName;
        this.scanRecord = scanRecord;
    }

    /** The GATT table offered on discovery (services with their characteristics and descriptors). */
    protected abstract List<BluetoothGattService> services();

    /** The phone wrote value to the characteristic (called on the radio thread). */
    protected abstract void onWrite(UUID characteristic, byte[] value);

    /** A phone connected. */
    protected void onConnected() {
    }

    /** The phone disconnected or the link dropped. */
    protected void onDisconnected() {
    }

    public final boolean isConnected() {
        return link != null;
    }

    /**
     * Sends a notification of value on the characteristic to the connected phone, on the radio
     * thread. No-op when not connected or notifications are not enabled.
     */
    protected final void notify(final UUID service, final UUID characteristic, final byte[] value) {
        final byte[] copy = value.clone();
        Air.post(new Runnable() {
            @Override
            public void run() {
                ShadowAirGatt gatt = link;
                if (gatt != null) {
                    gatt.deliverNotification(service, characteristic, copy);
                }
            }
        });
    }

    /** Drops the link from the device side (the phone gets STATE_DISCONNECTED). */
    public final void dropLink() {
        Air.post(new Runnable() {
            @Override
            public void run() {
                ShadowAirGatt gatt = link;
                if (gatt != null) {
                    gatt.linkDown(true);
                }
            }
        });
    }
}
