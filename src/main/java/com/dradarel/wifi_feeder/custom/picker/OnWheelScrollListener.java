/*
 * Callbacks fired when a wheel starts and when it stops scrolling, each receiving the wheel
 * concerned.
 */
package com.dradarel.wifi_feeder.custom.picker;

public interface OnWheelScrollListener {
	
	 
	void onScrollingStarted(WheelView wheel);
	
	 
	void onScrollingFinished(WheelView wheel);
}
