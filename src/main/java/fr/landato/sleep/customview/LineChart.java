/*
 * Draws a heart-rate style chart as a custom view. It shows a gray baseline and three horizontal
 * gridlines that split the plot into low, normal and high bands, with band labels and boundary
 * values, and one polyline per LineInfo. Callers push data through the setters, most of which call
 * postInvalidate so that onDraw runs again. onDraw recomputes the whole layout from the width and
 * height cached in onMeasure and from text bounds measured with the shared paint.
 */
package fr.landato.sleep.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import fr.landato.sleep.MyApplication;
import fr.landato.sleep.R;
import fr.landato.sleep.utils.DisplayUtil;

import java.util.List;

public class LineChart extends View {

  Typeface font = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
  Typeface blod = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
  /**
   * Shared paint reused for every text, line and circle in onDraw, so each drawing step sets its
   * own color, typeface and stroke width before use.
   */
  Paint paint;
  private CharInfo charInfo;
  private List<LineInfo> lineInfos;
  /**
   * Boundary values printed at the right edge; when a unit is set, onDraw reads indices 0 to 3, so
   * the list needs at least four entries.
   */
  private List<Integer> ValuseY;
  private int width;
  private int height;
  private String unit;
  /**
   * Value mapped to the top gridline; points at or above it are pinned there. With 0, every
   * non-negative point passes that test, so the division in onDraw is never reached.
   */
  private int MaxY = 10;
  /**
   * Half the height of the Normal label's bounds, added to y positions so text baselines drop and
   * labels sit roughly centered on a position.
   */
  private int texthigh;
  private int leftTextWidth = 0;
  private int rightTextWidth = 0;
  /**
   * Index into each line's points that gets a dot and a value label; these two setters do not
   * redraw, so set them before setLineInfos.
   */
  private int MinPoint;
  private int MaxPoint;
  private int unitTextHigh;
  /**
   * Color resource ids, not color values; onDraw resolves them with ContextCompat.getColor.
   */
  private int lowColor = R.color.title_content_text_color;
  private int normalColor = R.color.title_content_text_color;
  private int highColor = R.color.title_content_text_color;
  private String Low;
  private String Normal;
  private String High;

  public LineChart(Context context) {
    super(context);
    init();
  }

  public LineChart(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public LineChart(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {
    paint = new Paint();
  }

  /**
   * In non-exact modes the size is the platform default measured from the spec, so an at-most
   * constraint fills the space offered.
   */
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    if (widthMode == MeasureSpec.EXACTLY) {
      width = widthSize;
    } else {
      width = getMeasuredWidth();
    }
    if (heightMode == MeasureSpec.EXACTLY) {
      height = heightSize;
    } else {
      height = getMeasuredHeight();
    }
    // The cached width and height drive every coordinate computed in onDraw.
    setMeasuredDimension(width, height);
  }

  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // 设置画笔为抗锯齿
    paint.setAntiAlias(true);

    paint.setTypeface(font);
    paint.setTextSize(DisplayUtil.dip2px(MyApplication.getContext(), 14));
    paint.setTextAlign(Paint.Align.RIGHT);
    Rect rect = new Rect();
    Rect rect1 = new Rect();

    Low = getResources().getString(R.string.sleep_dashboard_heart_rate_low);
    Normal = getResources().getString(R.string.sleep_dashboard_heart_rate_normal);
    High = getResources().getString(R.string.sleep_dashboard_heart_rate_high);

    // The unit height and right margin are measured on the literal "BPM" rather than on unit, so
    // the plot layout is the same whether or not a unit is set.
    paint.getTextBounds("BPM", 0, "BPM".length(), rect1);
    unitTextHigh = rect1.height();
    if (unit != null) {
      paint.setTypeface(blod);
      paint.setColor(Color.parseColor("#7c5fa1"));
      canvas.drawText(unit, width - 10, unitTextHigh, paint);
      paint.setTypeface(font);
      paint.setColor(Color.parseColor("#17234f"));
    }
    rightTextWidth = rect1.width();

    // The Normal label's bounds set both the left margin where the axis starts and the vertical
    // text offset.
    paint.getTextBounds(Normal, 0, Normal.length(), rect);
    paint.getFontMetricsInt();
    texthigh = rect.height() / 2;
    leftTextWidth = rect.width();
    Log.w("onDraw: ", "--->" + rightTextWidth + "---->" + leftTextWidth);
    paint.setColor(ContextCompat.getColor(getContext(), R.color.stroke_gray));
    // 画x轴
    int xLineYStartCoord = height - 2 - texthigh;
    int xLineXStartCoord = leftTextWidth;
    int xLineXEndCoord = width - DisplayUtil.dip2px(MyApplication.getContext(), 3) - rightTextWidth - DisplayUtil
        .dip2px(MyApplication.getContext(), 6);
    int xLineYEndCoord = xLineYStartCoord;
    int xLineLength = xLineXEndCoord - xLineXStartCoord;

    // y轴坐标
    int yLineXStartCoord = xLineXStartCoord;
    int yLineYStartCoord = xLineYStartCoord;
    int yLineYEndCoord = DisplayUtil.dip2px(MyApplication.getContext(), 3);
    int yLineLength;
    // Plot height runs from the baseline up to 3dp, less the unit text height and 30 px kept for
    // the unit label. For example, height 400, texthigh 10, 3dp = 6 and unitTextHigh 20 give start
    // 388 and length 388 - 6 - 20 - 30 = 332.
    if (yLineYStartCoord > yLineYEndCoord) {
      yLineLength = yLineYStartCoord - yLineYEndCoord - unitTextHigh - 30;
    } else {
      yLineLength = yLineYEndCoord - yLineYStartCoord - unitTextHigh;
    }

    Rect numberRect = new Rect();
    paint.getTextBounds("0", 0, "0".length(), numberRect);
    int numberwidth = numberRect.width();
    // 设置线条的宽度
    paint.setStrokeWidth(2);
    canvas.drawLine(xLineXStartCoord + DisplayUtil.dip2px(MyApplication.getContext(), 3), xLineYStartCoord,
        xLineXEndCoord, xLineYEndCoord, paint);
    Log.w("onDraw: ", (xLineXStartCoord + DisplayUtil.dip2px(MyApplication.getContext(), 3)) + "--->" +
        xLineXEndCoord);

    // y轴每个间隔的数值
    int ySpliteNum = 3;
    Integer[] yPoint = new Integer[ySpliteNum];
    // Integer division; with length 332, yStep is 110, so the first two gridlines land at 278 and
    // 168.
    int yStep = yLineLength / (ySpliteNum);
    int yLine = yLineYStartCoord;
    for (int i = 0; i < ySpliteNum; i++) {
      // The top gridline is pinned to the exact plot top (56 in the example, not 388 - 330 = 58),
      // so rounding in yStep cannot move it off the height used for points at MaxY.
      if (i == 2) {
        yLine = unitTextHigh + yLineYEndCoord + 30;
      } else {
        yLine = yLine - yStep;
      }
      yPoint[i] = yLine;
      canvas.drawLine(yLineXStartCoord + DisplayUtil.dip2px(MyApplication.getContext(), 3), yLine, yLineXStartCoord +
          xLineLength, yLine, paint);
    }

    for (int i = 0; i < yPoint.length; i++) {
      paint.setStrokeWidth(6);
      paint.setColor(ContextCompat.getColor(getContext(), R.color.stroke_gray));
      if (unit != null) {
        if (i == 0) {
          paint.setColor(ContextCompat.getColor(getContext(), lowColor));
          // Each band label is centered between its two boundaries; the value drawn half a step
          // lower lands on the band's lower line, so value 0 sits at the baseline (333 + 55 = 388
          // in the example).
          canvas.drawText(Low, yLineXStartCoord + 6, texthigh + (yPoint[i] + xLineYStartCoord) / 2, paint);
          paint.setColor(Color.BLACK);
          canvas.drawText("" + String.valueOf(ValuseY.get(i)), width - DisplayUtil.dip2px(MyApplication.getContext(),
              3) - numberwidth, texthigh + (yPoint[i] + xLineYStartCoord) / 2 + yStep / 2, paint);
        }
        if (i == 1) {
          paint.setColor(ContextCompat.getColor(getContext(), normalColor));
          canvas.drawText(Normal, yLineXStartCoord + 6, texthigh + (yPoint[i - 1] + yPoint[i]) / 2, paint);
          paint.setColor(Color.BLACK);
          canvas.drawText("" + String.valueOf(ValuseY.get(i)), width - DisplayUtil.dip2px(MyApplication.getContext(),
              3) - numberwidth, texthigh + (yPoint[i - 1] + yPoint[i]) / 2 + yStep / 2, paint);
        }
        if (i == 2) {
          paint.setColor(ContextCompat.getColor(getContext(), highColor));
          canvas.drawText(High, yLineXStartCoord + 6, texthigh + (yPoint[i - 1] + yPoint[i]) / 2, paint);
          paint.setColor(Color.BLACK);
          canvas.drawText("" + String.valueOf(ValuseY.get(i)), width - DisplayUtil.dip2px(MyApplication.getContext(),
              3) - numberwidth, texthigh + (yPoint[i - 1] + yPoint[i]) / 2 + yStep / 2, paint);
          // The top band also prints the fourth value half a step higher, at the top gridline, so
          // four values mark the four lines.
          canvas.drawText("" + String.valueOf(ValuseY.get(i + 1)), width - DisplayUtil.dip2px(MyApplication
              .getContext(), 3) - numberwidth, texthigh + (yPoint[i - 1] + yPoint[i]) / 2 - yStep / 2, paint);
        }
      } else {
        // Without a unit, only Low and High are drawn, near the baseline and the top gridline;
        // these calls do not depend on i.
        paint.setColor(Color.BLACK);
        canvas.drawText(Low, yLineXStartCoord + 6, texthigh + (yPoint[0] + xLineYStartCoord) / 2 + yStep / 2, paint);
        canvas.drawText(High, yLineXStartCoord + 6, texthigh + (yPoint[1] + yPoint[2]) / 2 - yStep / 2, paint);
      }
    }

    paint.setTypeface(font);

    if (lineInfos != null) {
      // Horizontal spacing comes from the first line's point count, so lineInfos must be non-empty
      // and every line is spaced as if it had that many points.
      float stepX = (float) (xLineLength - 10) / lineInfos.get(0).getPoints().length;
      for (int z = 0; z < lineInfos.size(); z++) {
        LineInfo lineInfo = lineInfos.get(z);
        int lastStepX = -1;
        int lastStepY = -1;
        for (int j = 0; j < lineInfo.getPoints().length; j++) {
          int pointX = DisplayUtil.dip2px(MyApplication.getContext(), 6) + xLineXStartCoord + (int) (j * stepX);
          int pointY = 0;
          // Negative values mark gaps: no dot or segment is drawn, and resetting lastStepY keeps
          // the next valid point from joining across the gap.
          if (lineInfo.getPoints()[j] < 0) {
            lastStepY = -1;
          } else {
            if (lineInfo.getPoints()[j] >= MaxY) {
              pointY = yLineYEndCoord + unitTextHigh + 30;
            } else {
              // The compound assignment casts the double back to int. For example, value 5, MaxY
              // 10, length 332 and start 388 give 388 - 166 = 222.
              pointY += yLineYStartCoord - (double) lineInfo.getPoints()[j] / MaxY * yLineLength;
            }
            paint.setColor(ContextCompat.getColor(getContext(), lineInfo.getLineColor()));
            // The label text always comes from the first line's value at MinPoint, whichever line
            // is drawn; it goes below the dot while that stays above the baseline, else above.
            if (j == MinPoint) {
              canvas.drawCircle(pointX, pointY, 3, paint);
              if (pointY + 2 * texthigh < xLineYStartCoord) {
                canvas.drawText("" + lineInfos.get(0).getPoints()[MinPoint], DisplayUtil.dip2px(MyApplication
                    .getContext(), 7) / 2 + pointX, pointY + 2 * texthigh, paint);
              } else {
                canvas.drawText("" + lineInfos.get(0).getPoints()[MinPoint], DisplayUtil.dip2px(MyApplication
                    .getContext(), 7) / 2 + pointX, (float) (pointY - 0.5 * texthigh), paint);
              }
            }
            if (j == MaxPoint) {
              canvas.drawCircle(pointX, pointY, 3, paint);
              // The max label goes above the dot unless that would cross the plot top, in which
              // case it goes below.
              if ((pointY - 0.5 * texthigh) < yLineYEndCoord) {
                canvas.drawText("" + lineInfos.get(0).getPoints()[MaxPoint], DisplayUtil.dip2px(MyApplication
                    .getContext(), 7) / 2 + pointX, (float) (pointY + 1.9 * texthigh), paint);
              } else {
                canvas.drawText("" + lineInfos.get(0).getPoints()[MaxPoint], DisplayUtil.dip2px(MyApplication
                    .getContext(), 7) / 2 + pointX, (float) (pointY - 0.5 * texthigh), paint);
              }
            }
            if (lastStepX != -1 && lastStepY != -1) {
              paint.setStrokeWidth(2);
              canvas.drawLine(lastStepX, lastStepY, pointX, pointY, paint);
            }
            lastStepY = pointY;
          }
          // lastStepX advances even over gaps; only lastStepY decides whether a segment is drawn.
          lastStepX = pointX;
        }
      }
    }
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

  public void setMinPoint(int minPoint) {
    MinPoint = minPoint;
  }

  public void setMaxPoint(int maxPoint) {
    MaxPoint = maxPoint;
  }

  public void setLineInfos(List<LineInfo> lineInfos) {
    this.lineInfos = lineInfos;
    // postInvalidate may be called off the UI thread; the redraw happens later on it.
    postInvalidate();
  }

  public void setMaxY(int Max) {
    MaxY = Max;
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

  public void setLowColor(int lowColor) {
    this.lowColor = lowColor;
    postInvalidate();
  }

  public void setNormalColor(int normalColor) {
    this.normalColor = normalColor;
    postInvalidate();
  }

  public void setHighColor(int highColor) {
    this.highColor = highColor;
    postInvalidate();
  }

}
