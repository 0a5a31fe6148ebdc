/*
 * Drives HomniHelper against a HomniDevice put on Air before each test, checking each command's
 * result and the lamp's fields afterwards. Results arrive through one callback into a queue, and
 * next takes them in order; connection states go to a second queue through the state listener.
 * Most tests call connect first. tearDown shuts the helper down and clears Air, so the next test
 * starts without a link.
 */
package fr.landato.sleep.bluetooth;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.device.Air;
import stubs.device.HomniDevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomniHelperTest {
    private HomniDevice device;
    private HomniHelper helper;
    private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<Object[]>();
    private final BlockingQueue<Integer> states = new LinkedBlockingQueue<Integer>();
    private final HomniResultCallback callback = new HomniResultCallback() {
        @Override
        public void onResult(HomniMethod method, Object result) {
            results.add(new Object[]{method, result});
        }
    };
    private final HomniStateChangeListener stateListener = new HomniStateChangeListener() {
        @Override
        public void onStateChanged(int state) {
            states.add(state);
        }
    };

    @Before
    public void setUp() {
        // mWriteFinish is static and several tests leave it false, so it is reset before each one.
        HomniHelper.mWriteFinish = true;
        device = new HomniDevice("AA:BB:CC:DD:EE:03", "HOMNI BLE", "V1.3 HOMNI");
        Air.add(device);
        helper = HomniHelper.getInstance(RuntimeEnvironment.getApplication());
        helper.addBleStateChangedListener(stateListener);
    }

    @After
    public void tearDown() {
        helper.shutdown();
        helper.removeBleStateChangedListener(stateListener);
        Air.clear();
    }

    /**
     * Takes the oldest result, so commands must be checked in the order they were sent. It fails
     * after ten seconds with nothing, or when the result belongs to a different method.
     */
    private Object next(HomniMethod method) throws InterruptedException {
        Object[] r = results.poll(10, TimeUnit.SECONDS);
        assertNotNull("no result for " + method, r);
        assertEquals(method, r[0]);
        return r[1];
    }

    /**
     * Connects by the lamp's address, skipping the scan, and waits for a true CONNECT_DEVICE
     * result.
     */
    private void connect() throws InterruptedException {
        helper.connDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.address), callback);
        assertEquals(true, next(HomniMethod.CONNECT_DEVICE));
    }

    @Test
    public void pairingFindsConnectsAndNamesTheMember() throws Exception {
        final BlockingQueue<BluetoothDevice> found = new LinkedBlockingQueue<BluetoothDevice>();
        helper.scanBleDevice(new HomniBleScanListener() {
            public void onBleScan(BluetoothDevice d) {
                found.add(d);
            }

            public void onBleScanStart() {
            }

            public void onBleScanFinish() {
            }
        });
        BluetoothDevice d = found.poll(5, TimeUnit.SECONDS);
        helper.stopScan();
        assertTrue(d.getName().contains("HOMNI"));

        helper.connDevice(d, callback);
        assertEquals(true, next(HomniMethod.CONNECT_DEVICE));
        // State 2 follows a successful connect; the lost-link test expects 0 after removal.
        assertEquals(Integer.valueOf(2), states.poll(5, TimeUnit.SECONDS));
        helper.getDeviceVersion(callback);
        assertEquals("V1.3 HOMNI", next(HomniMethod.GET_DEVICE_VERSION));

        helper.setUserId(2);
        // Cleared by the test so that the assert below shows setMemberName sets it again when its
        // write ends.
        HomniHelper.mWriteFinish = false;
        helper.setMemberName("Anna", callback);
        assertEquals("ok", next(HomniMethod.SET_MEMBER_NAME));
        assertTrue(HomniHelper.mWriteFinish);
        helper.setMemberID("42", callback);
        assertEquals("ok", next(HomniMethod.SET_MEMBER_ID));
        // setUserId(2) earlier put the member in slot 2, which the lamp keeps at index 1 of
        // memberIds.
        helper.getMemberName((byte) 2, callback);
        assertEquals("Anna", next(HomniMethod.GET_MEMBER_NAME));
        assertEquals("42", device.memberIds[1]);
    }

    @Test
    public void lampTakesColourBrightnessResetAndOnOff() throws Exception {
        connect();
        helper.setLight((byte) 1, callback);
        assertEquals(true, next(HomniMethod.SET_Light));
        helper.getLightInfo(callback);
        // The light state comes back as a two-digit hex string: "01" after setLight 1 and "00"
        // after 0.
        assertEquals("01", next(HomniMethod.GET_LightInfo));
        helper.setColor(new byte[]{10, 20, 30}, callback);
        assertEquals(true, next(HomniMethod.SET_Color));
        helper.setBrightness(new byte[]{40}, callback);
        assertEquals(true, next(HomniMethod.SET_Brigth));
        assertArrayEquals(new byte[]{10, 20, 30}, device.color);
        assertEquals(40, device.brightness);

        helper.setLightingMode(new byte[]{4}, callback);
        assertEquals(true, next(HomniMethod.SET_LightMode));
        // After lighting mode 4 the lamp's colour reads as three 0xFF bytes, replacing the colour
        // set above.
        assertArrayEquals(new byte[]{-1, -1, -1}, device.color);
        helper.setLight((byte) 0, callback);
        next(HomniMethod.SET_Light);
        helper.getLightInfo(callback);
        assertEquals("00", next(HomniMethod.GET_LightInfo));
    }

    @Test
    public void scenesAreReadBackAsHexLists() throws Exception {
        connect();
        // The first scene written is read back by getSleepScene and the second by getWakeScene.
        // Each comes back as comma-separated two-digit lower-case hex, so 20 reads 14, 60 reads 3c
        // and (byte) 0xFF reads ff.
        helper.setScene(new byte[]{1, 6, 20, 60, 8, 40, 1, 2, 3, 0}, callback);
        assertEquals(true, next(HomniMethod.SET_SCENE));
        helper.setScene(new byte[]{1, 7, 30, 90, (byte) 0xFF, 0, 4, 5, 6, 0}, callback);
        next(HomniMethod.SET_SCENE);
        helper.getSleepScene(callback);
        assertEquals("01,06,14,3c,08,28,01,02,03,00", next(HomniMethod.GET_Scene));
        helper.getWakeScene(callback);
        assertEquals("01,07,1e,5a,ff,00,04,05,06,00", next(HomniMethod.GET_Scene));
    }

    @Test
    public void alarmIsReadBackAndDeleted() throws Exception {
        connect();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        // These are seconds since the epoch in UTC, placed in the alarm least significant byte
        // first, after the id and the second byte and before 0x41.
        long start = f.parse("2026-12-15 07:30:06").getTime() / 1000;
        byte[] alarm = {2, 1, (byte) start, (byte) (start >> 8), (byte) (start >> 16), (byte) (start >> 24), 0x41};
        helper.setAlarm(alarm, callback);
        assertEquals(true, next(HomniMethod.SET_ALARM));
        helper.getAlarm(2, callback);
        String text = (String) next(HomniMethod.GET_ALARM);
        // Spaces are removed before splitting, so with a yyyy-MM-dd date ahead of the time, the
        // hour and minute sit at characters 10 to 15 of the third field.
        String[] fields = text.replace(" ", "").split(",");
        assertEquals("02", fields[0]);
        assertEquals("07:30", fields[2].substring(10, 15));
        // 0x41 is 65, which is 1000001 in binary.
        assertEquals("1000001", fields[3]);
        assertEquals("01", fields[4]);

        // Rewriting the same alarm with 3 in its second byte leaves getAlarm(2) answering an empty
        // string.
        alarm[1] = 3;
        helper.setAlarm(alarm, callback);
        next(HomniMethod.SET_ALARM);
        helper.getAlarm(2, callback);
        assertEquals("", next(HomniMethod.GET_ALARM));
    }

    @Test
    public void monitoringWindowReachesTheLamp() throws Exception {
        connect();
        // After the first two bytes come two four-byte values read least significant first: 10 0E
        // 00 00 gives 0x0E10 (3600) and 20 1C 00 00 gives 0x1C20 (7200).
        helper.setMonitor(new byte[]{1, 1, 0x10, 0x0E, 0, 0, 0x20, 0x1C, 0, 0}, callback);
        assertEquals(true, next(HomniMethod.SET_MONITOR));
        assertTrue(device.monitorOn);
        assertEquals(0x0E10, device.monitorStart);
        assertEquals(0x1C20, device.monitorEnd);
    }

    @Test
    public void displayReachesTheLamp() throws Exception {
        connect();
        helper.setDisplay(new byte[]{2, 3, 1}, callback);
        assertEquals(true, next(HomniMethod.SET_DISPLAY));
        assertArrayEquals(new byte[]{2, 3, 1}, device.display);
    }

    @Test
    public void phoneMusicReachesTheLamp() throws Exception {
        connect();
        helper.setPhoneMusic((byte) 1, callback);
        assertEquals(true, next(HomniMethod.Set_Music));
        assertEquals(1, device.music);
    }

    @Test
    public void sleepDataGivesCountThenOneTextPerDayThenOver() throws Exception {
        // The first call adds two rows for a day inside the requested range and the second adds
        // one row for a day before it, so GET_SleepList reports 1.
        device.addRecords("20261214", "20261213", "22:30:00", "21.5,40,30,5", "21.0,41,28,0");
        device.addRecords("20261201", "20261130", "23:00:00", "20.0,45,20,1");
        connect();
        helper.getSleepData("20261210", "20261215", callback);
        assertEquals(1, next(HomniMethod.GET_SleepList));
        assertTrue(next(HomniMethod.Request_Data) instanceof String);
        String day = (String) next(HomniMethod.GET_SleepData);
        // The day's text opens with a 75-character comma-separated header that holds the first two
        // addRecords arguments and the start time. The rows follow, one per line, numbered from 1.
        String[] header = day.substring(0, 75).split(",");
        assertEquals("20261214", header[0]);
        assertEquals("20261213", header[2]);
        assertEquals("22:30:00", header[4].substring(0, 8));
        assertEquals(Arrays.asList("1,21.5,40,30,5", "2,21.0,41,28,0"), Arrays.asList(day.substring(75).trim().split("\n")));
        assertEquals("over", next(HomniMethod.GET_SleepData));
    }

    @Test
    public void otaSendsEveryRowAndReportsProgressOnTheMainThread() throws Exception {
        File file = File.createTempFile("homni", ".cyacd");
        FileWriter w = new FileWriter(file);
        // After the header line come two rows with four and two data bytes, so progress should be
        // reported at 1 of 2 and at 2 of 2.
        w.write("04A611930000\n" + row(0, 0x10, 1, 2, 3, 4) + "\n" + row(0, 0x11, 5, 6) + "\n");
        w.close();
        connect();
        final List<Float> progress = new ArrayList<Float>();
        helper.upgradeFirmware(RuntimeEnvironment.getApplication(), file.getPath());
        // The listener is set after the upgrade starts and ignores calls made off the main thread,
        // so only progress delivered there counts.
        helper.setOTAListener(new HomniOTACallback() {
            @Override
            public void upgradeProgress(float line, float total) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    progress.add(line / total);
                }
            }
        });
        // Idles the main looper every 10 ms, for about five seconds at most, until full progress
        // arrives, so that progress posted to it gets delivered.
        for (int i = 0; i < 500 && !progress.contains(1f); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(Arrays.asList(0.5f, 1f), progress);
        assertEquals(2, device.firmware.size());
        // The lamp gets each row as array id, a two-byte row number and a two-byte length,
        // big-endian, then the data, without the checksum.
        assertArrayEquals(new byte[]{0, 0, 0x11, 0, 2, 5, 6}, device.firmware.get(1));
        file.delete();
    }

    /** A .cyacd row: array id, row number, length, data, then the two's complement of their sum. */
    private static String row(int arrayId, int rowNo, int... data) {
        // The five header bytes come first; the data bytes are filled in by the same loop that
        // sums and prints them.
        byte[] b = new byte[5 + data.length];
        b[0] = (byte) arrayId;
        b[1] = (byte) (rowNo >> 8);
        b[2] = (byte) rowNo;
        b[3] = (byte) (data.length >> 8);
        b[4] = (byte) data.length;
        int sum = 0;
        StringBuilder sb = new StringBuilder(":");
        for (int i = 0; i < b.length; i++) {
            if (i >= 5) {
                b[i] = (byte) data[i - 5];
            }
            // The bytes are summed as signed values, but masking the negated sum with 0xFF still
            // gives the right low byte. For example, row(0, 0x11, 5, 6) sums 0x11 + 2 + 5 + 6 = 30
            // and ends in E2, giving :00001100020506E2.
            sum += b[i];
            sb.append(String.format("%02X", b[i] & 0xFF));
        }
        return sb.append(String.format("%02X", -sum & 0xFF)).toString();
    }

    @Test
    public void lostLinkFailsTheRequestAndReleasesTheWriteFlag() throws Exception {
        connect();
        // The connected state is drained first, so the next poll sees only what the removal
        // causes.
        assertEquals(Integer.valueOf(2), states.poll(5, TimeUnit.SECONDS));
        HomniHelper.mWriteFinish = false;
        // Taking the lamp off Air drops the link, which is reported as state 0, and the helper
        // sets mWriteFinish back to true.
        Air.remove(device);
        assertEquals(Integer.valueOf(0), states.poll(5, TimeUnit.SECONDS));
        assertTrue(HomniHelper.mWriteFinish);
        HomniHelper.mWriteFinish = false;
        helper.getAlarm(0, callback);
        // With no link a request still answers, with null, and releases the write flag.
        assertNull(next(HomniMethod.GET_ALARM));
        assertTrue(HomniHelper.mWriteFinish);
    }
}
