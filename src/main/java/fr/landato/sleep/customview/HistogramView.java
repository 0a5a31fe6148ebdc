/*
 * Draws evenly spaced bars from two arrays that are set separately, the labels through
 * upDateTextForX and the scores through upData. Each setter replaces its array and triggers a
 * redraw, and onDraw lays out one slot per entry of the longer array.
 */
package fr.landato.sleep.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import fr.landato.sleep.R;

/**
 * Bar chart of the week's sleep scores: one bar per day (score 0..100 fills the chart height),
 * the score above the bar and the day label below it.
 */
public class HistogramView extends View {
    private final float density = getResources().getDisplayMetrics().density;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] textX = new String[0];
    private int[] data = new int[0];

    public HistogramView(Context context) {
        this(context, null);
    }

    public HistogramView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HistogramView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        barPaint.setColor(ContextCompat.getColor(context, R.color.app_theme_color));
        textPaint.setColor(ContextCompat.getColor(context, R.color.text_gray));
        textPaint.setTextSize(12 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Day labels, Monday first.
     */
    public void upDateTextForX(String[] textX) {
        this.textX = textX;
        invalidate();
    }

    /**
     * Scores in the order of the labels.
     */
    public void upData(int[] data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Mismatched lengths are allowed: a slot with no score draws only its label, and a slot
        // with no label draws only its bar.
        int count = Math.max(textX.length, data.length);
        if (count == 0) {
            return;
        }
        // One and a half text heights are kept free above the chart for the scores and below it
        // for the labels.
        float textHeight = textPaint.getTextSize() * 1.5f;
        float left = getPaddingLeft();
        // E.g. 700px wide with no padding and 7 days gives slots of 100px; the first bar is
        // centred at 50 and spans 25 to 75.
        float slot = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        float bottom = getHeight() - getPaddingBottom() - textHeight;
        float chartHeight = bottom - getPaddingTop() - textHeight;
        for (int i = 0; i < count; i++) {
            float centerX = left + slot * i + slot / 2;
            if (i < data.length) {
                // Only the bar height is clamped to 0..100; a score of 120 fills the chart but is
                // still printed as 120.
                float top = bottom - chartHeight * Math.max(0, Math.min(100, data[i])) / 100f;
                canvas.drawRect(centerX - slot / 4, top, centerX + slot / 4, bottom, barPaint);
                canvas.drawText(String.valueOf(data[i]), centerX, top - textPaint.getTextSize() / 2, textPaint);
            }
            if (i < textX.length && textX[i] != null) {
                canvas.drawText(textX[i], centerX, bottom + textPaint.getTextSize() * 1.2f, textPaint);
            }
        }
    }
}
