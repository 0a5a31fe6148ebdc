/*
 * Schedules and cancels one repeating wake-up alarm through AlarmManager. setAlarmTime turns the
 * "HH:mm" text into the next matching instant, and canalAlarm cancels it. Both build their
 * PendingIntent through getIntent with the same receiver and request code, which is what lets a
 * new alarm replace the old one and lets the cancel find it.
 */
package fr.landato.sleep.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import fr.landato.sleep.receiver.RequestAlarmReceiver;

import java.util.Calendar;

/**
 * The daily sleep reminder: a broadcast to RequestAlarmReceiver at "HH:mm", carrying that time as
 * the "time" extra. Setting it again replaces the previous one.
 */
public class AlarmUtils {

    /**
     * One fixed request code means there is only ever one such PendingIntent for this receiver.
     */
    private static final int REQUEST_CODE = 0;

    private static PendingIntent getIntent(Context context, String time) {
        Intent intent = new Intent(context, RequestAlarmReceiver.class);
        intent.putExtra("time", time);
        // FLAG_UPDATE_CURRENT writes the new "time" extra into an existing matching PendingIntent
        // instead of making a second one.
        return PendingIntent.getBroadcast(context, REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The first alarm is at the next coming time (tomorrow when it has passed today), then every
     * day.
     */
    public static void setAlarmTime(Context context, String time) {
        // Text without a colon, or with non-digits, throws here before any alarm is touched.
        String[] hm = time.split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
        calendar.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Equal counts as passed: at 07:00 exactly, "07:00" is scheduled for tomorrow at 07:00,
        // not for this instant.
        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, getIntent(context, time));
    }

    public static void canalAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Extras take no part in matching a PendingIntent, so a null time still finds an alarm set
        // with any time.
        alarmManager.cancel(getIntent(context, null));
    }
}
