/*
 * Checks the lost-password screen. An email with no account gets an "Unknown email" toast and the
 * screen stays open. The registered email gets the success toast and goes back to the login
 * screen.
 */
package fr.landato.sleep.activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import fr.landato.sleep.R;
import stubs.host.Host;
import stubs.host.World;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PasswordLostActivityJobTest {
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
    public void lostPasswordIsAnsweredForAKnownEmailOnly() throws Exception {
        // found_password on the login screen is what opens PasswordLostActivity.
        host.click("found_password");
        host.type("passwordlost_email", "bob@x.org");
        host.click("passwordlost_confirm");
        host.waitFor(1000);
        assertEquals("Unknown email", ShadowToast.getTextOfLatestToast());
        assertEquals(PasswordLostActivity.class, host.top().getClass());

        // The same screen is reused, so only the email field is retyped before the second request.
        host.type("passwordlost_email", "ann@x.org");
        host.click("passwordlost_confirm");
        host.waitFor(1000);
        // The expected text is read from resources through the top activity, so the check follows
        // the current locale.
        assertEquals(host.top().getString(R.string.user_password_lost_success), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class, host.top().getClass());
    }
}
