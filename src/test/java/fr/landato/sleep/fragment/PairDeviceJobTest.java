/*
 * Robolectric tests drive the app's add-device flow end to end through a Host that clicks, types
 * and reads screen text, against World's simulated server and RestOn, Dot and Homni devices. Each
 * test starts a fresh World, registers a member by HTTP, launches the app and logs in until the
 * add-device screen shows, and down closes the app and then the World. Steps are chained by pick,
 * homniTo, pairRestOn and pairHomni, and waits poll the screen (shows) or the Homni write flag
 * (answered). Results are checked on the simulated devices' fields and on the device list in the
 * login response.
 */
package fr.landato.sleep.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.landato.sleep.bluetooth.HomniHelper;
import fr.landato.sleep.utils.ShareUtil;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubs.host.Host;
import stubs.host.World;

@RunWith(RobolectricTestRunner.class)
public class PairDeviceJobTest {

    /**
     * Created in up and closed in down; tests that close or restart the app reuse the same
     * instance.
     */
    Host host;

    @Before
    public void up() throws Exception {
        // The World must be running before the register POST, since post builds its URL from
        // World.server.
        World.start();
        post("/en/member/register", new FormBody.Builder().add("email", "ann@example.com").add("password", "secret1")
                .add("name", "Ann Lee").add("firstname", "Ann").add("lastname", "Lee").add("gender", "2")
                .add("birthDay", "1990-5-4").add("countryId", "1").add("weight", "60").add("height", "170")
                .add("waist", "70").add("optin", "false").build());
        // The member exists on the server before the app starts, so the typed credentials below
        // log straight in.
        host = new Host();
        host.launch();
        host.waitFor(4000);
        host.type("login_email", "ann@example.com");
        host.type("login_password", "secret1");
        host.click("login_confirm");
        // Every test starts from the screen listing the device families that pick selects by row.
        shows("device_explain");
    }

    @After
    public void down() {
        host.close();
        World.stop();
    }

    @Test
    public void aRestOnIsPairedAndBound() throws Exception {
        pairRestOn();
        // The array is compared as its Arrays.toString text, so order and length both count.
        assertEquals("[1, 22, 0, 127]", Arrays.toString(World.reston.getAutoStart()));
        assertTrue(devices().contains("\"DeviceName\":\"RestOn\",\"DeviceId\":\"TZ-1234567890\",\"Mac\":\"AA:BB:CC:DD:EE:01\""));
    }

    @Test
    public void aDotIsPairedAndBound() throws Exception {
        // Row 2 is the Dot; its flow has two more confirm screens after the scan, ending on the
        // sleep score.
        pick(2, "finish_time");
        host.click("content_confirm");
        shows("Clip the Dot");
        host.click("content_confirm");
        shows("sleep_score");
        assertEquals(22, World.dot.autoStartHour);
        // The 1 matches the member id the Homni test also sees as "1", the only member registered
        // in up.
        assertEquals(1, World.dot.userId);
        assertTrue(devices().contains("\"DeviceName\":\"Dot\",\"DeviceId\":\"TB1234567890\",\"Mac\":\"AA:BB:CC:DD:EE:02\""));
    }

    @Test
    public void aHomniIsPairedSetUpAndBound() throws Exception {
        pairHomni();
        assertEquals("Ann", World.homni.memberNames[0]);
        assertEquals("1", World.homni.memberIds[0]);
        assertTrue(World.homni.monitorOn);
        assertTrue(devices().contains("\"DeviceName\":\"Homni\",\"DeviceId\":\"\",\"Mac\":\"AA:BB:CC:DD:EE:03\""));
    }

    @Test
    public void closingTheAppWhileTheMonitoringTimeUploadsEndsTheUploadQuietly() throws Exception {
        // Stops on the Monitoring step, whose confirm starts the upload.
        homniTo("MONITORING");
        // the server answers the upload only after the app is closed
        synchronized (World.server) {
            // Both the click and the close run while the World.server monitor is held.
            host.click("content_confirm");
            host.close();
        }
        host.waitFor(1000);
        // Relaunching must reach the sleep score, showing the interrupted upload left the app
        // usable.
        host.launch();
        shows("sleep_score");
    }

    @Test
    public void deviceSettingsShowBatteryAndFirmwareAndDeleteTheDevice() throws Exception {
        World.reston.setBattery(64);
        pairRestOn();
        host.click("add_device_img2");
        // The device settings list its rows as name and value pairs; 1.00 is read as the firmware
        // and 64% is the battery set on the RestOn before pairing.
        shows("device_setting_next: 1.00\n  device_setting_name: Battery\n  device_setting_next: 64%");
        // after a restart it is not connected: Settings offers to activate it, the trash still asks to delete it
        host.restart();
        host.waitFor(4000);
        host.click("add_device_img2");
        host.click("device_setting_name#0");
        shows("Activate your device");
        // Dismisses the activation prompt so the delete button of the settings screen can be
        // reached.
        host.click("delete_confirm");
        host.click("device_setting_delete");
        shows("dialog_title: Delete device");
        host.click("delete_confirm");
        shows("sleep_score");
        assertTrue(devices().contains("\"Devices\":[]"));
    }

    @Test
    public void theHomniLampTakesColourResetAndSwitch() throws Exception {
        pairHomni();
        host.click("dashboard_light_layout");
        answered();
        assertTrue(World.homni.lightOn);
        host.pull("control_color_picker");
        answered();
        // The app stores the picked colour under the member's email followed by "Color"; its red,
        // green and blue parts, cast to bytes, must equal what the lamp received.
        int color = (int) ShareUtil.get(host.top(), "ann@example.comColor", 0);
        assertEquals(Arrays.toString(new byte[] {(byte) Color.red(color), (byte) Color.green(color), (byte) Color.blue(color)}),
                Arrays.toString(World.homni.color));
        host.click("contorl_reset");
        answered();
        assertEquals(4, World.homni.lightingMode);
        host.click("contorl_switch");
        answered();
        assertFalse(World.homni.lightOn);
    }

    @Test
    public void homniScenesAlarmsMonitoringAndDisplayAreSetFromDeviceSettings() throws Exception {
        pairHomni();
        shows("notic_btn");
        host.click("notic_btn");
        host.click("add_device_img1");
        shows("device_setting_name: Firmware version\n  device_setting_next: 1.3");
        host.click("device_setting_name#0");
        shows("FALL ASLEEP", true);
        host.click("fall_light_cardiac");
        answered();
        host.click("content_confirm");
        shows("device_setting_name: Firmware");
        // Only the first three bytes of the sleep scene are checked after choosing the cardiac
        // light.
        assertEquals("[1, 5, 10]", Arrays.toString(Arrays.copyOf(World.homni.sleepScene, 3)));
        host.click("device_setting_name#1");
        shows("WAKE UP", true);
        host.click("wake_clock_text");
        host.click("clock_monday");
        host.click("clock_save");
        answered();
        host.click("content_confirm");
        shows("device_setting_name: Firmware");
        // slot 0, on, Monday only
        assertEquals("[0, 1, 32]", Arrays.toString(new byte[] {World.homni.alarms[0][0], World.homni.alarms[0][1], World.homni.alarms[0][6]}));
        // Cleared here so the assertion after saving proves the Monitoring screen switched it on,
        // not the earlier pairing.
        World.homni.monitorOn = false;
        host.click("device_setting_name#2");
        shows("MONITORING", true);
        host.click("content_confirm");
        shows("device_setting_name: Firmware");
        // 22:00 to 08:30
        assertTrue(World.homni.monitorOn);
        // 37800 seconds is 10.5 hours, that is 10.5 × 3600.
        assertEquals(37800, World.homni.monitorEnd - World.homni.monitorStart);
        host.click("device_setting_name#3");
        shows("DISPLAY", true);
        host.click("dispaly_setting_temp");
        answered();
        host.click("dispaly_setting_24");
        answered();
        host.click("content_confirm");
        shows("device_setting_name: Firmware");
        assertEquals("[1, 2, 2]", Arrays.toString(World.homni.display));
    }

    @Test
    public void pairingADotWithARestOnPairedOffersToUnpairTheRestOn() throws Exception {
        pairRestOn();
        host.click("add_device_img");
        host.click("device_explain#2");
        // With a RestOn paired, choosing the Dot first asks to unpair it.
        shows("A RestOn is already paired");
        host.click("delete_confirm");
        shows("Switch on your Dot.");
        // Confirming removes the RestOn from the server before the Dot steps begin.
        assertTrue(devices().contains("\"Devices\":[]"));
    }

    /** Add device: the row of that family (0 Homni, 1 RestOn, 2 Dot), its two steps, the scan, the device found. */
    private void pick(int row, String next) throws Exception {
        // The #n suffix selects the nth element carrying that id.
        host.click("device_explain#" + row);
        host.click("content_confirm");
        host.click("content_confirm");
        shows("item_device");
        host.click("item_device");
        shows(next);
    }

    private void pairRestOn() throws Exception {
        // For row 1, the RestOn, the screen after the found device shows start_time.
        pick(1, "start_time");
        host.click("content_confirm");
        shows("sleep_score");
    }

    private void pairHomni() throws Exception {
        // Walks all four set-up steps; the extra confirm after DISPLAY finishes pairing on the
        // speaker screen.
        homniTo("DISPLAY");
        host.click("content_confirm");
        shows("speaker_switch_text");
    }

    /** A Homni found and its user named, then its set-up steps up to the one shown. */
    private void homniTo(String step) throws Exception {
        pick(0, "homni_user_name");
        host.click("homni_user_name#0");
        host.type("homni_user_name", "Ann");
        host.click("homni_user_confirm");
        // For step "MONITORING": FALL ASLEEP needs no click, then one confirm each reaches WAKE UP
        // and MONITORING, where the loop returns.
        for (String next : new String[] {"FALL ASLEEP", "WAKE UP", "MONITORING", "DISPLAY"}) {
            if (!next.startsWith("FALL")) {
                host.click("content_confirm");
            }
            shows(next, true);
            if (next.equals(step)) {
                return;
            }
        }
    }

    /** Lets time pass (at most 5 s) until the Homni has answered the app's last request. */
    private void answered() throws Exception {
        // At most 50 polls of 100 ms; the loop ends early once mWriteFinish turns true.
        for (int waited = 0; waited < 5000 && !HomniHelper.mWriteFinish; waited += 100) {
            host.waitFor(100);
        }
        // These 300 ms always pass, even after the timeout, so the app can handle the answer
        // before the test asserts.
        host.waitFor(300);
    }

    /** Lets time pass (at most 8 s) until the screen shows the text. */
    private void shows(String text) throws Exception {
        shows(text, false);
    }

    /** The same, and with no dialog over the screen when idle is set (a screen reading its device shows a progress dialog). */
    private void shows(String text, boolean idle) throws Exception {
        // At most 80 checks; no exception is raised on timeout, the assertion below decides.
        for (int waited = 0; waited < 8000 && !shown(text, idle); waited += 100) {
            host.waitFor(100);
        }
        // The current screen text is the failure message, so a timeout shows what was on screen.
        assertTrue(host.texts(), shown(text, idle));
    }

    private boolean shown(String text, boolean idle) {
        String texts = host.texts();
        // The marker text means a dialog covers the screen, which counts as not shown only when
        // idle is set.
        return texts.contains(text) && !(idle && texts.contains("[behind the dialog]"));
    }

    static String devices() throws Exception {
        // Logging in again returns the member's record, which the tests search for device entries.
        return post("/en/member/login", new FormBody.Builder().add("email", "ann@example.com").add("password", "secret1").build());
    }

    static String post(String path, FormBody form) throws Exception {
        // The try-with-resources closes the Response after its body is read; each call uses a new
        // client.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(World.server.url() + path).post(form).build()).execute()) {
            return r.body().string();
        }
    }
}
