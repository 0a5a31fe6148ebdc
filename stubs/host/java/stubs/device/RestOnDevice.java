// Stand-in for the RestOn bedside sleep monitor (BLE). It advertises its device id in the
// manufacturer data, offers the ffe5/ffe9 write and ffe0/ffe4 notify characteristics, and answers
// each request frame (com.renledex.restonsdk.bluetooth.DataPacket) from the state it holds:
// stored nights, version, battery, sampling status, auto-start and received firmware.
package stubs.device;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.renledex.restonsdk.bluetooth.DataPacket;
import com.renledex.restonsdk.bluetooth.DataPacket.BasePacket;
import com.renledex.restonsdk.bluetooth.DataPacket.DeviceStatus;
import com.renledex.restonsdk.bluetooth.DataPacket.DeviceStatus.DeviceStatusItem;
import com.renledex.restonsdk.bluetooth.DataPacket.HistorySummary;
import com.renledex.restonsdk.bluetooth.DataPacket.MsgDeviceStatusReport;
import com.renledex.restonsdk.bluetooth.DataPacket.MsgDeviceVersionResponse;
import com.renledex.restonsdk.bluetooth.DataPacket.MsgGetDevicePowerStatusResponse;
import com.renledex.restonsdk.bluetooth.DataPacket.MsgGetDeviceProductInfo;
import com.renledex.restonsdk.bluetooth.DataPacket.MsgGetSamplingResponse;
import com.renledex.restonsdk.bluetooth.DataPacket.MsgHistoryDownRequest;
import com.renledex.restonsdk.bluetooth.DataPacket.MsgHistoryDownResponse;
import com.renledex.restonsdk.bluetooth.DataPacket.MsgHistoryQueryRequest;
import com.renledex.restonsdk.bluetooth.DataPacket.MsgHistoryQueryResponse;
import com.renledex.restonsdk.bluetooth.DataPacket.MsgLoginRequest;
import com.renledex.restonsdk.bluetooth.DataPacket.MsgLoginResponse;
import com.renledex.restonsdk.bluetooth.DataPacket.MsgNoticeReport;
import com.renledex.restonsdk.bluetooth.DataPacket.MsgResultCodeResponse;
import com.renledex.restonsdk.bluetooth.DataPacket.MsgSetSamplingRequest;
import com.renledex.restonsdk.bluetooth.DataPacket.MsgSetSleepRemindRequest;
import com.renledex.restonsdk.bluetooth.DataPacket.MsgUpgradeRequest;
import com.renledex.restonsdk.bluetooth.DataPacket.MsgUpgradeResponse;
import com.renledex.restonsdk.bluetooth.DataPacket.PacketBody;
import com.renledex.restonsdk.bluetooth.DataPacket.StructureDesc;
import com.renledex.restonsdk.bluetooth.DataPacket.UpdateDetail;
import com.renledex.restonsdk.bluetooth.DataPacket.UpdateSummary;
import com.renledex.restonsdk.bluetooth.DataPacket.Version;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.zip.CRC32;

public class RestOnDevice extends Peer {
    static final UUID WRITE_SERVICE = UUID.fromString("0000ffe5-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000ffe9-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Seconds between two records of a night. */
    public static final int TIME_STEP = 60;
    /** Records sent in one history reply at most. */
    private static final int ROWS_PER_REPLY = 100;

    /** One stored night: records of {breath, heart, status, statusValue}. */
    private static class Night {
        final int startTime;
        final int[][] records;

        Night(int startTime, int[][] records) {
            this.startTime = startTime;
            this.records = records;
        }
    }

    /** The id it advertises and expects at login, e.g. "tz1234567890". */
    public final String deviceId;
    private final List<Night> nights = new ArrayList<Night>();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private int versionMajor = 1;
    private int versionMinor = 0;
    private int battery = 100;
    private boolean sampling;
    private boolean lowPowerWarning;
    private int userId;
    private int[] autoStart;
    private UpdateSummary upgradeTo;
    private ByteArrayOutputStream firmware;
    private int pendingLength;
    private byte[] installedFirmware;

    public RestOnDevice(String address, String deviceId) {
        super(address, "Sleepace Z2", advertising(deviceId));
        this.deviceId = deviceId;
    }

    /** Flags, then the id as manufacturer data (AD type 0xFF). */
    private static byte[] advertising(String deviceId) {
        byte[] id = deviceId.getBytes();
        ByteBuffer b = ByteBuffer.allocate(3 + 2 + id.length);
        b.put(new byte[] { 2, 0x01, 0x06 });
        b.put((byte) (id.length + 1)).put((byte) 0xff).put(id);
        return b.array();
    }

    /** Stores a night of records {breath, heart, status, statusValue}, one per TIME_STEP. */
    public synchronized void addNight(int startTime, int[]... records) {
        nights.add(new Night(startTime, records));
    }

    public synchronized void setVersion(int major, int minor) {
        versionMajor = major;
        versionMinor = minor;
    }

    public synchronized String getVersion() {
        return versionMajor + "." + versionMinor;
    }

    public synchronized void setBattery(int percent) {
        battery = percent;
    }

    public synchronized void setSampling(boolean on) {
        sampling = on;
    }

    public synchronized boolean isSampling() {
        return sampling;
    }

    public synchronized int getUserId() {
        return userId;
    }

    /** {enable, hour, minute, repeat} last set, or null. */
    public synchronized int[] getAutoStart() {
        return autoStart;
    }

    public synchronized boolean isLowPowerWarning() {
        return lowPowerWarning;
    }

    /** The firmware taken by the last complete upgrade, or null. */
    public synchronized byte[] getInstalledFirmware() {
        return installedFirmware;
    }

    /** The battery ran low: warns the phone with a status notice (item type 1). */
    public void lowPower() {
        synchronized (this) {
            lowPowerWarning = true;
        }
        DataPacket p = new DataPacket();
        p.msg = new PacketBody((byte) 0x05, DataPacket.getPacketSequence(), new MsgDeviceStatusReport(
                new DeviceStatus(new DeviceStatusItem[] { new DeviceStatusItem((byte) 1, (byte) battery) })));
        p.fill(DataPacket.TYPE_POST, DataPacket.getHeadSequence());
        send(p);
    }

    @Override
    protected List<BluetoothGattService> services() {
        BluetoothGattService write = new BluetoothGattService(WRITE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        write.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattService notify = new BluetoothGattService(NOTIFY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        ch.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        notify.addCharacteristic(ch);
        List<BluetoothGattService> list = new ArrayList<BluetoothGattService>();
        list.add(write);
        list.add(notify);
        return list;
    }

    @Override
    protected void onDisconnected() {
        synchronized (this) {
            received.reset();
        }
    }

    /** Gathers the written pieces until a whole frame is in, then answers it. */
    @Override
    protected void onWrite(UUID characteristic, byte[] value) {
        if (!WRITE.equals(characteristic)) {
            return;
        }
        byte[] frame;
        synchronized (this) {
            received.write(value, 0, value.length);
            byte[] all = received.toByteArray();
            int start = 0;
            while (start + 1 < all.length && !(all[start] == (byte) 0x12 && all[start + 1] == (byte) 0xef)) {
                start++;
            }
            if (all.length - start < DataPacket.PacketHead.SIZE) {
                keep(all, start);
                return;
            }
            int len = ((all[start + 5] & 0xff) << 8) | (all[start + 6] & 0xff);
            if (all.length - start < len) {
                keep(all, start);
                return;
            }
            frame = Arrays.copyOfRange(all, start, start + len);
            keep(all, start + len);
        }
        ByteBuffer buf = ByteBuffer.wrap(frame).order(ByteOrder.BIG_ENDIAN);
        DataPacket req = new DataPacket();
        if (DataPacket.check(buf) && req.parse(buf)) {
            BasePacket answer = answer(req.msg.type, req.msg.content);
            if (answer != null) {
                DataPacket reply = new DataPacket();
                reply.msg = new PacketBody(req.msg.type, req.msg.sequence, answer);
                reply.fill(DataPacket.TYPE_RESPONSE, req.head.senquence);
                send(reply);
            }
        }
    }

    private void keep(byte[] all, int from) {
        received.reset();
        received.write(all, from, all.length - from);
    }

    /** Sends a frame as notifications of 20 bytes at most. */
    private void send(DataPacket p) {
        byte[] frame = Arrays.copyOf(p.buffer.array(), p.buffer.limit());
        for (int i = 0; i < frame.length; i += 20) {
            notify(NOTIFY_SERVICE, NOTIFY, Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20)));
        }
    }

    private synchronized BasePacket answer(byte msgType, BasePacket content) {
        switch (msgType) {
        case 0x00: {
            MsgLoginRequest login = (MsgLoginRequest) content;
            String id = new String(login.deviceId);
            boolean ok = id.replace("-", "").equalsIgnoreCase(deviceId);
            if (ok) {
                for (int i = 0; i < login.desc.descs.length; i++) {
                    if (login.desc.descs[i].type == 2) {
                        userId = (Integer) login.values[i];
                    }
                }
            }
            return new MsgLoginResponse((byte) (ok ? 0 : 1));
        }
        case 0x01:
            userId = 0;
            return new MsgLoginResponse((byte) 0);
        case 0x06: {
            MsgNoticeReport.NoticeItem item = ((MsgNoticeReport) content).item;
            if (item.type == 16) {
                lowPowerWarning = (item.value == 0);
            }
            return new MsgResultCodeResponse((byte) 0);
        }
        case 0x09: {
            MsgHistoryQueryRequest q = (MsgHistoryQueryRequest) content;
            List<HistorySummary> found = new ArrayList<HistorySummary>();
            for (Night n : nights) {
                if (n.startTime >= q.query.startTime && n.startTime <= q.query.endTime) {
                    found.add(new HistorySummary(n.startTime, n.records.length, (short) TIME_STEP, (byte) 0));
                }
            }
            return new MsgHistoryQueryResponse(found.toArray(new HistorySummary[found.size()]));
        }
        case 0x0B:
            return download((MsgHistoryDownRequest) content);
        case 0x14:
            return new MsgDeviceVersionResponse((byte) 0, new Version((byte) versionMajor, (byte) versionMinor));
        case 0x15:
            return upgrade((MsgUpgradeRequest) content);
        case 0x19:
            sampling = ((MsgSetSamplingRequest) content).status == 1;
            return new MsgResultCodeResponse((byte) 0);
        case 0x1A:
            return new MsgGetSamplingResponse((byte) 0, (byte) (sampling ? 1 : 0));
        case 0x1B:
            return new MsgGetDeviceProductInfo((byte) 0, deviceId);
        case 0x1C:
            return new MsgGetDevicePowerStatusResponse((byte) 0, battery);
        case 0x1E: {
            MsgSetSleepRemindRequest r = (MsgSetSleepRemindRequest) content;
            autoStart = new int[] { r.enable, r.hour, r.minute, r.repeat & 0xff };
            return new MsgResultCodeResponse((byte) 0);
        }
        }
        return null;
    }

    /** Up to ROWS_PER_REPLY records of the night from startIndex, in the fields asked for. */
    private BasePacket download(MsgHistoryDownRequest req) {
        int[][] rows = new int[0][];
        for (Night n : nights) {
            if (n.startTime == req.startTime && req.startIndex >= 0 && req.startIndex < n.records.length) {
                int end = Math.min(n.records.length, req.startIndex + ROWS_PER_REPLY);
                rows = new int[end - req.startIndex][req.desc.descs.length];
                for (int r = 0; r < rows.length; r++) {
                    int[] rec = n.records[req.startIndex + r];
                    for (int f = 0; f < req.desc.descs.length; f++) {
                        int type = req.desc.descs[f].type;
                        rows[r][f] = (type >= 0 && type < rec.length) ? rec[type] : 0;
                    }
                }
            }
        }
        return new MsgHistoryDownResponse(new StructureDesc(req.desc.descs), rows);
    }

    /**
     * A summary is taken (count 1) when it names this model, "Z2"; then each piece that follows
     * on from the bytes held is taken (count = its length). The last piece installs the file and
     * its version when the file matches the summary's checksums.
     */
    private BasePacket upgrade(MsgUpgradeRequest req) {
        if (req.op == 0) {
            UpdateSummary s = (UpdateSummary) req.content;
            if (s.devModel.major != 'Z' || s.devModel.minor != '2' || s.fileLen <= 0) {
                return new MsgUpgradeResponse(0);
            }
            upgradeTo = s;
            firmware = new ByteArrayOutputStream();
            pendingLength = s.fileLen;
            return new MsgUpgradeResponse(1);
        }
        UpdateDetail d = (UpdateDetail) req.content;
        if (firmware == null) {
            return new MsgUpgradeResponse(0);
        }
        if (d.startIndex == firmware.size()) {
            firmware.write(d.data, 0, d.data.length);
        } else if (d.startIndex + d.data.length != firmware.size()) {
            return new MsgUpgradeResponse(0);
        }
        if (firmware.size() >= pendingLength) {
            // no decryption here: the image is the file itself, so both checksums are its CRC32
            CRC32 crc = new CRC32();
            crc.update(firmware.toByteArray());
            if ((int) crc.getValue() != upgradeTo.crcDes || (int) crc.getValue() != upgradeTo.crcBin) {
                firmware = null;
                return new MsgUpgradeResponse(0);
            }
            installedFirmware = firmware.toByteArray();
            versionMajor = upgradeTo.newVer.major;
            versionMinor = upgradeTo.newVer.minor;
            firmware = null;
        }
        return new MsgUpgradeResponse(d.data.length);
    }
}
