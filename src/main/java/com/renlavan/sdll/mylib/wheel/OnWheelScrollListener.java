/*
 * Notifies listeners when a wheel starts scrolling and when it stops.
 */
package com.renlavan.sdll.mylib.wheel;

public interface OnWheelScrollListener {	
	void onScrollingStarted(WheelView wheel);
	void onScrollingFinished(WheelView wheel);
}
