/*
 * Passes the ScrollView's scroll changes and finger lifts to one optional listener, and leaves
 * scrolling itself to ScrollView.
 */
package com.renrorio.tqw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/** ScrollView that tells a listener where it scrolled to and when the user lets go of it. */
public class MyScrollView extends ScrollView {

	public interface OnScrollListener {
		void onStop();

		void onScroll(int scrollY);
	}

	private OnScrollListener listener;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) {
			// t is the new vertical offset in pixels; flings report it too, not only drags.
			listener.onScroll(t);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (listener != null && ev.getAction() == MotionEvent.ACTION_UP) {
			// This fires when the finger lifts, while a fling may still be moving the view.
			listener.onStop();
		}
		return super.onTouchEvent(ev);
	}
}
