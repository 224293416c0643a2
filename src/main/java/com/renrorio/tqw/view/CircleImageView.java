package com.renrorio.tqw.view;

import android.content.Context;
import android.util.AttributeSet;

/** ImageView drawn clipped to a circle (head photos), as the round view of the meg7 library. */
public class CircleImageView extends com.meg7.widget.CircleImageView {

	/**
	 * Only this two-argument constructor exists, so the view is made from layout XML.
	 */
	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
