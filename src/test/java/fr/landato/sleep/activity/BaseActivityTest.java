/*
 * Checks that BaseActivity's progress dialog can be hidden before it was ever shown, and can be
 * closed from a thread other than the main one, using WebAcitivity as a concrete subclass.
 */
package fr.landato.sleep.activity;

import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void progressCanBeHiddenBeforeShowingAndFromAWorkerThread() throws Exception {
        final BaseActivity activity = Robolectric.buildActivity(WebAcitivity.class).setup().get();
        // With no dialog shown yet, this hide must not throw, or the test fails here.
        activity.hideProgress();
        activity.showProgress();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The network callbacks hide it from OkHttp's threads.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                activity.hideProgress();
            }
        });
        worker.start();
        worker.join();
        // The dialog is checked only after the main looper drains, which allows for a hide that is
        // posted to the main thread rather than done on the worker.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
