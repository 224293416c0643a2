/*
 * Clips all image drawing to a rounded rectangle that fills the view; the corner radius scales
 * with the view's smaller side.
 */
package com.renrorio.tqw.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** ImageView drawn with rounded corners (app icons). */
public class RoundAngleImageView extends ImageView {

	/**
	 * The path is reused and reset on each draw, so no new one is made per frame.
	 */
	private final Path path = new Path();

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// For example, a 120x90 view gets a radius of 90 / 6 = 15 pixels.
		float r = Math.min(getWidth(), getHeight()) / 6f;
		path.reset();
		path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), r, r, Path.Direction.CW);
		canvas.clipPath(path);
		super.onDraw(canvas);
	}
}
