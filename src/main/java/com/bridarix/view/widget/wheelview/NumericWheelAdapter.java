package com.bridarix.view.widget.wheelview;

/**
 * The whole numbers from min to max as wheel items.
 */
public class NumericWheelAdapter {

	private final int min;
	private final int max;

	public NumericWheelAdapter(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public int getItemsCount() {
		return max - min + 1;
	}

	public String getItem(int index) {
		return index >= 0 && index < getItemsCount() ? Integer.toString(min + index) : null;
	}
}
