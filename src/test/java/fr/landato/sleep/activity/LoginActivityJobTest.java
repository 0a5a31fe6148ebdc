/*
 * Drives the login screen against a freshly registered account. A bad password and an empty email
 * each put their own text in login_error, and then the correct password opens the menu.
 */
package fr.landato.sleep.activity;

import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.landato.sleep.MyApplication;
import fr.landato.sleep.fragment.AdddeviceFragment;
import stubs.host.Host;
import stubs.host.World;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityJobTest {
    Host host;

    @Before
    public void up() throws Exception {
        World.start();
        host = new Host();
        host.launch();
        host.waitFor(4000);
        Accounts.register("ann@x.org", "pw1", "Ann", "Lee");
    }

    @After
    public void down() {
        World.stop();
    }

    @Test
    public void wrongPasswordAndEmptyEmailShowTheirMessageThenTheRightOneLogsIn() throws Exception {
        // The email is typed with a capital letter though it was registered in lower case, so the
        // login must match it regardless of case.
        host.type("login_email", "Ann@x.org");
        host.type("login_password", "bad");
        host.click("login_confirm");
        host.waitFor(1000);
        assertEquals("Wrong email or password", error());

        host.type("login_email", "");
        // No wait follows this click, so the empty-email message must appear at once, before any
        // request is made.
        host.click("login_confirm");
        assertEquals("Please enter your e-mail", error());

        Accounts.logIn(host, "Ann@x.org", "pw1");
        // no device bound yet: the add-device screen
        assertEquals(AdddeviceFragment.class, Accounts.shown(host).getClass());
        // The stored user keeps the lower-case form the account was registered with.
        assertEquals("ann@x.org", MyApplication.getUser_2().getEmail());
    }

    private String error() {
        return ((TextView) host.find("login_error")).getText().toString();
    }
}
