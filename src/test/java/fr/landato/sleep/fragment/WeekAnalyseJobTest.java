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

    @Test
    public void showsTheWeeksAveragesOfTheSyncedNights() throws Exception {
        Nights.account(Nights.RESTON, Nights.HOMNI);
        Nights.login(host);
        Nights.syncDevices(host);
        List<String> rows = Nights.rows(host);

        host.click("dashboard_analysy_layout");
        host.click("analyse_week");
        host.waitFor(500);
        // the week holding last night: this one, or the one before when today is Monday
        Calendar monday = Calendar.getInstance();
        monday.setTime(TimeUtil.lastMonday());
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        if (Nights.day(-1).compareTo(day.format(monday.getTime())) < 0) {
            host.click("analyse_left#1");
            host.waitFor(500);
            monday.add(Calendar.DATE, -7);
        }
        String first = day.format(monday.getTime());
        monday.add(Calendar.DATE, 6);
        String last = day.format(monday.getTime());
        int sum = 0, nights = 0;
        for (String row : rows) {
            String[] r = row.split(" ");
            if (r[0].compareTo(first) >= 0 && r[0].compareTo(last) <= 0) {
                sum += Integer.parseInt(r[3]);
                nights++;
            }
        }
        int average = Math.round((float) sum / nights);
        assertEquals(String.valueOf(average / 60), text("night_sleep_hour"));
        assertEquals(String.format("%02d", average % 60), text("night_sleep_min"));
        assertNotEquals("-", text("night_sleep_temp"));
        assertNotEquals("-", text("night_sleep_humi"));
    }
}
