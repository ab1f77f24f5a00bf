/*
 * Serves a fixed array to a wheel picker, using each element's toString as its label and the array
 * length as the item count. The public constructor always passes DEFAULT_LENGTH, so
 * getMaximumLength returns -1 for every instance.
 */
package com.dradarel.wifi_feeder.custom.picker;

public class ArrayWheelAdapter<T> implements WheelAdapter {
	private static final int DEFAULT_LENGTH = -1;
	private T items[];
	private int length;

	 
	private ArrayWheelAdapter(T items[], int length) {
		this.items = items;
		this.length = length;
	}

	 
	public ArrayWheelAdapter(T items[]) {
		this(items, DEFAULT_LENGTH);
	}

	 
	/**
	 * An index outside 0..length-1 returns null instead of throwing; a null element inside the
	 * range would still throw on toString.
	 */
	@Override
	public String getItem(int index) {
		if (index >= 0 && index < items.length)
			return items[index].toString();
		return null;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public int getMaximumLength() {
		return length;
	}
}
