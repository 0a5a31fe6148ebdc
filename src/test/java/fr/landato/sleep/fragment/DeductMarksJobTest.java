/*
 * Compares the deductions list of the last night with what the local database holds. After a
 * device sync, the test reads that night's fifteen deduction columns and keeps the non-zero ones
 * as the expected marks. It opens the list, checks its size and the mark of each shown row, and
 * checks that tapping a row opens a dialog titled with the row's event, which the confirm button
 * then closes.
 */
package fr.landato.sleep.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import fr.landato.sleep.R;
import fr.landato.sleep.sqlite.DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.host.Host;
import stubs.host.World;

@RunWith(RobolectricTestRunner.class)
public class DeductMarksJobTest {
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
    public void listsLastNightsDeductionsAndExplainsThem() throws Exception {
        Nights.account(Nights.RESTON);
        Nights.login(host);
        Nights.syncDevices(host);
        // last night's non-zero deductions, in the order the screen lists them
        Cursor c = new DBHelper(host.top()).getReadableDatabase().rawQuery("select MdHeartHignDecreaseScale,"
                + " MdHeartLowDecreaseScale, MdBreathHignDecreaseScale, MdBreathLowDecreaseScale, MdHeartStopDecreaseScale,"
                + " MdBreathStopDecreaseScale, MdSleepTimeDecreaseScaleLong, MdSleepTimeDecreaseScaleShort,"
                + " MdLeaveBedDecreaseScale, MdWakeCntDecreaseScale, MdBodyMoveDecreaseScale, MdPercDeepDecreaseScale,"
                + " MdFallAsleepTimeDecreaseScale, MdStartTimeDecreaseScale, MdPercEffectiveSleepDecreaseScale, score"
                + " from sleep_data where date = ?", new String[] {Nights.day(-1)});
        c.moveToFirst();
        List<String> marks = new ArrayList<String>();
        // Only the first 15 columns, the deductions, are read; score at index 15 is fetched but
        // never counted. A non-zero value such as 12 becomes "-12", the form the list prints.
        for (int i = 0; i < 15; i++) {
            if (c.getInt(i) != 0) {
                marks.add("-" + c.getInt(i));
            }
        }
        c.close();

        // The two taps lead from the dashboard to the deductions list.
        Nights.tap(host, "dashboard_analysy_layout");
        Nights.tap(host, "night_data_cirpre");
        RecyclerView list = (RecyclerView) host.find("deduct_marks_list");
        // The adapter's item count must equal the number of non-zero deductions, and it is zero
        // when there are none.
        assertEquals(marks.size(), list.getAdapter().getItemCount());
        // Only laid-out children are compared, in order, against marks.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(marks.get(i), ((TextView) list.getChildAt(i).findViewById(R.id.deduct_mark)).getText().toString());
        }
        // a row explains its deduction in a dialog
        String event = ((TextView) list.getChildAt(0).findViewById(R.id.deduct_context)).getText().toString();
        list.getChildAt(0).performClick();
        host.settle();
        // The tapped row's event text becomes the dialog's title.
        assertEquals(event, ((TextView) host.find("deduct_dialog_title")).getText().toString());
        // The dialog is captured before the confirm tap so that its state can still be checked
        // after it closes.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Nights.tap(host, "deductg_confirm");
        assertFalse(dialog.isShowing());
    }
}
