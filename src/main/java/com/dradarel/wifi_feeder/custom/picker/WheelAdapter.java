/*
 * Contract from which a wheel picker reads its item count, each label by index, and the maximum
 * label length.
 */
package com.dradarel.wifi_feeder.custom.picker;

public interface WheelAdapter {
	
	 
	public int getItemsCount();
	
	String getItem(int index);
	
	 
	public int getMaximumLength();
}
