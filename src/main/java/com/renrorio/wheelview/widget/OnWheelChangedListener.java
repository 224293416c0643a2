/*
 * Callback for a wheel's selection moving from oldValue to newValue.
 */
package com.renrorio.wheelview.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
