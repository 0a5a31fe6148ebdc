/*
 * Robolectric tests of RestOnHelper against a simulated RestOnDevice in Air, covering pairing,
 * connect timeout, night sync with SleepHelperJni analysis, status, the low-power broadcast and
 * firmware upgrade. Every answer lands in one blocking queue: a ResultCallback result, a scanned
 * device or a received broadcast action. next takes answers from that queue, idling the main
 * looper between polls. Because all answers share the queue, each test issues one request and
 * takes its answer before the next, and next returns answers strictly in arrival order.
 */
package com.renledex.restonsdk.bluetooth;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.renledex.jni.SleepAnalysis_Out;
import com.renledex.jni.SleepHelperJni;
import com.renledex.restonsdk.domain.BleDevice;
import com.renledex.restonsdk.domain.Detail;
import com.renledex.restonsdk.domain.Summary;
import com.renledex.restonsdk.interfs.BleScanListener;
import com.renledex.restonsdk.interfs.Method;
import com.renledex.restonsdk.interfs.ResultCallback;
import com.renledex.restonsdk.interfs.UpgradeCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

import stubs.device.Air;
import stubs.device.RestOnDevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RestOnHelperTest {
    /**
     * A fixed start time in epoch seconds, so the query window below can be written around it.
     */
    private static final int NIGHT = 1700000000;

    private RestOnDevice device;
    private RestOnHelper helper;
    /**
     * Shared by the callback, the scan listener and the broadcast receiver; an answer gets its
     * type only from the cast where it is taken.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
    private final ResultCallback callback = new ResultCallback() {
        @Override
        public void onResult(Method method, Object result) {
            // LinkedBlockingQueue rejects null, so a null result is queued as the text "null".
            results.add(result == null ? "null" : result);
        }
    };

    @Before
    public void setUp() throws Exception {
        // The singleton is cleared by reflection, so each test gets a fresh RestOnHelper with no
        // link or callbacks left from the last test.
        Field f = RestOnHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        helper = RestOnHelper.getInstance(RuntimeEnvironment.getApplication());
        device = new RestOnDevice("AA:BB:CC:DD:EE:01", "tz1234567890");
        Air.add(device);
    }

    @After
    public void tearDown() {
        helper.disconnect();
        Air.clear();
    }

    /** Waits for the next result while letting the main looper run. */
    private Object next() throws InterruptedException {
        // At most 400 polls of 50 ms, about twenty seconds, idling the looper before each poll so
        // posted callbacks and timers can run.
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            Object o = results.poll(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (o != null) {
                return o;
            }
        }
        throw new AssertionError("no result");
    }

    private BleDevice scan() throws InterruptedException {
        helper.scanBleDevice(new BleScanListener() {
            public void onBleScanStart() {
            }

            public void onBleScan(BleDevice d) {
                results.add(d);
            }

            public void onBleScanFinish() {
            }
        });
        // The first answer after starting the scan is taken as the scan hit.
        BleDevice found = (BleDevice) next();
        helper.stopScan();
        return found;
    }

    private void pair() throws InterruptedException {
        BleDevice found = scan();
        helper.connDevice(found, callback);
        assertEquals(true, next());
        // 42 is the user id, which the first test reads back from the device.
        helper.loginDevice(found, 42, callback);
        assertEquals(true, next());
    }

    @Test
    public void scanConnectAndLoginPairTheDevice() throws Exception {
        BleDevice found = scan();
        // The advertised name "tz1234567890" comes back upper-cased, with a dash after the prefix.
        assertEquals("TZ-1234567890", found.deviceId);
        assertEquals("Sleepace Z2", found.modelName);
        assertEquals(device.address, found.address);
        helper.connDevice(found, callback);
        assertEquals(true, next());
        assertEquals(RestOnHelper.STATE_CONNECTED, helper.getConnectState());
        helper.loginDevice(found, 42, callback);
        assertEquals(true, next());
        assertEquals(42, device.getUserId());
    }

    @Test
    public void aConnectThatTimesOutLeavesTheNextOneFree() throws Exception {
        BleDevice found = scan();
        // Removed so the connect can only end by timing out.
        Air.remove(device);
        helper.connDevice(found, callback);
        // Thirteen seconds of looper time let the connect timeout fire and report false.
        ShadowLooper.idleMainLooper(13, TimeUnit.SECONDS);
        assertEquals(false, next());
        // the first attempt's radio link has given up by now
        Thread.sleep(200);
        // Back on the air, the second connect must succeed, showing the failed attempt left
        // nothing holding the helper.
        Air.add(device);
        helper.connDevice(found, callback);
        assertEquals(true, next());
    }

    @Test
    public void nightsSyncAndAnalyse() throws Exception {
        int[][] records = new int[150][];
        for (int i = 0; i < records.length; i++) {
            // The last ten records, 140..149, are out of bed, with every value zero.
            boolean out = i >= 140;
            boolean moving = i < 10 || i % 30 == 0;
            // Breath cycles through 14..16, and heart steps through 52, 56, 60 and 64 every 20
            // records. Records 0..9 and every 30th record carry 6 and 3 in the two status fields.
            records[i] = new int[] { out ? 0 : 14 + i % 3, out ? 0 : 52 + (i / 20) % 4 * 4, moving ? 6 : 0, moving ? 3 : 0 };
        }
        device.addNight(NIGHT, records);
        // A one-record night ten days earlier lies outside the one-day window on each side and
        // must not be listed.
        device.addNight(NIGHT - 86400 * 10, new int[] { 15, 60, 0, 0 });
        pair();

        helper.queryHistorySummary(NIGHT - 86400, NIGHT + 86400, callback);
        @SuppressWarnings("unchecked")
        ArrayList<Summary> list = (ArrayList<Summary>) next();
        assertEquals(1, list.size());
        Summary summary = list.get(0);
        assertEquals(NIGHT, summary.startTime);
        assertEquals(150, summary.recordCount);
        assertEquals(60, summary.timeStep);

        helper.queryHistoryDetail(summary, callback);
        Detail detail = (Detail) next();
        // Every record must come back field by field, in its original order.
        for (int i = 0; i < records.length; i++) {
            assertEquals(records[i][0], detail.breathRate[i]);
            assertEquals(records[i][1], detail.heartRate[i]);
            assertEquals(records[i][2], detail.status[i]);
            assertEquals(records[i][3], detail.statusValue[i]);
        }

        // The analysis runs on the fetched arrays, so it tests the transfer as well as the
        // algorithm.
        SleepAnalysis_Out out = SleepHelperJni.analysis(summary.startTime, 3600, summary.timeStep, summary.recordCount, 0,
                detail.breathRate, detail.heartRate, detail.status, detail.statusValue, (short) 9);
        assertEquals(150, out.SleepFlag_array.length);
        assertEquals(150, out.SleepCycle_plot.length);
        assertEquals(out.MdDeepAllTime + out.MdLightAllTime + out.MdRemAllTime, out.mdSleepAllTime);
        // Sleep plus wake covers the 140 records before the out-of-bed tail.
        assertEquals(140, out.mdSleepAllTime + out.MdWakeAllTime);
        assertTrue(out.MdDeepAllTime > 0 && out.MdRemAllTime > 0);
        assertTrue(out.sleepScore > 0 && out.sleepScore < 100);
        assertNotNull(out.dataDate);
    }

    @Test
    public void versionAndBatteryComeFromTheDevice() throws Exception {
        device.setVersion(2, 7);
        device.setBattery(64);
        pair();
        helper.getDeviceVersion(callback);
        // setVersion(2, 7) reads as "2.07", with the second part padded to two digits.
        assertEquals("2.07", next());
        helper.getDevicePower(callback);
        assertEquals(64, next());
    }

    @Test
    public void autoStartIsStoredOnTheDevice() throws Exception {
        pair();
        helper.setAutoStart((byte) 1, (byte) 22, (byte) 30, (byte) 0x7F, callback);
        assertEquals(true, next());
        // The four arguments are stored as given; 0x7F sets all seven low bits.
        assertArrayEquals(new int[] { 1, 22, 30, 0x7F }, device.getAutoStart());
    }

    @Test
    public void stopCollectEndsSampling() throws Exception {
        device.setSampling(true);
        pair();
        helper.getDeviceStatus(callback);
        // Status is 1 while the device is sampling, and 0 once stopCollect has ended it.
        assertEquals(1, next());
        helper.stopCollect(callback);
        assertEquals(true, next());
        assertFalse(device.isSampling());
        helper.getDeviceStatus(callback);
        assertEquals(0, next());
    }

    @Test
    public void lowPowerNoticeIsBroadcastAndClosed() throws Exception {
        pair();
        // Registered after pairing, so only the low-power notice reaches results; the action text
        // itself is what gets queued.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getAction());
            }
        }, new IntentFilter(RestOnHelper.ACTION_LOW_POWER));
        device.setBattery(9);
        device.lowPower();
        assertEquals(RestOnHelper.ACTION_LOW_POWER, next());
        helper.closeLowPowerWarn(callback);
        assertEquals(true, next());
        assertFalse(device.isLowPowerWarning());
    }

    @Test
    public void upgradeFirmwareSendsTheFile() throws Exception {
        pair();
        byte[] firmware = new byte[1300];
        // The bytes vary with position, so a misplaced piece changes what is installed.
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) (i * 7);
        }
        File file = File.createTempFile("reston", ".bin");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(firmware);
        out.close();
        final ArrayList<Integer> progress = new ArrayList<Integer>();
        UpgradeCallback upgradeCallback = new UpgradeCallback() {
            public void onUpgrade(int p) {
                progress.add(p);
            }

            public void onResult(Method method, Object result) {
            }
        };
        // The one file checksum is passed for both checksum arguments.
        CRC32 crc = new CRC32();
        crc.update(firmware);
        // The version read below shows that 1.10f became "1.10" on the device.
        assertTrue(helper.upgradeFirmware((short) 9, 1.10f, (int) crc.getValue(), (int) crc.getValue(), file, upgradeCallback));
        assertEquals(Arrays.asList(39, 78, 100), progress);
        assertArrayEquals(firmware, device.getInstalledFirmware());
        helper.getDeviceVersion(callback);
        assertEquals("1.10", next());
        // a file that does not match its checksums is refused at its last piece
        assertFalse(helper.upgradeFirmware((short) 9, 1.20f, 1, 1, file, upgradeCallback));
        helper.getDeviceVersion(callback);
        // The refused upgrade leaves the version set by the first one.
        assertEquals("1.10", next());
    }
}
