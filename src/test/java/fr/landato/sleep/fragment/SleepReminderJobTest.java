/*
 * Follows the sleep reminder from scheduling to delivery. An account whose device start time is
 * about a minute ahead is logged in, and the test polls the shadow NotificationManager until a
 * notification appears. It then checks the notification's title and text and the host's echo of
 * it. Finally it checks that a next alarm about a day ahead was set and that AlarmUtils.canalAlarm
 * leaves none.
 */
package fr.landato.sleep.fragment;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

import fr.landato.sleep.R;
import fr.landato.sleep.utils.AlarmUtils;
import stubs.host.Host;
import stubs.host.World;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SleepReminderJobTest {

    @Before
    public void up() throws Exception {
        World.start();
    }

    @After
    public void down() {
        World.stop();
    }

    @Test
    public void theDashboardSetsTheReminderAtTheDeviceStartTimeAndItsAlarmPostsTheNotification() throws Exception {
        // the next minute at least 15 s after the login below
        Calendar at = Calendar.getInstance();
        // Keeping only hours and minutes of now + 75 s drops the seconds: at 22:10:50 this gives
        // 22:12, which is 70 s away; at 22:10:05 it gives 22:11, which is 55 s away.
        at.add(Calendar.SECOND, 75);
        String time = String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        Nights.account(time, Nights.RESTON);
        Host host = new Host();
        host.launch();
        Nights.login(host);

        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Waits in one-second steps for at most 90 s, stopping as soon as any notification has
        // been posted.
        for (int i = 0; i < 90 && notifications.getAllNotifications().isEmpty(); i++) {
            host.waitFor(1000);
        }
        // getNotification(0) looks up the notification with id 0 and no tag, so the reminder is
        // expected under that id; if none came, posted is null and the next line fails.
        Notification posted = notifications.getNotification(0);
        assertEquals(app.getString(R.string.popup_sleep_reminder_title), posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The text must end with a space and the HH:mm chosen above, for example " 22:12".
        assertTrue(posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith(" " + time));
        assertTrue(host.texts().contains("(notification): " + app.getString(R.string.popup_sleep_reminder_title)));
        // the receiver sets the next one, a day later
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The trigger must lie more than a day minus one minute ahead; the minute covers the time
        // elapsed since the alarm fired and the receiver set the next one.
        assertTrue(alarms.getNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis() > AlarmManager.INTERVAL_DAY - 60000);

        AlarmUtils.canalAlarm(app);
        // A null next alarm means that no alarm at all remains scheduled after canalAlarm.
        assertNull(alarms.getNextScheduledAlarm());
    }
}
