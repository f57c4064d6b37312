package com.MeldeRix.ui.wheelview;

/**
 * Wheel adapter over an array: item i shows items[i].toString().
 *
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	/** Maximum length used when none is given. */
	public static final int DEFAULT_LENGTH = -1;

	private final T[] items;
	private final int length;

	/**
	 * @param items the wheel items
	 * @param length the maximum item length (characters) that sizes the wheel; -1 measures the
	 *            items
	 */
	public ArrayWheelAdapter(T[] items, int length) {
		this.items = items;
		this.length = length;
	}

	public ArrayWheelAdapter(T[] items) {
		this(items, DEFAULT_LENGTH);
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public String getItem(int index) {
		if (items != null && index >= 0 && index < items.length) {
			T item = items[index];
			return item == null ? "" : item.toString();
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		if (length > 0) {
			return length;
		}
		int max = 0;
		if (items != null) {
			for (T item : items) {
				if (item != null) {
					max = Math.max(max, item.toString().length());
				}
			}
		}
		return max;
	}
}
