/*
 * A SurfaceView that draws a prize wheel of equal sectors with text labels. A background thread
 * redraws it while rotateEnabled is true: each frame adds speed to startAngle and, while isRoating
 * is true, subtracts acceleration from speed. When speed reaches zero the thread reports the
 * sector under the top pointer to a RotateListener. Expected order: initAll(labels) first, because
 * paints, radius and sweepAngle come from it. Then setAwards(i), which picks a speed that lands on
 * sector i and resets the angle. Then setRoating(true) and rotateEnable(). The UI thread and the
 * draw thread share startAngle, speed and the flags.
 */
package com.renrorio.tqw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.renrorio.tqw.R;

import java.util.Random;

public class LotteryView extends SurfaceView implements SurfaceHolder.Callback {

	private static final int GRAY_COLOR = 0xffeeeeee;
	private static final int RED_COLOR = 0xffac0008;
	private static final int BG_COLOR = 0xffd41942;
	private static final int WHITE_COLOR = 0xffffffff;
	private static final int GROUP = 8;
	/**
	 * Multiplied by dm.density to get pixels.
	 */
	private static final int TOP_MARGIN = 15;
	private SurfaceHolder holder;
	private Canvas mCanvas;
	private SurfaceViewThread myThread;
	private float sweepAngle = 0;
	/**
	 * Written by surface callbacks and stopRotate on the UI side, and read by the draw loop.
	 */
	private volatile boolean done = false;
	private boolean surfaceExist = false;

	private Paint bgPaint;
	private Paint textPaint;
	private float radius, circleRadius;
	private volatile boolean rotateEnabled = false;
	private boolean isRoating = false;
	/**
	 * Canvas angle, clockwise from 3 o'clock, of sector 0's leading edge. With 8 items the initial
	 * value is -90 - 22.5 = -112.5, so sector 0 spans -112.5..-67.5 and is centred under the top.
	 */
	private float startAngle;
	private float speed;
	private float acceleration;
	private Random random = new Random();
	private float screenHight, screenWidth;
	private DisplayMetrics dm;

	private String[] itemText;
	private int itemCount;

	private RotateListener listener;

	private boolean isInit = false;

	class SurfaceViewThread extends Thread {

		public void updateView() {
			// lockCanvas can return null when the surface is unavailable, and then the frame is
			// skipped.
			mCanvas = holder.lockCanvas();
			if (mCanvas != null) {
				float centerX = screenWidth / 2;
				mCanvas.drawColor(BG_COLOR);
				mCanvas.save();
				float left = centerX - radius;
				float top = TOP_MARGIN * dm.density;
				float right = centerX + radius;
				float bottom = TOP_MARGIN * dm.density + radius * 2;

				// draw outside circle and text;
				RectF rectF = new RectF(left, top, right, bottom);
				drawItemBg(rectF);
				

				// draw inside circle
				Paint localPaint = new Paint();
				localPaint.setAntiAlias(true);
				localPaint.setStyle(Paint.Style.STROKE);
				localPaint.setStrokeWidth(circleRadius);
				Bitmap myBg = BitmapFactory.decodeResource(getResources(), R.drawable.turntable_bg);
				
				// The background bitmap is drawn circleRadius up and left of the wheel's bounds.
				mCanvas.drawBitmap(myBg, left - circleRadius, top - circleRadius, localPaint);
				mCanvas.save();

				if (rotateEnabled) {
					startAngle += speed;
					if (isRoating) {
						speed -= acceleration;
					}
					if (speed <= 0) {
						rotateEnabled = false;
						isRoating = false;
						// Runs on the draw thread, so the listener is called off the UI thread.
						proRotateStop(startAngle);
					}
				}
				holder.unlockCanvasAndPost(mCanvas);
			}

		}

		// draw out sector
		public void drawItemBg(RectF localRectf) {
			float itemAngle = startAngle;
			for (int i = 0; i < itemCount; i++) {
				if (i % 2 == 0) {
					bgPaint.setColor(GRAY_COLOR);
					textPaint.setColor(RED_COLOR);
				} else {
					bgPaint.setColor(RED_COLOR);
					textPaint.setColor(WHITE_COLOR);
				}
				mCanvas.drawArc(localRectf, itemAngle, sweepAngle, true, bgPaint);
				mCanvas.save();
				drawText(localRectf, itemAngle, itemText[i]);
				itemAngle += sweepAngle;
			}
		}

		// drawText
		public void drawText(RectF localRectf, float localStartAngle, String text) {

			if (text.length() <= 5) {

				// Negating the angle and subtracting the sine gives the same point as canvas
				// (clockwise, y-down) coordinates. The path runs from the rim to the centre along
				// the sector's middle, and hoffset pushes shorter text further inward.
				float startRad = (float) (-(sweepAngle / 2 + localStartAngle) * Math.PI / 180);
				float centerX = screenWidth / 2;
				float centerY = radius + TOP_MARGIN * dm.density;
				float startX = (float) (radius * Math.cos(startRad) + centerX);
				float startY = (float) (-radius * Math.sin(startRad) + centerY);

				Path startPath = new Path();
				startPath.moveTo(startX, startY);
				startPath.lineTo(centerX, centerY);
				float hoffset, voffset;
				switch (text.length()) {
				case 2:
					hoffset = 30 * dm.density;
					break;
				case 3:
					hoffset = 25 * dm.density;
					break;

				default:
					hoffset = 17 * dm.density;
					break;
				}
				voffset = 5 * dm.density;

				mCanvas.drawTextOnPath(text, startPath, hoffset, voffset, textPaint);
				mCanvas.save();

			} else {
				// Longer text is drawn on two radii 6° on either side of the sector's middle. The
				// first part goes on the clockwise one.
				float startRad = (float) (-(sweepAngle / 2 + localStartAngle + 6) * Math.PI / 180);
				float endRad = (float) (-(sweepAngle / 2 + localStartAngle - 6) * Math.PI / 180);
				float centerX = screenWidth / 2;
				float centerY = radius + TOP_MARGIN * dm.density;
				float startX = (float) (radius * Math.cos(startRad) + centerX);
				float startY = (float) (-radius * Math.sin(startRad) + centerY);

				float endX = (float) (radius * Math.cos(endRad) + centerX);
				float endY = (float) (-radius * Math.sin(endRad) + centerY);

				Path startPath = new Path();
				startPath.moveTo(startX, startY);
				startPath.lineTo(centerX, centerY);

				Path endPath = new Path();
				endPath.moveTo(endX, endY);
				endPath.lineTo(centerX, centerY);
				float hoffset, voffset, hoffset2;
				hoffset = 17 * dm.density;
				hoffset2 = 25 * dm.density;
				voffset = 5 * dm.density;

				// The split point is the first CJK ideograph; if that is the first character or the
				// text has none (and no space), the split falls after four characters.
				String res = text.replaceFirst("[\u4E00-\u9FA5]", " ");
				int index = 0;
				index = res.indexOf(" ");
				if (index <= 0) {
					index = 4;
				}
				// replaceFirst swaps one character for one, so index stays within the text. The
				// fallback 4 is in range because this branch only sees text longer than five
				// characters.
				String firstPart = text.substring(0, index);
				String secondPart = text.substring(index);

				mCanvas.drawTextOnPath(firstPart, startPath, hoffset, voffset, textPaint);
				mCanvas.drawTextOnPath(secondPart, endPath, hoffset2, voffset, textPaint);

				mCanvas.save();
			}

		}

		public void run() {
			bgPaint.setAntiAlias(true);
			updateView();
			// After the first frame, the loop redraws only while rotateEnabled is true. It exits
			// once done is set.
			while (!done) {
				if (rotateEnabled) {
					updateView();
				}
			}
		}
	}

	public LotteryView(Context context, AttributeSet attr) {
		super(context, attr);
		holder = this.getHolder();
		holder.addCallback(this);
	}

	/**
	 * Must run before the first frame. An empty array makes 360 / itemCount throw
	 * ArithmeticException.
	 */
	public void initAll(String[] itemText) {
		dm = getResources().getDisplayMetrics();
		this.itemText = itemText;

		itemCount = itemText.length;
		bgPaint = new Paint();
		this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(15 * dm.density);
		Typeface font = Typeface.create("宋体", Typeface.NORMAL);
		textPaint.setTypeface(font);
		radius = 135 * dm.density;
		circleRadius = 10 * dm.density;
		// This is integer division before widening, so 8 items give 45 and 7 give 51.
		sweepAngle = 360 / itemCount;
		startAngle = -90 - (sweepAngle / 2);
		acceleration = 0.1f;
		isInit = true;

	}

	// surfaceChanged method starts the drawing thread
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		// A Thread can only be started once, so a thread already started (here or from start())
		// keeps running.
		if (myThread != null && myThread.getState() == Thread.State.NEW) {
			myThread.start();
		} else if (myThread == null) {
			myThread = new SurfaceViewThread();
			myThread.start();

		}

	}

	// surfaceCreated method set the flag of surfaceExist to true;
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("Tag", "creat");
		surfaceExist = true;
		done = false;
		// The size is captured here and later used to centre the wheel horizontally.
		screenHight = getHeight();
		screenWidth = getWidth();

	}

	// surfaceDestroyed method set the flag of surfaceExist to false and set
	// myThread to null
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceExist = false;
		// Setting done ends the loop. Dropping the reference lets the next surfaceChanged create a
		// new thread.
		myThread = null;
		done = true;

	}

	public void rotateEnable() {
		this.rotateEnabled = true;
	}

	public void rotateDisable() {
		this.rotateEnabled = false;
	}

	// start the drawing thread if the surface exists
	public void start() {

		if (myThread == null) {
			this.myThread = new SurfaceViewThread();
		}
		// The thread starts here only after surfaceCreated. Otherwise surfaceChanged starts it.
		if (surfaceExist && myThread.getState() == Thread.State.NEW) {
			Log.i("Tag", "start");
			myThread.start();
		}

	}

	// stop the drawing thread
	public void stopRotate() {
		// Ends the draw loop. start() can then build a fresh thread.
		if (myThread != null) {
			myThread = null;
			done = true;
		}
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	/**
	 * Speed falls by a each frame until it is ≤0, so a start speed v covers s = (v² + a·v) / (2a).
	 * The lines below solve this for v. The 2880 is eight full turns plus the angle range of the
	 * target sector. With 8 items, index 0 and a = 0.1, the range 337.5..382.5 gives v from about
	 * 25.32 to 25.49. The random factor of 0.10–0.89 places the stop inside the sector rather than
	 * on an edge.
	 */
	private void calBeginSpeed(int lotteryIndex) {
		float lotteryAngleFrom = 360 + (sweepAngle / 2) - (lotteryIndex+1) * sweepAngle;
		float lotteryAngleTo = 360 + (sweepAngle / 2) - lotteryIndex * sweepAngle;
		float sFrom = 2880 + lotteryAngleFrom;
		float vFrom = (FloatMath.sqrt(acceleration * acceleration + acceleration * 8 * sFrom) - acceleration) / 2;
		float sTo = 2880 + lotteryAngleTo;
		float vTo = (FloatMath.sqrt(acceleration * acceleration + acceleration * 8 * sTo) - acceleration) / 2;
		speed = vFrom + ((float)(random.nextInt(80)+10)/100) * (vTo - vFrom) ;
		
		// Starting from the initial layout is what makes the distance computed above land on the
		// target.
		resetStartAngle();
	}

	public void proRotateStop(float startAngle) {
		// Adding 90 measures the angle from the top pointer, and the extra half-sweep lines the
		// result up with the windows used in calBeginSpeed. A pointer exactly on a boundary
		// matches no sector because the tests are strict, and then no callback fires. The listener
		// must be set before a spin ends.
		float pointerAngle = startAngle + 90;
		Log.i("Tag", "startAngle=" + startAngle);
		pointerAngle = pointerAngle % 360;
		pointerAngle += sweepAngle / 2;
		
		for (int i = 0; i < itemText.length; i++) {
			float lotteryAngleFrom = 360 + (sweepAngle / 2) - (i+1) * sweepAngle;
			float lotteryAngleTo = 360 + (sweepAngle / 2) - i * sweepAngle;
			if(pointerAngle>lotteryAngleFrom&&pointerAngle<lotteryAngleTo){
				listener.showEndRotate(i);
				break;
			}
		}
	}

	public void setAwards(int item) {

		calBeginSpeed(item);
	}

	public boolean isRoating() {
		return isRoating;
	}

	public void setRoating(boolean isRoating) {
		this.isRoating = isRoating;
	}

	public boolean isRotateEnabled() {
		return rotateEnabled;
	}

	public void setRotateEnabled(boolean rotateEnabled) {
		this.rotateEnabled = rotateEnabled;
	}

	public void setRotateListener(RotateListener listener) {
		this.listener = listener;
	}

	public void resetStartAngle() {
		startAngle = -90 - (sweepAngle / 2);
	}

	public boolean isInit() {
		return isInit;
	}

	public boolean threadIsExist() {
		// Reports false when no thread exists or the thread has not started or has finished.
		return myThread == null ? false : myThread.isAlive();
	}

}
