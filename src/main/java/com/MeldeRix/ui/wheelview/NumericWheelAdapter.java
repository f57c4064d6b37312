package com.MeldeRix.ui.wheelview;

/** Wheel adapter over min..max: item i shows min + i, formatted with format when one is given. */
public class NumericWheelAdapter implements WheelAdapter {

	private final int min, max;
	private final String format;

	public NumericWheelAdapter(int min, int max) {
		this(min, max, null);
	}

	public NumericWheelAdapter(int min, int max, String format) {
		this.min = min;
		this.max = max;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive: 1..12 gives 12 items.
		return max - min + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index > max - min) {
			return null;
		}
		return format == null ? Integer.toString(min + index) : String.format(format, min + index);
	}

	@Override
	public int getMaximumLength() {
		// This is the longer text of the two ends, e.g. 3 for 0..100.
		return Math.max(getItem(0).length(), getItem(max - min).length());
	}
}
