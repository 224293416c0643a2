/*
 * Draws an animated "done" mark: a circular arc that grows by 5 degrees per frame until it closes,
 * then a check drawn point by point. The first stroke runs from (170,80) to (85,150) and the
 * second from (85,150) to (45,100). Both strokes follow integer points precomputed in init.
 * setStart resets the angle, paths, counters and flags and starts the loop. While isStart is true,
 * onDraw calls invalidate at its end and so keeps redrawing. setDone ends the loop.
 */
package com.renrorio.tqw.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LyhLoadingView extends View {
	private Paint mPaint;
	/**
	 * Arc sweep in degrees; starts at 0 and stops at 360.
	 */
	private int jiaodu = 0;
	private RectF oval1;
	/**
	 * Points of the first stroke in ascending x, from (85,150) to (170,80); onDraw reads them from
	 * the end backwards.
	 */
	List<Point> list = new ArrayList<Point>();
	/**
	 * Count of first-stroke points already drawn; flag turns false once (85,150) is reached.
	 */
	private int position = 0;
	private boolean flag = true;
	/**
	 * Points of the second stroke, from (45,100) to (85,150), also read from the end.
	 */
	List<Point> list2 = new ArrayList<Point>();
	private int position2 = 0;
	private boolean flag2 = true;
	private boolean isStart = false;
	/**
	 * path and path2 gain one segment per frame; mPath and mPath2 draw each finished stroke in
	 * full.
	 */
	Path path = new Path();
	Path mPath = new Path();
	Path path2 = new Path();
	Path mPath2 = new Path();

	public LyhLoadingView(Context context) {
		super(context);
		init();
	}

	public LyhLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint = new Paint();
		mPaint.setColor(Color.parseColor("#0094EE"));
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(5);
		
		// The bounds end at 200, inside the 205 by 205 size that onMeasure sets.
		oval1 = new RectF(5,5, 200, 200);
		getPoint();
		getAnotherPoint();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs and always takes 205 by 205.
		setMeasuredDimension(200 + 5, 200 + 5);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(isStart){
			// The arc closes after 72 frames (72 × 5 = 360).
			if (jiaodu < 360)
				jiaodu += 5;
			// Angles run clockwise from the positive x axis, so -22 starts the arc just above the
			// right edge.
			canvas.drawArc(oval1, -22, jiaodu, false, mPaint);
			if (jiaodu > 359) {

				// Each frame adds a segment from (170,80) to the next point. The first point taken
				// is (170,80) itself, so the first segment has zero length.
				path.moveTo(170, 80);
				if (position < list.size()) {
					Log.i("MSG", " X值" + list.get(list.size() - 1 - position).point_x);
					path.lineTo(list.get(list.size() - 1 - position).point_x, list.get(list.size() - 1 - position).point_y);
					// (85,150) is the sixth point taken (position 5), so the first stroke takes
					// six frames after the circle closes.
					if (list.get(list.size() - 1 - position).point_x == 85 && list.get(list.size() - 1 - position).point_y == 150) {
						flag = false;
					}
					position++;
					canvas.drawPath(path, mPaint);
				}
			}
			// The second stroke starts in the same frame the first one ends.
			if (!flag) {
				path2.moveTo(85, 150);
				if (position2 < list2.size()) {
					path2.lineTo(list2.get(list2.size() - 1 - position2).point_x, list2.get(list2.size() - 1 - position2).point_y);
					if (list2.get(list2.size() - 1 - position2).point_x == 45 && list2.get(list2.size() - 1 - position2).point_y == 100) {
						flag2 = false;
					}
					position2++;
					canvas.drawPath(path2, mPaint);
				}
			}
			// Once the stepped points run out, this keeps the whole first stroke on screen.
			if (!flag) {
				mPath.moveTo(170, 80);
				mPath.lineTo(85, 150);
				canvas.drawPath(mPath, mPaint);
			}
			if (!flag2) {
				mPath2.moveTo(85, 150);
				mPath2.lineTo(45, 100);
				canvas.drawPath(mPath2, mPaint);
			}
			invalidate();
		}
	}

	/**
	 * Calls made while the animation is running are ignored, so progress is never reset mid-run.
	 */
	public void setStart(){
		if(!isStart){
			isStart = true;
			jiaodu = 0;
			path.reset();
			mPath.reset();
			path2.reset();
			mPath2.reset();
			invalidate();
			flag2 = true;
			flag = true;
			position = 0;
			position2 = 0;
		}
	}
	/**
	 * Only ends the redraw loop. Any later redraw draws nothing, because onDraw draws only while
	 * isStart is true.
	 */
	public void setDone(){
		isStart = false;
	}

	// Integer points on the line from (85,150) to (170,80)
	private void getPoint() {
		// 14x + 17y = 3740 has integer solutions every 17 in x: (85,150), (102,136), (119,122),
		// (136,108), (153,94), (170,80).
		for (int i = 85; i <= 170; i++) {
			for (int j = 80; j <= 150; j++) {
				if (14 * i + 17 * j == 3740) {
					Point r = new Point();
					r.point_x = i;
					r.point_y = j;
					list.add(r);
				}
			}
		}
	}

	// Integer points on the line from (45,100) to (85,150)
	private void getAnotherPoint() {
		// 4y − 5x = 175 has solutions every 4 in x and every 5 in y: (45,100), (49,105) …
		// (85,150), eleven points.
		for (int i = 45; i <= 85; i++) {
			for (int j = 100; j <= 150; j++) {
				if (4 * j - 5 * i == 175) {
					Point r = new Point();
					r.point_x = i;
					r.point_y = j;
					list2.add(r);
				}
			}
		}
	}

	/**
	 * The float fields hold only whole numbers, so the exact == checks in onDraw match.
	 */
	class Point {
		public float point_x;
		public float point_y;
	}
}
