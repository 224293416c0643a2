package com.renrorio.tqw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/** On/off switch of the settings screen; a tap flips it and tells its OnCheckedChangeListener. */
public class MySwitchButton extends ToggleButton {

	/**
	 * No behaviour of its own: ToggleButton already flips and notifies on click.
	 */
	public MySwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
