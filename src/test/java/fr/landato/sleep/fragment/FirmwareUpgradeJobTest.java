/*
 * Runs a firmware upgrade for each device family against the World stubs. upgrade binds the
 * device, logs in and pulls so that the app reads the device's current version. World.offer then
 * puts a newer firmware on the server, and a restart makes the app download it to a file whose
 * path is kept in ShareUtil. A further pull offers the upgrade, the user confirms it, and the test
 * waits for the new version to be stored and the file to be removed. Each test then checks that
 * the device stub received the bytes and reports the version.
 */
package fr.landato.sleep.fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import fr.landato.sleep.MyApplication;
import fr.landato.sleep.utils.ShareUtil;
import stubs.host.Host;
import stubs.host.World;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeJobTest {
    Host host;

    @Before
    public void up() throws Exception {
        
        World.start();
        host = new Host();
    }

    @After
    public void down() {
        World.stop();
    }

    @Test
    public void restOnTakesTheNewFirmwareAndItsVersion() throws Exception {
        // Each byte is i × 7 + 3 cut to a byte: 3, 10, 17 and so on, and at i = 37 the value 262
        // wraps to 6. As a result, any dropped or shifted byte shows up.
        byte[] file = firmware(1300);
        upgrade("RestOn", "TZ-1234567890", "AA:BB:CC:DD:EE:01", "1.10", file, ".des");
        assertArrayEquals(file, World.reston.getInstalledFirmware());
        assertEquals("1.10", World.reston.getVersion());
    }

    @Test
    public void dotTakesTheNewFirmwareAndItsVersion() throws Exception {
        byte[] file = firmware(1300);
        upgrade("Dot", "TB1234567890", "AA:BB:CC:DD:EE:02", "1.10", file, ".des");
        assertArrayEquals(file, World.dot.firmware);
        // The stub is expected to hold the version as the integer 110 for "1.10".
        assertEquals(110, World.dot.version);
    }

    @Test
    public void homniTakesTheNewFirmwareRows() throws Exception {
        // a .cyacd file: header, then rows of array id, row number, length, data and checksum
        String rows = "1E9602AA0000\n";
        for (int row = 0; row < 3; row++) {
            // Each row has ten bytes: array id 0, the row number as two bytes, length 4 as two
            // bytes, four data bytes ending in the row number, and a checksum slot.
            byte[] r = {0, 0, (byte) row, 0, 4, 1, 2, 3, (byte) row, 0};
            int sum = 0;
            for (byte b : r) {
                sum += b;
            }
            // Negating the sum makes all ten bytes add up to 0 mod 256. For row 2 the sum is 14,
            // so the checksum is -14.
            r[9] = (byte) -sum;
            StringBuilder line = new StringBuilder(":");
            for (byte b : r) {
                // %02X prints a negative byte as its unsigned value, so -14 is written as F2.
                line.append(String.format("%02X", b));
            }
            rows += line + "\n";
        }
        upgrade("Homni", "", "AA:BB:CC:DD:EE:03", "1.4", rows.getBytes("US-ASCII"), ".cyacd");
        assertEquals(3, World.homni.firmware.size());
        // The stored row is the nine bytes that come before the checksum.
        assertArrayEquals(new byte[]{0, 0, 2, 0, 4, 1, 2, 3, 2}, World.homni.firmware.get(2));
        // the lamp now reports the new version: it stays after a restart and a reconnect, unoffered
        host.waitFor(2000);
        host.restart();
        host.waitFor(4000);
        host.pull("dashboard_fresh");
        host.waitFor(4000);
        assertEquals("1.4", ShareUtil.get(MyApplication.getContext(), "Homniversion", ""));
        // delete_confirm is the button that accepts an offer, so its absence means no new upgrade
        // is offered.
        assertFalse(hasView("delete_confirm"));
    }

    /**
     * A user with the device bound logs in and pulls the dashboard (which reads the device's
     * version); the server then holds a newer firmware; the next start downloads it, a pull offers
     * it, the user confirms and the upgrade runs to its end.
     */
    private void upgrade(String device, String id, String mac, String version, byte[] file, String ending) throws Exception {
        Nights.account(new String[] {device, id, mac});
        host.launch();
        Nights.login(host);
        host.waitFor(3000);
        host.pull("dashboard_fresh");
        until(() -> !"".equals(ShareUtil.get(MyApplication.getContext(), device + "version", "")));
        // The version the device reported must sort, compared as a string, before the offered one.
        assertTrue(((String) ShareUtil.get(MyApplication.getContext(), device + "version", "")).compareTo(version) < 0);

        World.offer(device, version, file);
        // the dashboard goes on talking to the device for a moment
        host.waitFor(3000);
        host.restart();
        host.waitFor(4000);
        // The download's path is saved under the device name plus "fireware".
        File saved = new File((String) ShareUtil.get(MyApplication.getContext(), device + "fireware", ""));
        // The file is named after the version plus the ending, for example "1.10.des".
        assertEquals(version + ending, saved.getName());
        assertArrayEquals(file, Files.readAllBytes(saved.toPath()));

        host.pull("dashboard_fresh");
        until(() -> hasView("delete_confirm"));
        host.click("delete_confirm");
        until(() -> version.equals(ShareUtil.get(MyApplication.getContext(), device + "version", "")));
        assertEquals(version, ShareUtil.get(MyApplication.getContext(), device + "version", ""));
        // The downloaded file is removed once the upgrade has finished.
        assertFalse(saved.exists());
    }

    private boolean hasView(String id) {
        // An id that host.find rejects and a view it does not find both count as absent.
        try {
            return host.find(id) != null;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Lets time pass until done holds, for at most 10 s. */
    private void until(Callable<Boolean> done) throws Exception {
        Nights.until(host, 10000, done);
    }

    private static byte[] firmware(int length) {
        byte[] file = new byte[length];
        for (int i = 0; i < length; i++) {
            file[i] = (byte) (i * 7 + 3);
        }
        return file;
    }
}
