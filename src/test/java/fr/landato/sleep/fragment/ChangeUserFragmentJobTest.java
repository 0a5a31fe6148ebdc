/*
 * Runs an account switch end to end. Two accounts are registered and the first is logged in. The
 * test then logs in as the second through the login screen and returns to the first from the
 * saved-accounts list, passing once through the lost-password screen before it logs in with the
 * real password. savedAnn opens that list and picks its second row.
 */
package fr.landato.sleep.fragment;

import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import fr.landato.sleep.MyApplication;
import fr.landato.sleep.R;
import fr.landato.sleep.activity.Accounts;
import fr.landato.sleep.activity.MenuActivity;
import stubs.host.Host;
import stubs.host.World;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChangeUserFragmentJobTest {
    Host host;

    @Before
    public void up() throws Exception {
        World.start();
        host = new Host();
        host.launch();
        // Lets 4 s pass after the launch before the accounts are registered and the first login is
        // made.
        host.waitFor(4000);
        Accounts.register("ann@x.org", "pw1", "Ann", "Lee");
        Accounts.register("bob@x.org", "pw2", "Bob", "Ray");
        Accounts.logIn(host, "ann@x.org", "pw1");
    }

    @After
    public void down() {
        World.stop();
    }

    @Test
    public void anotherAccountLogsInThenTheSavedOneComesBackWithItsPasswordLostOnTheWay() throws Exception {
        host.click("button");
        host.click("common_title_person");
        host.click("login_confirm");
        assertEquals(NewLoginFragment.class, Accounts.shown(host).getClass());
        // The address is typed with a capital letter, yet the user that MyApplication reports
        // afterwards is expected in lower case.
        host.type("old_user_name", "Bob@x.org");
        host.type("old_user_password", "pw2");
        host.click("login_confirm");
        host.waitFor(1000);
        assertEquals("bob@x.org", MyApplication.getUser_2().getEmail());

        host.click("button");
        savedAnn();
        host.click("old_forget");
        assertEquals(OldForgetPasswordFragment.class, Accounts.shown(host).getClass());
        // On this screen the password field takes the email address whose password was lost.
        host.type("old_user_password", "ann@x.org");
        host.click("login_confirm");
        host.waitFor(1000);
        assertTrue(ShadowToast.showedToast(host.top().getString(R.string.user_password_lost_success)));
        assertEquals(DashboardFragment.class, Accounts.shown(host).getClass());

        savedAnn();
        host.type("old_user_password", "pw1");
        host.click("login_confirm");
        host.waitFor(1000);
        // Only the real password brings the menu screen up and makes the first account current
        // again.
        assertEquals(MenuActivity.class, host.top().getClass());
        assertEquals("ann@x.org", MyApplication.getUser_2().getEmail());
    }

    private void savedAnn() throws InterruptedException {
        host.click("common_title_person");
        // the saved accounts, the current one first, laid out in the frames after the screen opens
        host.waitFor(300);
        ((RecyclerView) host.find("change_recycler")).getChildAt(1).performClick();
        host.settle();
        assertEquals(OlduserLoginFragment.class, Accounts.shown(host).getClass());
    }
}
