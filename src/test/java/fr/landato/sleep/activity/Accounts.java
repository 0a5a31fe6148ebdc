/*
 * Helpers shared by the activity job tests. register creates an account with a direct HTTP form
 * post and needs nothing from the app. logIn drives the login screen of a launched Host. shown
 * only works once MenuActivity is on top.
 */
package fr.landato.sleep.activity;

import android.support.v4.app.Fragment;

import fr.landato.sleep.R;
import fr.landato.sleep.constans.ApiConstants;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubs.host.Host;

import static org.junit.Assert.assertEquals;

/** Steps the account tests share: an account made on the server, a login through the app's screen. */
public final class Accounts {

    private Accounts() {
    }

    public static void register(String email, String password, String first, String last) throws Exception {
        register(email, password, first, last, "1990-5-7");
    }

    /**
     * Posts a full profile with fixed measures and fails the test unless the server answers 200,
     * so a later login can rely on the account existing.
     */
    public static void register(String email, String password, String first, String last, String birthDay) throws Exception {
        FormBody form = new FormBody.Builder().add("email", email).add("password", password)
                .add("name", first + " " + last).add("firstname", first).add("lastname", last)
                .add("weight", "60").add("height", "170").add("waist", "80").add("gender", "1")
                .add("birthDay", birthDay).add("countryId", "1").add("optin", "false").build();
        // try-with-resources closes the response once its status has been checked.
        try (Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(ApiConstants.English_Url + ApiConstants.Register_Url).post(form).build()).execute()) {
            assertEquals(200, response.code());
        }
    }

    /** From the login screen to MenuActivity. */
    public static void logIn(Host host, String email, String password) throws Exception {
        host.type("login_email", email);
        host.type("login_password", password);
        host.click("login_confirm");
        host.waitFor(1500);
        assertEquals(MenuActivity.class, host.top().getClass());
    }

    /**
     * The top activity is cast to MenuActivity, so calling this before login throws
     * ClassCastException; the result is whatever fragment sits in content_frame.
     */
    public static Fragment shown(Host host) {
        return ((MenuActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
