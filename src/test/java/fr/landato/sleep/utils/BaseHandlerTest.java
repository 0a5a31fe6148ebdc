/*
 * Checks that a BaseHandler built on a fragment delivers messages only while that fragment is
 * added. Host is a bare FragmentActivity implementing BackHandledInterface. Screen records each
 * what passed to handleMessage(Message, int). The test sends one message before removing the
 * fragment and one after.
 */
package fr.landato.sleep.utils;

import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import fr.landato.sleep.BackHandledInterface;
import fr.landato.sleep.R;
import fr.landato.sleep.fragment.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseHandlerTest {

    public static class Host extends FragmentActivity implements BackHandledInterface {
        @Override
        public void setSelectedFragment(BaseFragment selectedFragment) {
        }
    }

    public static class Screen extends BaseFragment {
        final List<Integer> handled = new ArrayList<Integer>();
        /**
         * The two-argument handleMessage receives the message's what; the list is read only after
         * the main looper has run.
         */
        final BaseHandler handler = new BaseHandler(this) {
            @Override
            public void handleMessage(Message msg, int what) {
                handled.add(what);
            }
        };

        @Override
        public int getContentViewId() {
            // The test never reads this layout's views; it only gives the fragment something to
            // inflate.
            return R.layout.meun_item;
        }

        @Override
        public boolean onBackPressed(boolean isBack) {
            return false;
        }

        @Override
        protected void initAllMembersView(Bundle savedInstanceState) {
        }
    }

    @Test
    public void messagesReachTheFragmentOnlyWhileItIsShown() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Screen screen = new Screen();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();

        screen.handler.sendEmptyMessage(34);
        // Idling the main looper runs message 34 while the fragment is still added, before the
        // removal transaction.
        shadowOf(Looper.getMainLooper()).idle();
        host.getSupportFragmentManager().beginTransaction().remove(screen).commitNow();
        screen.handler.sendEmptyMessage(35);
        shadowOf(Looper.getMainLooper()).idle();

        // Only 34 arrived: the message sent after removal was dropped, not delivered late.
        assertEquals(1, screen.handled.size());
        assertEquals(34, (int) screen.handled.get(0));
    }
}
