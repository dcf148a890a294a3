/*
 * Draws a horizontal track with a dot and a "+1" at each recorded moment, plus a pointer and a
 * remaining-time badge at the current progress. setDatas and setRange only store values, while
 * setProgress also triggers a redraw, so the other two should be set before it. Moments, progress
 * and range share one unit, and the badge reads range minus progress as seconds.
 */
package com.solrelin.jl.wydoctor.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class TaidongProgressView extends View {
    private List<Integer> datas;
    /**
     * Track length; positions divide by it, so it must be positive before moments or progress can
     * be placed.
     */
    private int range;
    private int cur;

    public TaidongProgressView(Context context) {
        super(context);
    }

    public TaidongProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaidongProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        Paint fontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int textSize = getWidth() / 30;
        fontPaint.setTextSize(textSize);
        Paint.FontMetricsInt fm = fontPaint.getFontMetricsInt();
        int height = fm.bottom - fm.top;
        paint.setColor(Color.parseColor("#ffffff"));
        canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), paint);
        // The track rect has zero height, so rect.bottom is the line's y; it moves to the vertical
        // middle whenever twice the text height is below half the width.
        Rect rect = new Rect(40, height * 2, getWidth() - 40, height*2);
        if(height*2<getWidth()/2){
            rect = new Rect(40, getHeight()/2, getWidth() - 40, getHeight()/2);
        }

        paint.setStrokeWidth(4);
        paint.setColor(Color.parseColor("#ff7ca4"));
        canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, paint);
        fontPaint.setTextAlign(Paint.Align.CENTER);
        fontPaint.setColor(Color.parseColor("#1cb8ef"));
        for (int i = 0; datas != null && i < datas.size(); i++) {
            // Moment 300 with range 1200 on a 1000px track puts the dot at left + 250.
            float x = rect.left + datas.get(i) * rect.width() * 1.0f / range;//胎动时刻对应的横坐标
            canvas.drawCircle(x, rect.bottom, 10, paint);
            canvas.drawText("+1", x, rect.bottom - 30, fontPaint);
        }
        if (cur <= 0 || cur >= range) {
            return;
        }
        // Integer arithmetic: cur * width / range is truncated before it becomes a float.
        float x = rect.left + cur * rect.width() / range;
        // Integer division: scale is 0 below 500px wide and 2 at 1080px, sizing the pointer
        // outline.
        float scale = getWidth()/500;
        Path path = new Path();
        path.moveTo(x, rect.bottom);
        path.lineTo(x - 6*scale, rect.bottom + 10*scale);
        path.lineTo(x - 6*scale, rect.bottom + 14*scale);
        path.lineTo(x - 4*scale, rect.bottom + 18*scale);
        path.lineTo(x + 4*scale, rect.bottom + 18*scale);
        path.lineTo(x + 6*scale, rect.bottom + 14*scale);
        path.lineTo(x + 6*scale, rect.bottom + 10*scale);
        path.lineTo(x, rect.bottom);
        canvas.drawPath(path, paint);
        paint.setColor(Color.parseColor("#78e8d0"));
        fontPaint.setColor(Color.parseColor("#ffffff"));
        // 3725 remaining gives 01:02:05.
        int remaining=range-cur;
        int seconds=remaining%60;//秒
        int minutes=(remaining/60)%60;//分
        int hours=remaining/60/60;//时
        String time=String.format("%02d:%02d:%02d",hours,minutes,seconds);
        int w = (int) fontPaint.measureText(time);
        // The badge is the text width plus one text height wide, leaving a half-height round cap
        // at each end; it starts at x = 0, then is centred under the pointer or pushed flush to
        // the right edge near the end.
        Rect r = new Rect(0, (int) (rect.bottom + 20*scale), height + w, (int) (rect.bottom + 20*scale + height));
        if (x > r.width() / 2 && x < getWidth() - r.width() / 2) {
            r.offset((int) (x - r.width() / 2), 0);
        } else if (x > rect.right - r.width() / 2) {
            r.offset(getWidth() - r.width(), 0);
        }
        canvas.drawRect(r.left + height / 2, r.top, r.right - height / 2, r.bottom, paint);
        canvas.drawCircle(r.left + height / 2, r.top + height / 2, height / 2, paint);
        canvas.drawCircle(r.right - height / 2, r.top + height / 2, height / 2, paint);
        // Centres the text vertically in the badge using the font's top and bottom metrics.
        int baseline = (r.bottom + r.top - fm.bottom - fm.top) / 2;
        canvas.drawText(time, r.centerX(), baseline, fontPaint);

    }

    /**
     * Kept by reference with no redraw; it shows on the next invalidate, such as from setProgress.
     */
    public void setDatas(List<Integer> datas) {
        this.datas = datas;

    }

    public void setRange(int range) {
        this.range = range;

    }

    public void setProgress(int progress) {
        this.cur = progress;
        invalidate();
    }
}
