/*
 * Callback for a tap on the wheel item at itemIndex.
 */
package com.renrorio.wheelview.widget;

public interface OnWheelClickedListener {
	void onItemClicked(WheelView wheel, int itemIndex);
}
