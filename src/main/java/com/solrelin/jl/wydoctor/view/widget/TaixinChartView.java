/*
 * Draws a fetal-monitoring style grid: a 40-minute x axis split into 160 minor columns, and a
 * 16-row y axis that runs from value 50 at the bottom edge to 210 at the top. It then plots a
 * polyline of Points over the grid. Callers pass data through setTxlPoint, which also stores the
 * Context that onDraw casts to choose margins and x label placement. It also stores nType, which
 * chooses one y label column, eleven repeated columns, or none. Neighbouring Points are joined by
 * drawLine, and drawLineLast handles the final index.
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

public class TaixinChartView extends View {
	private Context context;
	private int nType;
	public enum ChartType {
		taixin, taijian
	}

	private int page;

	private ChartType type = ChartType.taixin;

	@SuppressWarnings("unused")
	private int[] datas;

	/**
	 * 41 labels, one for each major column; onDraw indexes them as i / 4 for i from 0 to 160.
	 */
	private String[] xstr = { "0'", "1'", "2'", "3'", "4'", "5'", "6'", "7'",
			"8'", "9'", "10'", "11'", "12'", "13'", "14'", "15'", "16'", "17'",
			"18'", "19'", "20'", "21'", "22'", "23'", "24'", "25'", "26'",
			"27'", "28'", "29'", "30'", "31'", "32'", "33'", "34'", "35'",
			"36'", "37'", "38'", "39'", "40'" };
	/**
	 * Labels from top to bottom for grid rows 0, 3, 6, 9, 12 and 15, indexed as i / 3. Row i sits
	 * at value 210 - 10 * i, so row 3 is 180.
	 */
	private String[] ystr = { "210", "180", "150", "120", "90", "60" };

	private List<Point> txlPointData = new ArrayList<>();

	public TaixinChartView(Context context) {
		super(context);
	}

	public TaixinChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TaixinChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The list is stored as given, so changes the caller makes to it show up on the next draw.
	 * postInvalidate lets a thread other than the UI thread call this.
	 */
	public void setTxlPoint(Context context, List<Point> txlPointData, int nType) {
		this.context = context;
		this.nType = nType;
		this.txlPointData = txlPointData;
		this.postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Activity activity = null;

		// A Context that is not an Activity throws ClassCastException, which is swallowed. A null
		// context casts to null. In both cases activity is null and the else layout below is used.
		try {
			activity = (Activity) context;
		} catch (Exception e) {
		}
		Paint paint = new Paint();
		paint.setColor(Color.parseColor("#ffffff"));
		canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), paint);
		int numSpace = getWidth() / 40;

		Rect rect = null;
		// 判断活动计算坐标轴的位置
		if (activity instanceof FetalMonitoringActivity) {
			rect = new Rect(0 + 15, 0, getWidth() - 15, getHeight() - 30);// 计算坐标轴的位置
		} else {
			rect = new Rect(0 + 10, 0, getWidth() - 10, getHeight() - numSpace
					/ 2);// 计算坐标轴的位置
		}

		// 160 columns give 4 per minute over 40 minutes, and 16 rows each cover 10 value units.
		float dx = rect.width() * 1.0f / 160;// 每小格宽度
		float dy = rect.height() * 1.0f / 16;// 每小格高度

		// Rows 5 to 10 from the top cover values 160 down to 110. For example, value 160 maps to
		// bottom - 11 * dy, which equals top + 5 * dy.
		paint.setColor(Color.parseColor("#d6fce3"));
		canvas.drawRect(new Rect(rect.left, rect.top
				+ (int) (5 * dy), rect.right, rect.top
				+ (int) (10 * dy)), paint);
		paint.setStrokeWidth(2);// 画笔的线的粗细
		// 建立画笔, 构造函数传入一个int值 Paint.ANTI_ALIAS_FLAG(抗锯齿,图像滤波)
		Paint fontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);// 文字画笔
		fontPaint.setTextSize(25); // 设置字体大小
		fontPaint.setTextAlign(Paint.Align.CENTER);// 以什么为对齐方式
		fontPaint.setColor(Color.parseColor("#727578"));// 字体的颜色
		fontPaint.setAntiAlias(true);// 设置字体抗锯齿
		for (int i = 0; i <= 160; i++) {
			if (i % 4 == 0) {
				paint.setColor(Color.parseColor("#ff7ca4"));
				canvas.drawLine(rect.left + i * dx, rect.top, rect.left + i
						* dx, rect.bottom, paint);
			} else {
				paint.setColor(Color.parseColor("#B9D0D8"));
				canvas.drawLine(rect.left + i * dx, rect.top, rect.left + i
						* dx, rect.bottom, paint);
			}
		}
		for (int i = 0; i <= 16; i++) {
			if (i % 3 == 0) {
				paint.setColor(Color.parseColor("#ff7ca4"));
			} else {
				paint.setColor(Color.parseColor("#88ff7ca4"));
			}
			canvas.drawLine(rect.left, rect.top + i * dy, rect.right, rect.top
					+ i * dy, paint);
		}

		for (int i = 0; i <= 16; i++) {
			if (i % 3 == 0) {
				// 设置画笔----线
				paint.setColor(Color.parseColor("#ff7ca4"));
				//显示y轴数字的大小
				fontPaint.setTextSize(23);
				fontPaint.setTextAlign(Paint.Align.CENTER);
				// Each label baseline sits half a row plus 3 px below its line. Row 0 gets a full
				// row instead, which keeps the top label inside the view.
				if (nType == 1) {
					fontPaint.setTextSize(18);
					if (i == 0) {
						canvas.drawText(ystr[i / 3], rect.left + 4 * dx, rect.top + dy/2 - 3 + dy/2, fontPaint);
						
					}else {
						canvas.drawText(ystr[i / 3], rect.left + 4 * dx, rect.top + dy/2 - 3 + i * dy, fontPaint);
					}

				} else if (nType == 2) {
					// Eleven copies are placed every 16 minor columns (4 minutes), starting 2 * dx
					// in, so j = 1 lands at 18 * dx.
					for (int j = 0; j < 11; j++) {
						if (i == 0) {
							canvas.drawText(ystr[i / 3], rect.left + 2 * dx + j * 16 * dx, rect.top + dy/2 - 3 + dy/2, fontPaint);
						}else {
							canvas.drawText(ystr[i / 3], rect.left + 2 * dx + j * 16 * dx, rect.top + dy/2 - 3 + i * dy, fontPaint);
						}
						
					}
				}
			} else {
				// 设置画笔----线
				paint.setColor(Color.parseColor("#88ff7ca4"));
			}
		}

		for (int i = 0; i <= 160; i++) {
			if (i % 4 == 0) {
				if (activity instanceof FetalMonitoringActivity) {
					fontPaint.setTextSize(18);
					fontPaint.setTextAlign(Paint.Align.CENTER);
					canvas.drawText(xstr[i / 4], rect.left + i * dx, rect.bottom + numSpace + 5, fontPaint);
					// 画布上绘制文本，以文本基线的左边为x,y轴的起点
				} else {
					// The first and last labels are aligned inward so that "0'" and "40'" are not
					// cut off at the view edges.
					if (i == 0) {
						fontPaint.setTextAlign(Paint.Align.LEFT);
					} else if (i == 160) {
						fontPaint.setTextAlign(Paint.Align.RIGHT);
					} else {
						fontPaint.setTextAlign(Paint.Align.CENTER);
					}
					canvas.drawText(xstr[i / 4], rect.left + i * dx, rect.bottom + numSpace / 4, fontPaint);
					// 画布上绘制文本，以文本基线的左边为x,y轴的起点
				}
			}
		}

		if (txlPointData != null && txlPointData.size() > 0) {
			paint.setColor(Color.parseColor("#8b008b"));
			for (int i = 0; i < txlPointData.size(); i++) {
				float posi = (float) (txlPointData.get(i).pos.doubleValue());
				// pos is in minutes on the 0 to 40 axis. For example, pos 10 on an 800 px wide
				// rect lands 200 px right of rect.left.
				float xPos = rect.left + (posi / 40) * rect.width();
				// A list with one point draws nothing, because a segment needs two points.
				if (txlPointData.size() != 1) {
					if (i == 0) {
						// 头比较特殊点，少一个
						drawLine(canvas, paint, rect, dy, posi, xPos, i);
					} else if (i == txlPointData.size() - 1) {
						// 尾巴比较特殊
						drawLineLast(canvas, paint, rect, dy, posi, xPos, i);
					} else {
						drawLine(canvas, paint, rect, dy, posi, xPos, i);
					}
				}
			}
		}

	}

	/**
	 * The start x is the last point's own xPos, while the start height comes from the previous
	 * point's value. A null value on either point skips the segment.
	 */
	private void drawLineLast(Canvas canvas, Paint paint, Rect rect, float dy,
			float posi, float xPos, int i) {
		if (txlPointData.get(i).value != null
				&& txlPointData.get(i - 1).value != null) {
			float startY = (float) txlPointData.get(i - 1).value
					.doubleValue();
			// A value sits (value - 50) / 10 rows above the bottom, so 140 is drawn 9 * dy above
			// rect.bottom.
			float screenStartY = rect.bottom
					- ((startY - 50) / 10) * dy;
			// 下一个点的坐标
			float nextPosi = (float) txlPointData.get(i).pos
					.doubleValue();
			float nextYValue = (float) txlPointData.get(i).value
					.doubleValue();
			float nPosX = rect.left + (nextPosi / 40)
					* rect.width();
			float screenNextY = rect.bottom
					- ((nextYValue - 50) / 10) * dy;
			// 真正的画两点间的连线
			canvas.drawLine(xPos, screenStartY, nPosX, screenNextY, paint);
		}
	}

	/**
	 * Reads index i + 1, so it is only valid for i < size - 1, which is how onDraw calls it. A
	 * null value on either end leaves a gap in the line.
	 */
	private void drawLine(Canvas canvas, Paint paint, Rect rect, float dy,
			float posi, float xPos, int i) {
		if (txlPointData.get(i).value != null
				&& txlPointData.get(i + 1).value != null) {
			float startY = (float) txlPointData.get(i).value
					.doubleValue();
			float screenStartY = rect.bottom
					- ((startY - 50) / 10) * dy;
			// 下一个点的坐标
			float nextPosi = (float) txlPointData.get(i + 1).pos
					.doubleValue();
			float nextYValue = (float) txlPointData.get(i + 1).value
					.doubleValue();
			float nPosX = rect.left + (nextPosi / 40)
					* rect.width();
			float screenNextY = rect.bottom
					- ((nextYValue - 50) / 10) * dy;
			// 真正的画两点间的连线
			canvas.drawLine(xPos, screenStartY, nPosX, screenNextY, paint);
		}
	}

	/**
	 * pos is on the 0 to 40 minute scale and must be non-null. value may be null, which breaks the
	 * line at that point.
	 */
	public static class Point {
		Double pos;
		Double value;

		public Point(Double pos, Double value) {
			this.pos = pos;
			this.value = value;
		}
	}

}
