/*
 * Renders a list of strings as a vertical wheel around the selected index, shifted by the drag
 * offset. onTouchEvent adds finger travel to offset and redraws. On release it turns offset into
 * whole entries, moves selected, clears offset and calls the listener. onDraw derives each entry's
 * position, size and alpha from its distance to the middle, so the look follows offset while
 * dragging.
 */
package fr.landato.sleep.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Scroll wheel picker: the selected entry is drawn large in the middle, its neighbours smaller
 * and fainter above and below. Dragging moves the entries; on release the wheel settles on the
 * entry nearest the middle and reports it. The selection index may be set before the data.
 */
public class PickerView extends View {

    public interface onSelectListener {
        void onSelect(String text);
    }

    /** Entries shown on each side of the selected one. */
    private static final int SIDE_ITEMS = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> data = new ArrayList<>();
    private int selected;
    private float offset;
    private float lastY;
    private onSelectListener listener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.BLACK);
    }

    /**
     * Keeps the selected index when it fits the new data, else selects the last entry.
     */
    public void setData(List<String> data) {
        this.data = data;
        if (selected >= data.size()) {
            selected = Math.max(0, data.size() - 1);
        }
        invalidate();
    }

    public void setSelected(int index) {
        selected = index;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        // The view height holds five entries, e.g. 500px gives 100px per entry.
        return getHeight() / (2f * SIDE_ITEMS + 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        // One extra entry is drawn on each side so entries scrolling in are already there.
        // Out-of-range indexes, including a selection set before the data, are skipped.
        for (int i = -SIDE_ITEMS - 1; i <= SIDE_ITEMS + 1; i++) {
            int index = selected + i;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            float y = centerY + i * itemHeight + offset;
            // 1 in the middle, falling to 0 one item beyond the edge.
            float scale = Math.max(0, 1 - Math.abs(y - centerY) / (itemHeight * (SIDE_ITEMS + 1)));
            // With 100px entries and no drag, the middle entry gets size 80 and alpha 255, its
            // neighbours 66.7 and 187, and entries three away 40 and 51.
            paint.setTextSize(itemHeight * (0.4f + 0.4f * scale));
            paint.setAlpha((int) (255 * (0.2f + 0.8f * scale)));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Subtracting half of ascent plus descent centres the glyphs vertically on y, because
            // ascent is negative.
            canvas.drawText(data.get(index), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no data the gesture is declined, so the parent gets it.
        if (data.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Dragging down brings earlier entries to the middle.
                int steps = itemHeight() > 0 ? Math.round(offset / itemHeight()) : 0;
                // E.g. 100px entries and a 160px drag down give 2 steps back. The result is
                // clamped to the list, and the listener runs on every release even if the entry
                // did not change.
                selected = Math.max(0, Math.min(data.size() - 1, selected - steps));
                offset = 0;
                invalidate();
                if (listener != null) {
                    listener.onSelect(data.get(selected));
                }
                return true;
        }
        return false;
    }
}
