/*
 * Callbacks for the start and the end of a wheel's scroll.
 */
package com.renrorio.wheelview.widget;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);
	
	void onScrollingFinished(WheelView wheel);
	
}
