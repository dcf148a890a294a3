/*
 * Draws a fixed grid chart: a white background, a 160-column by 10-row grid, scale labels from 100
 * down to 0, a polyline through the point list, and small squares near the top for each entry of
 * the double list. setGsPoint and setTdPoint each store the context, nType and their list, then
 * request a redraw, and onDraw reads all of these fields on every pass. Horizontal positions run
 * from 0 to 40 across the grid width, four columns per unit, and values run from 0 on the lowest
 * grid line to 100 on the top one.
 */
package com.solrelin.jl.wydoctor.view.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.solrelin.jl.wydoctor.activity.FetalMonitoringActivity;

import java.util.ArrayList;
import java.util.List;

public class GongsuoChartView extends View {
    public enum ChartType {
        taixin,
        taijian,
    }

    private Context context;
    // 折线统计图类型
    private ChartType type = ChartType.taixin;

    /**
     * Picks the scale-label layout in onDraw: 1 draws one label column near the left, 2 repeats
     * the labels in eleven columns, and any other value draws no labels.
     */
    private int nType;

    private int[] datas;
    private String[] xstr = {"0'", "1'", "2'", "3'", "4'", "5'", "6'", "7'", "8'", "9'", "10'",
            "11'", "12'", "13'", "14'", "15'", "16'", "17'", "18'", "19'", "20'", "21'", "22'", "23'", "24'", "25'",
            "26'", "27'", "28'", "29'", "30'", "31'", "32'", "33'", "34'", "35'", "36'", "37'", "38'", "39'", "40'",};
    private String[] ystr = {"100", "80", "60", "40", "20", "0"};
    // 当前是第几页数据
    private int page;
    /**
     * Points joined in list order by the polyline; a null or empty list skips it. The list is held
     * by reference, so later changes by the caller show on the next redraw.
     */
    private List<Point> gspointData = new ArrayList<>();
    /**
     * Marker positions on the same 0 to 40 scale as Point.pos.
     */
    private List<Double> tdPointList = new ArrayList<>();

    public GongsuoChartView(Context context) {
        super(context);
    }

    public GongsuoChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GongsuoChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setGsPoint(Context context, List<Point> data, int nType) {
        this.context = context;
        this.nType = nType;
        this.gspointData = data;
        invalidate();
    }

    public void setTdPoint(Context context, List<Double> data, int nType) {
        this.context = context;
        this.nType = nType;
        this.tdPointList = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Activity activity = null;
        try {
            // A context that is not an Activity throws ClassCastException here, which is
            // swallowed, so activity stays null. A context never set is null and casts to null.
            activity = (Activity) this.context;
        } catch (Exception e) {

        }
        // 画背景（画版）
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#ffffff"));
        canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), paint);
        // 边框矩形
        int textSize = getWidth() / 40;
        Rect rect;
        if (activity instanceof FetalMonitoringActivity) {
            rect = new Rect(15, 0, getWidth() - 15, getHeight() - textSize - 10);
        } else {
            rect = new Rect(15, 0, getWidth() - 15, getHeight() - textSize - 10);
        }
        paint.setStrokeWidth(2);
        Paint fontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);

        // 刻度文字画笔
        fontPaint.setTextSize(23);
        fontPaint.setColor(Color.parseColor("#727578"));
        fontPaint.setTextAlign(Paint.Align.CENTER);
        // The rect is split into 11 rows, but lines stop at the tenth, so the last row below the
        // grid stays empty; a 440px-high rect gives 40px rows and a grid from top to top + 400.
        float itervalX = rect.width() * 1.0f / 160;
        final float itervalY = rect.height() * 1.0f / 11;
        // 再画竖线
        for (int i = 0; i <= 160; i++) {
            // Every fourth column, one horizontal unit, uses the stronger color.
            if (i % 4 == 0) {
                paint.setColor(Color.parseColor("#ff7ca4"));
                canvas.drawLine(rect.left + i * itervalX, rect.top, rect.left + i * itervalX, rect.bottom - itervalY,
                        paint);
            } else {
                paint.setColor(Color.parseColor("#B9D0D8"));
                canvas.drawLine(rect.left + i * itervalX, rect.top, rect.left + i * itervalX, rect.bottom - itervalY,
                        paint);
            }
        }

        for (int i = 0; i <= 10; i++) {
            if (i % 2 == 0) {
                paint.setColor(Color.parseColor("#ff7ca4"));
            } else {
                paint.setColor(Color.parseColor("#88ff7ca4"));
            }
            canvas.drawLine(rect.left, rect.top + i * itervalY, rect.right, rect.top + i * itervalY, paint);

        }
        for (int i = 0; i <= 10; i++) {

            // 画纵轴刻度数字
            if (i % 2 == 0) {
                if (nType == 1) {
                    fontPaint.setTextSize(18);
                    // Labels sit half a row below their line; the top label is placed a full row
                    // down instead, at top + itervalY.
                    if (i == 0)
                        canvas.drawText(ystr[i / 2], rect.left + itervalX * 4, rect.top + (itervalY / 2) + itervalY / 2,
                                fontPaint);
                    else
                        canvas.drawText(ystr[i / 2], rect.left + itervalX * 4, rect.top + itervalY / 2 + i * itervalY,
                                fontPaint);

                } else if (nType == 2) {
                    // Columns are 16 grid columns (four units) apart, starting two columns in; j =
                    // 3 puts a label at left + 50 * itervalX.
                    for (int j = 0; j < 11; j++) {
                        if (i == 0)
                            canvas.drawText(ystr[i / 2], rect.left + itervalX * 2 + j * 16 * itervalX,
                                    rect.top + (itervalY / 2) + itervalY / 2, fontPaint);
                        else
                            canvas.drawText(ystr[i / 2], rect.left + itervalX * 2 + j * 16 * itervalX,
                                    rect.top + itervalY / 2 + i * itervalY, fontPaint);
                    }
                }

            }
        }

    paint.setColor(Color.parseColor("#72D3F5"));
    // Each point is joined to the next, so a single point draws nothing. With left 15, width 800
    // and 40px rows, pos 10 and value 50 land at x = 215 and y = top + 200, halfway down the grid.
    if(gspointData!=null&&gspointData.size()>0)
    for (int i = 0; i < gspointData.size(); i++) {
        final float x1 = (float) (gspointData.get(i).pos);
        final float y1 = (float) (gspointData.get(i).value);
        // 画折线
        float aftX1 = rect.left + x1 / 40 * rect.width();
        float aftY1 = (rect.bottom - itervalY - y1 / 10 * itervalY);

        if (i+1 < gspointData.size()) {
            final float x2 = (float) (gspointData.get(i + 1).pos);
            final float y2 = (float) (gspointData.get(i + 1).value);
            float aftX2 = rect.left + x2 / 40 * rect.width();
            float aftY2 = (rect.bottom - itervalY - y2 / 10 * itervalY);

            canvas.drawLine(aftX1, aftY1, aftX2, aftY2, paint);
        }
    }

    paint.setColor(Color.parseColor("#303F9F"));
    paint.setAntiAlias(true);// 设置画笔的锯齿效果

    // All markers share one band 8px tall, centered half a row below the top line, and each is 8px
    // wide around its position.
    float aftY1 = rect.top + itervalY / 2 - 4;
    float aftY2 = rect.top + itervalY / 2 + 4;
    if (tdPointList != null && tdPointList.size() > 0)
        for (int i = 0; i < tdPointList.size(); i++) {
            float aftX1 = (float) (rect.left + tdPointList.get(i).doubleValue() / 40 * rect.width() - 4);
            float aftX2 = (float) (rect.left + tdPointList.get(i).doubleValue() / 40 * rect.width() + 4);

            canvas.drawRect(aftX1, aftY1, aftX2, aftY2, paint);
        }
}

    /**
     * The constructor unboxes both Doubles, so a null argument throws NullPointerException.
     */
    public static class Point {
        double pos;
        double value;

        public Point(Double pos, Double value) {
            this.pos = pos;
            this.value = value;
        }
    }
}
