/*
 * Draws the horizontal track of SlidingSeekBar with evenly spaced ticks and maps a thumb's x
 * position to a tick index and coordinate. The owning seek bar must be attached with
 * setTimerSeekBar before draw, because drawTicks reads its left and right indices to choose tick
 * colors. In cardiac mode, snapping lands on odd tick indices.
 */
package fr.landato.sleep.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import fr.landato.sleep.utils.DisplayUtil;

class SlidingBar {

	private static final float DEFAULT_BAR_RADIUS = 5.0f;

	private final float mLeftX;

	private final float mRightX;

	private final float mY;

	private final float mTickHeight;

	private final float mTickStartY;

	private final float mTickEndY;

	private SlidingSeekBar timerSeekBar ;

	private final Paint mPaint;

	private final int mBarColor;

	private int mNumSegments;

	private float mTickDistance;

	private float mRadius;
	private boolean Cardiac;

	/**
	 * tickCount must be at least 2, because 1 gives zero segments and a float division by zero.
	 * The tick height is a fixed 20dp; ticks run from half that height above the bar to 10 px
	 * below it.
	 */
	SlidingBar(Context ctx, float x, float y, float length, int tickCount, float tickHeightDP, float BarWeight, int
			BarColor) {
		mLeftX = x;
		mRightX = x + length;
		mY = y;
		mNumSegments = tickCount - 1;
		mTickDistance = length / mNumSegments;
		mTickHeight = DisplayUtil.dip2px(ctx, 20f);
		mTickStartY = mY - mTickHeight / 2;
		mTickEndY = mY;
		mPaint = new Paint();
		mPaint.setColor(BarColor);
		mPaint.setStrokeWidth(BarWeight);
		mPaint.setAntiAlias(true);
		mBarColor = BarColor;
		mRadius = DisplayUtil.dip2px(ctx, DEFAULT_BAR_RADIUS);
	}

	void draw(Canvas canvas) {
		mPaint.setColor(mBarColor);
		canvas.drawLine(mLeftX, mY, mRightX, mY, mPaint);
		drawTicks(canvas);
	}

	protected void setCardiac(boolean b) {
		Cardiac = b;
	}

	float getLeftX() {
		return mLeftX;
	}

	float getRightX() {
		return mRightX;
	}

	/**
	 * Returns the coordinate of the tick nearest to the thumb.
	 */
	float getNearestTickCoordinate(SlidingThumb thumb) {
		final int nearestTickIndex = getNearestTickIndex(thumb);
		float nearestTickCoordinate = mLeftX + nearestTickIndex * mTickDistance;
		// In cardiac mode an even index moves to its left neighbor, or to the right when the
		// coordinate is 0, so the result is an odd tick. For example, distance 10, left 0 and
		// thumb 13 give index 2, moved back to 10.
		if (Cardiac) {
			if (nearestTickIndex % 2 == 0) {
				if (nearestTickCoordinate != 0f) {
					nearestTickCoordinate = mLeftX + (nearestTickIndex-1) * mTickDistance;
				} else {
					nearestTickCoordinate = mLeftX + (nearestTickIndex+1) * mTickDistance;
				}
			}
		}
		return nearestTickCoordinate;
	}

	/**
	 * Returns the index of the tick nearest to the thumb.
	 */
	int getNearestTickIndex(SlidingThumb thumb) {
		int nearestTickIndex;
		if (Cardiac) {
			// Cardiac mode adds a whole tick distance, giving the tick one past the floor (thumb
			// 13, distance 10 gives 2). Otherwise adding half a distance rounds to the nearest
			// tick (13 gives 1).
			nearestTickIndex = (int) ((thumb.getX() - mLeftX + mTickDistance) / mTickDistance);
		} else {
			nearestTickIndex = (int) ((thumb.getX() - mLeftX + mTickDistance / 2f) / mTickDistance);
		}
		return nearestTickIndex;
	}

	void setTickCount(int tickCount) {
		// Keeps both ends of the bar and respaces the ticks over the same length; tickCount 1
		// divides by zero here too.
		final float barLength = (mRightX - mLeftX);
		mNumSegments = tickCount - 1;
		mTickDistance = barLength / mNumSegments;
	}

	private void drawTicks(Canvas canvas) {
		final Paint paint = new Paint();
		final int defaultColor = paint.getColor();
		paint.setStrokeWidth(1f);
		for (int i = 0; i < mNumSegments; i++) {
			final float x = i * mTickDistance + mLeftX;

			// Ticks at or outside the seek bar's left and right indices use the bar color, while
			// those strictly between use the new Paint's default color.
			if (i<=timerSeekBar.getLeftIndex() || i>=timerSeekBar.getRightIndex()) {
				paint.setColor(mBarColor);
			} else {
				paint.setColor(defaultColor);
			}
			if (i == 0) {
				// The first tick is a circle centered on the bar line, since (mTickStartY + mY +
				// mTickHeight / 2) / 2 equals mY.
				canvas.drawCircle(x, (mTickStartY + (mY + mTickHeight / 2)) / 2, mRadius, paint);
			} else {
				canvas.drawLine(x, mTickStartY, x, mTickEndY + 10, paint);
			}
		}
		// The loop stops before the last tick, which is always drawn as a circle at the right end
		// in the bar color.
		canvas.drawCircle(mRightX, (mTickStartY + (mY + mTickHeight / 2)) / 2, mRadius, mPaint);
	}

	public void setTimerSeekBar(SlidingSeekBar timerSeekBar) {
		this.timerSeekBar = timerSeekBar;
	}
}
