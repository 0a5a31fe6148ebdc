/*
 * Places one drawn thumb along a bar of evenly spaced ticks and converts between tick indices and
 * x coordinates. The bar and thumb exist only after the first size change, so drawing and touch do
 * nothing before layout. Calling setThumbIndices before then only stores the indices for
 * onSizeChanged to apply. Touch moves the thumb freely and updates rightIndex only when the finger
 * lifts or the gesture is cancelled.
 */
package fr.landato.sleep.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;

import fr.landato.sleep.R;

/**
 * Duration slider on six ticks (index i stands for i * 5 + 5 minutes). The left index stays where
 * setThumbIndices puts it; the user drags the right thumb, which snaps to the nearest tick on
 * release. Every index set, by the user or by setThumbIndices, is passed to the listener. A
 * disabled bar ignores touch.
 */
public class SlidingSeekBar extends BaseSeekBar {
    private static final int TICK_COUNT = 6;

    private final float density = getResources().getDisplayMetrics().density;
    private SlidingBar bar;
    private SlidingThumb thumb;
    /**
     * Touch never changes this; it only goes to the listener together with rightIndex.
     */
    private int leftIndex;
    private int rightIndex;

    public SlidingSeekBar(Context context) {
        super(context);
    }

    public SlidingSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getLeftIndex() {
        return leftIndex;
    }

    public int getRightIndex() {
        return rightIndex;
    }

    public void setThumbIndices(int left, int right) {
        leftIndex = left;
        rightIndex = right;
        // The thumb and bar are created together, so a non-null thumb means indexToX can safely
        // use bar.
        if (thumb != null) {
            thumb.setX(indexToX(right));
        }
        invalidate();
        notifyIndexChange(left, right);
    }

    private float indexToX(int index) {
        // The ticks split the span into five equal steps: with leftX 20 and rightX 520, index 3
        // gives 20 + 3 * 500 / 5 = 320.
        return bar.getLeftX() + index * (bar.getRightX() - bar.getLeftX()) / (TICK_COUNT - 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height defaults to 50 dp when the parent leaves it open; width takes what the parent
        // offers.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (50 * density), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float radius = 10 * density;
        bar = new SlidingBar(getContext(), radius, h / 2f, w - 2 * radius, TICK_COUNT, 20,
                2 * density, ContextCompat.getColor(getContext(), R.color.stroke_gray));
        bar.setTimerSeekBar(this);
        thumb = new SlidingThumb(h / 2f, radius, ContextCompat.getColor(getContext(), R.color.app_theme_color));
        // Placing the thumb again from rightIndex keeps the chosen tick across a resize.
        thumb.setX(indexToX(rightIndex));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bar == null) {
            return;
        }
        bar.draw(canvas);
        thumb.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || bar == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over a drag that starts here.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the thumb jumps to the finger
            case MotionEvent.ACTION_MOVE:
                thumb.setX(Math.max(bar.getLeftX(), Math.min(bar.getRightX(), event.getX())));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int index = bar.getNearestTickIndex(thumb);
                thumb.setX(bar.getNearestTickCoordinate(thumb));
                invalidate();
                // Unlike setThumbIndices, releasing on the same tick notifies nobody.
                if (index != rightIndex) {
                    rightIndex = index;
                    notifyIndexChange(leftIndex, rightIndex);
                }
                return true;
        }
        return false;
    }
}
