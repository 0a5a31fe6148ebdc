/*
 * Drives a measured SlidingSeekBar with synthetic touch events under Robolectric and records every
 * range notification its listener receives. setUp attaches the bar to a parent, registers the
 * recording listener and lays the bar out at 600 by 100 px, so the tick positions exist before any
 * touch arrives. drag then sends a press, a move and a release along the middle row.
 */
package fr.landato.sleep.customview;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import fr.landato.sleep.listener.OnRangeBarChangeListener;

@RunWith(RobolectricTestRunner.class)
public class SlidingSeekBarTest {
    private SlidingSeekBar seekBar;
    /**
     * Each notification is stored as "left-right", so a whole sequence compares as one string such
     * as "[0-3, 0-2]".
     */
    private final List<String> changes = new ArrayList<>();

    @Before
    public void setUp() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        seekBar = new SlidingSeekBar(RuntimeEnvironment.getApplication());
        parent.addView(seekBar);
        seekBar.setOnRangeBarChangeListener(new OnRangeBarChangeListener() {
            @Override
            public void onIndexChangeListener(BaseSeekBar baseSeekbar, int leftThumbIndex, int rightThumbIndex) {
                changes.add(leftThumbIndex + "-" + rightThumbIndex);
            }
        });
        seekBar.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        seekBar.layout(0, 0, 600, 100);
    }

    private void drag(float x) {
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp. y = 50 is the vertical middle of the 100 px bar,
        // and the press always starts at x = 20.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 50, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 50, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 50, 0));
    }

    @Test
    public void setIndicesAndDragsReachTheListener() {
        // The fragments drop the first notification, which comes from setThumbIndices.
        seekBar.setThumbIndices(0, 3);
        // Ticks every 116 px from x = 10: x = 250 is nearest to tick 2.
        drag(250);
        // Tick 2 sits at 10 + 2 × 116 = 242, which is 8 px from 250, while tick 3 at 358 is 108 px
        // away.
        assertEquals(2, seekBar.getRightIndex());
        assertEquals("[0-3, 0-2]", changes.toString());
    }

    @Test
    public void disabledBarIgnoresTouch() {
        seekBar.setEnabled(false);
        drag(590);
        // With no setThumbIndices call the right index stays at 0, and no notification at all is
        // expected, although x = 590 is exactly the last tick (10 + 5 × 116).
        assertEquals(0, seekBar.getRightIndex());
        assertEquals(0, changes.size());
    }
}
