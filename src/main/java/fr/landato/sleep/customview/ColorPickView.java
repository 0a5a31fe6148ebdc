/*
 * Draws a hue wheel with a white centre and a ring-shaped knob, and turns touches into colours.
 * onSizeChanged builds the wheel geometry and shader, and centres the knob if it has no position
 * yet. onTouchEvent moves the knob, keeps it inside the wheel and reports colorAt's result with
 * the knob's pixel position. onDraw paints both from the shared centre, radius and knob fields.
 */
package fr.landato.sleep.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour wheel with a knob (the "rock"): the angle around the centre gives the hue, the distance
 * from the centre the saturation (white in the middle, full colour at the rim). Dragging the knob
 * reports the colour under it and the knob's position in view pixels.
 */
public class ColorPickView extends View {

    public interface OnColorChangedListener {
        void onColorChange(int color, int x, int y);
    }

    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};

    private final float density = getResources().getDisplayMetrics().density;
    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rockPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangedListener listener;
    private float centerX;
    private float centerY;
    private float radius;
    /**
     * -1 marks that no knob position is set yet, so the first onSizeChanged centres it; a position
     * set earlier through setRockPosition is kept.
     */
    private float rockX = -1;
    private float rockY = -1;

    public ColorPickView(Context context) {
        this(context, null);
    }

    public ColorPickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rockPaint.setStyle(Paint.Style.STROKE);
        rockPaint.setStrokeWidth(3 * density);
        rockPaint.setColor(Color.WHITE);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Puts the knob at a position reported earlier by onColorChange.
     */
    public void setRockPosition(int x, int y) {
        rockX = x;
        rockY = y;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2f;
        centerY = h / 2f;
        // The 12dp margin leaves room for the knob on the rim: its 8dp ring plus half the 3dp
        // stroke reaches 9.5dp past the radius.
        radius = Math.min(w, h) / 2f - 12 * density;
        // With no positions given, the seven colours sit 60 degrees apart from the positive x
        // axis, so yellow is at 60 and green at 120, matching the HSV hues colorAt returns.
        Shader hue = new SweepGradient(centerX, centerY, HUES, null);
        // The white layer fades to transparent at the rim and is drawn over the hues. Math.max
        // keeps its radius positive, as RadialGradient rejects zero or less, when a small view
        // makes radius negative.
        Shader white = new RadialGradient(centerX, centerY, Math.max(radius, 1), Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP);
        wheelPaint.setShader(new ComposeShader(hue, white, PorterDuff.Mode.SRC_OVER));
        if (rockX < 0 || rockY < 0) {
            rockX = centerX;
            rockY = centerY;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(centerX, centerY, radius, wheelPaint);
        canvas.drawCircle(rockX, rockY, 8 * density, rockPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the knob jumps to the finger
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - centerX;
                float dy = event.getY() - centerY;
                float distance = (float) Math.sqrt(dx * dx + dy * dy);
                // Outside the wheel the knob stays on the rim, in the finger's direction.
                if (distance > radius) {
                    // E.g. with radius 100 and the finger at dx 200, dy 0, the knob goes to dx 100
                    // on the rim.
                    dx = dx * radius / distance;
                    dy = dy * radius / distance;
                    distance = radius;
                }
                rockX = centerX + dx;
                rockY = centerY + dy;
                invalidate();
                if (listener != null) {
                    listener.onColorChange(colorAt(dx, dy, distance), (int) rockX, (int) rockY);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The colour at offset (dx, dy) from the centre: the hue runs clockwise from red at the right.
     */
    private int colorAt(float dx, float dy, float distance) {
        float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
        if (hue < 0) {
            // atan2 gives -180..180 degrees, and positive angles turn clockwise because screen y
            // grows downward. E.g. dx 0, dy 50 with radius 100 gives hue 90 and saturation 0.5.
            hue += 360;
        }
        return Color.HSVToColor(new float[]{hue, radius > 0 ? distance / radius : 0, 1f});
    }
}
