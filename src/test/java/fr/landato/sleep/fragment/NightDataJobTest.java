/*
 * Checks the night analysis screen against the nights stored after a sync. It also checks a night
 * 40 days old that only the server holds. The day arrow steps back one night, and the calendar's
 * date picker jumps to the old date, after which the test waits until the server's night fills the
 * screen. dmy and hours turn stored values into the forms the screen prints.
 */
package fr.landato.sleep.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.DatePicker;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import stubs.host.Host;
import stubs.host.World;

@RunWith(RobolectricTestRunner.class)
public class NightDataJobTest {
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

    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    private static String dmy(String date) {
        String[] d = date.split("-");
        // Turns yyyy-MM-dd into dd/MM/yyyy, the form night_date shows.
        return d[2] + "/" + d[1] + "/" + d[0];
    }

    private static String hours(String minutes) {
        int m = Integer.parseInt(minutes);
        // Converts minutes to the screen's hours form: 380 gives 6 and 20, printed as "06h20".
        return String.format("%02dh%02d", m / 60, m % 60);
    }

    @Test
    public void showsEachSyncedNightAndAnOldOneFromTheServer() throws Exception {
        String token = Nights.account(Nights.RESTON, Nights.HOMNI);
        String old = Nights.day(-40);
        Nights.upload(token, old, 64);
        Nights.login(host);
        Nights.syncDevices(host);
        List<String> rows = Nights.rows(host);

        Nights.tap(host, "dashboard_analysy_layout");
        assertEquals(dmy(Nights.day(-1)), text("night_date"));
        // Index 2 is the latest stored night, because rows are ordered by date.
        assertEquals(hours(Nights.column(rows, 3).get(2)), text("night_total_time"));
        assertEquals("23:21", text("night_bed_time"));
        // the day arrow goes to the night before
        Nights.tap(host, "analyse_left#1");
        assertEquals(dmy(Nights.day(-2)), text("night_date"));
        assertEquals(hours(Nights.column(rows, 3).get(1)), text("night_total_time"));
        assertEquals("23:26", text("night_bed_time"));

        // the calendar: a night 40 days old only the server holds
        Nights.tap(host, "analyse_left");
        String[] d = old.split("-");
        ((DatePicker) host.find("android:datePicker")).updateDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
        host.click("android:button1");
        final String shown = dmy(old);
        Nights.until(host, 10000, new Callable<Boolean>() {
            public Boolean call() {
                // The wait also requires the total, so it ends only once the server's night has
                // filled the screen and not on the date alone.
                return shown.equals(text("night_date")) && text("night_total_time").equals("06h20");
            }
        });
        assertEquals(dmy(old), text("night_date"));
        // 06h20 is the 380 minutes of TotalSleepTime that Nights.upload always sends.
        assertEquals("06h20", text("night_total_time"));
        assertEquals("23:11", text("night_bed_time"));
    }
}
