/*
 * Draws a sleep-stage ring chart. Four stage amounts (deep, mid, light, wake) are turned into
 * fractions of 360 degrees and drawn as pie wedges clockwise from the top. Two centred discs are
 * then drawn over the middle so only a ring remains, and a score, a caption and a level label are
 * stacked inside it. setNum recomputes the sweeps and restarts the optional animation, setScore
 * picks the label text and colour, and setiSDeduct swaps the segmented ring for a solid ring in
 * the level colour. When animation is on, onDraw grows a counter for each slice and keeps posting
 * invalidations until each counter passes its target.
 */
package fr.landato.sleep.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import fr.landato.sleep.MyApplication;
import fr.landato.sleep.R;
import fr.landato.sleep.utils.DisplayUtil;

public class AnimationCirPre extends View {

    private float oSArc;
    private float oMArc;
    private float oBArc;
    /**
     * The deep fraction of sum; oBArc is this fraction times 360, and the i-prefixed pre and Arc
     * fields hold the same pair for wake, light and mid.
     */
    private float oBpre;
    /**
     * The total of the four stage amounts; each stage's fraction is its amount divided by this, so
     * the four sweeps add up to 360 degrees.
     */
    private float sum;
    private float wakeNum = 150;
    private int wakeColor = Color.parseColor("#fbad17");
    private float lightNum = 200;
    private int lightColor = Color.parseColor("#b2c4e5");
    private float midNum = 180;
    private int midColor = Color.parseColor("#2752a3");
    private float deepNum = 660;
    private int deepColor = Color.parseColor("#17234f");


    private Paint mPaint;
    private RectF mRectf;
    /**
     * Ring thickness in pixels; the inner discs are drawn at radius minus this, so it sets how
     * much of each wedge stays visible.
     */
    private int strokeWidth = DisplayUtil.dip2px(MyApplication.getContext(), 19);

    private boolean isAnimation = false;
    /**
     * Degrees added to a growing arc on each frame; with the default of 2, a deep slice of 199.7
     * degrees takes about 100 redraws.
     */
    private int animationSpeed = 2;
    private float iBArc;
    private float iBpre;
    private float iMArc;
    private float iMpre;
    private float iSArc;
    private float iSpre;

    private int circleCenterColor = Color.parseColor("#e5e5e5");
    /**
     * Stays 0, which is fully transparent, until setScore sets it; it colours the level text and
     * the solid ring in deducted mode.
     */
    private int levelColor;
    private String score = "83";
    private String level = getResources().getString(R.string.sleep_dashboard_week_good);
    private String sleepScore = getResources().getString(R.string.main_view_sleep_score);
    /**
     * Current animated sweeps; each starts at 1 and grows by animationSpeed per frame until it
     * passes its target arc, and setNum resets them all to 1 so the animation replays.
     */
    private float mOBArc = 1;
    private float mOMArc = 1;
    private float mOSArc = 1;
    private float mISArc = 1;
    private float mIMArc = 1;
    private float mIBArc = 1;
    /**
     * When true, onDraw skips the stage wedges and draws a plain ring in levelColor.
     */
    private boolean iSDeduct = false;

    public AnimationCirPre(Context context) {
        this(context, null);
    }

    public AnimationCirPre(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimationCirPre(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The attributes are read before the fractions are computed below, so amounts given in XML
        // decide the initial sweeps.
        TypedArray a = this.getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.MyPre, defStyleAttr, 0);
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            // indices into the MyPre styleable
            switch (attr) {
                case 0:
                    animationSpeed = a.getInt(attr, 2);
                    break;
                case 1:
                    strokeWidth = a.getInt(attr, 200);
                    break;
                case 2:
                    circleCenterColor = a.getColor(attr, Color.parseColor("#ffffff"));
                    break;
                case 3:
                    wakeColor = a.getColor(attr, Color.parseColor("#fbad17"));
                    break;
                case 4:
                    wakeNum = a.getFloat(attr, 0f);
                    break;
                case 5:
                    lightColor = a.getColor(attr, Color.parseColor("#b2c4e5"));
                    break;
                case 6:
                    lightNum = a.getFloat(attr, 0f);
                    break;
                case 7:
                    midColor = a.getColor(attr, Color.parseColor("#2752a3"));
                    break;
                case 8:
                    midNum = a.getFloat(attr, 0f);
                    break;
                case 9:
                    isAnimation = a.getBoolean(attr, false);
                    break;
                case 10:
                    deepColor = a.getColor(attr, Color.parseColor("#17234f"));
                    break;
                case 11:
                    deepNum = a.getFloat(attr, 0f);
                    break;
                default:
                    break;
            }
        }
        a.recycle();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(5);
        mPaint.setStyle(Paint.Style.FILL);
        mRectf = new RectF();

        // With the defaults 150, 200, 180 and 660 the sum is 1190, which gives deep 199.7, wake
        // 45.4, light 60.5 and mid 54.5 degrees; if all four amounts are 0, every division is 0/0
        // and every sweep is NaN.
        sum = deepNum + wakeNum + lightNum + midNum;
        oBpre = deepNum / sum;
        iBpre = wakeNum / sum;
        iMpre = lightNum / sum;
        iSpre = midNum / sum;
        oBArc = oBpre * 360;
        iBArc = iBpre * 360;
        iMArc = iMpre * 360;
        iSArc = iSpre * 360;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            // A non-exact spec takes the platform default measured from the spec.
            width = getMeasuredWidth();
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = getMeasuredHeight();
        }
        // Only an exact size from the parent is honoured; otherwise the size already measured by
        // super.onMeasure is kept.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The circle's diameter equals the view height and the circle is centred horizontally, so
        // a view narrower than it is tall crops the ring at the sides.
        float radius = getHeight() / 2;
        float left = getWidth() / 2 - radius;
        float top = getHeight() / 2 - radius;
        float right = getWidth() / 2 + radius;
        float bottom = getHeight() / 2 + radius;

        mRectf.set(left, top, right, bottom);

        if (!iSDeduct) {
            if (isAnimation) {
                mPaint.setColor(deepColor);
                // The wedges include the centre, so each one is a pie slice; the ring shape comes
                // from the discs drawn over the middle afterwards.
                canvas.drawArc(mRectf, 269, mOBArc, true, mPaint);
                mOBArc += animationSpeed;
                // Another frame is requested only while this counter has not passed oBArc; once
                // every counter passes its target, no more invalidations are posted and the last
                // frame stays on screen.
                if (mOBArc <= oBArc)
                    postInvalidate();

                // Each later slice starts drawing only once the preceding counter has reached its
                // target, so light waits for mid and wake waits for light; each start angle adds
                // up the preceding sweeps so the slices follow each other clockwise.
                if (mOSArc >= oSArc) {
                    mPaint.setColor(midColor);
                    canvas.drawArc(mRectf, 270 + oBArc + oMArc + oSArc, mISArc, true, mPaint);
                    mISArc += animationSpeed;
                    if (mISArc <= iSArc)
                        postInvalidate();
                }

                if (mISArc >= iSArc) {
                    mPaint.setColor(lightColor);
                    canvas.drawArc(mRectf, 270 + oBArc + oMArc + oSArc + iSArc, mIMArc, true, mPaint);
                    mIMArc += animationSpeed;
                    if (mIMArc <= iMArc)
                        postInvalidate();
                }

                if (mIMArc >= iMArc) {
                    mPaint.setColor(wakeColor);
                    canvas.drawArc(mRectf, 270 + oBArc + oMArc + oSArc + iSArc + iMArc, mIBArc, true, mPaint);
                    mIBArc += animationSpeed;
                    // The final slice keeps requesting frames until its counter is more than one
                    // degree past iBArc.
                    if (mIBArc <= iBArc + 1)
                        postInvalidate();
                }
            } else {
                // Without animation, all four wedges are drawn at their full sweep in a single
                // pass.
                mPaint.setColor(deepColor);
                canvas.drawArc(mRectf, 270, oBArc, true, mPaint);

                mPaint.setColor(midColor);
                canvas.drawArc(mRectf, 270 + oBArc + oMArc + oSArc, iSArc, true, mPaint);
                mPaint.setColor(lightColor);
                canvas.drawArc(mRectf, 270 + oBArc + oMArc + oSArc + iSArc, iMArc, true, mPaint);
                mPaint.setColor(wakeColor);
                canvas.drawArc(mRectf, 270 + oBArc + oMArc + oSArc + iSArc + iMArc, iBArc, true, mPaint);
            }

            int circleRingCenter = Color.parseColor("#ffffff");
            mPaint.setColor(circleRingCenter);
            // A disc of radius minus strokeWidth hides the inner part of the wedges, leaving a
            // ring strokeWidth pixels thick.
            canvas.drawCircle((getWidth() / 2), (getHeight() / 2), radius - strokeWidth, mPaint);

            //盖住中心
            mPaint.setColor(circleCenterColor);
            // A second disc 7 px smaller, in circleCenterColor, leaves a 7 px band of the previous
            // disc's colour between the ring and the centre.
            canvas.drawCircle((getWidth() / 2), (getHeight() / 2), radius - strokeWidth - 7, mPaint);
        } else {
            // Deducted mode draws the same two discs, but the outer one is in levelColor, which
            // gives a solid ring.
            mPaint.setColor(levelColor);
            canvas.drawCircle((getWidth() / 2), (getHeight() / 2), radius - strokeWidth, mPaint);
            //盖住中心
            mPaint.setColor(circleCenterColor);
            canvas.drawCircle((getWidth() / 2), (getHeight() / 2), radius - strokeWidth - 7, mPaint);
        }


        //得分
        int scoreColor = Color.parseColor("#000000");
        mPaint.setTextAlign(Paint.Align.LEFT);

        Rect bounds = new Rect();
        mPaint.setTextSize(DisplayUtil.dip2px(MyApplication.getContext(), 45));
        mPaint.getTextBounds(score, 0, score.length(), bounds);
        Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        mPaint.setTypeface(font);
        Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();


        // Centres the font box vertically: the box spans from top, which is negative, to bottom,
        // so the baseline sits half the leftover height down, plus -top; horizontal centring uses
        // the measured glyph bounds instead.
        int score_Baseline =
                (getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        mPaint.setColor(scoreColor);
        canvas.drawText(score, getMeasuredWidth() / 2 - bounds.width() / 2, score_Baseline, mPaint);

        //睡眠得分
        mPaint.setTextSize(DisplayUtil.dip2px(MyApplication.getContext(), 13));
        font = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        mPaint.setTypeface(font);
        mPaint.getTextBounds(sleepScore, 0, sleepScore.length(), bounds);
        Paint.FontMetricsInt fontMetrics2 = mPaint.getFontMetricsInt();

        // Places the caption above the centre by one font-box height plus 13 px, using the size
        // and typeface set just before.
        int sleepScoreBaseLine =
                (getMeasuredHeight() / 2 + fontMetrics2.top - fontMetrics2.bottom - 13);
        canvas.drawText(sleepScore, getMeasuredWidth() / 2 - bounds.width() / 2, sleepScoreBaseLine,
                mPaint);

        //level
        mPaint.getTextBounds(level, 0, level.length(), bounds);
        mPaint.setColor(levelColor);
        Paint.FontMetricsInt fontMetrics3 = mPaint.getFontMetricsInt();

        // The level text keeps the caption's size and typeface, and sits below the centre by its
        // own font-box height, plus 13 px, plus the bottom descent of the score font.
        int levelBaseLine =
                (getMeasuredHeight() / 2 - fontMetrics3.top + fontMetrics3.bottom + 13 + fontMetrics.bottom);
        canvas.drawText(level, getMeasuredWidth() / 2 - bounds.width() / 2, levelBaseLine,
                mPaint);
    }

    /**
     * The argument order is wake, light, mid, deep, unlike the field order; the sweeps are
     * recomputed as in the constructor and the animation counters are reset, so the chart replays
     * when animation is on.
     */
    public void setNum(float wakeNum, float lightNum, float midNum, float deepNum) {
        this.deepNum = deepNum;
        this.lightNum = lightNum;
        this.midNum = midNum;
        this.wakeNum = wakeNum;

        sum = deepNum + wakeNum + lightNum + midNum;
        oBpre = deepNum / sum;
        iBpre = wakeNum / sum;
        iMpre = lightNum / sum;
        iSpre = midNum / sum;
        oBArc = oBpre * 360;
        iBArc = iBpre * 360;
        iMArc = iMpre * 360;
        iSArc = iSpre * 360;

        mOBArc = 1;
        mOMArc = 1;
        mOSArc = 1;
        mISArc = 1;
        mIMArc = 1;
        mIBArc = 1;
        postInvalidate();
    }

    /**
     * Parses score as an int, so a non-numeric string throws NumberFormatException after score has
     * already been stored. The ranges are 1–59 bad, 60–79 medium, 80–89 good, 90 and up superb,
     * and 0 gives empty level text; negative values leave the previous level and colour. For
     * example, "75" yields the medium label and colour. No invalidation is posted, so the change
     * appears on the next draw.
     */
    public void setScore(String score) {
        this.score = score;
        int size = Integer.valueOf(score);

        if (size < 60 && size > 0) {
            level = getResources().getString(R.string.sleep_dashboard_week_bad);
            levelColor = ContextCompat.getColor(getContext(), R.color.bad_color);
        }
        if (60 <= size && size < 80) {
            level = getResources().getString(R.string.sleep_dashboard_week_medium);
            levelColor = ContextCompat.getColor(getContext(), R.color.medium_color);
        }
        if (80 <= size && size < 90) {
            level = getResources().getString(R.string.sleep_dashboard_week_good);
            levelColor = ContextCompat.getColor(getContext(), R.color.good_color);
        }
        if (90 <= size) {
            level = getResources().getString(R.string.sleep_dashboard_week_superb);
            levelColor = ContextCompat.getColor(getContext(), R.color.super_color);
        }

        if (size == 0) {
            level = "";
            levelColor = getResources().getColor(R.color.super_color);
        }
    }

    /**
     * Takes effect on the next draw, since no invalidation is posted here.
     */
    public void setiSDeduct(boolean iSDeduct) {
        this.iSDeduct = iSDeduct;
    }
}
