/*
 * Keeps one process-wide link to a lamp and turns each public command into a blocking request on a
 * worker thread. A command builds its payload; exchange, getSleepData or upgradeFirmware starts a
 * thread; request writes the frame and waits on the replies queue that the GATT callback fills
 * from notifications; and the result goes to the caller's callback on that worker thread.
 * Connecting runs through a chain of GATT callbacks that ends by putting a Boolean in linkResults,
 * which openLink waits on. openLink and request hold requestLock, so exchanges run strictly one
 * after another, while closeLink may run on any thread and wakes whichever one is waiting.
 */
package fr.landato.sleep.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Talks to a Homni lamp over BLE. One service holds a write characteristic (phone to lamp) and a
 * notify characteristic (lamp to phone). Every request is one write: an opcode byte followed by
 * its payload. The lamp answers with one notification that starts with the same opcode and holds
 * the reply payload. Opcodes, request payload, reply payload:
 * 0x01 version: none, text.
 * 0x02 member name: slot, text. 0x03 set member name: slot + text, text ("ok").
 * 0x04 set member id: slot + text, text ("ok").
 * 0x05 set scene: 10 scene bytes, status. 0x06 scene: 0 sleep / 1 wake, 10 scene bytes.
 * 0x07 set alarm: 7 alarm bytes, status. 0x08 alarm: slot, 7 alarm bytes (only the slot when empty).
 * 0x09 monitor: 10 bytes, status. 0x0A display: 3 bytes, status.
 * 0x0B colour: R G B, status. 0x0C brightness: 1 byte, status. 0x0D lighting mode: 1 byte, status.
 * 0x0E light: 0 off / 1 on, status. 0x0F light info: none, 0 off / 1 on.
 * 0x10 phone music: 1 byte, status.
 * 0x11 record list: from + to (yyyyMMdd text), day count (2 bytes, big-endian).
 * 0x12 request day: day index (2 bytes), status text. 0x13 day data: day index (2 bytes), day text.
 * 0x20 upgrade start: row count (2 bytes), status. 0x21 row: array id, row number (2), length (2),
 * data, row checksum; status. 0x22 upgrade end: none, status. The lamp restarts after 0x22.
 * A status byte of 0 means success. Multi-byte numbers are big-endian except the times inside the
 * alarm and monitor bytes, which are little-endian as the app builds them.
 */
public class HomniHelper {
    /**
     * The service and its two characteristics that onServicesDiscovered looks up; the fourth id is
     * the descriptor written to switch notifications on.
     */
    private static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * First byte of every frame written to the lamp and of every reply notification; request
     * matches a reply to its request only by this byte.
     */
    private static final byte OP_VERSION = 0x01;
    private static final byte OP_GET_MEMBER_NAME = 0x02;
    private static final byte OP_SET_MEMBER_NAME = 0x03;
    private static final byte OP_SET_MEMBER_ID = 0x04;
    private static final byte OP_SET_SCENE = 0x05;
    private static final byte OP_GET_SCENE = 0x06;
    private static final byte OP_SET_ALARM = 0x07;
    private static final byte OP_GET_ALARM = 0x08;
    private static final byte OP_SET_MONITOR = 0x09;
    private static final byte OP_SET_DISPLAY = 0x0A;
    private static final byte OP_SET_COLOR = 0x0B;
    private static final byte OP_SET_BRIGHTNESS = 0x0C;
    private static final byte OP_SET_LIGHTING_MODE = 0x0D;
    private static final byte OP_SET_LIGHT = 0x0E;
    private static final byte OP_GET_LIGHT_INFO = 0x0F;
    private static final byte OP_SET_MUSIC = 0x10;
    private static final byte OP_RECORD_LIST = 0x11;
    private static final byte OP_REQUEST_DAY = 0x12;
    private static final byte OP_DAY_DATA = 0x13;
    private static final byte OP_OTA_START = 0x20;
    private static final byte OP_OTA_ROW = 0x21;
    private static final byte OP_OTA_END = 0x22;

    /**
     * Values given to the state listeners; only CONNECTED and DISCONNECTED are ever reported,
     * while CONNECTING is used only inside openLink and the GATT callback.
     */
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    /** 扫描时间 */
    private static final int SCAN_PERIOD = 6000;
    /** 连接超时 ms */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    /** 应答超时 ms */
    private static final int REPLY_TIMEOUT = 5 * 1000;
    /** Put in the reply queue when the link goes down, so a waiting request ends at once. */
    private static final byte[] LINK_LOST = new byte[0];

    /**
     * Claimed (set false) by callers before a request; set true again when each exchange ends,
     * on success, failure or disconnect.
     */
    public static volatile boolean mWriteFinish = true;

    /**
     * Created lazily by getInstance under mLock; the check outside the lock skips locking once it
     * exists.
     */
    private static HomniHelper instance;
    /**
     * An empty array used only as a monitor object.
     */
    private static final byte[] mLock = new byte[0];

    private Context mContext;
    private BluetoothDevice mDevice;
    private BluetoothGatt mBluetoothGatt;
    /**
     * The write characteristic found during discovery; it is null whenever no link is up, and
     * request refuses to send while it is null.
     */
    private BluetoothGattCharacteristic gcWrite;
    /**
     * Becomes CONNECTED only in onDescriptorWrite, after notifications are enabled, so a request
     * never goes out before the lamp can answer.
     */
    private int mConnectState = STATE_DISCONNECTED;
    /**
     * Filled by onCharacteristicChanged with non-empty notification values and by closeLink with
     * LINK_LOST; drained by request.
     */
    private final BlockingQueue<byte[]> replies = new LinkedBlockingQueue<byte[]>();
    /**
     * Carries the outcome of a connect attempt from the GATT callbacks to openLink: true from a
     * successful descriptor write, false from a failed discovery, a failed descriptor write or
     * closeLink.
     */
    private final BlockingQueue<Boolean> linkResults = new LinkedBlockingQueue<Boolean>();
    /** One exchange at a time. */
    private final Object requestLock = new Object();

    private HomniBleScanListener scanListener;
    private boolean mScanning;
    private Handler scanHandler;
    private ArrayList<HomniStateChangeListener> stateListeners = new ArrayList<HomniStateChangeListener>();
    private HomniOTACallback otaCallback;

    /** 0x55 for "HOMNI BLE", 0x56 for "HOMNI V2 BLE" */
    private byte type = 0x55;
    /** Member slot (1-based) used by the member name and id requests. */
    private int userId = 1;

    private HomniHelper(Context context) {
        // Only the application context is kept, so the singleton does not hold on to the activity
        // that first asked for it; contexts passed to later calls are ignored.
        mContext = context.getApplicationContext();
    }

    public static HomniHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (mLock) {
                if (instance == null) {
                    instance = new HomniHelper(context);
                }
            }
        }
        return instance;
    }

    public boolean isBluetoothOpen() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte getType() {
        return type;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void addBleStateChangedListener(HomniStateChangeListener l) {
        // Null and duplicate listeners are ignored, so each listener hears of a change once.
        if (l != null && !stateListeners.contains(l)) {
            stateListeners.add(l);
        }
    }

    public void removeBleStateChangedListener(HomniStateChangeListener l) {
        stateListeners.remove(l);
    }

    private void onStateChanged(int state) {
        // Iterates over a copy, so a listener may add or remove listeners from inside its callback
        // without a ConcurrentModificationException.
        for (HomniStateChangeListener l : new ArrayList<HomniStateChangeListener>(stateListeners)) {
            l.onStateChanged(state);
        }
    }

    public void setOTAListener(HomniOTACallback callback) {
        otaCallback = callback;
    }

    // 扫描停止回调
    private final Runnable stopScanTask = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    private final LeScanCallback mLeScanCallback = new LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            HomniBleScanListener l = scanListener;
            // Results arriving after stopScan has cleared mScanning are dropped; the listener is
            // read once into a local so it cannot change between the check and the call.
            if (mScanning && l != null) {
                l.onBleScan(device);
            }
        }
    };

    /**
     * Reports every device found until stopScan, which runs by itself after SCAN_PERIOD ms. With
     * Bluetooth off only onBleScanFinish is reported.
     */
    public void scanBleDevice(HomniBleScanListener listener) {
        // The listener is replaced even when a scan is already running, so the new one receives
        // later results and the finish, though not onBleScanStart.
        scanListener = listener;
        if (!isBluetoothOpen()) {
            listener.onBleScanFinish();
            return;
        }
        if (mScanning) {
            return;
        }
        mScanning = true;
        listener.onBleScanStart();
        // The stop task runs on the main thread, so the onBleScanFinish caused by the timeout
        // comes on the main thread.
        scanHandler = new Handler(Looper.getMainLooper());
        scanHandler.postDelayed(stopScanTask, SCAN_PERIOD);
        BluetoothAdapter.getDefaultAdapter().startLeScan(mLeScanCallback);
    }

    public void stopScan() {
        if (!mScanning) {
            return;
        }
        mScanning = false;
        // Without this, a pending stop task from this scan could end a scan started later before
        // its full SCAN_PERIOD.
        scanHandler.removeCallbacks(stopScanTask);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.stopLeScan(mLeScanCallback);
        }
        if (scanListener != null) {
            scanListener.onBleScanFinish();
        }
    }

    /**
     * A null callback means the caller does not want the result.
     */
    private void callbackResult(HomniMethod method, Object result, HomniResultCallback callback) {
        if (callback != null) {
            callback.onResult(method, result);
        }
    }

    /** Connects, or reports true at once when already connected. */
    public void connDevice(final BluetoothDevice device, final HomniResultCallback callback) {
        // mWriteFinish is released on this early path as well as after the connect thread, so a
        // claim is never left held.
        if (device == null || !isBluetoothOpen()) {
            mWriteFinish = true;
            callbackResult(HomniMethod.CONNECT_DEVICE, false, callback);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                // openLink blocks up to CONNECT_TIMEOUT and also waits for any running request,
                // hence the separate thread.
                boolean res = openLink(device);
                mWriteFinish = true;
                callbackResult(HomniMethod.CONNECT_DEVICE, res, callback);
            }
        }.start();
    }

    /** Drops the link and connects again to the last device; the state listeners tell the result. */
    public void reconnect() {
        new Thread() {
            @Override
            public void run() {
                // Closing first forces openLink past its already-connected check, so a fresh link
                // is always built.
                closeLink();
                if (mDevice != null) {
                    openLink(mDevice);
                }
                mWriteFinish = true;
            }
        }.start();
    }

    public void disconnect() {
        closeLink();
    }

    /** Stops scanning, drops the link and forgets the device. */
    public void shutdown() {
        stopScan();
        closeLink();
        // Once the device is forgotten, a later reconnect only closes.
        mDevice = null;
    }

    private boolean openLink(BluetoothDevice device) {
        synchronized (requestLock) {
            // Already connected: the device argument is ignored and the current link is kept.
            if (mConnectState == STATE_CONNECTED) {
                return true;
            }
            mDevice = device;
            mConnectState = STATE_CONNECTING;
            // Drops a stale false left by an earlier closeLink, which would otherwise end this
            // attempt at once.
            linkResults.clear();
            // autoConnect false makes this a direct attempt; the first callback may fire before
            // this assignment, which onConnectionStateChange allows for.
            mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
            Boolean res = null;
            try {
                // An interrupt leaves res null and counts as a failure, like the timeout.
                res = linkResults.poll(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
            }
            if (res == null || !res) {
                // Any failure, including a timeout while the GATT is still connecting, tears the
                // half-open link down so the next attempt starts clean.
                closeLink();
                return false;
            }
            return true;
        }
    }

    private void closeLink() {
        // Not synchronized: it runs from GATT callbacks and from callers while a request may hold
        // requestLock, and the offers below are what wake that request.
        BluetoothGatt gatt = mBluetoothGatt;
        // Read before the state is reset, so listeners hear DISCONNECTED only for a link that had
        // reached CONNECTED, not for a failed attempt.
        boolean wasConnected = mConnectState == STATE_CONNECTED;
        mBluetoothGatt = null;
        gcWrite = null;
        mConnectState = STATE_DISCONNECTED;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        // Both queues get a wake-up value even when nobody waits; request and openLink clear their
        // queue before each use, so a leftover does no harm.
        replies.offer(LINK_LOST);
        linkResults.offer(false);
        mWriteFinish = true;
        if (wasConnected) {
            onStateChanged(STATE_DISCONNECTED);
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // The first callback may come before connectGatt has returned the gatt.
            if (mBluetoothGatt == null && mConnectState == STATE_CONNECTING) {
                mBluetoothGatt = gatt;
            }
            // Callbacks from a GATT that closeLink has already dropped are ignored, so they cannot
            // tear down a newer link.
            if (gatt != mBluetoothGatt) {
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // A connection alone is not enough; discovery and then the notification setup must
                // succeed before openLink hears true.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                closeLink();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (gatt != mBluetoothGatt) {
                return;
            }
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            BluetoothGattCharacteristic write = service == null ? null : service.getCharacteristic(WRITE_UUID);
            BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
            BluetoothGattDescriptor cccd = notify == null ? null : notify.getDescriptor(NOTIFY_DESCRIPTOR_UUID);
            // The notify characteristic must carry the notification descriptor, or replies could
            // never arrive, so the attempt fails here and openLink then closes the link.
            if (status != BluetoothGatt.GATT_SUCCESS || write == null || cccd == null) {
                linkResults.offer(false);
                return;
            }
            gcWrite = write;
            // Both steps are needed: the local flag routes notifications to this callback, and the
            // descriptor write asks the lamp to send them.
            gatt.setCharacteristicNotification(notify, true);
            cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(cccd);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (gatt != mBluetoothGatt) {
                return;
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mConnectState = STATE_CONNECTED;
                onStateChanged(STATE_CONNECTED);
                // This is the only place that lets openLink return true for a new link.
                linkResults.offer(true);
            } else {
                linkResults.offer(false);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (gatt != mBluetoothGatt || !NOTIFY_UUID.equals(characteristic.getUuid())) {
                return;
            }
            byte[] value = characteristic.getValue();
            // Empty values are dropped, so every queued reply has an opcode byte and only
            // LINK_LOST is empty; a copy is queued so later changes to the characteristic value
            // cannot alter it.
            if (value != null && value.length > 0) {
                replies.offer(value.clone());
            }
        }
    };

    /**
     * Writes opcode + payload and waits for the notification that starts with the same opcode.
     * Returns the reply payload, or null when not connected, on a failed write, on timeout or when
     * the link goes down.
     */
    private byte[] request(byte op, byte[] payload) {
        // Holding requestLock for the whole exchange keeps the replies of two requests apart and
        // makes openLink wait for a running request.
        synchronized (requestLock) {
            BluetoothGatt gatt = mBluetoothGatt;
            BluetoothGattCharacteristic ch = gcWrite;
            if (mConnectState != STATE_CONNECTED || gatt == null || ch == null) {
                return null;
            }
            // Clears replies left from earlier exchanges and any LINK_LOST from a past closeLink,
            // so only answers to this write are read.
            replies.clear();
            // The frame is the opcode followed by the payload, e.g. op 0x0B with {ff,80,00} is
            // written as {0b,ff,80,00}.
            byte[] frame = new byte[payload.length + 1];
            frame[0] = op;
            System.arraycopy(payload, 0, frame, 1, payload.length);
            ch.setValue(frame);
            // A false return means the write was not started, so no reply will come and waiting
            // would only run into the timeout.
            if (!gatt.writeCharacteristic(ch)) {
                return null;
            }
            while (true) {
                byte[] reply = null;
                try {
                    // The timeout applies to each poll, so notifications with other opcodes
                    // restart the wait and the whole exchange can last longer than REPLY_TIMEOUT.
                    reply = replies.poll(REPLY_TIMEOUT, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                }
                // LINK_LOST is compared by identity; a real empty notification never reaches the
                // queue.
                if (reply == null || reply == LINK_LOST) {
                    return null;
                }
                // Replies with other opcodes, such as a late answer to an earlier timed-out
                // request, are skipped and the loop polls again.
                if (reply[0] == op) {
                    byte[] res = new byte[reply.length - 1];
                    System.arraycopy(reply, 1, res, 0, res.length);
                    return res;
                }
            }
        }
    }

    /** Runs one request on its own thread, releases mWriteFinish, then reports the result. */
    private void exchange(final HomniMethod method, final byte op, byte[] payload, final HomniResultCallback callback) {
        // callers reuse their buffers (the colour picker refills its own on every move), so the bytes are taken now
        final byte[] sent = payload.clone();
        new Thread() {
            @Override
            public void run() {
                // Blocks behind any exchange holding requestLock; calls made at the same time are
                // sent one at a time, in no set order.
                byte[] reply = request(op, sent);
                Object result;
                // The method decides how the reply bytes become the result: text, alarm text, hex
                // list, a two-digit hex light state, or, for all setters, a Boolean that is true
                // only when the first payload byte is 0.
                switch (method) {
                    case GET_DEVICE_VERSION:
                    case GET_MEMBER_NAME:
                    case SET_MEMBER_NAME:
                    case SET_MEMBER_ID:
                        result = reply == null ? null : text(reply);
                        break;
                    case GET_ALARM:
                        result = reply == null ? null : alarmText(reply);
                        break;
                    case GET_Scene:
                        result = reply == null ? null : hexList(reply);
                        break;
                    case GET_LightInfo:
                        // A reply of {01} gives "01"; an empty payload gives null, as a failure
                        // does.
                        result = reply == null || reply.length < 1 ? null : String.format(Locale.US, "%02x", reply[0] & 0xFF);
                        break;
                    default:
                        result = reply != null && reply.length > 0 && reply[0] == 0;
                        break;
                }
                // Released before the callback runs, so the callback may start the next request
                // itself.
                mWriteFinish = true;
                callbackResult(method, result, callback);
            }
        }.start();
    }

    private static String text(byte[] bytes) {
        try {
            // Every Java platform supports UTF-8, so the fallback to the default charset is not
            // expected to run.
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(bytes);
        }
    }

    private static byte[] bytes(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s.getBytes();
        }
    }

    private static byte[] concat(byte first, byte[] rest) {
        // Prepends one byte, e.g. slot 1 and name bytes {41,42} give {01,41,42}.
        byte[] res = new byte[rest.length + 1];
        res[0] = first;
        System.arraycopy(rest, 0, res, 1, rest.length);
        return res;
    }

    /** "05,0f,..." : each byte as lowercase two-digit hex, comma-separated. */
    private static String hexList(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            // Masking with 0xFF prints a byte such as -56 as c8, so {01,c8} becomes "01,c8".
            sb.append(String.format(Locale.US, "%02x", bytes[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Alarm bytes {slot, enable, start (4, little-endian, local wall-clock seconds), repeat} as
     * "slot,repeat hex,yyyy-MM-dd HH:mm:ss,repeat mask (7 binary digits),enable", e.g.
     * "02,41,2026-12-15 07:30:06,1000001,01". An empty slot gives "".
     */
    private static String alarmText(byte[] b) {
        // An empty slot answers with only the slot byte, which lands here and gives the empty
        // string; a reply of at least 7 bytes is read as a full alarm.
        if (b.length < 7) {
            return "";
        }
        // Bytes 2 to 5 are read low byte first, e.g. {98,69,00,00} gives 0x6998 = 27032 seconds.
        long start = (b[2] & 0xFFL) | (b[3] & 0xFFL) << 8 | (b[4] & 0xFFL) << 16 | (b[5] & 0xFFL) << 24;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // UTC formatting prints the stored seconds unchanged as wall-clock time, so 27032 seconds
        // shows a time of day of 07:30:32 whatever the phone's zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Setting bit 7 forces eight binary digits and substring(1) drops it again, keeping
        // leading zeros: repeat 05 becomes 10000101, then "0000101".
        String mask = Integer.toBinaryString((b[6] & 0x7F) | 0x80).substring(1);
        // The slot prints in decimal, while repeat and enable print in hex.
        return String.format(Locale.US, "%02d,%02x,%s,%s,%02x", b[0] & 0xFF, b[6] & 0xFF,
                format.format(new Date(start * 1000)), mask, b[1] & 0xFF);
    }

    public void getDeviceVersion(HomniResultCallback callback) {
        exchange(HomniMethod.GET_DEVICE_VERSION, OP_VERSION, new byte[0], callback);
    }

    /** member: 1 or 2 */
    public void getMemberName(byte member, HomniResultCallback callback) {
        exchange(HomniMethod.GET_MEMBER_NAME, OP_GET_MEMBER_NAME, new byte[]{member}, callback);
    }

    /** For the member set by setUserId. */
    public void setMemberName(String name, HomniResultCallback callback) {
        // userId is narrowed to a byte, keeping only its low 8 bits.
        exchange(HomniMethod.SET_MEMBER_NAME, OP_SET_MEMBER_NAME, concat((byte) userId, bytes(name)), callback);
    }

    /** For the member set by setUserId. */
    public void setMemberID(String memberId, HomniResultCallback callback) {
        exchange(HomniMethod.SET_MEMBER_ID, OP_SET_MEMBER_ID, concat((byte) userId, bytes(memberId)), callback);
    }

    /** {01 save / 02 preview, mode 05|06 sleep / 07 wake, minutes, brightness, sound, volume, R, G, B, warm} */
    public void setScene(byte[] scene, HomniResultCallback callback) {
        exchange(HomniMethod.SET_SCENE, OP_SET_SCENE, scene, callback);
    }

    public void getSleepScene(HomniResultCallback callback) {
        // Both scene getters report as GET_Scene, so a caller that asks for both must tell the
        // answers apart by the order of the callbacks.
        exchange(HomniMethod.GET_Scene, OP_GET_SCENE, new byte[]{0}, callback);
    }

    public void getWakeScene(HomniResultCallback callback) {
        exchange(HomniMethod.GET_Scene, OP_GET_SCENE, new byte[]{1}, callback);
    }

    /** {slot, enable 00/01/03 = delete, start (4, little-endian), repeat} */
    public void setAlarm(byte[] alarm, HomniResultCallback callback) {
        exchange(HomniMethod.SET_ALARM, OP_SET_ALARM, alarm, callback);
    }

    /** slot: 0..6 */
    public void getAlarm(int slot, HomniResultCallback callback) {
        // The slot is narrowed to a byte, so values outside 0 to 255 wrap.
        exchange(HomniMethod.GET_ALARM, OP_GET_ALARM, new byte[]{(byte) slot}, callback);
    }

    /** {01, 01, start (4, little-endian), end (4, little-endian)} */
    public void setMonitor(byte[] monitor, HomniResultCallback callback) {
        exchange(HomniMethod.SET_MONITOR, OP_SET_MONITOR, monitor, callback);
    }

    /** {mode, display, hour format} */
    public void setDisplay(byte[] display, HomniResultCallback callback) {
        exchange(HomniMethod.SET_DISPLAY, OP_SET_DISPLAY, display, callback);
    }

    /** {R, G, B} */
    public void setColor(byte[] rgb, HomniResultCallback callback) {
        exchange(HomniMethod.SET_Color, OP_SET_COLOR, rgb, callback);
    }

    public void setBrightness(byte[] brightness, HomniResultCallback callback) {
        // The array is sent as given, unlike setLight and setPhoneMusic, which wrap a single byte.
        exchange(HomniMethod.SET_Brigth, OP_SET_BRIGHTNESS, brightness, callback);
    }

    /** {4} resets the lamp's colour and brightness. */
    public void setLightingMode(byte[] mode, HomniResultCallback callback) {
        exchange(HomniMethod.SET_LightMode, OP_SET_LIGHTING_MODE, mode, callback);
    }

    /** 1 on, 0 off */
    public void setLight(byte light, HomniResultCallback callback) {
        exchange(HomniMethod.SET_Light, OP_SET_LIGHT, new byte[]{light}, callback);
    }

    /** "01" when the light is on, "00" when off. */
    public void getLightInfo(HomniResultCallback callback) {
        exchange(HomniMethod.GET_LightInfo, OP_GET_LIGHT_INFO, new byte[0], callback);
    }

    public void setPhoneMusic(byte music, HomniResultCallback callback) {
        exchange(HomniMethod.Set_Music, OP_SET_MUSIC, new byte[]{music}, callback);
    }

    /**
     * Environment records of the days from..to (yyyyMMdd, both included). Reports GET_SleepList
     * with the day count, then for each day Request_Data with the lamp's status text and
     * GET_SleepData with the day text, then GET_SleepData "over". A failure ends it with
     * GET_SleepData null.
     */
    public void getSleepData(final String from, final String to, final HomniResultCallback callback) {
        new Thread() {
            @Override
            public void run() {
                boolean ok = false;
                // from and to are sent as their joined UTF-8 text, e.g. two eight-digit values
                // give a 16-byte payload.
                byte[] list = request(OP_RECORD_LIST, bytes(from + to));
                if (list != null && list.length >= 2) {
                    // Day count, big-endian: {01,02} gives 258.
                    int count = (list[0] & 0xFF) << 8 | (list[1] & 0xFF);
                    // The count is reported before any day is fetched, so GET_SleepList may arrive
                    // even when the run later fails.
                    callbackResult(HomniMethod.GET_SleepList, count, callback);
                    ok = true;
                    for (int i = 0; i < count && ok; i++) {
                        // Day index as two big-endian bytes, e.g. 300 gives {01,2c}.
                        byte[] index = new byte[]{(byte) (i >> 8), (byte) i};
                        // Each request takes requestLock on its own, so another command may run
                        // between days; its reply cannot be taken for a day because opcodes are
                        // matched.
                        byte[] status = request(OP_REQUEST_DAY, index);
                        // The day text is fetched only after 0x12 succeeds; either failure stops
                        // the loop, and the days already reported stay reported.
                        byte[] day = status == null ? null : request(OP_DAY_DATA, index);
                        if (day == null) {
                            ok = false;
                        } else {
                            callbackResult(HomniMethod.Request_Data, text(status), callback);
                            callbackResult(HomniMethod.GET_SleepData, text(day), callback);
                        }
                    }
                }
                // Released only after the whole run, so a caller that checks it sees the run as
                // busy until it ends.
                mWriteFinish = true;
                // A count of 0 skips the loop and ends at once with "over".
                callbackResult(HomniMethod.GET_SleepData, ok ? "over" : null, callback);
            }
        }.start();
    }

    /**
     * Sends the rows of the .cyacd file at path. Progress goes to the OTA listener on the main
     * thread as (rows done, rows); (rows, rows) is reported once the lamp has taken the whole
     * image, after which it restarts. Nothing more is reported on a failure.
     */
    public void upgradeFirmware(Context context, final String path) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Read progress is only logged; all rows are read before anything is sent to
                    // the lamp.
                    List<OTAFlashRowModel> rows = new OTAFileReader(path, new FileReadStatusUpdater() {
                        @Override
                        public void onFileReadProgressUpdate(int progress) {
                            Log.d("HomniHelper", "firmware file read " + progress + "%");
                        }
                    }).readRows();
                    int total = rows.size();
                    // The start frame announces the row count as two big-endian bytes; if it
                    // fails, isOk stops the loop before any row and the end frame is never sent.
                    byte[] res = request(OP_OTA_START, new byte[]{(byte) (total >> 8), (byte) total});
                    for (int i = 0; i < total && isOk(res); i++) {
                        OTAFlashRowModel row = rows.get(i);
                        // mRowNo is hex text, e.g. "00A1" parses to 161 and is sent as {00,a1}.
                        int rowNo = Integer.parseInt(row.mRowNo, 16);
                        // Layout: array id, row number (2), data length (2), data, checksum, so 6
                        // bytes around the data; a 128-byte row gives a 134-byte payload with the
                        // checksum at index 133.
                        byte[] payload = new byte[6 + row.mDataLength];
                        payload[0] = (byte) row.mArrayId;
                        payload[1] = (byte) (rowNo >> 8);
                        payload[2] = (byte) rowNo;
                        payload[3] = (byte) (row.mDataLength >> 8);
                        payload[4] = (byte) row.mDataLength;
                        System.arraycopy(row.mData, 0, payload, 5, row.mDataLength);
                        // The array id and checksum are narrowed to one byte each.
                        payload[payload.length - 1] = (byte) row.mRowCheckSum;
                        res = request(OP_OTA_ROW, payload);
                        // Progress is posted after each acknowledged row except the last, so
                        // (total, total) is kept for a successful end.
                        if (isOk(res) && i + 1 < total) {
                            postOTAProgress(i + 1, total);
                        }
                    }
                    // When total is 0 the loop is skipped and the end frame follows the start
                    // reply directly, reporting (0, 0) on success.
                    if (isOk(res) && isOk(request(OP_OTA_END, new byte[0]))) {
                        postOTAProgress(total, total);
                    }
                } catch (IOException e) {
                    Log.w("HomniHelper", "firmware file: " + e.getMessage());
                }
                // Released on every path: after a file error, and after a failed or finished
                // upgrade.
                mWriteFinish = true;
            }
        }.start();
    }

    private static boolean isOk(byte[] reply) {
        // The same test as the Boolean results in exchange: a first payload byte of 0 is success,
        // and an empty or missing reply is failure.
        return reply != null && reply.length > 0 && reply[0] == 0;
    }

    private void postOTAProgress(final float progress, final float total) {
        // Posted to the main thread; otaCallback is read when the task runs, so a listener set or
        // cleared in between is the one used.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (otaCallback != null) {
                    otaCallback.upgradeProgress(progress, total);
                }
            }
        });
    }
}
