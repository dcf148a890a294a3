/*
 * Callers set the labels, the period type, the control ranges and the readings. Each onDraw then
 * repaints everything from those fields: background, shaded ranges, axes with ticks, and the
 * readings joined by a line. Only setArrangeData triggers a redraw by itself; after the other
 * setters the caller must invalidate.
 */
package com.solrelin.jl.wydoctor.view.widget.xuetang;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.solrelin.jl.wydoctor.domain.XueTangArrangeEntity;
import com.solrelin.jl.wydoctor.domain.XueTangTypeEntity;

import java.util.Calendar;
import java.util.List;

/**
 * Blood-sugar chart (mmol/L). y runs from 0 to the last y tick; x spans the days that end today:
 * 6, 30 or 90 for type 0, 1 or 2 (any other type counts as 0), with the x labels spread evenly.
 * The control ranges are shaded; readings below, inside and above them get their own colour.
 */
public class XueTangChartView extends View {
    /**
     * A long, so that span * DAY is computed in long arithmetic; for 90 days that is 7,776,000,000
     * ms, which is past the int range.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    private String[] xData;
    /**
     * Tick values in ascending order. The last one sets the top of the y axis, and 16 is used when
     * none are set.
     */
    private float[] yData;
    private int type;
    private List<XueTangArrangeEntity.Data> arrangeData;
    private List<XueTangTypeEntity.XTypeData> dataList;

    public XueTangChartView(Context context) {
        super(context);
    }

    public XueTangChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setXdata(String[] xData) {
        this.xData = xData;
    }

    public void setYData(float[] yData) {
        this.yData = yData;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Redraws by itself, because the range-update path does not invalidate.
     */
    public void setArrangeData(List<XueTangArrangeEntity.Data> arrangeData) {
        this.arrangeData = arrangeData;
        invalidate();
    }

    /**
     * Readings in date order (date in ms).
     */
    public void setDataList(List<XueTangTypeEntity.XTypeData> dataList) {
        this.dataList = dataList;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

        // numSpace leaves room for the labels. For a 600 x 300 px view, numSpace is 20 and rect
        // runs from (65, 20) to (590, 270).
        int numSpace = getWidth() / 30;
        Rect rect = new Rect(numSpace + 45, numSpace / 2 + 10, getWidth() - 10, getHeight() - numSpace - 10);
        // A view too small for these margins draws only the white background.
        if (rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        float yMax = yData != null && yData.length > 0 ? yData[yData.length - 1] : 16f;
        // Pixels per mmol/L. With rect 250 px high and yMax 16, dy is 15.625.
        float dy = rect.height() / yMax;
        int span = type == 1 ? 30 : type == 2 ? 90 : 6;
        // The right-most numSpace pixels stay empty, so ranges, labels and points stop short of
        // rect.right, while the x axis reaches it.
        float plotWidth = rect.width() - numSpace;

        // 目标范围
        paint.setColor(Color.parseColor("#EEFFDB"));
        if (arrangeData != null) {
            for (XueTangArrangeEntity.Data range : arrangeData) {
                // Range bounds above yMax are clamped to the top edge of the plot.
                canvas.drawRect(rect.left, rect.bottom - Math.min(range.end, yMax) * dy,
                        rect.left + plotWidth, rect.bottom - Math.min(range.start, yMax) * dy, paint);
            }
        }

        // 坐标轴
        Paint fontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fontPaint.setColor(Color.parseColor("#ff7ca4"));
        fontPaint.setTextSize(18);
        paint.setColor(Color.BLACK);
        canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, paint);
        canvas.drawLine(rect.left, rect.top, rect.left, rect.bottom, paint);
        fontPaint.setTextAlign(Paint.Align.CENTER);
        if (xData != null) {
            for (int i = 0; i < xData.length; i++) {
                // Labels are spread evenly, whatever the dates. With 7 labels and plotWidth 505
                // they sit about 84.17 px apart, and a single label sits at rect.left.
                float x = rect.left + (xData.length > 1 ? i * plotWidth / (xData.length - 1) : 0);
                canvas.drawLine(x, rect.bottom, x, rect.bottom - 10, paint);
                canvas.drawText(xData[i], x, rect.bottom + numSpace, fontPaint);
            }
        }
        fontPaint.setTextAlign(Paint.Align.RIGHT);
        if (yData != null) {
            for (float tick : yData) {
                float y = rect.bottom - tick * dy;
                canvas.drawLine(rect.left, y, rect.left + 10, y, paint);
                // Whole ticks print with no decimal, so 4.0 shows as "4" and 4.4 as "4.4". The + 6
                // lowers the 18 px text to sit around the tick.
                canvas.drawText(tick == (int) tick ? String.valueOf((int) tick) : String.valueOf(tick), rect.left - 8, y + 6, fontPaint);
            }
        }

        // 读数: 按日期落在 [今天 - span 天, 今天] 内
        if (dataList == null) {
            return;
        }
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // start is midnight span days ago. For type 0 that is six days back, so readings fall on
        // day slots 0 to 6, and today's slot is at the right end of plotWidth.
        long start = today.getTimeInMillis() - span * DAY;
        paint.setStrokeWidth(2);
        float lastX = -1, lastY = 0;
        for (XueTangTypeEntity.XTypeData reading : dataList) {
            // Integer division puts each reading on its day's slot. A reading from later today
            // gives day == span and is kept; one from tomorrow gives span + 1 and is skipped.
            long day = (reading.date - start) / DAY;
            if (reading.date < start || day > span) {
                continue;
            }
            float x = rect.left + day * plotWidth / span;
            // Readings are clamped to 0..yMax, so values off the scale sit on the border.
            float y = rect.bottom - Math.max(0, Math.min(reading.data, yMax)) * dy;
            // lastX starts at -1, so the first kept reading gets only its dot. Each later one is
            // joined to the previous kept reading in list order.
            if (lastX >= 0) {
                paint.setColor(Color.parseColor("#1cb8ef"));
                canvas.drawLine(lastX, lastY, x, y, paint);
            }
            paint.setColor(Color.parseColor(colorOf(reading.data)));
            canvas.drawCircle(x, y, 4, paint);
            lastX = x;
            lastY = y;
        }
    }

    /**
     * Red above every range, yellow below every range, green inside one (grey with no range).
     */
    private String colorOf(float value) {
        if (arrangeData == null || arrangeData.isEmpty()) {
            return "#767676";
        }
        boolean above = true, below = true;
        for (XueTangArrangeEntity.Data range : arrangeData) {
            // Bounds are inclusive. With a 3.3 to 5.3 range, 5.3 is green and 5.31 is red.
            if (value >= range.start && value <= range.end) {
                return "#00AA44";
            }
            above &= value > range.end;
            below &= value < range.start;
        }
        // With more than one range, a value in the gap between two ranges is neither above all nor
        // below all, so it turns grey. For example, ranges 3.3 to 5.3 and 7 to 9 make 6 grey.
        return above ? "#FF0000" : below ? "#FFCC00" : "#767676";
    }
}
