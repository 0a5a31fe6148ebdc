/*
 * Checks the dashboard's pull-to-refresh sync. Each test makes a server account through Nights,
 * optionally with bound devices, logs in and drives the dashboard pulls. It then compares the
 * local sleep_data rows, the score and bedtime views, and the nights the server returns for the
 * same token. With no device, the nights are put on the server directly, and a later pull must
 * fetch the one added meanwhile.
 */
package fr.landato.sleep.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.host.Host;
import stubs.host.World;

@RunWith(RobolectricTestRunner.class)
public class DashboardSyncJobTest {
    Host host;

    @Before
    public void up() throws Exception {
        World.start();
        host = new Host();
        host.launch();
    }

    @After
    public void down() {
        World.stop();
    }

    private String score() {
        return ((TextView) host.find("sleep_score")).getText().toString();
    }

    @Test
    public void pullSyncsTheBoundDevicesNightsStoresAndUploadsThem() throws Exception {
        // Binds two devices to a new server account. The returned token authorises the direct
        // server queries below.
        String token = Nights.account(Nights.RESTON, Nights.HOMNI);
        Nights.login(host);
        Nights.syncDevices(host);

        // World's RestOn holds the last three nights: stored, uploaded (status 1), the last shown
        List<String> rows = Nights.rows(host);
        // Rows come back ordered by date, so index 2 of each column is the latest night.
        assertEquals(Arrays.asList(Nights.day(-3), Nights.day(-2), Nights.day(-1)), Nights.column(rows, 0));
        assertEquals(Arrays.asList("1", "1", "1"), Nights.column(rows, 1));
        // The dashboard shows the latest stored night's score.
        assertEquals(Nights.column(rows, 2).get(2), score());
        assertEquals("23:21", ((TextView) host.find("goto_sleep_time")).getText().toString());
        // days=30 asks for the nights of the last 30 days, and all three synced nights must be
        // among them.
        JsonArray server = new JsonParser().parse(Nights.post("/sleepdata/getrecentdailydata", token, "days", "30"))
                .getAsJsonObject().getAsJsonArray("Result");
        assertEquals(3, server.size());
        for (JsonElement night : server) {
            // the Homni's readings of the night went with it
            assertFalse(night.getAsJsonObject().get("Temperature").getAsString().isEmpty());
        }
    }

    @Test
    public void aDotsNightsAreAnalysedStoredAndUploaded() throws Exception {
        String token = Nights.account(Nights.DOT);
        Nights.login(host);
        Nights.syncDevices(host);
        assertEquals(Arrays.asList(Nights.day(-3), Nights.day(-2), Nights.day(-1)), Nights.column(Nights.rows(host), 0));
        assertEquals(Arrays.asList("1", "1", "1"), Nights.column(Nights.rows(host), 1));
        assertEquals("23:21", ((TextView) host.find("goto_sleep_time")).getText().toString());
        assertEquals(3, new JsonParser().parse(Nights.post("/sleepdata/getrecentdailydata", token, "days", "30"))
                .getAsJsonObject().getAsJsonArray("Result").size());
    }

    @Test
    public void withNoDeviceThePullFetchesTheServersNights() throws Exception {
        // The account has no device, so every night shown has to come from the server.
        String token = Nights.account();
        Nights.upload(token, Nights.day(-2), 64);
        Nights.login(host);
        Nights.tap(host, "button");
        Nights.until(host, 10000, new Callable<Boolean>() {
            public Boolean call() {
                return score().equals("64");
            }
        });
        // a night another phone uploaded meanwhile
        Nights.upload(token, Nights.day(-1), 81);
        Nights.pull(host);
        Nights.until(host, 10000, new Callable<Boolean>() {
            public Boolean call() {
                return Nights.rows(host).size() == 2;
            }
        });
        // Nights.until returns quietly on timeout, so these asserts are what fail when the second
        // night never arrives.
        assertEquals(Arrays.asList(Nights.day(-2), Nights.day(-1)), Nights.column(Nights.rows(host), 0));
        // The newer night's score of 81 replaces 64 on the dashboard.
        assertEquals("81", score());
    }
}
