package com.renrorio.tqw.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Ad pager placed inside scrolling lists and pages: while the user drags it, the parents may not
 * take the touch for their own scrolling.
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// This is asked on every event because the flag is cleared when a gesture ends, and it
		// passes up the whole parent chain.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}
}
