/*
 * Checks TimeUtil's conversions in a fixed zone. setUp saves the default TimeZone and sets
 * Europe/Paris, and tearDown restores it, so the expected epoch values hold on any machine. The
 * tests cover the dash and slash parse formats, lenient fields, lastMonday, weekday names and
 * stampToDate.
 */
package fr.landato.sleep.utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {

    private TimeZone zone;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void dashAndSlashFormatsAreLocalTimesInMilliseconds() {
        // 2018-03-05 22:30:00 in Paris (UTC+1) is 21:30:00 UTC.
        assertEquals(1520285400000L, TimeUtil.timeToUnix("2018-03-05 22:30:00"));
        // The slash format is month first, so 03/05/2018 is 5 March and the same instant as the
        // dash form.
        assertEquals(1520285400000L, TimeUtil.TimeToUnix("03/05/2018 22:30:00"));
        // getTime takes seconds, not milliseconds, and formats in the dash pattern.
        assertEquals("2018-03-05 22:30:00", TimeUtil.getTime(1520285400));
    }

    @Test
    public void dashFormatIsLenient() {
        // Unpadded fields (DotMonitorFragment) and "24:00:00" as the end of the day (NightDataFragment).
        assertEquals(TimeUtil.timeToUnix("2018-03-05 07:05:00"), TimeUtil.timeToUnix("2018-3-5 7:5:00"));
        // Hour 24 rolls over to midnight at the start of the next day.
        assertEquals(TimeUtil.timeToUnix("2018-03-06 00:00:00"), TimeUtil.timeToUnix("2018-03-05 24:00:00"));
    }

    @Test
    public void lastMondayStartsTheCurrentWeek() {
        Calendar monday = Calendar.getInstance();
        monday.setTime(TimeUtil.lastMonday());
        assertEquals(Calendar.MONDAY, monday.get(Calendar.DAY_OF_WEEK));
        // None of the three fields is negative, so their sum is 0 only when hour, minute and
        // second are all zero.
        assertEquals(0, monday.get(Calendar.HOUR_OF_DAY) + monday.get(Calendar.MINUTE) + monday.get(Calendar.SECOND));
        long age = System.currentTimeMillis() - monday.getTimeInMillis();
        // The Monday is never in the future and at most a week back; on a Sunday, for example, it
        // is six days earlier.
        assertEquals(true, age >= 0 && age < 7 * 24 * 3600 * 1000L);
    }

    @Test
    public void weekdayNamesAreTheDashboardStrings() {
        // The names are compared as English strings; 2018-03-05 was a Monday and 2018-03-11 a
        // Sunday.
        assertEquals("Monday", TimeUtil.getWeek("2018-03-05", RuntimeEnvironment.getApplication()));
        assertEquals("Sunday", TimeUtil.getWeek("2018-03-11", RuntimeEnvironment.getApplication()));
    }

    @Test
    public void stampToDateGivesBackTheWallClockTheMonitorScreensAdd() {
        // HomniMonitorFragment: (timeToUnix + raw offset) / 1000, plus 6 minutes, shown as HH:mm.
        long start = (TimeUtil.timeToUnix("2018-03-05 22:00:00") + TimeZone.getDefault().getRawOffset()) / 1000;
        // start + 360 is added as numbers first, then "000" is appended as text to make
        // milliseconds: 1520283600000 + 3600000 gives start 1520287200, and the argument is
        // "1520287560000". Characters 11 to 16 of the result are HH:mm.
        assertEquals("22:06", TimeUtil.stampToDate(start + 360 + "000").substring(11, 16));
    }
}
