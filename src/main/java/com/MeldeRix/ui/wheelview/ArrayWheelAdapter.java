package com.MeldeRix.ui.wheelview;

/** Wheel adapter over an array: item i shows items[i]; length is the maximum item length. */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private final T[] items;
	private final int length;

	public ArrayWheelAdapter(T[] items, int length) {
		this.items = items;
		this.length = length;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		// An out-of-range index gives null; a null element shows as "null".
		return index >= 0 && index < items.length ? String.valueOf(items[index]) : null;
	}

	@Override
	public int getMaximumLength() {
		// The length is returned as passed, not computed from the items.
		return length;
	}
}
