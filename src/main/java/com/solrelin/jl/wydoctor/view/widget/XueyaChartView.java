/*
 * Draws a blood-pressure chart with a value axis from 30 to 180, shaded bands for 60–90 and
 * 90–140, and two series: high pressure in blue and low pressure in red, as the drawing code
 * labels them. The type field picks the layout. Type 0 plots Point lists against a 24-hour axis
 * with a tick every 3 hours. Type 1 plots Point2 lists against 8 date labels that span the 7 days
 * ending at jcTime. None of the setters request a redraw, so new settings show only after the view
 * is next invalidated.
 */
package com.solrelin.jl.wydoctor.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class XueyaChartView extends View {
    /**
     * Cleared and refilled on each onDraw when type is 0 or 1; any other type keeps the previous
     * labels.
     */
    private List<String> xMarks = new ArrayList<>();
    private List<String> yMarks = new ArrayList<>();
    /**
     * The number of dx units across the plot width: 24 for hours or 7 for days. It stays at 1
     * until a draw with type 0 or 1 sets it.
     */
    private int xRange = 1;
    /**
     * Epoch milliseconds of the last week-mode label; the other labels count back from it one day
     * at a time.
     */
    private long jcTime;

    public void setType(int type) {
        this.type = type;
    }

    public void setJcTime(long jcTime) {
        this.jcTime = jcTime;
    }

    private int type;//0代表按天，1代表按周

    /**
     * A value v is drawn at rect.bottom - (v - yMin) * dy, so values outside 30 to 180 fall
     * outside the plot rect.
     */
    private float yMin = 30;
    private float yMax = 180;

    public XueyaChartView(Context context) {
        super(context);
    }

    public XueyaChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XueyaChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * pos is in hours, because day mode multiplies it by dx, which is one hour wide. pos 6 lands
     * on the "6" tick.
     */
    public static  class Point {
        Float pos;
        float value;

        public Point(Float pos, float value) {
            this.pos = pos;
            this.value = value;
        }
    }


    /**
     * time is a millisecond offset within the week, not an absolute timestamp.
     */
    public static  class Point2 {
        long time;
        float value;

        public Point2(long time, float value) {
            this.time = time;
            this.value = value;
        }
    }

    public static class Marker {
        int pos;
        String name;

        public Marker(int pos, String name) {
            this.pos = pos;
            this.name = name;
        }
    }

    /**
     * Drawn in list order with each point joined to the next, so the list order sets the path of
     * the line.
     */
    List<Point> lineGy =  new ArrayList<>();
    List<Point> lineDy = new ArrayList<>();


    public void setGy(List<Point> line) {
        this.lineGy = line;
    }

    public void setDy(List<Point> line) {
        this.lineDy = line;
    }

    List<Point2> lineGy2 =  new ArrayList<>();
    List<Point2> lineDy2 = new ArrayList<>();


    public void setGy2(List<Point2> line) {
        this.lineGy2 = line;
    }

    public void setDy2(List<Point2> line) {
        this.lineDy2 = line;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#ffffff"));
        canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), paint);

        int numSpace = getWidth() / 30;

        // 计算坐标轴的位置
        Rect rect = new Rect(0 + numSpace + 45, 0 + numSpace / 2 + 10, getWidth() - 10, getHeight() - numSpace - 10);


        // With a rect 300 px high, dy is 2 px per unit, so 90 sits (90 - 30) * 2 = 120 px above
        // the bottom.
        float dy = rect.height() * 1.0f / (yMax - yMin); // 每单位血压值的高度
        float gxx = rect.bottom - (60.0f - yMin) * dy; // 60~90 区域的下边
        float gyy = rect.bottom - (90.0f - yMin) * dy; // 60~90 区域的上边
        paint.setColor(Color.parseColor("#EEFFDB"));
        // Bands stop numSpace short of the right edge, matching the plot width that dx is based
        // on.
        canvas.drawRect(new Rect(rect.left, (int)gyy, rect.right - numSpace , (int)gxx), paint);

        gyy = rect.bottom - (90.0f - yMin) * dy; // 90~140 区域的下边
        gxx = rect.bottom - (140.0f - yMin) * dy;
        paint.setColor(Color.parseColor("#c5fffd"));
        canvas.drawRect(new Rect(rect.left, (int)gxx,  (rect.right - numSpace), (int)gyy), paint);
        paint.setColor(Color.parseColor("#000000"));

        // 画布上绘制文本，以文本基线的左边为x,y轴的起点
        Paint fontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);// 文字画笔
        fontPaint.setColor(Color.parseColor("#ff7ca4"));
        fontPaint.setTextSize(18);

        if(type == 0) {
            xMarks.clear();
            xRange = 24;
            xMarks.add("0");
            xMarks.add("3");
            xMarks.add("6");
            xMarks.add("9");
            xMarks.add("12");
            xMarks.add("15");
            xMarks.add("18");
            xMarks.add("21");
            xMarks.add("24");
        }
        else if(type == 1) {
            xMarks.clear();
            xRange = 7;
            // i from 7 down to 0 gives 8 labels over 7 intervals, ending at jcTime itself. i * 24
            // * 60 * 60 * 1000 is int arithmetic, and its largest value, 604,800,000, fits in an
            // int.
            for(int i = 7; i >= 0; --i){
                long ago = jcTime - i * 24 * 60 * 60 * 1000;
                // Formats with the device's default locale and time zone.
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
                String agoDay = sdf.format(new Date(ago));
                xMarks.add(agoDay);
            }
        }
        yMarks.clear();
        yMarks.add("30");
        yMarks.add("40");
        yMarks.add("50");
        yMarks.add("60");
        yMarks.add("70");
        yMarks.add("80");
        yMarks.add("90");
        yMarks.add("100");
        yMarks.add("110");
        yMarks.add("120");
        yMarks.add("130");
        yMarks.add("140");
        yMarks.add("150");
        yMarks.add("160");
        yMarks.add("170");
        yMarks.add("180");

        // 画 x 轴
        canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, paint);

        // In day mode one dx is an hour and ticks fall every 3 hours, so label 8 sits at 24 * dx,
        // the full plot width. In week mode one dx is a day.
        float dx = (rect.width() - numSpace) * 1.0f / xRange;
        for (int i = 0; i < xMarks.size(); ++i) {
            float drawX = 0;
            if(xRange == 24)
             drawX = rect.left + i * 3 * dx;
            else if(xRange == 7)
                drawX = rect.left + i * dx;

            canvas.drawLine(drawX, rect.bottom, drawX, rect.bottom - 10, paint);

            // All three branches centre the label; the split only allows the first and last labels
            // to be aligned differently.
            if (i == 0)
                fontPaint.setTextAlign(Paint.Align.CENTER);
            else if(i > 0 && i < xRange)
                fontPaint.setTextAlign(Paint.Align.CENTER);
            else
                fontPaint.setTextAlign(Paint.Align.CENTER);

            canvas.drawText(xMarks.get(i), drawX, rect.bottom + numSpace, fontPaint);
        }

        // 画坐标轴
        canvas.drawLine(rect.left, rect.top, rect.left, rect.bottom, paint);
        fontPaint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < yMarks.size(); ++i) {
            // The labels are parsed both as Float and as Integer, so each must stay a whole-number
            // string or valueOf throws.
            float drawY = rect.bottom - (Float.valueOf(yMarks.get(i)) - yMin) * dy;

            // Multiples of 20 get a short unlabeled tick. Values 30, 50 and so on up to 170 get a
            // longer tick and a label, with the baseline 6 px below the tick.
            if (Integer.valueOf(yMarks.get(i)) % 20 == 0) {
                canvas.drawLine(rect.left, drawY, rect.left + 9, drawY, paint);
            }
            else if(Integer.valueOf(yMarks.get(i)) % 20 == 10){
                canvas.drawLine(rect.left, drawY, rect.left + 13, drawY, paint);
                canvas.drawText(yMarks.get(i), rect.left - 50, 0 + 6 + drawY, fontPaint);
            }
        }

//***********以上为画框框

      if(type == 0) {
            //画高压
            if (lineGy != null && lineGy.size() > 0) {
                // Each point gets a dot of radius 3 and a line to the next point. A single point
                // gives only a dot, and the last index breaks before it reads i + 1.
                for (int i = 0; i < lineGy.size(); ++i) {
                    paint.setColor(Color.parseColor("#1cb8ef"));
                    paint.setStrokeWidth(2);
                    float pointX = rect.left + lineGy.get(i).pos * dx;
                    float pointY = rect.bottom - (lineGy.get(i).value - yMin) * dy;

                    canvas.drawCircle(pointX, pointY, 3, paint);
                    if (lineGy.size() == 1)
                        continue;

                    if (i == lineGy.size() - 1)
                        break;

                    float nextX = rect.left + lineGy.get(i + 1).pos * dx;
                    float nextY = rect.bottom - (lineGy.get(i + 1).value - yMin) * dy;

                    canvas.drawLine(pointX, pointY, nextX, nextY, paint);
                }
            }


            // 画低压
            if (lineDy != null && lineDy.size() > 0) {
                // Same steps as the blue series, applied to lineDy in red.
                for (int i = 0; i < lineDy.size(); ++i) {
                    paint.setColor(Color.parseColor("#ff0000"));
                    paint.setStrokeWidth(2);
                    float pointX = rect.left + lineDy.get(i).pos * dx;
                    float pointY = rect.bottom - (lineDy.get(i).value - yMin) * dy;

                    canvas.drawCircle(pointX, pointY, 3, paint);

                    if (lineDy.size() == 1)
                        continue;

                    if (i == lineDy.size() - 1)
                        break;

                    float nextX = rect.left + lineDy.get(i + 1).pos * dx;
                    float nextY = rect.bottom - (lineDy.get(i + 1).value - yMin) * dy;

                    canvas.drawLine(pointX, pointY, nextX, nextY, paint);
                }
            }
          }

        // Recomputed for week mode: dx is one day. dy equals the earlier value as long as yMin and
        // yMax keep their 150-unit span.
        dx = (rect.width() * 1.0f - numSpace) / 7;// 每小格宽度
       dy = rect.height() * 1.0f /150;// 每小格高度
        if(type == 1) {
            //画高压
            if (lineGy2 != null && lineGy2.size() > 0) {
                for (int i = 0; i < lineGy2.size(); ++i) {
                    paint.setColor(Color.parseColor("#1cb8ef"));
                    paint.setStrokeWidth(2);
                    // time is a millisecond offset within the week, and 604,800,000 ms spans width
                    // minus numSpace, measured from rect.left as in day mode. For example, 3.5 days lands
                    // halfway.
                    float pointX = rect.left + lineGy2.get(i).time / (7 * 24 * 60 * 60 * 1000f) * (rect.width() * 1.0f - numSpace);
                    // Same value-to-height mapping as day mode.
                    float pointY = rect.bottom - (lineGy2.get(i).value - yMin) * dy;

                    canvas.drawCircle(pointX, pointY, 3, paint);
                    System.out.println("rect.left ======== " + rect.left);
                    System.out.println("gx ======== " + pointX);
                    if (lineGy2.size() == 1)
                        continue;

                    if (i == lineGy2.size() - 1)
                        break;

                    float nextX = rect.left + lineGy2.get(i + 1).time / (7 * 24 * 60 * 60 * 1000f) * (rect.width() * 1.0f - numSpace);
                    float nextY = rect.bottom - (lineGy2.get(i + 1).value - yMin) * dy;

                    System.out.println("gx === " + pointX);
                    System.out.println("gxx === " + nextX);
                    System.out.println("gy === " + pointY);
                    System.out.println("gyy === " + (rect.bottom - (lineGy2.get(i + 1).value - yMin) * dy));
                    canvas.drawLine(pointX, pointY, nextX, nextY, paint);
                }
            }


            // 画低压
            if (lineDy2 != null && lineDy2.size() > 0) {
                for (int i = 0; i < lineDy2.size(); ++i) {
                    paint.setColor(Color.parseColor("#ff0000"));
                    paint.setStrokeWidth(2);
                    // Same time mapping as the blue week series.
                    float pointX = rect.left + lineDy2.get(i).time / (7 * 24 * 60 * 60 * 1000f) * (rect.width() * 1.0f - numSpace);
                    float pointY = rect.bottom - (lineDy2.get(i).value - yMin) * dy;

                    canvas.drawCircle(pointX, pointY, 3, paint);

                    if (lineDy2.size() == 1)
                        continue;

                    if (i == lineDy2.size() - 1)
                        break;

                    float nextX = rect.left + lineDy2.get(i + 1).time / (7 * 24 * 60 * 60 * 1000f) * (rect.width() * 1.0f - numSpace);
                    float nextY = rect.bottom - (lineDy2.get(i + 1).value - yMin) * dy;

                    canvas.drawLine(pointX, pointY, nextX, nextY, paint);
                }
            }
        }
    }

}
