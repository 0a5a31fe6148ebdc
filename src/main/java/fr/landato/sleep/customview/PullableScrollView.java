/*
 * Tells a pull-to-refresh container whether an edge is reached: pulling down needs the canDown
 * flag and a scroll of zero, and pulling up needs the scroll to be at or past the bottom.
 */
package fr.landato.sleep.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView content of a PullToRefreshLayout: a pull down may start when it is scrolled to the
 * top and pulling down is allowed.
 */
public class PullableScrollView extends ScrollView implements Pullable {
    private boolean canDown = true;

    public PullableScrollView(Context context) {
        super(context);
    }

    public PullableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCanDown(boolean canDown) {
        this.canDown = canDown;
    }

    @Override
    public boolean canPullDown() {
        return canDown && getScrollY() == 0;
    }

    @Override
    public boolean canPullUp() {
        // A 1500 px child in a 1000 px view allows pull up from scrollY 500. Content shorter than
        // the view always allows it, and a view with no child never does.
        return getChildCount() > 0 && getScrollY() >= getChildAt(0).getHeight() - getMeasuredHeight();
    }
}
