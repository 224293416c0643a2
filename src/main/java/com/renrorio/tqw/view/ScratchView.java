/*
 * Draws the TextView's text on white and then lays an off-screen grey bitmap the size of the view
 * over it. Each touch adds to one path, which is drawn into that bitmap with a clearing 40-pixel
 * stroke so the text shows through. Resizing rebuilds the cover fully grey, but the path is kept,
 * so the next touch clears all earlier strokes again.
 */
package com.renrorio.tqw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Scratch card: the text lies under a grey cover that the finger wipes away. The first touch
 * is reported once, so the screen can ask the server what the card holds.
 */
public class ScratchView extends TextView {

	public interface FirstTouchListener {
		void touch();
	}

	private FirstTouchListener listener;
	/**
	 * This is never reset, so the listener fires at most once for each view.
	 */
	private boolean touched = false;
	private Bitmap cover;
	private Canvas coverCanvas;
	private final Path path = new Path();
	private final Paint erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ScratchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setTextSize(22);
		setTextColor(0xffe8541e);
		setBackgroundColor(Color.WHITE);
		// CLEAR makes the stroked pixels of the cover transparent instead of painting them.
		erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		erasePaint.setStyle(Paint.Style.STROKE);
		erasePaint.setStrokeCap(Paint.Cap.ROUND);
		erasePaint.setStrokeWidth(40);
	}

	public void addFirstTouchListener(FirstTouchListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Bitmap.createBitmap throws on a zero width or height, so a zero size keeps the old
		// cover.
		if (w > 0 && h > 0) {
			cover = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			coverCanvas = new Canvas(cover);
			coverCanvas.drawColor(Color.GRAY);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (cover != null) {
			// Drawn after super, so the cover lies over the text.
			canvas.drawBitmap(cover, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touched) {
			touched = true;
			if (listener != null) {
				listener.touch();
			}
		}
		// DOWN starts a new subpath, so a new stroke is not joined to where the last one ended;
		// any other action extends the path.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			path.moveTo(event.getX(), event.getY());
		} else {
			path.lineTo(event.getX(), event.getY());
		}
		if (coverCanvas != null) {
			// The whole path is redrawn on every event, and pixels already cleared stay clear.
			coverCanvas.drawPath(path, erasePaint);
		}
		invalidate();
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
