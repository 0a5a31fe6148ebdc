/*
 * Converts between epoch values and date text, and works out week starts and weekday names for the
 * sleep views. Every method builds a new SimpleDateFormat or Calendar per call, so nothing is
 * shared between calls or threads. All of them work in the phone's default zone except
 * stampToDate, which formats in GMT.
 */
package fr.landato.sleep.utils;

import android.content.Context;

import fr.landato.sleep.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time helpers in the phone's time zone. The parsers are lenient: unpadded fields such as
 * "2018-3-5 7:05:00" are read, and "24:00:00" is midnight at the end of that day. Text that does
 * not parse gives 0.
 */
public class TimeUtil {

    private static final String DASH_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String SLASH_FORMAT = "MM/dd/yyyy HH:mm:ss";

    /**
     * Epoch seconds to "yyyy-MM-dd HH:mm:ss".
     */
    public static String getTime(long time) {
        // The input is seconds, so it is scaled by 1000 because Date takes milliseconds.
        return new SimpleDateFormat(DASH_FORMAT, Locale.US).format(new Date(time * 1000L));
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" to epoch milliseconds.
     */
    public static long timeToUnix(String time) {
        return parse(DASH_FORMAT, time);
    }

    /**
     * The server's "MM/dd/yyyy HH:mm:ss" to epoch milliseconds.
     */
    public static long TimeToUnix(String time) {
        return parse(SLASH_FORMAT, time);
    }

    private static long parse(String format, String time) {
        try {
            return new SimpleDateFormat(format, Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 00:00 on the Monday of the current week (today, if today is Monday).
     */
    public static Date lastMonday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. Adding 5 mod 7 maps Monday 2 to 0,
        // Wednesday 4 to 2 and Sunday 1 to 6, so a Sunday goes back to the Monday six days before.
        int daysSinceMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // add, not set, lets the month and year roll back: Wednesday the 1st goes back two days
        // into the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, -daysSinceMonday);
        return calendar.getTime();
    }

    /**
     * Milliseconds as text to "yyyy-MM-dd HH:mm:ss". The callers pass wall-clock times that
     * already carry the zone offset (timeToUnix plus getRawOffset), so the text is written in GMT
     * to give that wall clock back.
     */
    public static String stampToDate(String s) {
        SimpleDateFormat format = new SimpleDateFormat(DASH_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Example: in a UTC+1 zone, timeToUnix("2018-03-05 07:05:00") is 06:05 UTC. Adding the
        // 3600000 ms offset gives 07:05 UTC, which GMT formatting prints as "2018-03-05 07:05:00".
        // Non-numeric text throws NumberFormatException.
        return format.format(new Date(Long.parseLong(s)));
    }

    /**
     * The weekday name of a "yyyy-MM-dd" date, as the sleep_dashboard_monday..sunday strings.
     */
    public static String getWeek(String date, Context context) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
        } catch (ParseException e) {
            return "";
        }
        int[] names = {R.string.sleep_dashboard_sunday, R.string.sleep_dashboard_monday,
                R.string.sleep_dashboard_tuesday, R.string.sleep_dashboard_wednesday,
                R.string.sleep_dashboard_thursday, R.string.sleep_dashboard_friday,
                R.string.sleep_dashboard_saturday};
        // The array starts at Sunday to match DAY_OF_WEEK, so "2018-03-05", a Monday, gives index
        // 1.
        return context.getString(names[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
    }
}
