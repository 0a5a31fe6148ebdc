// Stand-in for the Homni bedside lamp (light, alarms, scenes, environment sensors) on the air.
// It holds the lamp's state and answers HomniHelper's requests from it: one write holds an opcode
// and its payload, one notification answers with the same opcode and the reply payload (the
// opcode table is at the top of fr.landato.sleep.bluetooth.HomniHelper).
package stubs.device;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class HomniDevice extends Peer {
    static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static final byte[] WHITE = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
    private static final int DEFAULT_BRIGHTNESS = 100;

    /** Text such as "V1.3 HOMNI". */
    public String version;
    /** The version text of the image an upgrade installs, or null to keep the old one. */
    public String imageVersion;
    public final String[] memberNames = {"", ""};
    public final String[] memberIds = {"", ""};
    /** Slots 0..6: {slot, enable, start (4, little-endian), repeat}, null when empty. */
    public final byte[][] alarms = new byte[7][];
    /** {01, mode, minutes, brightness, sound, volume, R, G, B, warm} */
    public byte[] sleepScene = {1, 5, 15, 50, (byte) 0xFF, 50, (byte) 0xFF, (byte) 0x99, 0x33, 0};
    public byte[] wakeScene = {1, 7, 15, 80, 7, 50, (byte) 0xFF, (byte) 0xCC, 0x66, 0};
    public boolean lightOn;
    public byte[] color = WHITE.clone();
    public int brightness = DEFAULT_BRIGHTNESS;
    public int lightingMode;
    /** {mode, display, hour format} */
    public byte[] display = {1, 1, 2};
    public boolean monitorOn;
    /** Monitoring window, local wall-clock seconds. */
    public long monitorStart, monitorEnd;
    public int music;
    /** The rows of the last complete firmware upgrade (array id, row number, length, data). */
    public final List<byte[]> firmware = new ArrayList<byte[]>();

    private final List<String[]> days = new ArrayList<String[]>();
    private List<String[]> selection = new ArrayList<String[]>();
    private List<byte[]> incoming;
    private int expectedRows;

    public HomniDevice(String address, String name, String version) {
        super(address, name, scanRecord(name));
        this.version = version;
    }

    /** Advertising data: flags, then the complete local name. */
    private static byte[] scanRecord(String name) {
        byte[] n = name.getBytes(UTF8);
        byte[] rec = new byte[3 + 2 + n.length];
        rec[0] = 2;
        rec[1] = 0x01;
        rec[2] = 0x06;
        rec[3] = (byte) (n.length + 1);
        rec[4] = 0x09;
        System.arraycopy(n, 0, rec, 5, n.length);
        return rec;
    }

    /**
     * Stores one day of environment readings. recordDate and envDate are yyyyMMdd, time HH:mm:ss
     * (the start of the readings), each reading "temperature,humidity,noise,light".
     */
    public synchronized void addRecords(String recordDate, String envDate, String time, String... readings) {
        String[] day = new String[readings.length + 3];
        day[0] = recordDate;
        day[1] = envDate;
        day[2] = time;
        System.arraycopy(readings, 0, day, 3, readings.length);
        days.add(day);
    }

    @Override
    protected List<BluetoothGattService> services() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        return Collections.singletonList(service);
    }

    @Override
    protected synchronized void onWrite(UUID characteristic, byte[] value) {
        if (!WRITE.equals(characteristic) || value.length == 0) {
            return;
        }
        byte op = value[0];
        byte[] p = Arrays.copyOfRange(value, 1, value.length);
        byte[] reply;
        switch (op) {
            case 0x01:
                reply = version.getBytes(UTF8);
                break;
            case 0x02:
                reply = member(p) < 0 ? new byte[0] : memberNames[member(p)].getBytes(UTF8);
                break;
            case 0x03:
            case 0x04:
                if (member(p) < 0) {
                    reply = "no such member".getBytes(UTF8);
                } else {
                    String text = new String(p, 1, p.length - 1, UTF8);
                    if (op == 0x03) {
                        memberNames[member(p)] = text;
                    } else {
                        memberIds[member(p)] = text;
                    }
                    reply = "ok".getBytes(UTF8);
                }
                break;
            case 0x05:
                reply = status(p.length == 10);
                if (p.length == 10) {
                    if (p[0] == 1) {
                        if (p[1] == 7) {
                            wakeScene = p;
                        } else {
                            sleepScene = p;
                        }
                    } else {
                        // A preview only shows the scene's light.
                        lightOn = true;
                        brightness = p[3] & 0xFF;
                        color = Arrays.copyOfRange(p, 6, 9);
                    }
                }
                break;
            case 0x06:
                reply = (p.length > 0 && p[0] == 1 ? wakeScene : sleepScene).clone();
                break;
            case 0x07:
                boolean alarmOk = p.length == 7 && p[0] >= 0 && p[0] < 7;
                reply = status(alarmOk);
                if (alarmOk) {
                    alarms[p[0]] = p[1] == 3 ? null : p;
                }
                break;
            case 0x08:
                if (p.length == 1 && p[0] >= 0 && p[0] < 7 && alarms[p[0]] != null) {
                    reply = alarms[p[0]].clone();
                } else {
                    reply = p;
                }
                break;
            case 0x09:
                reply = status(p.length == 10);
                if (p.length == 10) {
                    monitorOn = p[1] == 1;
                    monitorStart = le32(p, 2);
                    monitorEnd = le32(p, 6);
                }
                break;
            case 0x0A:
                reply = status(p.length == 3);
                if (p.length == 3) {
                    display = p;
                }
                break;
            case 0x0B:
                reply = status(p.length == 3);
                if (p.length == 3) {
                    color = p;
                }
                break;
            case 0x0C:
                reply = status(p.length == 1);
                if (p.length == 1) {
                    brightness = p[0] & 0xFF;
                }
                break;
            case 0x0D:
                reply = status(p.length == 1);
                if (p.length == 1) {
                    lightingMode = p[0];
                    if (lightingMode == 4) {
                        color = WHITE.clone();
                        brightness = DEFAULT_BRIGHTNESS;
                    }
                }
                break;
            case 0x0E:
                reply = status(p.length == 1);
                if (p.length == 1) {
                    lightOn = p[0] == 1;
                }
                break;
            case 0x0F:
                reply = new byte[]{(byte) (lightOn ? 1 : 0)};
                break;
            case 0x10:
                reply = status(p.length == 1);
                if (p.length == 1) {
                    music = p[0];
                }
                break;
            case 0x11:
                reply = recordList(p);
                break;
            case 0x12:
            case 0x13:
                int i = p.length == 2 ? (p[0] & 0xFF) << 8 | (p[1] & 0xFF) : -1;
                if (i < 0 || i >= selection.size()) {
                    reply = new byte[0];
                } else if (op == 0x12) {
                    reply = ("Sending " + selection.get(i)[0] + " (" + (i + 1) + "/" + selection.size() + ")").getBytes(UTF8);
                } else {
                    reply = dayText(selection.get(i), i).getBytes(UTF8);
                }
                break;
            case 0x20:
                reply = status(p.length == 2);
                incoming = new ArrayList<byte[]>();
                expectedRows = p.length == 2 ? (p[0] & 0xFF) << 8 | (p[1] & 0xFF) : 0;
                break;
            case 0x21:
                boolean rowOk = incoming != null && p.length >= 6 && ((p[3] & 0xFF) << 8 | (p[4] & 0xFF)) == p.length - 6;
                int sum = 0;
                for (byte b : p) {
                    sum += b;
                }
                rowOk = rowOk && (sum & 0xFF) == 0;
                if (rowOk) {
                    incoming.add(Arrays.copyOf(p, p.length - 1));
                }
                reply = status(rowOk);
                break;
            case 0x22:
                boolean complete = incoming != null && incoming.size() == expectedRows;
                reply = status(complete);
                if (complete) {
                    firmware.clear();
                    firmware.addAll(incoming);
                    incoming = null;
                    version = imageVersion != null ? imageVersion : version;
                }
                notify(SERVICE, NOTIFY, frame(op, reply));
                if (complete) {
                    // Restarts on the new image.
                    dropLink();
                }
                return;
            default:
                return;
        }
        notify(SERVICE, NOTIFY, frame(op, reply));
    }

    /** Member slot 1|2 as index 0|1, or -1. */
    private static int member(byte[] p) {
        return p.length > 0 && (p[0] == 1 || p[0] == 2) ? p[0] - 1 : -1;
    }

    private static byte[] status(boolean ok) {
        return new byte[]{(byte) (ok ? 0 : 1)};
    }

    private static long le32(byte[] p, int at) {
        return (p[at] & 0xFFL) | (p[at + 1] & 0xFFL) << 8 | (p[at + 2] & 0xFFL) << 16 | (p[at + 3] & 0xFFL) << 24;
    }

    private static byte[] frame(byte op, byte[] payload) {
        byte[] f = new byte[payload.length + 1];
        f[0] = op;
        System.arraycopy(payload, 0, f, 1, payload.length);
        return f;
    }

    /** Selects the days whose record date is within from..to (yyyyMMdd each) and gives their count. */
    private byte[] recordList(byte[] p) {
        if (p.length != 16) {
            return new byte[0];
        }
        String from = new String(p, 0, 8, UTF8);
        String to = new String(p, 8, 8, UTF8);
        selection = new ArrayList<String[]>();
        for (String[] day : days) {
            if (day[0].compareTo(from) >= 0 && day[0].compareTo(to) <= 0) {
                selection.add(day);
            }
        }
        return new byte[]{(byte) (selection.size() >> 8), (byte) selection.size()};
    }

    /**
     * A 75-character header "recordDate,readings,envDate,day number,time" padded with spaces, then
     * one line "n,temperature,humidity,noise,light" per reading, n from 1.
     */
    private static String dayText(String[] day, int index) {
        StringBuilder sb = new StringBuilder(String.format(Locale.US, "%s,%04d,%s,%04d,%s", day[0], day.length - 3, day[1], index + 1, day[2]));
        while (sb.length() < 75) {
            sb.append(' ');
        }
        for (int k = 3; k < day.length; k++) {
            sb.append(k - 2).append(',').append(day[k]).append('\n');
        }
        return sb.toString();
    }
}
