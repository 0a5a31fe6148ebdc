/*
 * Checks PickerView in the call order the alarm dialog uses. A selection made before any data is
 * kept once the 24 hour labels arrive. A drag up of most of a row then moves the selection to the
 * next label and reports it through onSelect.
 */
package fr.landato.sleep.customview;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickerViewTest {
    private String selected;

    @Test
    public void selectionSetBeforeDataIsKeptAndDragMovesIt() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        PickerView picker = new PickerView(RuntimeEnvironment.getApplication());
        parent.addView(picker);
        picker.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                selected = text;
            }
        });
        // The alarm dialog's order: index first, then the hours.
        picker.setSelected(7);
        List<String> hours = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            // Labels are zero-padded to two digits, "00" to "23", so index 7 is "07".
            hours.add(i < 10 ? "0" + i : "" + i);
        }
        picker.setData(hours);
        // Measuring and laying out at 100 by 500 fixes the row height that the drag depends on.
        picker.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 100, 500);

        // Five rows of 100 px: dragging up by one row brings the next hour to the middle.
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 250, the middle, and moves up 90 px, short of a full 100 px
        // row; releasing there still settles on the next label, "08".
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 250, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 160, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 160, 0));
        assertEquals("08", selected);
    }
}
