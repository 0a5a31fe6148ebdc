/*
 * Base for two-thumb range bars: subclasses track the thumb indexes and call notifyIndexChange,
 * which forwards the pair to the single registered OnRangeBarChangeListener, with this view as the
 * source.
 */
package fr.landato.sleep.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import fr.landato.sleep.listener.OnRangeBarChangeListener;

/**
 * A seek bar with a left and a right thumb index; tells its OnRangeBarChangeListener about every
 * index change.
 */
public abstract class BaseSeekBar extends View {
    private OnRangeBarChangeListener listener;

    public BaseSeekBar(Context context) {
        super(context);
    }

    public BaseSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces any earlier listener; null stops notifications.
     */
    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        this.listener = listener;
    }

    protected void notifyIndexChange(int leftIndex, int rightIndex) {
        if (listener != null) {
            listener.onIndexChangeListener(this, leftIndex, rightIndex);
        }
    }
}
