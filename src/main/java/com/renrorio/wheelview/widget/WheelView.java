/*
 * Builds a picker as a vertical LinearLayout whose children are rebuilt from the adapter after
 * each change: visibleItems rows centred on currentItem, and rows beyond the adapter's range get
 * empty items. currentItem changes only through setCurrentItem, which clamps the index and tells
 * the listeners. Drags and taps in onTouchEvent both end in that call.
 */
package com.renrorio.wheelview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.renrorio.wheelview.adapter.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * A vertical wheel: shows the visible items around the current one (the current one in the
 * middle, the others faded). A vertical drag turns it one item per item height; a tap on an item
 * makes it current. Every change of the current item is told to the changing listeners.
 */
public class WheelView extends LinearLayout {

	private WheelViewAdapter viewAdapter;
	/**
	 * An odd count keeps the current item in the middle row; with 5, the rows show current-2 to
	 * current+2.
	 */
	private int visibleItems = 5;
	private int currentItem = 0;
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private float downY, lastY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		showItems();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		showItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// With no adapter or no items, nothing changes and no listener is called.
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// The index is clamped to the items; with 10 items, 12 becomes 9 and -3 becomes 0.
		// Listeners hear only of real changes.
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// The rows are rebuilt before the listeners run, so a listener sees the new state.
			showItems();
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void showItems() {
		// Every row is dropped and made again with a null convertView, so no item view is reused.
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		for (int row = 0; row < visibleItems; row++) {
			// For example, with currentItem 0 and 5 visible, the indices are -2 to 2, so the first
			// two rows are empty.
			int index = currentItem - visibleItems / 2 + row;
			View item = index >= 0 && index < viewAdapter.getItemsCount()
					? viewAdapter.getItem(index, null, this)
					: viewAdapter.getEmptyItem(null, this);
			item.setAlpha(index == currentItem ? 1f : 0.4f);
			addView(item);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Rows are measured by the first child, whose height is 0 before layout, so drags and taps
		// do nothing until then.
		int itemHeight = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (itemHeight > 0) {
				// This is positive when the finger moves up and truncates toward zero. With rows
				// 40 high, a 95-pixel move gives 2 steps, and lastY moves by only 80, so the
				// remaining 15 pixels count toward the next step.
				int steps = (int) ((lastY - event.getY()) / itemHeight);
				if (steps != 0) {
					lastY -= steps * itemHeight;
					setCurrentItem(currentItem + steps);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			// A tap is a lift within the touch slop of the press point. Its row is y / itemHeight,
			// so y 130 with 40-pixel rows gives row 3, which is current+1 when 5 are visible.
			if (itemHeight > 0 && Math.abs(event.getY() - downY) < slop) {
				setCurrentItem(currentItem - visibleItems / 2 + (int) (event.getY() / itemHeight));
			}
			break;
		}
		// Every event is consumed, so the moves and the lift come to this view.
		return true;
	}
}
