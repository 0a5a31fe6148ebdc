package fr.landato.sleep.utils;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.gson.JsonParser;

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
import fr.landato.sleep.constans.ApiConstants;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubs.host.Host;
import stubs.host.World;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmUtilsTest {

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
        at.add(Calendar.SECOND, 75);
        String time = String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        String token = new JsonParser().parse(post(ApiConstants.Register_Url, null, "email", "ann@x.org", "password", "pw1",
                "name", "Ann Lee", "firstname", "Ann", "lastname", "Lee", "gender", "2", "birthDay", "1990-5-7",
                "countryId", "1", "weight", "60", "height", "170", "waist", "70", "optin", "false"))
                .getAsJsonObject().get("Token").getAsString();
        post("/memberanddevice/create", token, "DeviceName", "RestOn", "DeviceId", "TZ-1234567890",
                "Mac", "AA:BB:CC:DD:EE:01", "monitorTime", time);
        Host host = new Host();
        host.launch();
        host.waitFor(4000);
        host.type("login_email", "ann@x.org");
        host.type("login_password", "pw1");
        host.click("login_confirm");

        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        for (int i = 0; i < 90 && notifications.getAllNotifications().isEmpty(); i++) {
            host.waitFor(1000);
        }
        Notification posted = notifications.getNotification(0);
        assertEquals(app.getString(R.string.popup_sleep_reminder_title), posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith(" " + time));
        assertTrue(host.texts().contains("(notification): " + app.getString(R.string.popup_sleep_reminder_title)));
        // the receiver sets the next one, a day later
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertTrue(alarms.getNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis() > AlarmManager.INTERVAL_DAY - 60000);

        AlarmUtils.canalAlarm(app);
        assertNull(alarms.getNextScheduledAlarm());
    }

    private static String post(String path, String token, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        Request.Builder request = new Request.Builder().url(ApiConstants.English_Url + path).post(form.build());
        if (token != null) {
            request.header("Authorization", token);
        }
        return new OkHttpClient().newCall(request.build()).execute().body().string();
    }
}
