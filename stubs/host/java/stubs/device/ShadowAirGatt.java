// Stand-in for the phone's GATT client: a Robolectric shadow of BluetoothGatt that carries
// discovery, writes, notifications and disconnects between the app and a Peer in Air.
// Every callback to the app runs on the radio thread.
package stubs.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

@Implements(BluetoothGatt.class)
public class ShadowAirGatt extends ShadowBluetoothGatt {
    static final long LINK_DELAY_MS = 50;
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    @RealObject
    private BluetoothGatt gatt;

    private volatile Peer peer;
    private volatile boolean closed;
    private final List<BluetoothGattService> services = new ArrayList<BluetoothGattService>();
    private final Set<UUID> notifying = new HashSet<UUID>();

    private BluetoothGattCallback cb() {
        return closed ? null : getGattCallback();
    }

    /**
     * Links to the peer with the device's address, if one is in the air. The link comes up
     * LINK_DELAY_MS later, as a radio link takes a moment, so the app holds its gatt by then.
     */
    @Implementation
    protected boolean connect() {
        closed = false;
        Air.postDelayed(new Runnable() {
            @Override
            public void run() {
                BluetoothDevice device = gatt.getDevice();
                Peer p = Air.find(device.getAddress());
                if (p == null || peer != null) {
                    return;
                }
                ShadowAirGatt old = p.link;
                if (old != null) {
                    old.linkDown(true);
                }
                peer = p;
                p.link = ShadowAirGatt.this;
                p.onConnected();
                BluetoothGattCallback c = cb();
                if (c != null) {
                    c.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
                }
            }
        }, LINK_DELAY_MS);
        return true;
    }

    /** Ends the link; the app hears of it when told is set. Runs on the radio thread. */
    void linkDown(boolean told) {
        Peer p = peer;
        if (p == null) {
            return;
        }
        peer = null;
        synchronized (notifying) {
            notifying.clear();
        }
        if (p.link == this) {
            p.link = null;
        }
        p.onDisconnected();
        BluetoothGattCallback c = cb();
        if (told && c != null) {
            c.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        }
    }

    @Implementation
    protected void disconnect() {
        Air.post(new Runnable() {
            @Override
            public void run() {
                linkDown(true);
            }
        });
    }

    @Implementation
    protected void close() {
        closed = true;
        Air.post(new Runnable() {
            @Override
            public void run() {
                linkDown(false);
            }
        });
    }

    @Implementation
    protected boolean discoverServices() {
        Air.post(new Runnable() {
            @Override
            public void run() {
                Peer p = peer;
                if (p == null) {
                    return;
                }
                List<BluetoothGattService> copies = new ArrayList<BluetoothGattService>();
                for (BluetoothGattService s : p.services()) {
                    BluetoothGattService sc = new BluetoothGattService(s.getUuid(), s.getType());
                    for (BluetoothGattCharacteristic ch : s.getCharacteristics()) {
                        BluetoothGattCharacteristic cc = new BluetoothGattCharacteristic(ch.getUuid(), ch.getProperties(), ch.getPermissions());
                        for (BluetoothGattDescriptor d : ch.getDescriptors()) {
                            cc.addDescriptor(new BluetoothGattDescriptor(d.getUuid(), d.getPermissions()));
                        }
                        sc.addCharacteristic(cc);
                    }
                    copies.add(sc);
                }
                synchronized (services) {
                    services.clear();
                    services.addAll(copies);
                }
                BluetoothGattCallback c = cb();
                if (c != null) {
                    c.onServicesDiscovered(gatt, BluetoothGatt.GATT_SUCCESS);
                }
            }
        });
        return true;
    }

    @Implementation
    protected List<BluetoothGattService> getServices() {
        synchronized (services) {
            return new ArrayList<BluetoothGattService>(services);
        }
    }

    @Implementation
    protected BluetoothGattService getService(UUID uuid) {
        synchronized (services) {
            for (BluetoothGattService s : services) {
                if (s.getUuid().equals(uuid)) {
                    return s;
                }
            }
        }
        return null;
    }

    @Implementation
    protected boolean setCharacteristicNotification(BluetoothGattCharacteristic ch, boolean enable) {
        // This alone lets the peer's notifications through; on Android the remote also needs its
        // CCCD descriptor written before it sends any.
        synchronized (notifying) {
            if (enable) {
                notifying.add(ch.getUuid());
            } else {
                notifying.remove(ch.getUuid());
            }
        }
        return true;
    }

    @Implementation
    protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        return writeDescriptor(descriptor, descriptor.getValue()) == 0;
    }

    @Implementation
    protected int writeDescriptor(final BluetoothGattDescriptor descriptor, byte[] value) {
        if (peer == null) {
            return 1;
        }
        // Any value but the disable value turns notifications on here, and the write is not passed
        // to the peer, whereas Android sends the bytes to the remote, which acts on them.
        if (CCCD.equals(descriptor.getUuid()) && descriptor.getCharacteristic() != null) {
            UUID ch = descriptor.getCharacteristic().getUuid();
            synchronized (notifying) {
                if (Arrays.equals(value, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                    notifying.remove(ch);
                } else {
                    notifying.add(ch);
                }
            }
        }
        Air.post(new Runnable() {
            @Override
            public void run() {
                BluetoothGattCallback c = cb();
                if (c != null) {
                    c.onDescriptorWrite(gatt, descriptor, BluetoothGatt.GATT_SUCCESS);
                }
            }
        });
        return 0;
    }

    @Implementation
    protected boolean writeCharacteristic(BluetoothGattCharacteristic ch) {
        return writeCharacteristic(ch, ch.getValue(), ch.getWriteType()) == 0;
    }

    @Implementation
    protected int writeCharacteristic(final BluetoothGattCharacteristic ch, byte[] value, int writeType) {
        final Peer p = peer;
        if (p == null || value == null) {
            return 1;
        }
        final byte[] copy = value.clone();
        // writeType is ignored and any number of writes may be queued at once; Android allows one
        // outstanding GATT operation and rejects another as busy until its callback comes.
        Air.post(new Runnable() {
            @Override
            public void run() {
                BluetoothGattCallback c = cb();
                if (c != null) {
                    // Success is reported before the peer handles the bytes, where a default-type
                    // write on Android is confirmed only after the remote answers.
                    c.onCharacteristicWrite(gatt, ch, BluetoothGatt.GATT_SUCCESS);
                }
                if (peer == p) {
                    p.onWrite(ch.getUuid(), copy);
                }
            }
        });
        return 0;
    }

    /** A notification from the peer reaches the app (radio thread). */
    void deliverNotification(UUID service, UUID characteristic, byte[] value) {
        synchronized (notifying) {
            if (!notifying.contains(characteristic)) {
                return;
            }
        }
        BluetoothGattService s = getService(service);
        BluetoothGattCharacteristic ch = (s == null ? null : s.getCharacteristic(characteristic));
        BluetoothGattCallback c = cb();
        if (ch == null || c == null) {
            return;
        }
        ch.setValue(value);
        c.onCharacteristicChanged(gatt, ch, value);
    }
}
