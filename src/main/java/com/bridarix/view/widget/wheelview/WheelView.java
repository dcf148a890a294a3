/*
 * Shows an adapter's numbers in five rows, with the current item in the middle band over the val
 * drawable. Touch moves accumulate in offset, and each full item height becomes one step through
 * setCurrentItem, which clamps or wraps the index and tells each listener. onDraw shifts the rows
 * by the leftover offset so the text follows the finger between steps. Any action other than down
 * or move resets the offset.
 */
package com.bridarix.view.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bridarix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items: the middle row is the current item; dragging moves it by one item
 * per row height passed.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private NumericWheelAdapter adapter;
	private boolean cyclic;
	private int currentItem;
	private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();
	/**
	 * 40 dp per row; at density 3 that is 120 px, making the view 600 px tall.
	 */
	private final int itemHeight;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Drawable bg;
	private final Drawable val;
	private float lastY;
	/**
	 * Drag distance in pixels not yet turned into steps; a positive value means dragged up. After
	 * each move its size stays below one item height.
	 */
	private float offset;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		itemHeight = (int) (40 * density);
		paint.setTextSize(20 * density);
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
		bg = context.getResources().getDrawable(R.drawable.wheel_bg);
		val = context.getResources().getDrawable(R.drawable.wheel_val);
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Out-of-range indexes wrap when cyclic, else stop at the ends. */
	public void setCurrentItem(int index) {
		// With no adapter or an empty one, nothing changes, no listener is called and nothing is
		// redrawn.
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		// With count 10: when cyclic, -1 gives ((-1 % 10) + 10) % 10 = 9 and 23 gives 3; otherwise
		// -1 gives 0 and 23 gives 9. The second modulo is needed because Java's % keeps the sign
		// of the dividend.
		index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
		// Listeners fire only on a real change, so pushing past an end of a non-cyclic wheel sends
		// no event.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : listeners) {
				l.onChanged(this, old, index);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		listeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is fixed at five rows whatever the parent offers; only the width follows the
		// spec.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), itemHeight * VISIBLE_ITEMS);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			offset = 0;
			// Keeps a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging up brings the next items to the middle.
			offset += lastY - event.getY();
			lastY = event.getY();
			// With itemHeight 120 and offset 250, steps is 2 and 10 px is left. The cast truncates
			// toward zero, so -250 gives -2 and leaves -10.
			int steps = (int) (offset / itemHeight);
			if (steps != 0) {
				offset -= steps * itemHeight;
				setCurrentItem(currentItem + steps);
			}
			invalidate();
			break;
		// Any other action, such as up or cancel, drops the partial drag, so the rows snap back to
		// the grid.
		default:
			offset = 0;
			invalidate();
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), mid = getHeight() / 2;
		bg.setBounds(0, 0, w, getHeight());
		bg.draw(canvas);
		val.setBounds(0, mid - itemHeight / 2, w, mid + itemHeight / 2);
		val.draw(canvas);
		if (adapter == null) {
			return;
		}
		int count = adapter.getItemsCount();
		// Draws one extra row past each visible end (i from -3 to 3), so a row sliding in during a
		// drag is already drawn.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic && count > 0) {
				index = ((index % count) + count) % count;
			}
			// On a non-cyclic wheel, indexes outside the range give null and those rows stay
			// blank.
			String text = adapter.getItem(index);
			if (text != null) {
				// ascent is negative, so subtracting (descent + ascent) / 2 puts the text's visual
				// middle on the row's center line.
				float y = mid + i * itemHeight - offset - (paint.descent() + paint.ascent()) / 2;
				canvas.drawText(text, w / 2f, y, paint);
			}
		}
	}
}
