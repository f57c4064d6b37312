package com.MeldeRix.ui.wheelview;

/**
 * Wheel adapter over the integers min..max: item i shows min + i, there are max - min + 1 items.
 * An optional format (for example "%02d") is applied to each value.
 */
public class NumericWheelAdapter implements WheelAdapter {

	/** Default lowest value. */
	public static final int DEFAULT_MIN_VALUE = 0;
	/** Default highest value. */
	public static final int DEFAULT_MAX_VALUE = 9;

	private final int minValue;
	private final int maxValue;
	private final String format;

	public NumericWheelAdapter() {
		this(DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
	}

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public int getMinValue() {
		return minValue;
	}

	public int getMaxValue() {
		return maxValue;
	}

	/** The number item index stands for. */
	public int getValue(int index) {
		return minValue + index;
	}

	@Override
	public int getItemsCount() {
		return Math.max(0, maxValue - minValue + 1);
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		String max = format != null ? String.format(format, maxValue) : Integer.toString(maxValue);
		String min = format != null ? String.format(format, minValue) : Integer.toString(minValue);
		return Math.max(max.length(), min.length());
	}
}
