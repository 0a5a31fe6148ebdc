/*
 * Holds the drawing state of one seek bar thumb: a y and radius fixed at construction, and an x
 * that the owner moves before each draw paints an anti-aliased filled circle there.
 */
package fr.landato.sleep.customview;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The movable thumb of a SlidingSeekBar: a filled circle at (x, y).
 */
class SlidingThumb extends BaseThumb {
    private final float y;
    private final float radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This is 0 until setX is called; SlidingSeekBar calls it right after creating the thumb.
     */
    private float x;

    SlidingThumb(float y, float radius, int color) {
        this.y = y;
        this.radius = radius;
        paint.setColor(color);
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    void setX(float x) {
        this.x = x;
    }

    void draw(Canvas canvas) {
        canvas.drawCircle(x, y, radius, paint);
    }
}
