/*
 * Draws a heart-rate chart: a white background, a grid, a green band, and then the samples from
 * setTxlPoint as connected blue segments. The vertical grid lines mark minutes 0 to 3, solid on
 * each minute and dashed between. The horizontal lines step by 5 units from 80 at the bottom to
 * 210 at the top, with value labels at the left. Each sample's pos is a horizontal fraction of the
 * grid and its value is placed by calcY. setTxlPoint swaps in a new list and invalidates, so
 * onDraw repaints from it.
 */
package com.solrelin.jl.wydoctor.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.solrelin.jl.wydoctor.R;

import java.util.ArrayList;
import java.util.List;

public class XyTaixinChartView extends View {

    public XyTaixinChartView(Context context) {
        super(context);
    }

    public XyTaixinChartView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public XyTaixinChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#ffffff"));
        canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), paint);
        // Every size derives from the width: a 900px-wide view gets textSize 30, a 45px left
        // margin (textSize*3/2) for the value labels, and 25px label text.
        int textSize = getWidth() / 30;
        int dipHeight = 8;

        // The chart leaves textSize/2 plus 8px above for the top label and textSize plus 10px
        // below for the minute labels.
        Rect chartRect = new Rect(0, textSize / 2 + dipHeight, getWidth() - 2, getHeight() - textSize - 2 * 5);
        paint.setColor(Color.parseColor("#d6fce3"));
        // The band spans rows 10 to 20 of the 26 five-unit rows counted down from the top (210),
        // so it shades values 110 to 160.
        canvas.drawRect(new Rect(chartRect.left + textSize * 3 / 2, chartRect.top + chartRect.height() * 10 / 26,
                chartRect.right, chartRect.top + chartRect.height() * 20 / 26), paint);
        paint.setStrokeWidth(2);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**绘制下方时间**/
        textPaint.setTextSize(textSize - 5);
        textPaint.setColor(getResources().getColor(R.color.bule_tooth_pattern_text));
        String minuteLabels[] = new String[4];

        for (int i = 0; i < minuteLabels.length; i++) {
            minuteLabels[i] = i + "分钟";
        }
        float lineX = chartRect.left + textSize * 3 / 2;

        // Three minute intervals, each split into 4 sub-steps, give 12 steps across the width
        // right of the margin; every fourth line lands on a minute.
        float stepX = (chartRect.width() - lineX) * 1.0f / ((minuteLabels.length - 1) * 4);
        for (int i = 0; i <= (minuteLabels.length - 1) * 4 + 1; i++) {
            if (i % 4 == 0) {
                paint.setColor(Color.parseColor("#ff7ca4"));
                paint.setPathEffect(null);

            } else {
                paint.setColor(Color.parseColor("#8b8b8d"));
                DashPathEffect dashEffect = new DashPathEffect(new float[]{10, 10}, 1);
                paint.setPathEffect(dashEffect);
            }
            canvas.drawLine(lineX, chartRect.top, lineX, chartRect.bottom, paint);

            // Alignment keeps the labels inside the view: the first label starts at its line, the
            // last ends at it, and the middle ones center on it.
            if (i % 4 == 0) {
                int txtNum = i / 4;
                if (txtNum == 0) {
                    textPaint.setTextAlign(Paint.Align.LEFT);
                } else if (txtNum > 0 && txtNum < minuteLabels.length - 1) {
                    textPaint.setTextAlign(Paint.Align.CENTER);
                } else {
                    textPaint.setTextAlign(Paint.Align.RIGHT);
                }
                if (!minuteLabels[txtNum].contains("0秒")) {
                    canvas.drawText(minuteLabels[txtNum], lineX, chartRect.bottom + textSize, textPaint);
                }
            }

            lineX += stepX;
        }
        paint.setPathEffect(null);
        /**绘制左侧数值**/
        textPaint.setTextAlign(Paint.Align.LEFT);
        // 26 rows of 5 units cover the 130 units from 80 to 210, the same scale calcY uses for the
        // data.
        float stepY = (chartRect.height() * 1.0f / 26);
        float currenty = chartRect.bottom;
        for (int i = 0; i <= 26; i++) {
            paint.setColor(Color.parseColor("#8b8b8d"));
            // Labels fall on every fourth row (80, 100 ... 180) except row 24, whose 200 is
            // skipped; row 26 gets 210. Shifting the baseline by textSize/2 - 4 sets the digits
            // about centered on their line.
            if ((i % 4 == 0) && (i != 24)) {
                paint.setColor(Color.parseColor("#ff7ca4"));
                float texty = textSize / 2 + currenty - 4;
                canvas.drawText("" + (80 + i * 5), 0, texty, textPaint);
            }
            if (i == 26) {
                paint.setColor(Color.parseColor("#ff7ca4"));
                float texty = textSize / 2 + currenty - 4;
                canvas.drawText("210", 0, texty, textPaint);
            }
            canvas.drawLine(chartRect.left + textSize * 3 / 2, currenty, chartRect.right, currenty, paint);
            currenty -= stepY;

        }
        paint.setColor(Color.parseColor("#1bade6"));
        paint.setStrokeWidth(2);
        float gridLeft = chartRect.left + textSize * 3 / 2;
        if (txlPointData != null && txlPointData.size() > 0)
            for (int i = 1; txlPointData != null && i < txlPointData.size(); i++) {
                // A segment is drawn only when both ends, truncated to int, lie strictly between
                // 80 and 210, so an out-of-range sample breaks the line on both sides.
                if ((int) txlPointData.get(i - 1).value > 80 && (int) txlPointData.get(i).value > 80
                        && (int) txlPointData.get(i - 1).value < 210 && (int) txlPointData.get(i).value < 210) {
                    drawLine(canvas, paint, chartRect, gridLeft, i);
                }
                // A value of Integer.MIN_VALUE marks an event instead of a reading: a pink
                // vertical line is drawn, then the blue data colour is restored.
                if ((int) txlPointData.get(i).value == Integer.MIN_VALUE) {
                    // The marker stands at the point's own position, scaled as drawLine scales it.
                    lineX = (float) (gridLeft + (chartRect.width() - gridLeft) * txlPointData.get(i).pos);
                    paint.setColor(Color.parseColor("#ff7ca4"));
                    canvas.drawLine(lineX, chartRect.top, lineX, chartRect.bottom, paint);
                    paint.setColor(Color.parseColor("#1bade6"));
                }
            }
    }

    /**
     * pos is a fraction of the width right of the left margin, as the grid spans it: pos 0.5 on a
     * 900px-wide chart with a 45px margin is 427.5px right of the margin.
     */
    private void drawLine(Canvas canvas, Paint paint, Rect chartRect, float gridLeft, int i) {
        float x = (float) (txlPointData.get(i - 1).pos);
        float startx = gridLeft + (chartRect.width() - gridLeft) * x;
        if (txlPointData.get(i - 1) != null) {
            float value = (float) (txlPointData.get(i - 1).value);
            float starty = calcY(chartRect, (int) value);
            if (i < txlPointData.size()) {
                double nextx = txlPointData.get(i).pos;
                float nextvalue = (float) (txlPointData.get(i).value);
                float endx = (float) (gridLeft + (chartRect.width() - gridLeft) * nextx);
                float endy = calcY(chartRect, (int) nextvalue);
                canvas.drawLine(startx, starty, endx, endy, paint);
            }
        }
    }

    /**
     * Maps a reading to a y coordinate: 80 sits on the bottom edge and 210 on the top. On a
     * 260px-tall chart each unit is 2px, so 120 lands 80px above the bottom.
     */
    private float calcY(Rect chartRect, int heartRate) {
        float value = heartRate - 80;
        float offsetY = (chartRect.height() * 1f / 130);
        offsetY = offsetY * value;
        return chartRect.bottom - offsetY;
    }

    /**
     * Starts empty, so the first draw shows only the grid; setTxlPoint may set it to null, which
     * onDraw checks for.
     */
    private List<Point> txlPointData = new ArrayList<>();

    /**
     * One sample: pos is the horizontal fraction of the grid (0 at the left margin, 1 at the right
     * edge) and value is the reading on the 80 to 210 scale.
     */
    public static class Point {
        double pos;
        double value;

        /**
         * The boxed arguments are unboxed here, so a null pos or value throws
         * NullPointerException.
         */
        public Point(Double pos, Double value) {
            this.pos = pos;
            this.value = value;
        }
    }

    /**
     * Keeps the caller's list itself, not a copy, and requests a redraw.
     */
    public void setTxlPoint(List<Point> data) {
        this.txlPointData = data;
        invalidate();
    }
}
