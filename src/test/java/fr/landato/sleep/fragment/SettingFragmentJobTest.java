/*
 * Drives the settings screen end to end with a fresh World and Host per test, one registered and
 * logged-in account, and World.stop() after each test. The account is removed through the
 * user-change screen, and the test checks that the app lands on LoginActivity with its stored
 * token and user list emptied.
 */
package fr.landato.sleep.fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.landato.sleep.MyApplication;
import fr.landato.sleep.activity.Accounts;
import fr.landato.sleep.activity.LoginActivity;
import fr.landato.sleep.utils.ShareUtil;
import stubs.host.Host;
import stubs.host.World;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentJobTest {
    Host host;

    @Before
    public void up() throws Exception {
        World.start();
        host = new Host();
        host.launch();
        host.waitFor(4000);
        Accounts.register("ann@x.org", "pw1", "Ann", "Lee");
        Accounts.logIn(host, "ann@x.org", "pw1");
    }

    @After
    public void down() {
        World.stop();
    }

    @Test
    public void removingTheCurrentAccountLogsOutAndLoggingInAgainWorks() throws Exception {
        host.click("button");
        host.click("common_title_person");
        assertEquals(ChangeUserFragment.class, Accounts.shown(host).getClass());
        host.click("delete_user");
        // The removal only takes effect after add_user_delete and the dialog's android:button2;
        // the asserts that follow check its outcome.
        assertEquals(SettingFragment.class, Accounts.shown(host).getClass());
        host.click("add_user_delete");
        host.click("android:button2");

        assertEquals(LoginActivity.class, host.top().getClass());
        // After removal the token is stored as the empty string and the user list as the JSON
        // empty array "[]", not left missing.
        assertEquals("", ShareUtil.get(MyApplication.getContext(), MyApplication.token, ""));
        assertEquals("[]", ShareUtil.get(MyApplication.getContext(), MyApplication.LoginUser, ""));
        // Logging in again with the same credentials closes the test, exercising login after the
        // local account list was emptied.
        Accounts.logIn(host, "ann@x.org", "pw1");
    }
}
