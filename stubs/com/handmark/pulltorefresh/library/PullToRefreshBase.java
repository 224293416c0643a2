// Stand-in for the pull-to-refresh library: a LinearLayout wrapping one scrollable view; a drag past its top or end calls the listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * A vertical drag (down, then up) that ends with the wrapped view at its top (finger moved down) or at its
 * end (finger moved up) calls {@link #pull(boolean)}, which tests may also call directly.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH;
		public static final Mode PULL_UP_TO_REFRESH = PULL_FROM_END;

		boolean allows(boolean fromEnd) {
			return this == BOTH || this == (fromEnd ? PULL_FROM_END : PULL_FROM_START);
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> listener;
	private OnRefreshListener2<T> listener2;
	private boolean refreshing;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		refreshableView = createRefreshableView(context, attrs);
		refreshableView.setId(NO_ID);
		refreshableView.setVisibility(VISIBLE);
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener2 = listener;
	}

	public final void onRefreshComplete() {
		refreshing = false;
	}

	/** The end of a pull: from the end (upwards) or from the start (downwards). Returns whether a listener was called. */
	public boolean pull(boolean fromEnd) {
		if (refreshing || !mode.allows(fromEnd) || (listener == null && listener2 == null)) return false;
		refreshing = true;
		// Here both listeners stay set and OnRefreshListener wins; in the library each setter
		// clears the other, so the one set last is called.
		if (listener != null) listener.onRefresh(this);
		else if (fromEnd) listener2.onPullUpToRefresh(this);
		else listener2.onPullDownToRefresh(this);
		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		int action = e.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) downY = e.getY();
		if (action == MotionEvent.ACTION_UP) {
			float dy = e.getY() - downY;
			boolean fromEnd = dy < 0;
			if (Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop() && atEdge(fromEnd ? 1 : -1)) pull(fromEnd);
		}
		return super.dispatchTouchEvent(e) || action == MotionEvent.ACTION_DOWN;
	}

	private boolean atEdge(int direction) {
		return refreshableView instanceof AbsListView ? !((AbsListView) refreshableView).canScrollList(direction)
				: !refreshableView.canScrollVertically(direction);
	}
}
