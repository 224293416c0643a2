package com.renrorio.tqw.view;

import android.content.Context;
import android.util.AttributeSet;

/** The points scratch card of the My tab: the same card as ScratchView. */
public class RubberView extends ScratchView {

	/**
	 * Behaves exactly as ScratchView.
	 */
	public RubberView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
