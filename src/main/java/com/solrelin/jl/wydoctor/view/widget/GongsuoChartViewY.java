/*
 * Plots an int array as a line chart scaled so 0 sits on the frame bottom and 100 on its top, with
 * a white corner block and value labels 0 to 100. setDatas stores the array and page, picks the
 * chart type from the array length and requests a redraw; onDraw rebuilds everything from those
 * fields. A sample equal to Integer.MIN_VALUE ends the drawing with a full-height vertical line.
 */
package com.solrelin.jl.wydoctor.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class GongsuoChartViewY extends View{
	public enum ChartType {
		taixin,
		taijian,
	}
	private ChartType type = ChartType.taixin;// 折线统计图类型
	private int[] datas;
	private int page;// 当前是第几页数据

	public GongsuoChartViewY(Context context) {
		super(context);
	}

	public GongsuoChartViewY(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GongsuoChartViewY(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 画左上角背景块
		Paint paint = new Paint();
		// width/30 sets the text size, the corner block size and the frame margins: the frame
		// starts half a size plus 10px from the top and ends a full size plus 10px above the
		// bottom.
		int textSize = getWidth() / 30;
		paint.setColor(Color.parseColor("#ffffff"));
		canvas.drawRect(new Rect(0, 0, textSize, textSize), paint);
		// 边框矩形
		Rect rect = new Rect(10, textSize / 2 + 10, getWidth() - 10, getHeight() - textSize - 10);
		paint.setStrokeWidth(2);
		Paint fontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fontPaint.setTextSize(textSize);
		// 横轴刻度
		String[] str = new String[]{"0'", "1'", "2'", "3'",};
		// For taijian, six labels read page * 5 + i followed by 分钟, so page 2 gives 10 through 15.
		if (type == ChartType.taijian) {
			str = new String[]{"", "", "", "", "", "",};
			for (int i = 0; i < 6; i++) {
				str[i] = page * 5 + i + "分钟";
			}
		}
		// Four sub-steps per label gap: the four default labels give 12 steps, six taijian labels
		// give 20.
		float itervalX = rect.width() * 1.0f / (4 * (str.length - 1));
		float x = rect.left;
		for (int i = 0; i <= 4 * (str.length - 1) + 1; i++) {
			if (i % 4 == 0) {
				paint.setColor(Color.parseColor("#ff7ca4"));
				paint.setPathEffect(null);
			} else {
				paint.setColor(Color.parseColor("#8b8b8d"));
				DashPathEffect effects = new DashPathEffect(new float[] { 10, 10 }, 1);
				paint.setPathEffect(effects);

			}
			if (i % 4 == 0) {
				int index = i / 4;
				if (index == 0) {
					fontPaint.setTextAlign(Paint.Align.LEFT);
				} else if (index > 0 && index < str.length - 1) {
					fontPaint.setTextAlign(Paint.Align.CENTER);
				} else {
					fontPaint.setTextAlign(Paint.Align.RIGHT);
				}
			}
			x += itervalX;
		}
		paint.setPathEffect(null);
		fontPaint.setTextAlign(Paint.Align.LEFT);
		final float itervalY = rect.height() * 1.0f / 10;
		float y = rect.bottom;

		// Even rows get labels 0, 20 up to 100, going up from the frame bottom at a fixed x of
		// 170px.
		for (int i = 0; i <= 10; i++) {
			paint.setColor(Color.parseColor("#8b8b8d"));

			if (i % 2 == 0) {
				paint.setColor(Color.parseColor("#ff7ca4"));
				canvas.drawText("" + (i * 10), 170, y + textSize / 2, fontPaint);

			}
			y -= itervalY;
		}
		if (datas == null || datas.length <= 0) {
			return;
		}
		final float stepX = rect.width() * 1.0f / datas.length;
		// Sample 0 sits one step in and each segment joins sample i - 1 to sample i; 180 samples
		// on a 900px frame give 5px steps.
		x = rect.left + 2 * stepX;
		paint.setColor(Color.parseColor("#1bade6"));
		paint.setStrokeWidth(2);

		// A segment is drawn only when both neighbours lie strictly between 0 and 100, so 0, 100
		// or any value outside leaves a gap.
		for (int i = 1; datas != null && i < datas.length; i++) {
			// 画折线
			if (datas[i - 1] > 0 && datas[i] > 0 && datas[i - 1] < 100 && datas[i] < 100)
				canvas.drawLine(x - stepX, calcY(rect, datas[i - 1]), x, calcY(rect, datas[i]), paint);
			// The vertical line sits at the previous sample's x, and no later samples are read.
			if (datas[i] == Integer.MIN_VALUE) {
				canvas.drawLine(x - stepX, rect.top, x - stepX, rect.bottom, paint);
				return;
			}
			x += stepX;

		}
	}

	/**
	 * Linear map from 0 at rect.bottom to 100 at rect.top; 30 on a 400px frame gives bottom - 120.
	 */
	private float calcY(Rect rect, int data) {

		final float newVal = data;
		final float height = 100;// 最高100
		final float where = newVal / height;// 取值百分比
		final float offsetY = where * rect.height();// 得到偏移量
		return rect.bottom - offsetY;
	}

	/**
	 * Exactly 180 samples select taixin, any other length taijian; a null array throws
	 * NullPointerException on length.
	 */
	public void setDatas(int[] datas, int page) {
		if (datas.length == 180) {
			this.type = ChartType.taixin;
		} else {
			this.type = ChartType.taijian;
		}
		this.datas = datas;
		this.page = page;
		invalidate();
	}
}
