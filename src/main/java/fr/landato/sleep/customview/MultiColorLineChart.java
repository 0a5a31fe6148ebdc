/*
 * Draws a sleep-data chart as a custom View: a baseline with five grid lines, left-side labels
 * that depend on the mode, hour labels along the bottom, one or more polylines built from LineInfo
 * point arrays, and a rounded track carrying a draggable control bitmap. Callers push data through
 * the setters, and only some of them schedule a redraw. onDraw works out the layout fields (axis
 * origin, baseline, stepX, bitmapX) that onTouchEvent later reads to hit-test a press and turn a
 * drag into a point index, moveRange. The next onDraw then draws the marker line at that index and
 * either reports the index to the listener in cycle mode or prints the point's value. A touch is
 * only meaningful after at least one draw with lines set.
 */
package fr.landato.sleep.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import fr.landato.sleep.MyApplication;
import fr.landato.sleep.R;
import fr.landato.sleep.utils.DisplayUtil;

import java.util.List;

/**
 * Line chart of sleep data with a draggable marker along the X axis.
 */
public class MultiColorLineChart extends View {

    /**
     * Measured size stored by onMeasure; onDraw derives every axis extent from it.
     */
    private int width, height;
    private List<LineInfo> lineInfos; // 所有线
    private List<Integer> ValuseY; // 自定义Y值
    /**
     * Lowest hour label; onDraw draws one label for each integer from MinX to MaxX.
     */
    private int MaxX;
    private int MinX;
    /**
     * Only stored and returned; nothing in this view reads it while drawing.
     */
    private CharInfo charInfo;
    /**
     * Selects sleep-stage mode, which covers the stage labels, the stage-based y mapping, the
     * moon/sun/wakeup markers and the listener callback.
     */
    private boolean isCycle;
    /**
     * Top of the value scale: values at or above it are pinned to the top grid line, and the
     * numeric ticks are tenths of it.
     */
    private int MaxY;
    /**
     * "dB" and "lux" switch the left labels to low/mid/high text; "dB" also maps values from 40
     * upward instead of from 0.
     */
    private String unit = "";
    /**
     * Width of "BPM" at 14dp, reserved at the right end of the axis.
     */
    int rightTextWidth;
    /**
     * Left margin and x-axis start; it grows to the unit text width when the unit is wider.
     */
    private int leftTextWidth = 0;
    /**
     * Width of "0" in the tick font, used to shift labels with a one-digit tick index left by one
     * digit.
     */
    int EnumberWidth;
    Paint paint;
    private int unitTextWidth;
    private int unitTextHigh;
    /**
     * Half the height of the MaxY text, used as the spacing unit for the hour-label band and the
     * slider track.
     */
    private int texthigh;
    /**
     * Horizontal pixels per data point, shared between drawing and touch conversion.
     */
    float stepX = 0;
    /**
     * Stored by setWss only; no drawing code reads them.
     */
    int sleep, wake, sun;
    /**
     * Index of the point under the control bitmap; drags set it and setLineInfos resets it to 0.
     */
    int moveRange = 0;
    /**
     * This field and the four after it are computed in onDraw and reused by onTouchEvent for
     * hit-testing and index conversion.
     */
    int xLineXStartCoord;
    int xLineXEndCoord;
    int xLineLength;
    int yLineYStartCoord;
    int yLineLength;
    Typeface bold = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    private OnDataChangeListener mOnDataChangeListener;
    /**
     * Sleep-stage labels, reloaded from resources on every draw.
     */
    private String Deep, Light, Awake, Mid;
    /**
     * Offset of the five-point sampling grid: only indexes where (index - actualStartPoint) is a
     * multiple of 5 get a new y value or a value label.
     */
    int actualStartPoint;
    /**
     * Color resource ids for the low/mid/high labels; all three point at the same resource.
     */
    private int lowColor = R.color.title_content_text_color;//低
    private int normalColor = R.color.title_content_text_color;//中
    private int highColor = R.color.title_content_text_color;//高

    private int deepColor = R.color.deep_color;//深睡眠
    private int minColor = R.color.min_color;//中睡眠
    private int lightColor = R.color.light_color;//浅睡眠
    private int awakeColor = R.color.awake_color;//觉醒

    /**
     * Point indexes where the moon, sun and wakeup icons are drawn in cycle mode; a value of 0 or
     * less draws no icon.
     */
    private int sleepPoint;
    private int aWakePoint;
    private int leavePoint;
    /**
     * Decoded inside onDraw and recycled there after each use, so it never holds a live bitmap
     * between draws.
     */
    Bitmap bitmap;
    int BitmapWidth, BitmapHeight;
    /**
     * True while a touch that started on the control bitmap is in progress.
     */
    boolean pressed = false;
    /**
     * Stored on press; nothing reads it afterwards.
     */
    private int pressedX;
    int deltaX;
    /**
     * Left edge of the control bitmap from the last draw, used by the press hit-test.
     */
    int bitmapX;
    /**
     * Pixel gap between grid lines, integer-divided from yLineLength.
     */
    int yStep;

    public MultiColorLineChart(Context context) {
        super(context);
        init();
    }

    public MultiColorLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MultiColorLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * One Paint serves every drawing step, so color, stroke, shader, typeface and text size carry
     * over between steps unless a step resets them.
     */
    private void init() {
        paint = new Paint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure records the platform default size, which the non-EXACTLY branches read
        // back.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthModel = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightModel = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthModel == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            // Without an exact size, the platform default measured from the spec is used.
            width = getMeasuredWidth();
        }

        if (heightModel == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {
            height = getMeasuredHeight();
        }
        // These width and height fields are what onDraw lays out against.
        setMeasuredDimension(width, height);
    }

    /**
     * Runs in a fixed order: text metrics, axes and grid, left labels, hour labels, data lines
     * with markers, then the slider and control. The later steps depend on fields the earlier ones
     * set.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTypeface(font);

        paint.setStyle(Paint.Style.FILL);

        // Number of grid lines above the baseline; their y values are kept in yPoint for the stage
        // labels, the cycle mapping and the marker line.
        int ySpliteNum = 5;

        // A language ending in "fr" measures the Deep label for height, "en" selects 12-hour
        // labels with am/pm, and any other language uses zero-padded 24-hour labels.
        String language = getResources().getConfiguration().locale.getLanguage();

        paint.setAntiAlias(true); // 设置画笔的锯齿效果
        paint.setTextAlign(Paint.Align.RIGHT);

        paint.setTextSize(DisplayUtil.dip2px(MyApplication.getContext(), 14));
        Rect rect_right_unit = new Rect();
        Rect rect_left_unit = new Rect();

        Deep = getResources().getString(R.string.sleep_dashboard_deep_sleep);
        Light = getResources().getString(R.string.sleep_dashboard_light_sleep);
        Awake = getResources().getString(R.string.sleep_dashboard_awake);
        Mid = getResources().getString(R.string.sleep_dashboard_mid_sleep);


        // Both margins are measured at 14dp before the text size drops to 13dp for everything
        // drawn.
        paint.getTextBounds("BPM", 0, "BPM".length(), rect_right_unit);
        String Normal = getResources().getString(R.string.sleep_dashboard_heart_rate_normal);
        rightTextWidth = rect_right_unit.width();
        paint.getTextBounds(Normal, 0, Normal.length(), rect_right_unit);
        leftTextWidth = rect_right_unit.width();

        paint.setTextSize(DisplayUtil.dip2px(MyApplication.getContext(), 13));

        // Cycle mode draws no unit text; unitTextHigh comes from the height of one stage label.
        if (isCycle) {
            if (language.endsWith("fr")) {
                paint.getTextBounds(Deep, 0, Deep.length(), rect_left_unit);
            } else {
                paint.getTextBounds(Awake, 0, Awake.length(), rect_left_unit);
            }
            unitTextHigh = rect_left_unit.height();

            paint.setColor(ContextCompat.getColor(getContext(), deepColor));
            paint.getTextBounds(MaxY + "", 0, (MaxY + "").length(), rect_right_unit);
            // For example, MaxY text 20 px tall gives texthigh 10.
            texthigh = rect_right_unit.height() / 2;
        } else {
            // With no unit, a fixed 10dp by 11dp box is reserved so the layout keeps its shape.
            if (unit == null || "".equals(unit)) {
                unitTextHigh = DisplayUtil.dip2px(MyApplication.getContext(), 10);
                unitTextWidth = DisplayUtil.dip2px(MyApplication.getContext(), 11);
            } else {
                paint.getTextBounds(unit, 0, unit.length(), rect_left_unit);
                unitTextHigh = rect_left_unit.height();
                unitTextWidth = rect_left_unit.width();
            }
            paint.setColor(ContextCompat.getColor(getContext(), deepColor));
            paint.getTextBounds(MaxY + "", 0, (MaxY + "").length(), rect_right_unit);
            texthigh = rect_right_unit.height() / 2;

            // Text is right-aligned, so the unit ends at the left margin; when the unit is wider,
            // it ends 3dp past its own width and that width becomes the margin.
            if (leftTextWidth > unitTextWidth) {
                paint.setTypeface(bold);
                // The unit string is not drawn for "dB" and "lux"; those modes show low/mid/high
                // labels instead.
                if (!"lux".equals(unit) && !"dB".equals(unit))
                canvas.drawText(unit, leftTextWidth, unitTextHigh, paint);
            } else {
                paint.setTypeface(bold);
                if (!"lux".equals(unit) && !"dB".equals(unit))
                canvas.drawText(unit, unitTextWidth + DisplayUtil.dip2px(MyApplication.getContext(), 3), unitTextHigh, paint);
                leftTextWidth = unitTextWidth;
            }
        }
        paint.setTypeface(font);

        paint.setColor(ContextCompat.getColor(getContext(), R.color.stroke_gray)); // 设置X轴线颜色

        // Reserves 3 × texthigh + 2 px at the bottom for hour labels; with height 400 and texthigh
        // 10 this gives 368.
        int xLineYStartCoord = height - 2 - texthigh * 3; // x 轴开始的位置(纵坐标)

        this.xLineXStartCoord = leftTextWidth;//x 轴开始的位置(横坐标)

        // Right end of the axis: width minus 3dp, 6dp and the "BPM" width.
        xLineXEndCoord = width - DisplayUtil.dip2px(MyApplication.getContext(), 3) - DisplayUtil.dip2px(MyApplication.getContext(), 6) - rightTextWidth;

        xLineLength = xLineXEndCoord - xLineXStartCoord;

        int yLineXStartCoord = xLineXStartCoord;
        // The baseline sits one unit-text height above the hour-label band.
        yLineYStartCoord = xLineYStartCoord - unitTextHigh; // y 轴开始的位置(纵坐标)
        int yLineYEndCoord = DisplayUtil.dip2px(MyApplication.getContext(), 3); // y 轴结束的位置(纵坐标)

        boolean biggerZero = (yLineYStartCoord > yLineYEndCoord);
        // If the baseline is below the 3dp top, the length also loses the unit height and 6dp. For
        // example, with a baseline of 350, a top of 9, unitTextHigh 30 and 6dp = 18, the length is
        // 293.
        yLineLength = biggerZero ? (yLineYStartCoord - yLineYEndCoord - unitTextHigh - DisplayUtil.dip2px(MyApplication.getContext(), 6)) : (yLineYEndCoord - yLineYStartCoord - unitTextHigh); // y 轴坐标长度

        paint.setStrokeWidth(2.5f);

        // 底部基线
        canvas.drawLine(this.xLineXStartCoord + DisplayUtil.dip2px(MyApplication.getContext(), 3), yLineYStartCoord, xLineXEndCoord, yLineYStartCoord, paint);
        //横向的线
        Integer[] yPoint = new Integer[ySpliteNum];
        // The first four lines step up one yStep each from the baseline. The fifth is pinned at
        // the top, at baseline minus yLineLength, so the remainder of the integer division widens
        // the top gap. Example: baseline 350 and length 293 give yStep 58 and lines at 292, 234,
        // 176, 118 and 57.
        int y = yLineYStartCoord;
        yStep = yLineLength / ySpliteNum;
        for (int i = 0; i < ySpliteNum; i++) {
            if (i == 4) {
                y = yLineYEndCoord + unitTextHigh + DisplayUtil.dip2px(MyApplication.getContext(), 6); // y 轴结束的位置(纵坐标)
            } else {
                y -= yStep;
            }
            yPoint[i] = y;
            canvas.drawLine(yLineXStartCoord + DisplayUtil.dip2px(MyApplication.getContext(), 3), y, xLineXEndCoord, y, paint);
        }
        // Vertical gradient from the view top down to the baseline, used only as the data-line
        // shader, so a line's color depends on its height.
        Shader mShader = new LinearGradient(0, 0, 0, yLineYStartCoord, new int[]{Color.YELLOW, Color.parseColor("#fbad17"), Color.parseColor("#b2c4e5"), Color.parseColor("#2752a3"), Color.parseColor("#17234f"), Color.BLACK}, null, Shader.TileMode.REPEAT);

        // Stage labels start midway between yPoint[1] and the hour band and rise one yStep per
        // stage, with Deep lowest and Awake highest; they are right-aligned to the margin plus 6
        // px.
        if (isCycle) {//周期

            paint.setColor(ContextCompat.getColor(getContext(), deepColor));//深睡眠
            canvas.drawText(Deep, xLineXStartCoord + 6, (yPoint[1] + xLineYStartCoord) / 2, paint);
            paint.setColor(ContextCompat.getColor(getContext(), minColor));//中睡眠
            canvas.drawText(Mid, xLineXStartCoord + 6, (yPoint[1] + xLineYStartCoord) / 2 - yStep, paint);
            paint.setColor(ContextCompat.getColor(getContext(), lightColor));//浅睡眠
            canvas.drawText(Light, xLineXStartCoord + 6, (yPoint[1] + xLineYStartCoord) / 2 - yStep * 2, paint);
            paint.setColor(ContextCompat.getColor(getContext(), awakeColor));//觉醒
            canvas.drawText(Awake, xLineXStartCoord + 6, (yPoint[1] + xLineYStartCoord) / 2 - yStep * 3, paint);
        } else {
            // The label heights are tenths of yLineLength measured from the view top. With length
            // 293 (tenth 29), low sits at 322, mid at 177 and high at 32, each plus texthigh.
            if ("dB".equals(unit)) {//声音
                paint.setColor(ContextCompat.getColor(getContext(), lowColor));//低
                canvas.drawText(getResources().getString(R.string.sleep_dashboard_sound_low), xLineXStartCoord + DisplayUtil.dip2px(MyApplication.getContext(), 2.5f), yLineLength - (yLineLength / 10) * (-1) + texthigh, paint);
                paint.setColor(ContextCompat.getColor(getContext(), normalColor));//中
                canvas.drawText(getResources().getString(R.string.sleep_dashboard_sound_mid), xLineXStartCoord + DisplayUtil.dip2px(MyApplication.getContext(), 2.5f), yLineLength - (yLineLength / 10) * 4 + texthigh, paint);
                paint.setColor(ContextCompat.getColor(getContext(), highColor));//高
                canvas.drawText(getResources().getString(R.string.sleep_dashboard_sound_high), xLineXStartCoord + DisplayUtil.dip2px(MyApplication.getContext(), 2.5f), yLineLength - (yLineLength / 10) * 9 + texthigh, paint);
            } else if ("lux".equals(unit)) {//亮度
                paint.setColor(ContextCompat.getColor(getContext(), lowColor));//低
                canvas.drawText(getResources().getString(R.string.sleep_dashboard_brightness_low), xLineXStartCoord + DisplayUtil.dip2px(MyApplication.getContext(), 2.5f), yLineLength - (yLineLength / 10) * (-1) + texthigh, paint);
                paint.setColor(ContextCompat.getColor(getContext(), normalColor));//中
                canvas.drawText(getResources().getString(R.string.sleep_dashboard_brightness_mid), xLineXStartCoord + DisplayUtil.dip2px(MyApplication.getContext(), 2.5f), yLineLength - (yLineLength / 10) * 4 + texthigh, paint);
                paint.setColor(ContextCompat.getColor(getContext(), highColor));//高
                canvas.drawText(getResources().getString(R.string.sleep_dashboard_brightness_high), xLineXStartCoord + DisplayUtil.dip2px(MyApplication.getContext(), 2.5f), yLineLength - (yLineLength / 10) * 9 + texthigh, paint);
            } else {//数值刻度
                // Eleven ticks with values MaxY/10 × i in integer math; MaxY 120 gives 0, 12 …
                // 120, while MaxY 95 gives steps of 9 and a top tick of 90.
                Rect rect = new Rect();
                paint.getTextBounds("0", 0, "0".length(), rect);
                EnumberWidth = rect.width();
                for (int i = 0; i <= 10; i++) {
                    paint.setColor(Color.BLACK);
                    // The last tick uses a 2.5dp offset; the others use 8dp minus one "0" width,
                    // because their index i has one digit fewer than "10".
                    if (i == 10) {
                        canvas.drawText(MaxY / 10 * i + "", xLineXStartCoord + DisplayUtil.dip2px(MyApplication.getContext(), 2.5f) - ("10".length() - (i + "").length()) * EnumberWidth,
                                yLineLength - (yLineLength / 10) * (i - 1) + texthigh, paint);
                    } else {
                        canvas.drawText(MaxY / 10 * i + "", xLineXStartCoord + DisplayUtil.dip2px(MyApplication.getContext(), 8) - ("10".length() - (i + "").length()) * EnumberWidth,
                                yLineLength - (yLineLength / 10) * (i - 1) + texthigh, paint);
                    }
                }

            }
        }
        // X origin for the hour labels and the slider track, 3dp inside the margin like the data
        // points.
        int xNmberStart = xLineXStartCoord + DisplayUtil.dip2px(MyApplication.getContext(), 3);
        // Requiring MinX != MaxX keeps the label spacing, which divides by MaxX - MinX, from
        // dividing by zero.
        if (lineInfos != null && MinX != MaxX) {
            // Label i sits at (xLineLength - 3dp) / (MaxX - MinX) × i in integer pixels plus the
            // origin; with 894 px and 12 hours the spacing is 74 px.
            for (int i = 0; i <= MaxX - MinX; i++) {
                paint.setColor(Color.BLACK);
                // 12-hour labels: hours 13–23 lose 12, and hours above 24 lose 24. A suffix and an
                // extra 10 px shift appear only on the first label and on the "1" of each
                // half-day. Example: MinX 20 gives "8pm", "9", "10", "11", "0", "1am", "2".
                if (language.endsWith("en")) {
                    if ((MinX + i) > 12 && (MinX + i) < 24) {

                        if (i == 0) {
                            canvas.drawText((MinX + i - 12) + "pm",
                                    (xLineLength - DisplayUtil.dip2px(MyApplication.getContext(), 3)) / (MaxX - MinX) * i + xNmberStart + DisplayUtil.dip2px(MyApplication.getContext(), 7) / 2 + 10,
                                    texthigh * 3 + xLineYStartCoord, paint);
                        } else {
                            if ((MinX + i - 12) == 1) {
                                canvas.drawText((MinX + i - 12) + "pm",
                                        (xLineLength - DisplayUtil.dip2px(MyApplication.getContext(), 3)) / (MaxX - MinX) * i + xNmberStart + DisplayUtil.dip2px(MyApplication.getContext(), 7) / 2 + 10,
                                        texthigh * 3 + xLineYStartCoord, paint);
                            } else {
                                canvas.drawText((MinX + i - 12) + "",

                                        (xLineLength - DisplayUtil.dip2px(MyApplication.getContext(), 3)) / (MaxX - MinX) * i + xNmberStart + DisplayUtil.dip2px(MyApplication.getContext(), 7) / 2,
                                        texthigh * 3 + xLineYStartCoord, paint);
                            }
                        }
                    } else if ((MinX + i) == 12) {
                        canvas.drawText((MinX + i - 12) + "",
                                (xLineLength - DisplayUtil.dip2px(MyApplication.getContext(), 3)) / (MaxX - MinX) * i + xNmberStart + DisplayUtil.dip2px(MyApplication.getContext(), 7) / 2,
                                texthigh * 3 + xLineYStartCoord, paint);
                    } else if ((MinX + i) < 12) {
                        if (i == 0) {
                            canvas.drawText((MinX + i) + "am",
                                    (xLineLength - DisplayUtil.dip2px(MyApplication.getContext(), 3)) / (MaxX - MinX) * i + xNmberStart + DisplayUtil.dip2px(MyApplication.getContext(), 7) / 2 + 10,
                                    texthigh * 3 + xLineYStartCoord, paint);
                        } else {
                            canvas.drawText((MinX + i) + "",
                                    (xLineLength - DisplayUtil.dip2px(MyApplication.getContext(), 3)) / (MaxX - MinX) * i + xNmberStart + DisplayUtil.dip2px(MyApplication.getContext(), 7) / 2,
                                    texthigh * 3 + xLineYStartCoord, paint);
                        }
                    }


                    // These checks sit outside the first if/else chain because that chain only
                    // covers hours up to 23.
                    if ((MinX + i) > 24) {
                        if (i == 0) {
                            canvas.drawText((MinX + i - 24) + "am",
                                    (xLineLength - DisplayUtil.dip2px(MyApplication.getContext(), 3)) / (MaxX - MinX) * i + xNmberStart + DisplayUtil.dip2px(MyApplication.getContext(), 7) / 2 + 10,
                                    texthigh * 3 + xLineYStartCoord, paint);
                        } else {
                            if ((MinX + i - 24) == 1) {
                                canvas.drawText((MinX + i - 24) + "am",
                                        (xLineLength - DisplayUtil.dip2px(MyApplication.getContext(), 3)) / (MaxX - MinX) * i + xNmberStart + DisplayUtil.dip2px(MyApplication.getContext(), 7) / 2 + 10,
                                        texthigh * 3 + xLineYStartCoord, paint);
                            } else {
                                canvas.drawText((MinX + i - 24) + "",

                                        (xLineLength - DisplayUtil.dip2px(MyApplication.getContext(), 3)) / (MaxX - MinX) * i + xNmberStart + DisplayUtil.dip2px(MyApplication.getContext(), 7) / 2,
                                        texthigh * 3 + xLineYStartCoord, paint);
                            }
                        }
                    }

                    if ((MinX + i) == 24) {
                        canvas.drawText((MinX + i - 24) + "",
                                (xLineLength - DisplayUtil.dip2px(MyApplication.getContext(), 3)) / (MaxX - MinX) * i + xNmberStart + DisplayUtil.dip2px(MyApplication.getContext(), 7) / 2,
                                texthigh * 3 + xLineYStartCoord, paint);


                    }
                } else {

                    // 24-hour labels wrap past 24 and are zero-padded below 10, so 22 to 26 reads
                    // "22", "23", "00", "01", "02", each shifted 6dp right.
                    if ((MinX + i) > 24) {
                        if ((MinX + i - 24) < 10) {
                            canvas.drawText("0" + (MinX + i - 24),

                                    (xLineLength - DisplayUtil.dip2px(MyApplication.getContext(), 3)) / (MaxX - MinX) * i + xNmberStart + DisplayUtil.dip2px(MyApplication.getContext(), 7) / 2 + DisplayUtil.dip2px(MyApplication.getContext(), 6),
                                    texthigh * 3 + xLineYStartCoord, paint);

                        } else {
                            canvas.drawText((MinX + i - 24) + "",

                                    (xLineLength - DisplayUtil.dip2px(MyApplication.getContext(), 3)) / (MaxX - MinX) * i + xNmberStart + DisplayUtil.dip2px(MyApplication.getContext(), 7) / 2 + DisplayUtil.dip2px(MyApplication.getContext(), 6),
                                    texthigh * 3 + xLineYStartCoord, paint);
                        }
                    } else if ((MinX + i) == 24) {
                        if ((MinX + i - 24) < 10) {
                            canvas.drawText("0" + (MinX + i - 24),
                                    (xLineLength - DisplayUtil.dip2px(MyApplication.getContext(), 3)) / (MaxX - MinX) * i + xNmberStart + DisplayUtil.dip2px(MyApplication.getContext(), 7) / 2 + DisplayUtil.dip2px(MyApplication.getContext(), 6),
                                    texthigh * 3 + xLineYStartCoord, paint);
                        } else {
                            canvas.drawText((MinX + i - 24) + "",

                                    (xLineLength - DisplayUtil.dip2px(MyApplication.getContext(), 3)) / (MaxX - MinX) * i + xNmberStart + DisplayUtil.dip2px(MyApplication.getContext(), 7) / 2 + DisplayUtil.dip2px(MyApplication.getContext(), 6),
                                    texthigh * 3 + xLineYStartCoord, paint);
                        }

                    } else {
                        if ((MinX + i) < 10) {
                            canvas.drawText("0" + (MinX + i),

                                    (xLineLength - DisplayUtil.dip2px(MyApplication.getContext(), 3)) / (MaxX - MinX) * i + xNmberStart + DisplayUtil.dip2px(MyApplication.getContext(), 7) / 2 + DisplayUtil.dip2px(MyApplication.getContext(), 6),
                                    texthigh * 3 + xLineYStartCoord, paint);

                        } else {
                            canvas.drawText((MinX + i) + "",

                                    (xLineLength - DisplayUtil.dip2px(MyApplication.getContext(), 3)) / (MaxX - MinX) * i + xNmberStart + DisplayUtil.dip2px(MyApplication.getContext(), 7) / 2 + DisplayUtil.dip2px(MyApplication.getContext(), 6),
                                    texthigh * 3 + xLineYStartCoord, paint);
                        }
                    }
                }

            }
        }


        paint.setTypeface(font);


        // Logs MaxY and the mode at warning level on every draw.
        Log.w("onDraw: ---", MaxY + "---" + isCycle);

        // ----------------------------画线-----------------------------------
        if (lineInfos != null) {
            // Every line uses the point count of the first line for spacing; for example, 894 px
            // over 288 points gives stepX ≈ 3.104.
            stepX = (float) (xLineLength - DisplayUtil.dip2px(MyApplication.getContext(), 3)) / (lineInfos.get(0).getPoints().length);
            int lastStepX;
            int lastStepY;
            // lastStepX/lastStepY of -1 mean there is no previous point, so the first valid point
            // of each line starts a new segment.
            for (int z = 0; z < lineInfos.size(); z++) {
                LineInfo lineInfo = lineInfos.get(z);
                lastStepX = -1;
                lastStepY = -1;
                for (int j = 0; j < lineInfo.getPoints().length; j++) {
                    int currentStepX = xLineXStartCoord + DisplayUtil.dip2px(MyApplication.getContext(), 3)
                            + (int) (j * stepX) + 5;
                    int currentStepY = 0;
                    // A value of -1 breaks the line: the next valid point has no predecessor to
                    // connect to.
                    if (lineInfo.getPoints()[j] == -1f) {
                        lastStepY = -1;
                        lastStepX = currentStepX;
                    } else {
                        // Cycle mapping: 0 sits on yPoint[3] and MaxY on yPoint[0], three steps
                        // lower, so larger values draw lower, toward the Deep label. With MaxY 3,
                        // a value of 1 lands on yPoint[2].
                        if ((isCycle)) {
                            if (lineInfo.getPoints()[j] >= MaxY) {
                                currentStepY += yPoint[0];
                            } else {
                                if (lineInfo.getPoints()[j] == 0) {
                                    currentStepY += yPoint[3];
                                } else {
                                    currentStepY += yPoint[3] + (double) lineInfo.getPoints()[j] / (double) MaxY * 3 * yStep;
                                }
                            }
                        } else {
                            // Off-grid indexes copy the previous point, so the segment drawn for
                            // them has zero length.
                            if ((j - actualStartPoint) % 5 == 0) {
                                if (lineInfo.getPoints()[j] >= MaxY) {
                                    currentStepY += unitTextHigh + yLineYEndCoord + DisplayUtil.dip2px(MyApplication.getContext(), 6);
                                } else {
                                    if ("dB".equals(unit)) {
                                        // "dB" maps 40..MaxY onto the axis; with MaxY 100, a value
                                        // of 70 sits halfway up.
                                        currentStepY += yLineYStartCoord - (lineInfo.getPoints()[j] - 40.0) / (MaxY - 40) * yLineLength;
                                    } else {
                                        currentStepY += yLineYStartCoord - (double) lineInfo.getPoints()[j] / (double) MaxY * yLineLength;
                                    }
                                }
                            } else {
                                // only every fifth point is plotted; others repeat the last one
                                currentStepX = lastStepX;
                                currentStepY = lastStepY;
                            }
                        }
                        // Segments use a 1.5 px stroke with the gradient shader, which overrides
                        // the black color.
                        if (lastStepX != -1 && lastStepY != -1) {
                            paint.setColor(Color.BLACK);
                            paint.setStrokeWidth(1.5f);
                            paint.setShader(mShader);
                            canvas.drawLine(lastStepX, lastStepY, currentStepX, currentStepY, paint);
                        }

                        lastStepX = currentStepX;
                        lastStepY = currentStepY;
                    }

                    // Each marker draws a gray line from the point up to the top grid line and
                    // centers its icon at the view top; the shader is cleared first so the line
                    // stays gray.
                    if (isCycle) {
                        if (j == sleepPoint && sleepPoint > 0) {
                            paint.setStrokeWidth(1f);
                            paint.setColor(ContextCompat.getColor(getContext(), R.color.stroke_gray));
                            paint.setShader(null);
                            canvas.drawLine(currentStepX, currentStepY, currentStepX, unitTextHigh + yLineYEndCoord + DisplayUtil.dip2px(MyApplication.getContext(), 6), paint);
                            // The icon is decoded for this one draw and recycled right after.
                            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.chart_moon);
                            BitmapWidth = bitmap.getWidth();

                            canvas.drawBitmap(bitmap, currentStepX - BitmapWidth / 2, 0, paint);
                            bitmap.recycle();

                        }

                        if (j == aWakePoint && aWakePoint > 0) {
                            paint.setStrokeWidth(1f);
                            paint.setColor(ContextCompat.getColor(getContext(), R.color.stroke_gray));
                            paint.setShader(null);
                            canvas.drawLine(currentStepX, currentStepY, currentStepX, unitTextHigh + yLineYEndCoord + DisplayUtil.dip2px(MyApplication.getContext(), 6), paint);

                            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.chart_sun);
                            BitmapWidth = bitmap.getWidth();

                            canvas.drawBitmap(bitmap, currentStepX - BitmapWidth / 2, 0, paint);
                            bitmap.recycle();
                        }


                        if (j == leavePoint && leavePoint > 0) {

                            paint.setStrokeWidth(1f);
                            paint.setColor(ContextCompat.getColor(getContext(), R.color.stroke_gray));
                            paint.setShader(null);
                            canvas.drawLine(currentStepX, currentStepY, currentStepX, unitTextHigh + yLineYEndCoord + DisplayUtil.dip2px(MyApplication.getContext(), 6), paint);

                            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.chart_wakeup);
                            BitmapWidth = bitmap.getWidth();

                            canvas.drawBitmap(bitmap, currentStepX - BitmapWidth / 2, 0, paint);
                            bitmap.recycle();
                        }

                    }

                }
            }
        }


        //画滑动条

        paint.setShader(null);
        paint.setStrokeWidth(4);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.app_theme_color));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // The track sits just under the baseline: it is 2 × texthigh tall, inset texthigh/2 at
        // both ends and rounded with radius texthigh.
        RectF oval3 = new RectF(texthigh / 2 + xNmberStart, yLineYStartCoord + 5, xLineXEndCoord - texthigh / 2, yLineYStartCoord + texthigh * 2 + 5);

        canvas.drawRoundRect(oval3, texthigh, texthigh, paint);

        paint.setColor(Color.BLACK);


        // The control is centered on point moveRange using the same x formula as the data points;
        // stepX 3.1 and moveRange 100 put it 310 px right of point 0.
        if (lineInfos != null && lineInfos.get(0).getPoints().length > 0) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.control);
            BitmapWidth = bitmap.getWidth();
            BitmapHeight = bitmap.getHeight();
            bitmapX = (int) (xLineXStartCoord + DisplayUtil.dip2px(MyApplication.getContext(), 3) + 5 - BitmapWidth / 2 + stepX * moveRange);
        }
        // The marker line runs at the bitmap center from the top grid line down to the baseline.
        if (pressed && moveRange >= 0) {
            paint.setStrokeWidth(1.5f);
            canvas.drawLine(bitmapX + BitmapWidth / 2, yPoint[yPoint.length - 1], bitmapX + BitmapWidth / 2, xLineYStartCoord - unitTextHigh, paint);

            // The else branch runs whenever there is no listener or the chart is not in cycle
            // mode. It reads the first line only and labels a positive value that lies on the
            // five-point grid.
            if (mOnDataChangeListener != null && isCycle) {
                mOnDataChangeListener.doData(moveRange);
            } else {
                if ((lineInfos.get(0).getPoints().length > moveRange) && (lineInfos.get(0).getPoints()[moveRange]) > 0){
                    if((moveRange - actualStartPoint) % 5 == 0){
                        paint.setStyle(Paint.Style.FILL);
                        paint.setTextSize(DisplayUtil.dip2px(MyApplication.getContext(), 11));
                        // Values at or above MaxY are placed texthigh + 3 px below their unclamped
                        // height; other values sit 3 px above their plotted height.
                        if (lineInfos.get(0).getPoints()[moveRange] >= MaxY) {
                            canvas.drawText(lineInfos.get(0).getPoints()[moveRange] + "", xLineXStartCoord + DisplayUtil.dip2px(MyApplication.getContext(), 3) + (int) (moveRange * stepX) + 5, (float) (yLineYStartCoord - (double) lineInfos.get(0).getPoints()[moveRange] / (double) MaxY * yLineLength) + 3 + texthigh, paint);
                        } else {
                            if ("dB".equals(unit)) {
                                canvas.drawText(lineInfos.get(0).getPoints()[moveRange] + "", xLineXStartCoord + DisplayUtil.dip2px(MyApplication.getContext(), 3) + (int) (moveRange * stepX) + 5, (float) (yLineYStartCoord - (lineInfos.get(0).getPoints()[moveRange] - 40.0) / (MaxY - 40) * yLineLength) - 3, paint);
                            } else {
                                canvas.drawText(lineInfos.get(0).getPoints()[moveRange] + "", xLineXStartCoord + DisplayUtil.dip2px(MyApplication.getContext(), 3) + (int) (moveRange * stepX) + 5, (float) (yLineYStartCoord - (double) lineInfos.get(0).getPoints()[moveRange] / (double) MaxY * yLineLength) - 3, paint);
                            }
                        }
                    }

                }
            }
        }

        // The control is drawn at baseline - texthigh + 5, the area the press hit-test checks
        // without the 5 px offset.
        if (moveRange >= 0) {
            paint.setStrokeWidth(1f);
            paint.setStyle(Paint.Style.FILL);

            if (lineInfos != null && lineInfos.get(0).getPoints().length > 0) {
                canvas.drawBitmap(bitmap, bitmapX, yLineYStartCoord - texthigh + 5, paint);

            }


        }

        // Recycled after drawing; the next draw decodes it again.
        if (lineInfos != null && lineInfos.get(0).getPoints().length > 0) {
            bitmap.recycle();
        }
    }


    /**
     * Returns false only when disabled; otherwise it consumes the whole gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int downX = 0;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();//returns the X coordinate of the down
                int y = (int) event.getY();//Y坐标
                // The hit-test uses bitmapX and the bitmap size from the last draw, so a press
                // only starts a drag on the control itself.
                if (bitmapX < downX && downX < bitmapX + BitmapWidth) {
                    if (yLineYStartCoord - texthigh < y && y < yLineYStartCoord - texthigh + BitmapHeight) {
                        pressed = true;
                        pressedX = downX;
                        invalidate();
                    } else {
                        pressed = false;
                    }
                } else {
                    pressed = false;
                }
                break;
            // downX is a local reset to 0 on every event, so here deltaX is the touch x minus the
            // offset of point 0's bitmap edge.
            case MotionEvent.ACTION_MOVE:
                if (pressed) {
                    // touch position relative to the first point, converted into a point index
                    deltaX = (int) (event.getX() - downX - (xLineXStartCoord + DisplayUtil.dip2px(MyApplication.getContext(), 3) + 5 - BitmapWidth / 2));
                    // Truncates to a point index. Example: margin 60, 3dp = 9, bitmap width 40
                    // gives an offset of 54; touch x 364 gives deltaX 310, and stepX 3.1 gives
                    // index 100, whose bitmapX is 364 again, so the control's left edge follows
                    // the finger.
                    moveRange = (int) (deltaX / stepX);
                    // Out-of-range indexes skip the redraw; negative ones reset to 0, and ones
                    // above the point count reset to the last index.
                    if (moveRange >= 0 && moveRange < lineInfos.get(0).getPoints().length) {
                        invalidate();
                    } else {
                        if (moveRange < 0) {
                            moveRange = 0;
                        }
                        if (moveRange > lineInfos.get(0).getPoints().length) {
                            moveRange = lineInfos.get(0).getPoints().length - 1;
                        }
                    }

                }
                break;
            case MotionEvent.ACTION_UP:
                // Clearing pressed makes the next draw drop the marker line and value text while
                // keeping the control at moveRange.
                pressed = false;
                if (moveRange < 0) {
                    moveRange = 0;
                }
                invalidate();
                break;
        }
        // consume the event so that MOVE and UP are delivered
        return true;
    }


    public CharInfo getCharInfo() {
        return charInfo;
    }

    public void setCharInfo(CharInfo charInfo) {
        this.charInfo = charInfo;
    }

    public List<LineInfo> getLineInfos() {
        return lineInfos;
    }

    /**
     * A new data set moves the control back to the first point; postInvalidate can be called from
     * any thread.
     */
    public void setLineInfos(List<LineInfo> lineInfos) {
        this.lineInfos = lineInfos;
        moveRange = 0;
        postInvalidate();
    }

    public void setMaxY(int maxY) {
        MaxY = maxY;
        postInvalidate();
    }

    public void setUnit(String unit) {
        this.unit = unit;
        postInvalidate();

    }

    public void setValuseY(List<Integer> valuseY) {
        ValuseY = valuseY;
        postInvalidate();
    }


    public void setMinX(int minX) {
        this.MinX = minX;
        postInvalidate();
    }

    public void setMaxX(int maxX) {
        this.MaxX = maxX;
        postInvalidate();
    }

    /**
     * Stores the values without redrawing.
     */
    public void setWss(int sleep, int wake, int sun) {
        this.sleep = sleep;
        this.wake = wake;
        this.sun = sun;
    }

    /**
     * This setter and the four below it do not redraw; their values take effect on the next draw,
     * such as one triggered by setLineInfos.
     */
    public void setActualStartPoint(int actualStartPoint) {
        this.actualStartPoint = actualStartPoint;
    }

    public void setIsCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    public void setSleepPoint(int sleepPoint) {
        this.sleepPoint = sleepPoint;
    }

    public void setaWakePoint(int aWakePoint) {
        this.aWakePoint = aWakePoint;
    }

    public void setLeavePoint(int leavePoint) {
        this.leavePoint = leavePoint;
    }

    /**
     * The listener is called from onDraw on every redraw while a drag is active in cycle mode.
     */
    public void setOnDataChangeListener(OnDataChangeListener listener) {
        this.mOnDataChangeListener = listener;
    }

    public interface OnDataChangeListener {
        /**
         * Receives the index of the point under the control.
         */
        void doData(int num);
    }

}
