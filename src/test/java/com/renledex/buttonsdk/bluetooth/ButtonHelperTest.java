/*
 * Robolectric tests that drive ButtonHelper against a simulated DotDevice registered in Air,
 * covering scanning, login, clock and auto-start setup, night sync and firmware upgrade. One
 * Recorder acts as the scan, state and result listener. Each test calls a helper method and then
 * takes the answer with Recorder.next, which pumps the main looper so queued callbacks and
 * timeouts run. The helper comes from getInstance in every test, so setUp and tearDown attach and
 * detach the listener, disconnect and clear Air. This keeps one test's device and link out of the
 * next.
 */
package com.renledex.buttonsdk.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.renledex.buttonsdk.domain.BleDevice;
import com.renledex.buttonsdk.domain.Detail;
import com.renledex.buttonsdk.interfs.BleScanListener;
import com.renledex.buttonsdk.interfs.BleStateChangedListener;
import com.renledex.buttonsdk.interfs.Method;
import com.renledex.buttonsdk.interfs.UpgradeCallback;
import com.renledex.buttonsdk.util.SleepUtil;
import com.renledex.xiangshui.jni.sleepdot.SleepDotAlgorithmOut;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.zip.CRC32;

import stubs.device.Air;
import stubs.device.DotDevice;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ButtonHelperTest {
    /**
     * The simulated device: tests set its fields before connecting and read them afterwards to see
     * what the helper wrote.
     */
    private DotDevice dot;
    private ButtonHelper helper;
    private final Recorder rec = new Recorder();

    /** Records every callback as [method or event, value], in order. */
    private static class Recorder implements UpgradeCallback, BleScanListener, BleStateChangedListener {
        /**
         * A concurrent queue lets next iterate and remove entries while callbacks keep adding,
         * without ConcurrentModificationException.
         */
        final Queue<Object[]> events = new ConcurrentLinkedQueue<Object[]>();
        final List<Integer> progress = new ArrayList<Integer>();

        public void onResult(Method method, Object result) {
            events.add(new Object[]{method, result});
        }

        public void onUpgrade(int p) {
            progress.add(p);
        }

        public void onBleScanStart() {
        }

        public void onBleScanFinish() {
        }

        public void onBleScan(BleDevice device) {
            events.add(new Object[]{"scan", device});
        }

        public void onStateChanged(int state) {
            events.add(new Object[]{"state", state});
        }

        /** The first value not yet taken that was reported for key, idling the main looper meanwhile. */
        Object next(Object key) throws InterruptedException {
            // At most 1000 rounds of idling plus a 10 ms sleep, roughly ten seconds of real time,
            // before the test fails.
            for (int i = 0; i < 1000; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                for (Object[] e : events) {
                    // Arrays compare by identity, and remove returns true only for the call that
                    // took the entry. So each event is handed out once, and two calls for "state"
                    // return successive states in order.
                    if (e[0].equals(key) && events.remove(e)) {
                        return e[1];
                    }
                }
                Thread.sleep(10);
            }
            throw new AssertionError("no " + key);
        }
    }

    @Before
    public void setUp() {
        dot = new DotDevice("AA:BB:CC:DD:EE:02", "TB1234567890");
        Air.add(dot);
        helper = ButtonHelper.getInstance(RuntimeEnvironment.getApplication());
        helper.addBleStateChangedListener(rec);
    }

    @After
    public void tearDown() {
        helper.removeBleStateChangedListener(rec);
        // Disconnecting after every test keeps a live link or a pending connect timeout from
        // reaching the next test's Recorder.
        helper.disconnect();
        Air.clear();
    }

    private void connectAndLogin() throws InterruptedException {
        helper.scanBleDevice(rec);
        BleDevice device = (BleDevice) rec.next("scan");
        helper.stopScan();
        helper.connDevice(device, rec);
        assertEquals(true, rec.next(Method.CONNECT_DEVICE));
        helper.loginDevice(7, rec);
        assertEquals(true, rec.next(Method.LOGIN));
    }

    @Test
    public void pairsScanConnectLoginSyncTimeAndAutoStart() throws Exception {
        assertTrue(helper.isBluetoothOpen());
        helper.scanBleDevice(rec);
        BleDevice device = (BleDevice) rec.next("scan");
        assertEquals("Sleepace TB", device.modelName);
        assertEquals("TB1234567890", device.deviceName);
        assertEquals(dot.address, device.address);
        helper.stopScan();

        helper.connDevice(device, rec);
        assertEquals(true, rec.next(Method.CONNECT_DEVICE));
        assertEquals(ButtonHelper.STATE_CONNECTING, rec.next("state"));
        assertEquals(ButtonHelper.STATE_CONNECTED, rec.next("state"));
        helper.loginDevice(7, rec);
        assertEquals(true, rec.next(Method.LOGIN));
        assertEquals(7, dot.userId);

        // Puts the device clock off before syncing, so the check below shows that syncTime wrote a
        // new time rather than finding the clock already right.
        dot.clockOffset = -5000;
        assertTrue(helper.syncTime());
        assertEquals(System.currentTimeMillis() / 1000, dot.time(), 5);
        // The test scales getTimeZone by 3600 to get the seconds the device holds, e.g. 8 becomes
        // 28800.
        assertEquals((int) (SleepUtil.getTimeZone() * 3600), dot.timeZone);

        // Indexes 0 and 4 are on, which the device keeps as bits 0 and 4: 0x01 | 0x10 = 0x11.
        boolean[] repeats = {true, false, false, false, true, false, false};
        helper.setAutoStart((byte) 22, (byte) 30, (byte) 6, (byte) 45, repeats, rec);
        assertEquals(true, rec.next(Method.SET_AUTO_START));
        assertEquals(22, dot.autoStartHour);
        assertEquals(30, dot.autoStartMinute);
        // From 22:30 to 06:45 the next morning is 8 h 15 min, stored as 495 minutes.
        assertEquals(8 * 60 + 15, dot.autoStartMinutes);
        assertEquals(0x11, dot.autoStartDays);

        // A link lost from the device side, not through disconnect, must still reach the listener
        // as DISCONNECTED.
        dot.dropLink();
        assertEquals(ButtonHelper.STATE_DISCONNECTED, rec.next("state"));
    }

    @Test
    public void aConnectCutShortAndStartedAgainGetsItsWholeTimeout() throws Exception {
        helper.scanBleDevice(rec);
        BleDevice device = (BleDevice) rec.next("scan");
        helper.stopScan();
        // With the device off the air, the connect can only end by its timeout or by disconnect.
        Air.remove(dot);
        helper.connDevice(device, rec);
        // Ten seconds pass without a result, then disconnect cuts the attempt short.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        helper.disconnect();
        assertEquals(ButtonHelper.STATE_CONNECTING, rec.next("state"));
        assertEquals(ButtonHelper.STATE_DISCONNECTED, rec.next("state"));
        helper.connDevice(device, rec);
        // Three seconds into the second connect, no CONNECT_DEVICE result may be recorded yet.
        // This shows the second attempt did not inherit the ten seconds the first had already
        // spent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        for (Object[] e : rec.events) {
            assertNotEquals(Method.CONNECT_DEVICE, e[0]);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten more seconds let the second attempt's own timeout report failure.
        assertEquals(false, rec.next(Method.CONNECT_DEVICE));
    }

    @Test
    public void readsVersionAndBattery() throws Exception {
        dot.version = 107;
        dot.battery = 57;
        connectAndLogin();
        helper.getDeviceVersion(rec);
        // 107 reads as "1.07": the hundreds before the point, the rest as two digits.
        assertEquals("1.07", rec.next(Method.GET_DEVICE_VERSION));
        helper.getDevicePower(rec);
        assertEquals(57, rec.next(Method.GET_DEVICE_POWER));
    }

    @Test
    public void syncsNightsAndTheirDetail() throws Exception {
        int now = (int) (System.currentTimeMillis() / 1000);
        int start = now - 10 * 3600;
        // 250 minutes: out of bed for 5, awake in bed for 10, then asleep, out of bed for the last 5.
        int n = 250;
        int[] f1 = new int[n];
        int[] f2 = new int[n];
        int[] flags = new int[n];
        for (int i = 0; i < n; i++) {
            // flags is 1 for i = 5..244, the 240 in-bed minutes that the analysis reports as
            // monitormins.
            flags[i] = (i >= 5 && i < n - 5) ? 1 : 0;
            f1[i] = i < 15 ? 8 : i % 7;
            f2[i] = i % 30;
        }
        dot.addNight(start, 60, f1, f2, flags);
        // Nine days back is outside the seven-day query below, so only one night comes back.
        dot.addNight(now - 9 * 24 * 3600, 60, f1, f2, flags);
        connectAndLogin();

        helper.querySleepData(now - 7 * 24 * 3600, now, rec);
        @SuppressWarnings("unchecked")
        List<SleepData> nights = (List<SleepData>) rec.next(Method.QUERY_DATA);
        assertEquals(1, nights.size());
        assertEquals(start, nights.get(0).getSummary().startTime);
        assertEquals(n, nights.get(0).getSummary().recordCount);
        SleepDotAlgorithmOut out = nights.get(0).getAnalys();
        assertEquals(0, out.getExceptioncode());
        assertEquals(0, out.getFlaginvalid());
        assertEquals(240, out.getMonitormins());
        assertEquals(10, out.getLatencymins());
        // The first in-bed record is i = 5, so the analysis starts 5 × 60 seconds after the
        // night's start.
        assertEquals(start + 5 * 60, out.getStarttime());
        assertEquals(n, out.getSleep_event().length);
        // Record 15 is the first one after the ten awake records (5..14) that the latency of 10
        // counts.
        assertEquals(1, out.getSleep_event()[15]);

        helper.queryHistoryDetail(nights.get(0).getSummary(), rec);
        Detail detail = (Detail) rec.next(Method.QUERY_HISTORY_DETAIL);
        assertArrayEquals(f1, detail.feature1);
        assertArrayEquals(f2, detail.feature2);
        // The detail must return the three arrays exactly as the device stored them.
        assertArrayEquals(flags, detail.statusFlag);
    }

    private File firmware(int size) throws Exception {
        File file = File.createTempFile("dot", ".des");
        file.deleteOnExit();
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            // The byte pattern varies along the file, so a misplaced or dropped piece changes the
            // stored bytes.
            data[i] = (byte) (i * 31);
        }
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    private static int crc(File file) throws Exception {
        CRC32 crc = new CRC32();
        crc.update(java.nio.file.Files.readAllBytes(file.toPath()));
        // CRC32 yields an unsigned 32-bit value in a long; the cast keeps those bits as a possibly
        // negative int.
        return (int) crc.getValue();
    }

    @Test
    public void upgradesFirmware() throws Exception {
        File file = firmware(1300);
        connectAndLogin();
        assertTrue(helper.upgradeFirmware(1.05f, 0, crc(file), file, rec));
        assertEquals(true, rec.next(Method.UPGRADE_FIRMWARE));
        // The exact list also checks that progress was reported in order and ends at 100.
        assertEquals("[39, 78, 100]", rec.progress.toString());
        assertArrayEquals(java.nio.file.Files.readAllBytes(file.toPath()), dot.firmware);
        assertEquals(105, dot.version);
    }

    @Test
    public void upgradeWithWrongCrcFailsAndKeepsVersion() throws Exception {
        File file = firmware(700);
        connectAndLogin();
        // crc + 1 wraps on overflow, so it always differs from the file's checksum.
        assertFalse(helper.upgradeFirmware(1.05f, 0, crc(file) + 1, file, rec));
        assertEquals(false, rec.next(Method.UPGRADE_FIRMWARE));
        // 100 is the version the simulated device starts with; neither the version nor the stored
        // firmware changes.
        assertEquals(100, dot.version);
        assertEquals(null, dot.firmware);
    }
}
