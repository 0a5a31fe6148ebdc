/*
 * Walks the right-hand drawer of MenuActivity after a new account logs in. Its header shows the
 * user's full name, its second list row opens the web page screen, and its info entry swaps the
 * content fragment and closes the drawer. Setup must register before logging in, and each test
 * starts World before creating the Host and stops it afterwards.
 */
package fr.landato.sleep.activity;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.landato.sleep.fragment.AdddeviceFragment;
import fr.landato.sleep.fragment.DashboardFragment;
import fr.landato.sleep.fragment.UserinfoFragment;
import stubs.host.Host;
import stubs.host.World;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityJobTest {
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
    public void drawerOpensAndItsEntriesGoWhereTheCodeSends() throws Exception {
        // A new account has no device bound, so the menu opens on the add-device fragment.
        assertEquals(AdddeviceFragment.class, Accounts.shown(host).getClass());
        openDrawer();
        assertTrue(host.texts().contains("meun_user_name: Ann Lee"));

        // second row: assistance, in the app's web page screen
        ((RecyclerView) host.find("meun_list")).getChildAt(1).performClick();
        host.settle();
        assertEquals(WebAcitivity.class, host.top().getClass());
        assertEquals("https://help.vendor.example/hc/en-us", host.top().getIntent().getStringExtra("url"));
        host.back();

        // This leaves the add-device fragment for the dashboard.
        host.click("access_button");
        assertEquals(DashboardFragment.class, Accounts.shown(host).getClass());
        openDrawer();
        host.click("meun_info_layout");
        assertEquals(UserinfoFragment.class, Accounts.shown(host).getClass());
        host.waitFor(500);
        host.shot(File.createTempFile("drawer", ".png").getPath());
        // Choosing an entry also closes the drawer.
        assertFalse(drawer().isDrawerVisible(Gravity.RIGHT));

        // back goes through the fragments opened, then stays on the dashboard
        host.back();
        assertEquals(DashboardFragment.class, Accounts.shown(host).getClass());
        host.back();
        assertEquals(MenuActivity.class, host.top().getClass());
        assertEquals(DashboardFragment.class, Accounts.shown(host).getClass());
    }

    /**
     * Opens the drawer from the title bar button and asserts that it shows on the right edge; the
     * half-second wait gives the slide time to run.
     */
    private void openDrawer() throws Exception {
        host.click("common_title_meun");
        host.waitFor(500);
        // the drawer slides as the screen is drawn
        host.shot(File.createTempFile("drawer", ".png").getPath());
        assertTrue(drawer().isDrawerVisible(Gravity.RIGHT));
    }

    private DrawerLayout drawer() {
        return (DrawerLayout) host.find("drawer_layout");
    }
}
