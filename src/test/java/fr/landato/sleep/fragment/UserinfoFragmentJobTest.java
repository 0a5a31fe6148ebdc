/*
 * Exercises the profile screen against the World server. Setup registers and logs in one account,
 * taps button and opens the profile from the menu. Each test then edits name and gender, changes
 * the password, uploads a camera portrait, or restarts World under a live session. restart()
 * relaunches with the stored token and asserts that the menu returns with a renewed token;
 * profile() reopens UserinfoFragment from the menu.
 */
package fr.landato.sleep.fragment;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.landato.sleep.MyApplication;
import fr.landato.sleep.activity.Accounts;
import fr.landato.sleep.activity.LoginActivity;
import fr.landato.sleep.activity.MenuActivity;
import fr.landato.sleep.utils.ShareUtil;
import stubs.host.Host;
import stubs.host.World;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserinfoFragmentJobTest {
    Host host;

    @Before
    public void up() throws Exception {
        World.start();
        host = new Host();
        host.launch();
        host.waitFor(4000);
        Accounts.register("ann@x.org", "pw1", "Ann", "Lee");
        Accounts.logIn(host, "ann@x.org", "pw1");
        host.click("button");
        profile();
    }

    @After
    public void down() {
        World.stop();
    }

    @Test
    public void profileEditIsStoredAndShowsAgainAfterARestart() throws Exception {
        host.type("user_name_edit", "Annie");
        // register_man sets the gender that the check after the restart expects getGender() to
        // report as 1.
        host.click("register_man");
        host.click("change_confirm");
        host.waitFor(1000);
        // Saving returns to the dashboard; the values are checked again only after a restart,
        // which shows they were stored and not just held by the open fragment.
        assertEquals(DashboardFragment.class, Accounts.shown(host).getClass());

        restart();
        profile();
        // The header joins the edited first name with the last name given at registration, while
        // the edit field holds the first name alone.
        assertEquals("Annie Lee", text("change_user_name"));
        assertEquals("Annie", text("user_name_edit"));
        assertEquals(1, MyApplication.getUser_2().getGender());
    }

    @Test
    public void aChangedPasswordKeepsTheSilentLoginAtStartWorking() throws Exception {
        host.click("change_password_layout");
        host.type("old_password", "pw1");
        host.type("new_password1", "pw9");
        host.type("new_password2", "pw9");
        host.click("android:button2");
        host.waitFor(1000);
        assertEquals(DashboardFragment.class, Accounts.shown(host).getClass());

        // restart() is the real check here: the stored token must still be accepted and renewed
        // after the password change.
        restart();
    }

    @Test
    public void portraitFromTheCameraIsUploaded() throws Exception {
        host.click("change_photo_layout");
        host.click("update_portrait_photograph_tv");
        host.waitFor(1000);
        // The stored photo only has to be non-empty; its bytes are not compared.
        assertTrue(World.server.photo("ann@x.org").length > 0);
    }

    @Test
    public void aRefusedTokenSendsTheUserToLogIn() throws Exception {
        // the server forgot every session
        World.stop();
        World.start();
        // change_confirm sends a request with the now unknown token, which must end on
        // LoginActivity with the token cleared to the empty string.
        host.click("change_confirm");
        host.waitFor(1000);
        assertEquals(LoginActivity.class, host.top().getClass());
        assertEquals("", ShareUtil.get(MyApplication.getContext(), MyApplication.token, ""));
    }

    @Test
    public void withoutABirthDateTheProfileAsksForItInsteadOfSaving() throws Exception {
        // the account signed up again without a birth date, on a server that forgot the first one
        World.stop();
        World.start();
        Accounts.register("ann@x.org", "pw1", "Ann", "Lee", "");
        // The save with the refused token sends the app to login first, so the account logs in
        // again and reopens the profile before the real save.
        host.click("change_confirm");
        host.waitFor(1000);
        Accounts.logIn(host, "ann@x.org", "pw1");
        host.click("button");
        profile();
        host.click("change_confirm");
        host.waitFor(1000);
        // With no birth date, the save shows info_error and keeps UserinfoFragment on screen
        // instead of returning to the dashboard.
        assertEquals(View.VISIBLE, host.find("info_error").getVisibility());
        assertEquals(UserinfoFragment.class, Accounts.shown(host).getClass());
    }

    /** A start with the token kept: the silent login is answered with a new one. */
    private void restart() throws Exception {
        // Reads the token before restarting; the final assertion fails if the same token is still
        // stored afterwards.
        String token = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.token, "");
        host.restart();
        host.waitFor(4000);
        assertEquals(MenuActivity.class, host.top().getClass());
        assertNotEquals(token, ShareUtil.get(MyApplication.getContext(), MyApplication.token, ""));
    }

    private void profile() {
        // Callers must already be on a screen with common_title_meun, as after the tap on button;
        // the assert fails if the menu entry opens anything else.
        host.click("common_title_meun");
        host.click("meun_info_layout");
        assertEquals(UserinfoFragment.class, Accounts.shown(host).getClass());
    }

    private String text(String id) {
        // The cast accepts EditText views too, since EditText extends TextView.
        return ((TextView) host.find(id)).getText().toString();
    }
}
