package com.renrorio.tqw.ui.partner.view.flingswipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * A stack of cards built from an adapter, item 0 on top. Dragging the top card sideways past a
 * quarter of the width flings it out: the listener hears the side it left by and removes the first
 * item, and the stack is built again from the adapter. A shorter drag puts the card back.
 */
public class SwipeFlingAdapterView extends FrameLayout {

	/**
	 * At most three cards become children; the remaining items stay in the adapter.
	 */
	private static final int MAX_VISIBLE = 3;
	/**
	 * Below six items, every fill reports to onAdapterAboutToEmpty, not just the first. This
	 * includes a count of 0.
	 */
	private static final int MIN_ADAPTER_STACK = 6;
	private static final float ROTATION_DEGREES = 15f;
	/**
	 * Each deeper card sits 12dp lower. At density 2, item 2 is shifted 48px.
	 */
	private static final float Y_OFFSET_STEP = 12f;

	private Adapter adapter;
	private onFlingListener flingListener;
	private float downX;
	private final int touchSlop;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public SwipeFlingAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setFlingListener(onFlingListener flingListener) {
		this.flingListener = flingListener;
	}

	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		fill();
	}

	/** Lays the first cards from the bottom of the stack up, so item 0 is the last child, on top. */
	private void fill() {
		// Cards are rebuilt without a convertView, so every data change recreates them and drops
		// any drag offset.
		removeAllViews();
		int count = adapter.getCount();
		// This goes from the deepest card to item 0, and FrameLayout draws later children on top.
		// With 5 items it adds 2, 1, 0.
		for (int i = Math.min(count, MAX_VISIBLE) - 1; i >= 0; i--) {
			View card = adapter.getView(i, null, this);
			card.setTranslationY(i * Y_OFFSET_STEP * getResources().getDisplayMetrics().density);
			addView(card);
		}
		if (flingListener != null && count < MIN_ADAPTER_STACK) {
			flingListener.onAdapterAboutToEmpty(count);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = e.getX();
		}
		// The gesture is taken from the children only after a sideways move beyond the touch slop,
		// so taps still reach the card.
		return getChildCount() > 0 && Math.abs(e.getX() - downX) > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Without a listener, touches are not consumed and cards never move.
		if (getChildCount() == 0 || flingListener == null) {
			return false;
		}
		View card = getChildAt(getChildCount() - 1);
		float dx = e.getX() - downX;
		// A quarter of the width. On a 1080px view, a drag over 270px flings.
		float threshold = getWidth() / 4f;
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = e.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			card.setTranslationX(dx);
			// A full-width drag tilts the card 15 degrees. Math.max prevents division by zero on a
			// zero-width view.
			card.setRotation(ROTATION_DEGREES * dx / Math.max(1, getWidth()));
			// progress is capped at 1 at the threshold, so 135px of 270 gives 0.5.
			flingListener.onScroll(Math.min(1f, Math.abs(dx) / Math.max(1f, threshold)), dx / Math.max(1, getWidth()));
			break;
		case MotionEvent.ACTION_UP:
			if (Math.abs(dx) > threshold) {
				Object item = adapter.getItem(0);
				if (dx < 0) {
					flingListener.onLeftCardExit(item);
				} else {
					flingListener.onRightCardExit(item);
				}
				// The card is not reset here; the stack changes only once the owner removes item 0
				// and notifies the adapter.
				flingListener.removeFirstObjectInAdapter();
				break;
			}
			// a short drag puts the card back
		case MotionEvent.ACTION_CANCEL:
			// Reached on cancel and after a short ACTION_UP; the card snaps back without
			// animation.
			card.setTranslationX(0);
			card.setRotation(0);
			break;
		}
		return true;
	}

	/** What the owner hears from the stack. */
	public interface onFlingListener {
		/**
		 * Must drop item 0 and notify the adapter, or the flung card stays where it was dropped.
		 */
		void removeFirstObjectInAdapter();

		void onLeftCardExit(Object dataObject);

		void onRightCardExit(Object dataObject);

		void onAdapterAboutToEmpty(int itemsInAdapter);

		/** progress: 0..1 towards a fling; scrollXProgress: the drag as a signed share of the width. */
		void onScroll(float progress, float scrollXProgress);
	}
}
