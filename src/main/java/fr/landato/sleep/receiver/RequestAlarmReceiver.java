/*
 * Handles the reminder broadcast: it hands the intent's "time" extra to AlarmUtils.setAlarmTime,
 * then posts a notification whose text ends with that time.
 */
package fr.landato.sleep.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import fr.landato.sleep.R;
import fr.landato.sleep.utils.AlarmUtils;

public class RequestAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("onReceive: ", "1111111111");
		String time = intent.getStringExtra("time");
		AlarmUtils.setAlarmTime(context, time);
		Log.d("onReceive: ", "2222222");


		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context)
						.setSmallIcon(R.drawable.sleep_icon)
						.setContentTitle(context.getString(R.string.popup_sleep_reminder_title))
						.setContentText(context.getString(R.string.popup_sleep_reminder_subtitle) + " " + time);

		mBuilder.setTicker("Sleep Alarm");
		mBuilder.setNumber(12);
		// Tapping the notification dismisses it; DEFAULT_ALL adds the system default sound,
		// vibration and lights.
		mBuilder.setAutoCancel(true);
		mBuilder.setDefaults(Notification.DEFAULT_ALL);


		// Add as notification
		NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Fixed id 0 means each new reminder replaces the previous notification instead of adding
		// another.
		mNotificationManager.notify(0, mBuilder.build());
	}
}
