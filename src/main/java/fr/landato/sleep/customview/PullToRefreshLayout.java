/*
 * Moves a header and a content view together by pullDownY and runs a small state machine over the
 * header. dispatchTouchEvent grows pullDownY while the content is at its top, switching between
 * INIT and RELEASE_TO_REFRESH at the header's height. On release it either holds the header open
 * in REFRESHING and calls onRefresh, or snaps it shut. refreshFinish switches to DONE and posts
 * hideHeader, which closes the header and resets to INIT. Each change goes through changeState for
 * the icons and through requestLayout, because onLayout places both children from pullDownY.
 */
package fr.landato.sleep.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.landato.sleep.R;
import fr.landato.sleep.listener.OnRefreshListener;

/**
 * Pull-down refresh: child 0 is the header (head_view with pull_icon, refreshing_icon, state_iv,
 * state_tv and progress_value), child 1 the content, which must be Pullable. The header sits above
 * the content and is pulled into view; released past its own height it stays open and the
 * listener's onRefresh runs until refreshFinish is called.
 */
public class PullToRefreshLayout extends RelativeLayout {
    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int DONE = 3;
    /** How long the result stays shown before the header closes, in ms. */
    private static final int DONE_DELAY = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted by refreshFinish after DONE_DELAY on the main looper; it closes the header and
     * returns to INIT.
     */
    private final Runnable hideHeader = new Runnable() {
        @Override
        public void run() {
            pullDownY = 0;
            changeState(INIT);
            requestLayout();
        }
    };
    private OnRefreshListener listener;
    private int state = INIT;
    private float pullDownY;
    private float lastY;
    private boolean pulling;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Shows what the refresh is doing now in the header's state text.
     */
    public void setNowThing(int stringRes) {
        ((TextView) findViewById(R.id.state_tv)).setText(stringRes);
    }

    public void showProgress() {
        // The progress stays visible through DONE and is hidden by the next changeState to any
        // other state.
        findViewById(R.id.progress_value).setVisibility(View.VISIBLE);
    }

    /**
     * True while a refresh runs, i.e. until refreshFinish.
     */
    public boolean getState() {
        return state == REFRESHING;
    }

    /**
     * Ends the refresh: 0 succeeded, 1 failed, 2 device disconnected or Bluetooth off. The result
     * icon shows for a moment, then the header closes.
     */
    public void refreshFinish(int result) {
        ((ImageView) findViewById(R.id.state_iv)).setImageResource(result == 0 ? R.drawable.succeed : R.drawable.app_failed);
        // Any result other than 0, so both 1 and 2, got the failure icon above; DONE makes that
        // icon visible.
        changeState(DONE);
        // Removing a pending hideHeader first means a second refreshFinish restarts the delay
        // instead of closing the header twice.
        handler.removeCallbacks(hideHeader);
        handler.postDelayed(hideHeader, DONE_DELAY);
    }

    private void changeState(int newState) {
        state = newState;
        View pullIcon = findViewById(R.id.pull_icon);
        // The arrow flips once the header is pulled far enough; the spinner shows only while
        // refreshing, and the result icon only in DONE.
        pullIcon.setVisibility(newState == INIT || newState == RELEASE_TO_REFRESH ? View.VISIBLE : View.GONE);
        pullIcon.setRotation(newState == RELEASE_TO_REFRESH ? 180 : 0);
        findViewById(R.id.refreshing_icon).setVisibility(newState == REFRESHING ? View.VISIBLE : View.GONE);
        findViewById(R.id.state_iv).setVisibility(newState == DONE ? View.VISIBLE : View.GONE);
        if (newState != DONE) {
            findViewById(R.id.progress_value).setVisibility(View.GONE);
        }
    }

    private float refreshDist() {
        // The release threshold equals the header's measured height, so a release past it opens
        // the header exactly fully.
        return getChildAt(0).getMeasuredHeight();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                // Pulling starts only from INIT or RELEASE_TO_REFRESH, so drags during a refresh
                // or the result display go to the content. Once the header is out, upward moves
                // shrink it before the content scrolls again.
                if ((state == INIT || state == RELEASE_TO_REFRESH)
                        && (pullDownY > 0 || (dy > 0 && ((Pullable) getChildAt(1)).canPullDown()))) {
                    // Half the finger's travel, so the header feels held back.
                    pullDownY = Math.max(0, pullDownY + dy / 2);
                    changeState(pullDownY >= refreshDist() ? RELEASE_TO_REFRESH : INIT);
                    requestLayout();
                    if (!pulling) {
                        pulling = true;
                        // The content stops tracking this gesture.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        // This CANCEL is sent only once per pull; the moves after it are consumed
                        // above and never reach the content.
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (state == RELEASE_TO_REFRESH) {
                        // The header is held open at exactly its own height while the refresh
                        // runs.
                        pullDownY = refreshDist();
                        changeState(REFRESHING);
                        requestLayout();
                        if (listener != null) {
                            listener.onRefresh(this);
                        }
                    } else {
                        pullDownY = 0;
                        requestLayout();
                    }
                    // The content already had its CANCEL, so the UP is consumed here.
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View header = getChildAt(0);
        View content = getChildAt(1);
        int offset = (int) pullDownY;
        // Only the first two children are placed, and the header ends where the content begins, so
        // at pullDownY 0 it sits entirely above the view's top.
        header.layout(0, offset - header.getMeasuredHeight(), header.getMeasuredWidth(), offset);
        content.layout(0, offset, content.getMeasuredWidth(), offset + content.getMeasuredHeight());
    }
}
