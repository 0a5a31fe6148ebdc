/*
 * Checks the week analysis screen. One test syncs nights from two devices, opens the week that
 * holds last night and compares the shown hours and minutes with an average computed from
 * Nights.rows. The other stops the server before any week was fetched and checks that the date
 * range still shows. shown() waits for night_date to fill, and text() reads a TextView by id.
 */
package fr.landato.sleep.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.TextView;

import fr.landato.sleep.utils.TimeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import stubs.host.Host;
import stubs.host.World;

@RunWith(RobolectricTestRunner.class)
public class WeekAnalyseJobTest {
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

    /** Waits for the week's dates to show. */
    private void shown() throws Exception {
        // Nights.until is given 10000 and a condition that holds once night_date has any text;
        // both tests read other views only after it returns.
        Nights.until(host, 10000, new Callable<Boolean>() {
            public Boolean call() {
                return !text("night_date").isEmpty();
            }
        });
    }

    @Test
    public void showsTheWeeksAveragesOfTheSyncedNights() throws Exception {
        Nights.account(Nights.RESTON, Nights.HOMNI);
        Nights.login(host);
        Nights.syncDevices(host);
        List<String> rows = Nights.rows(host);

        Nights.tap(host, "dashboard_analysy_layout");
        Nights.tap(host, "analyse_week");
        shown();
        // the week holding last night: this one, or the one before when today is Monday
        Calendar monday = Calendar.getInstance();
        monday.setTime(TimeUtil.lastMonday());
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // yyyy-MM-dd strings sort like dates. On Monday 2018-03-12, Nights.day(-1) gives
        // 2018-03-11, which is before 2018-03-12, so the previous week is opened and monday moves
        // back to 2018-03-05.
        if (Nights.day(-1).compareTo(day.format(monday.getTime())) < 0) {
            // The view shown after this tap must match the seven days subtracted from monday
            // below.
            Nights.tap(host, "analyse_left#1");
            shown();
            monday.add(Calendar.DATE, -7);
        }
        String first = day.format(monday.getTime());
        monday.add(Calendar.DATE, 6);
        String last = day.format(monday.getTime());
        int sum = 0, nights = 0;
        // Each row is split on spaces: field 0 is the date, compared as text with the week's first
        // and last day, and field 3 is summed as minutes.
        for (String row : rows) {
            String[] r = row.split(" ");
            if (r[0].compareTo(first) >= 0 && r[0].compareTo(last) <= 0) {
                sum += Integer.parseInt(r[3]);
                nights++;
            }
        }
        // Rounds the mean to whole minutes: rows of 420 and 451 sum to 871, the mean 435.5 rounds
        // to 436, and the screen should show 7 and "16".
        int average = Math.round((float) sum / nights);
        assertEquals(String.valueOf(average / 60), text("night_sleep_hour"));
        assertEquals(String.format("%02d", average % 60), text("night_sleep_min"));
        // Temperature and humidity only need to differ from the "-" placeholder, so any fetched
        // value passes.
        assertNotEquals("-", text("night_sleep_temp"));
        assertNotEquals("-", text("night_sleep_humi"));
    }

    @Test
    public void aWeekTheServerCannotGiveStillShowsItsDates() throws Exception {
        Nights.account();
        Nights.login(host);
        // the server goes away: no week was fetched before
        World.server.stop();
        Nights.tap(host, "button");
        host.waitFor(1500);
        Nights.tap(host, "dashboard_analysy_layout");
        Nights.tap(host, "analyse_week");
        shown();
        SimpleDateFormat dmy = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Calendar monday = Calendar.getInstance();
        monday.setTime(TimeUtil.lastMonday());
        String first = dmy.format(monday.getTime());
        monday.add(Calendar.DATE, 6);
        // The range is shown as Monday and Sunday in dd/MM/yyyy joined by an em dash, for example
        // 05/03/2018—11/03/2018.
        assertEquals(first + "—" + dmy.format(monday.getTime()), text("night_date"));
    }
}
