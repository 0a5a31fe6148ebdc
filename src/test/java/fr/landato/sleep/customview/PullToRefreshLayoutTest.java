/*
 * Builds a PullToRefreshLayout by hand, with a 100 px header holding the views it finds by id and
 * a pullable scroll view as content, then drags it with synthetic touch events. A refresh fires
 * only when the header is pulled past its own height. The content is then held at the header
 * height until refreshFinish. Pulls are ignored while refreshing or when the content refuses to be
 * pulled down.
 */
package fr.landato.sleep.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import fr.landato.sleep.R;
import fr.landato.sleep.listener.OnRefreshListener;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshLayoutTest {
    private PullToRefreshLayout layout;
    private PullableScrollView content;
    private int refreshes;

    @Before
    public void setUp() {
        Context ctx = RuntimeEnvironment.getApplication();
        layout = new PullToRefreshLayout(ctx);
        RelativeLayout header = new RelativeLayout(ctx);
        header.setId(R.id.head_view);
        // Each id the header needs gets a plain view, so the header works without inflating a
        // layout file.
        for (int id : new int[]{R.id.pull_icon, R.id.refreshing_icon, R.id.state_iv}) {
            ImageView icon = new ImageView(ctx);
            icon.setId(id);
            header.addView(icon);
        }
        TextView stateTv = new TextView(ctx);
        stateTv.setId(R.id.state_tv);
        header.addView(stateTv);
        ProgressBar progress = new ProgressBar(ctx);
        progress.setId(R.id.progress_value);
        header.addView(progress);
        content = new PullableScrollView(ctx);
        content.addView(new TextView(ctx));
        // The header's 100 px height is the distance the header must travel before a refresh
        // fires.
        layout.addView(header, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        layout.addView(content, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                refreshes++;
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            }
        });
        // Measured and laid out once at 480 by 800, so the header height is known before any pull.
        relayout();
    }

    /**
     * Each pull ends with a relayout, because the content's new top shows in getTop only after
     * layout.
     */
    private void relayout() {
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
    }

    /** Drags the finger down by distance px in ten steps and lifts it. */
    private void pull(float distance) {
        // All events share one timestamp, starting at y 10 and moving straight down at x 100.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 10 + distance * i / 10, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 10 + distance, 0));
        relayout();
    }

    @Test
    public void refreshesOnlyWhenPulledPastTheHeaderAndCloses() {
        // The header follows half the finger: 150 px brings it 75 px down, short of its 100 px.
        pull(150);
        assertEquals(0, refreshes);
        assertEquals(0, content.getTop());

        // 300 px moves the header 150 px, past its 100 px, so the refresh fires once and the
        // content stays 100 px down while refreshing.
        pull(300);
        assertEquals(1, refreshes);
        assertTrue(layout.getState());
        assertEquals(100, content.getTop());
        assertEquals(View.VISIBLE, layout.findViewById(R.id.refreshing_icon).getVisibility());

        // No second pull while refreshing.
        pull(300);
        assertEquals(1, refreshes);

        // refreshFinish shows state_iv at once but closes the header later, which is why the main
        // looper runs for a second before the content is checked back at 0.
        layout.refreshFinish(1);
        assertFalse(layout.getState());
        assertEquals(View.VISIBLE, layout.findViewById(R.id.state_iv).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        relayout();
        assertEquals(0, content.getTop());
    }

    @Test
    public void noPullWhenContentMayNotBePulledDown() {
        // With setCanDown(false) the content does not allow pulling, so even 300 px neither
        // refreshes nor moves it.
        content.setCanDown(false);
        pull(300);
        assertEquals(0, refreshes);
        assertEquals(0, content.getTop());
    }
}
