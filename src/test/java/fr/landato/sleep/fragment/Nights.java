/*
 * Gathers the steps the job tests share. post sends form requests straight to the test server.
 * account registers a fixed user and binds devices with the token it returns. login, syncDevices
 * and pull drive the app through Host and wait between steps with until. upload puts a night on
 * the server as another phone would. day, rows and column give the dates and the stored sleep_data
 * rows that the tests compare. All waiting goes through until, which never fails by itself.
 */
package fr.landato.sleep.fragment;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import fr.landato.sleep.activity.LoginActivity;
import fr.landato.sleep.activity.MenuActivity;
import fr.landato.sleep.sqlite.DBHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubs.host.Host;

/** Shared steps of the nights tests: an account on the server, its devices, the login, waiting. */
final class Nights {

    private Nights() {
    }

    static String post(String path, String token, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        // form holds key, value pairs in a flat list; an odd count throws at form[i + 1].
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        // The base URL comes from the sleep.server.url system property, and "/en" is inserted
        // before every path.
        Request.Builder request = new Request.Builder().url(System.getProperty("sleep.server.url") + "/en" + path).post(body.build());
        // Registration passes null and so is sent without the header.
        if (token != null) {
            request.header("Authorization", token);
        }
        // execute() blocks until the reply arrives, and the body is read whole.
        return new OkHttpClient().newCall(request.build()).execute().body().string();
    }

    /** Registers ann@example.com, binds the devices given as {name, id, mac} and gives the token. */
    static String account(String[]... devices) throws Exception {
        return account("23:00", devices);
    }

    /** The same, the devices' monitoring starting at monitorTime (HH:mm). */
    static String account(String monitorTime, String[]... devices) throws Exception {
        String reply = post("/member/register", null, "email", "ann@example.com", "password", "secret1", "name", "Ann Lee",
                "firstname", "Ann", "lastname", "Lee", "gender", "2", "birthDay", "1980-5-4", "countryId", "1",
                "optin", "false", "weight", "60", "height", "170", "waist", "70");
        // Pulls the Token value out of the one-line JSON reply. If the key is missing, the pattern
        // does not match and the whole reply is returned unchanged.
        String token = reply.replaceAll(".*\"Token\":\"([^\"]+)\".*", "$1");
        // With no devices given, only the account is made.
        for (String[] d : devices) {
            post("/memberanddevice/create", token, "DeviceName", d[0], "DeviceId", d[1], "Mac", d[2], "monitorTime", monitorTime);
        }
        return token;
    }

    static final String[] RESTON = {"RestOn", "TZ-1234567890", "AA:BB:CC:DD:EE:01"};
    static final String[] DOT = {"Dot", "TB1234567890", "AA:BB:CC:DD:EE:02"};
    /**
     * Entries are {name, id, mac}; this family binds with an empty id.
     */
    static final String[] HOMNI = {"Homni", "", "AA:BB:CC:DD:EE:03"};

    static void login(final Host host) throws Exception {
        // Waits for the login screen, types the fixed credentials and waits for the menu. A
        // timeout goes unnoticed here, and only later checks fail.
        until(host, 10000, new Callable<Boolean>() {
            public Boolean call() {
                return host.top() instanceof LoginActivity;
            }
        });
        host.type("login_email", "ann@example.com");
        host.type("login_password", "secret1");
        host.click("login_confirm");
        until(host, 10000, new Callable<Boolean>() {
            public Boolean call() {
                return host.top() instanceof MenuActivity;
            }
        });
    }

    /** The first pull connects the bound devices, the second syncs them and uploads their nights. */
    static void syncDevices(final Host host) throws Exception {
        final MenuActivity menu = (MenuActivity) host.top();
        host.pull("dashboard_fresh");
        // Each pair of flags passes when its device is either not bound or connected, so unbound
        // families never hold up the wait.
        until(host, 20000, new Callable<Boolean>() {
            public Boolean call() {
                return (!menu.BindReston || menu.restonConnectState) && (!menu.BindDot || menu.dotConnectState)
                        && (!menu.BindHomni || menu.homniConnectState);
            }
        });
        // pull waits for the header to close first, because a pull during the refresh is not
        // taken.
        pull(host);
        until(host, 30000, new Callable<Boolean>() {
            public Boolean call() {
                return host.texts().contains("Data uploaded");
            }
        });
        host.waitFor(300);
    }

    /** A tap, then a moment for what it set going. */
    static void tap(Host host, String id) throws Exception {
        host.click(id);
        host.waitFor(300);
    }

    /** A pull once the header has closed again from the last refresh (a pull is taken only then). */
    static void pull(final Host host) throws Exception {
        until(host, 10000, new Callable<Boolean>() {
            public Boolean call() {
                return host.find("state_iv").getVisibility() == View.GONE;
            }
        });
        host.pull("dashboard_fresh");
    }

    /** Puts a night on the server as another phone would have uploaded it: 23:00, 400 minutes. */
    static void upload(String token, String date, int score) throws Exception {
        StringBuilder cycle = new StringBuilder("0"), status = new StringBuilder("0");
        // Index 0 is written as 0 before the loop, and i = 1 to 399 adds the rest, for 400 values
        // in all. cycle is 40 when i mod 90 is under 30 (1 to 29, 90 to 119, and so on) and 0
        // otherwise. status is 1 at i = 10, 2 at i = 390 and 0 elsewhere.
        for (int i = 1; i < 400; i++) {
            cycle.append(',').append(i % 90 < 30 ? 40 : 0);
            status.append(',').append(i == 10 ? 1 : i == 390 ? 2 : 0);
        }
        // TimeZone is the current offset in seconds, for example 3600 one hour east of UTC. The
        // stage durations 20 + 200 + 100 + 80 add up to 400 minutes, and TotalSleepTime 380 leaves
        // out the 20 awake.
        post("/sleepdata/uploaddata", token, "sleepData", "[{\"DeviceName\":\"RestOn\",\"DetectionDate\":\"" + date
                + "\",\"StartTime\":\"" + date + " 23:00:00\",\"TimeZone\":" + TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000
                + ",\"Score\":" + score + ",\"AWakeDuration\":20,\"LightSleepDuration\":200,\"MidSleepDuration\":100,"
                + "\"DeepSleepDuration\":80,\"TotalSleepTime\":380,\"SleepCycle\":\"" + cycle + "\",\"SleepStatus\":\"" + status
                + "\",\"SleepStatusValue\":\"" + status + "\",\"EnvironmentTime\":\"\"}]");
    }

    /** Lets time pass until done is true, at most ms. */
    static void until(Host host, long ms, Callable<Boolean> done) throws Exception {
        // done is checked before each 200 ms wait, so a condition that is already true costs no
        // wait. 10000 ms allows at most 50 waits, and the method returns without error when the
        // time runs out.
        for (long t = 0; t < ms && !done.call(); t += 200) {
            host.waitFor(200);
        }
    }

    /** yyyy-MM-dd of today plus days. */
    static String day(int days) {
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls the month and year over, so day(-40) crosses into earlier months
        // correctly.
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    static List<String> column(List<String> rows, int n) {
        List<String> values = new ArrayList<String>();
        for (String row : rows) {
            // Fields are split on single spaces, so n follows the order of rows(): 0 is the date,
            // 1 the status, 2 the score and 3 totalSleepTime.
            values.add(row.split(" ")[n]);
        }
        return values;
    }

    /** "date status score totalSleepTime" of each stored night, by date. */
    static List<String> rows(Host host) {
        SQLiteDatabase db = new DBHelper(host.top()).getReadableDatabase();
        // Dates stored as yyyy-MM-dd text sort in date order.
        Cursor c = db.rawQuery("select date, status, score, totalSleepTime from sleep_data order by date", null);
        List<String> rows = new ArrayList<String>();
        while (c.moveToNext()) {
            rows.add(c.getString(0) + " " + c.getInt(1) + " " + c.getInt(2) + " " + c.getString(3));
        }
        c.close();
        return rows;
    }
}
