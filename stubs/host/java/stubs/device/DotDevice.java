// Stand-in for the Dot sleep sensor: answers ButtonHelper's frames (buttonsdk DataPacket) from the
// state it holds: recorded nights, firmware version, battery, clock, user, auto-start and upgrade.
package stubs.device;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.renledex.buttonsdk.bluetooth.DataPacket;
import com.renledex.buttonsdk.bluetooth.DataPacket.BasePacket;
import com.renledex.buttonsdk.bluetooth.DataPacket.ErrType;
import com.renledex.buttonsdk.bluetooth.DataPacket.HistoryDetailRequ;
import com.renledex.buttonsdk.bluetooth.DataPacket.HistorySummary;
import com.renledex.buttonsdk.bluetooth.DataPacket.HistorySummaryRequ;
import com.renledex.buttonsdk.bluetooth.DataPacket.PacketBody;
import com.renledex.buttonsdk.bluetooth.DataPacket.PacketHead;
import com.renledex.buttonsdk.bluetooth.DataPacket.PacketMsgType;
import com.renledex.buttonsdk.bluetooth.DataPacket.PacketType;
import com.renledex.buttonsdk.bluetooth.DataPacket.SleepCfg;
import com.renledex.buttonsdk.bluetooth.DataPacket.UpgradeDetail;
import com.renledex.buttonsdk.bluetooth.DataPacket.UpgradeSummary;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.zip.CRC32;

public class DotDevice extends Peer {
    static final UUID WRITE_SERVICE = UUID.fromString("0000ffe5-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE_CHAR = UUID.fromString("0000ffe9-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY_CHAR = UUID.fromString("0000ffe4-0000-1000-8000-00805f9b34fb");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** One recorded night: a record per timeStep seconds. */
    public static final class Night {
        public final int startTime;
        public final int timeStep;
        public final int[] feature1;
        public final int[] feature2;
        public final int[] statusFlag;

        Night(int startTime, int timeStep, int[] feature1, int[] feature2, int[] statusFlag) {
            this.startTime = startTime;
            this.timeStep = timeStep;
            this.feature1 = feature1;
            this.feature2 = feature2;
            this.statusFlag = statusFlag;
        }
    }

    public final String deviceName;
    private final List<Night> nights = new ArrayList<Night>();
    /** Firmware version times 100 (102 is 1.02). */
    public volatile int version = 100;
    public volatile int battery = 80;
    /** Device clock minus this machine's clock, in seconds, and the zone last given (seconds). */
    public volatile int clockOffset;
    public volatile int timeZone;
    public volatile int userId;
    /** The auto-start setting: start, length in minutes, day mask (bit 0 Monday). */
    public volatile int autoStartHour;
    public volatile int autoStartMinute;
    public volatile int autoStartMinutes;
    public volatile int autoStartDays;
    /** The last firmware image received whole with a matching CRC. */
    public volatile byte[] firmware;

    private UpgradeSummary upgrade;
    private byte[] upgradeData;
    private final ByteArrayOutputStream rx = new ByteArrayOutputStream();

    public DotDevice(String address, String deviceName) {
        super(address, "Sleepace TB", scanRecord(deviceName));
        this.deviceName = deviceName;
    }

    /** Flags, then the device name as manufacturer data (AD type 0xFF). */
    private static byte[] scanRecord(String name) {
        byte[] n = name.getBytes();
        ByteBuffer b = ByteBuffer.allocate(3 + 2 + n.length);
        b.put(new byte[]{2, 0x01, 0x06}).put((byte) (n.length + 1)).put((byte) 0xFF).put(n);
        return b.array();
    }

    public synchronized void addNight(int startTime, int timeStep, int[] feature1, int[] feature2, int[] statusFlag) {
        nights.add(new Night(startTime, timeStep, feature1, feature2, statusFlag));
    }

    /** The device's clock in seconds. */
    public int time() {
        return (int) (System.currentTimeMillis() / 1000) + clockOffset;
    }

    @Override
    protected List<BluetoothGattService> services() {
        BluetoothGattService write = new BluetoothGattService(WRITE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        write.addCharacteristic(new BluetoothGattCharacteristic(WRITE_CHAR,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattService notify = new BluetoothGattService(NOTIFY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(NOTIFY_CHAR,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        ch.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        notify.addCharacteristic(ch);
        List<BluetoothGattService> list = new ArrayList<BluetoothGattService>();
        list.add(write);
        list.add(notify);
        return list;
    }

    @Override
    protected void onConnected() {
        rx.reset();
    }

    /** Gathers written pieces until they form a frame with the trailer and a good CRC. */
    @Override
    protected void onWrite(UUID characteristic, byte[] value) {
        if (!WRITE_CHAR.equals(characteristic)) {
            return;
        }
        if (rx.size() > 4096) {
            rx.reset();
        }
        rx.write(value, 0, value.length);
        byte[] f = rx.toByteArray();
        int n = f.length;
        if (n < PacketHead.SIZE + 1 + 8 || f[n - 4] != 0x24 || f[n - 3] != 0x5F || f[n - 2] != 0x40 || f[n - 1] != 0x2D) {
            return;
        }
        ByteBuffer frame = ByteBuffer.wrap(f);
        if (!new DataPacket().check(frame)) {
            return;
        }
        rx.reset();
        PacketHead head = new PacketHead();
        head.parseBuffer(frame);
        if (head.type != PacketType.FA_REQUEST) {
            return;
        }
        byte msgType = frame.get();
        ByteBuffer answer = ByteBuffer.allocate(1000);
        answer(msgType, frame, answer);
        answer.flip();
        byte[] body = new byte[answer.remaining()];
        answer.get(body);
        send(head.senquence, msgType, body);
    }

    /** Reads the request content from req and writes the reply content into out. */
    private synchronized void answer(byte msgType, ByteBuffer req, ByteBuffer out) {
        switch (msgType) {
            case PacketMsgType.MAT_SDCCP_MSG_TIME_SYNC:
                clockOffset = req.getInt() - (int) (System.currentTimeMillis() / 1000);
                timeZone = req.getInt();
                out.put(ErrType.MAT_SDCCP_ERR_CODE_OK);
                break;
            case PacketMsgType.MAT_SDCCP_MSG_USER_CFG: {
                byte mode = req.get();
                if (mode == 1) {
                    userId = req.getInt();
                }
                out.put(ErrType.MAT_SDCCP_ERR_CODE_OK).put(mode);
                if (mode == 0) {
                    out.putInt(userId);
                }
                break;
            }
            case PacketMsgType.MAT_SDCCP_MSG_DEVICE_VER:
                out.put(ErrType.MAT_SDCCP_ERR_CODE_OK).putShort((short) version);
                break;
            case PacketMsgType.MAT_SDCCP_MSG_BATTARY_QUERY:
                out.put(ErrType.MAT_SDCCP_ERR_CODE_OK).put((byte) battery);
                break;
            case PacketMsgType.MAT_SDCCP_MSG_SLEEP_CFG: {
                byte mode = req.get();
                out.put(ErrType.MAT_SDCCP_ERR_CODE_OK).put(mode);
                if (mode == 1) {
                    SleepCfg cfg = new SleepCfg();
                    cfg.parseBuffer(req);
                    autoStartHour = cfg.btHour;
                    autoStartMinute = cfg.btMin;
                    autoStartMinutes = cfg.usCount & 0xffff;
                    autoStartDays = cfg.xWeek.getByte();
                } else {
                    DataPacket.WeekBase week = new DataPacket.WeekBase().parse((byte) autoStartDays);
                    new SleepCfg((byte) autoStartHour, (byte) autoStartMinute, (short) autoStartMinutes, week).fillBuffer(out);
                }
                break;
            }
            case PacketMsgType.MAT_SDCCP_MSG_HISTORY_SUMM_DATA: {
                HistorySummaryRequ q = new HistorySummaryRequ();
                q.parseBuffer(req);
                List<Night> found = new ArrayList<Night>();
                for (Night night : nights) {
                    if (night.startTime >= q.startTime && night.startTime <= q.endTime && found.size() < 255) {
                        found.add(night);
                    }
                }
                out.put(ErrType.MAT_SDCCP_ERR_CODE_OK).put((byte) found.size());
                for (Night night : found) {
                    HistorySummary s = new HistorySummary();
                    s.startTime = night.startTime;
                    s.timeStep = (byte) night.timeStep;
                    s.recordCount = (short) night.feature1.length;
                    s.stopMode = 0;
                    s.fillBuffer(out);
                }
                break;
            }
            case PacketMsgType.MAT_SDCCP_MSG_HISTORY_DETAIL_DATA: {
                HistoryDetailRequ q = new HistoryDetailRequ();
                q.parseBuffer(req);
                Night night = null;
                for (Night each : nights) {
                    if (each.startTime == q.startTime) {
                        night = each;
                    }
                }
                int from = q.offset & 0xffff;
                if (night == null || from >= night.feature1.length) {
                    out.put(ErrType.MAT_SDCCP_ERR_NODATA);
                    break;
                }
                int to = Math.min(night.feature1.length, from + (q.count & 0xff));
                out.put(ErrType.MAT_SDCCP_ERR_CODE_OK).put((byte) (to - from));
                for (int i = from; i < to; i++) {
                    out.putChar((char) night.feature1[i]).putChar((char) night.feature2[i]).put((byte) night.statusFlag[i]);
                }
                break;
            }
            case PacketMsgType.MAT_SDCCP_MSG_UPDATE_SUMM_DATA:
                upgrade = new UpgradeSummary();
                upgrade.parseBuffer(req);
                upgradeData = new byte[upgrade.length];
                out.put(ErrType.MAT_SDCCP_ERR_CODE_OK);
                break;
            case PacketMsgType.MAT_SDCCP_MSG_UPDATE_DETAIL_DATA: {
                UpgradeDetail d = new UpgradeDetail();
                d.parseBuffer(req);
                if (upgrade == null || d.startIndex < 0 || d.startIndex + d.content.length > upgradeData.length) {
                    out.put(ErrType.MAT_SDCCP_ERR_PARAM);
                    break;
                }
                System.arraycopy(d.content, 0, upgradeData, d.startIndex, d.content.length);
                byte ret = ErrType.MAT_SDCCP_ERR_CODE_OK;
                if (d.startIndex + d.content.length == upgradeData.length) {
                    // The whole (encrypted) file is in: it must match desCrc32.
                    CRC32 crc = new CRC32();
                    crc.update(upgradeData);
                    if ((int) crc.getValue() == upgrade.desCrc32) {
                        firmware = upgradeData;
                        version = upgrade.usVerCode & 0xffff;
                    } else {
                        ret = ErrType.MAT_SDCCP_ERR_UPDATE_CHECK;
                    }
                    upgrade = null;
                }
                out.put(ret);
                break;
            }
            default:
                out.put(ErrType.MAT_SDCCP_ERR_TYPE);
                break;
        }
    }

    /** Sends the reply frame in notifications of at most 20 bytes. */
    private void send(byte senquence, byte msgType, final byte[] body) {
        DataPacket p = new DataPacket();
        p.msg = new PacketBody(msgType, new BasePacket() {
            @Override
            public ByteBuffer fillBuffer(ByteBuffer buffer) {
                return buffer.put(body);
            }
        });
        p.fill(PacketType.FA_RESPONSE, senquence);
        byte[] frame = Arrays.copyOf(p.buffer.array(), p.buffer.limit());
        for (int i = 0; i < frame.length; i += DataPacket.MAX_WRITE_SIZE) {
            notify(NOTIFY_SERVICE, NOTIFY_CHAR, Arrays.copyOfRange(frame, i, Math.min(frame.length, i + DataPacket.MAX_WRITE_SIZE)));
        }
    }
}
