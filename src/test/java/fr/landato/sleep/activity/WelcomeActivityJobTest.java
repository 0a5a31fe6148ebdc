/*
 * Checks where the app starts. Without a saved token it ends on the login screen. With one, a
 * restart logs in without any input, lands on the dashboard and replaces the saved token.
 */
package fr.landato.sleep.activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.landato.sleep.MyApplication;
import fr.landato.sleep.fragment.DashboardFragment;
import fr.landato.sleep.utils.ShareUtil;
import stubs.host.Host;
import stubs.host.World;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityJobTest {
    Host host;

    @Before
    public void up() throws Exception {
        World.start();
        host = new Host();
        host.launch();
    }

    @After
    public void down() {
        World.stop();
    }

    @Test
    public void startShowsLoginWithoutTokenAndLogsInSilentlyToTheDashboardWithOne() throws Exception {
        host.waitFor(4000);
        assertEquals(LoginActivity.class, host.top().getClass());

        // Registration and login happen only after the first check, so no token exists at start.
        Accounts.register("ann@x.org", "pw1", "Ann", "Lee");
        Accounts.logIn(host, "Ann@x.org", "pw1");
        // The token saved by the interactive login is kept for comparison after the restart; "" is
        // returned when none is stored.
        String token = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.token, "");

        host.restart();
        host.waitFor(4000);
        assertEquals(MenuActivity.class, host.top().getClass());
        assertEquals(DashboardFragment.class, Accounts.shown(host).getClass());
        // the silent login was answered with a new token
        assertNotEquals(token, ShareUtil.get(MyApplication.getContext(), MyApplication.token, ""));
    }
}
