/*
 * Registers a new account through the app's two screens, profile first and then credentials. It
 * checks the stored user and that the session survives a restart. The profile step sends its
 * measures on as intent extras, converted to metric.
 */
package fr.landato.sleep.activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.landato.sleep.MyApplication;
import fr.landato.sleep.entity.UserInfoEntity;
import fr.landato.sleep.fragment.AdddeviceFragment;
import stubs.host.Host;
import stubs.host.World;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityJobTest {
    Host host;

    @Before
    public void up() throws Exception {
        World.start();
        host = new Host();
        host.launch();
        host.waitFor(4000);
    }

    @After
    public void down() {
        World.stop();
    }

    @Test
    public void newAccountRegistersFromTheProfileScreenAndLandsOnMenu() throws Exception {
        host.click("login_register");
        host.type("register_name", "Ann");
        host.type("register_family_name", "Lee");
        host.click("register_women");
        host.click("register_country");
        host.click("country_name");
        // the measures shown in inches and pounds go on in metric
        host.click("register_next");
        assertEquals(RegisterActivity.class, host.top().getClass());
        // The height shown as 62 inches arrives as 62 / 0.393700787, about 157.48 cm, compared
        // within 0.001.
        assertEquals(62 / 0.393700787, Double.parseDouble(host.top().getIntent().getStringExtra("Height")), 0.001);

        host.type("register_email", "Ann@x.org");
        host.type("register_password1", "pw1");
        host.type("register_password2", "pw1");
        host.click("register_check2");
        host.click("register_confirm");
        host.waitFor(1500);

        assertEquals(MenuActivity.class, host.top().getClass());
        assertEquals(AdddeviceFragment.class, Accounts.shown(host).getClass());
        UserInfoEntity user = MyApplication.getUser_2();
        assertEquals("ann@x.org", user.getEmail());
        assertEquals("Ann Lee", user.getName());
        // Choosing register_women earlier is what gives gender 2 here.
        assertEquals(2, user.getGender());
        // After a restart and the launch wait the app goes straight to the menu, so the login has
        // been kept.
        host.restart();
        host.waitFor(4000);
        assertEquals(MenuActivity.class, host.top().getClass());
    }
}
