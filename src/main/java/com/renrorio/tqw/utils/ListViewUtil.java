/*
 * Measures ListView rows by asking the list's adapter for fresh row views, so a list can be sized
 * to show all its rows. updateListViewHeight sets the list's layout height to getListViewHeight,
 * which is the sum of every row's measured height plus the dividers.
 */
package com.renrorio.tqw.utils;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtil {

	/**
	 * 获取静态listview的itemheight
	 */
	public static int getItemHeight(ListView listview) {

		int height = 0;
		if (listview == null) {
			return 0;
		}

		ListAdapter adapter = listview.getAdapter();
		if (adapter == null || adapter.getCount() == 0) {
			return 0;
		}

		// Builds a fresh view with no convert view and measures it unbounded, so the result is the
		// row's natural height.
		View view = adapter.getView(0, null, listview);
		view.measure(
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		height = view.getMeasuredHeight();
		return height;
	}
	
	public static int getItemHeight(ListView listview,int position){
		
		int height = 0;
		if (listview == null) {
			return 0;
		}

		ListAdapter adapter = listview.getAdapter();
		// A position at or past the count returns 0.
		if (adapter == null || adapter.getCount() <= position) {
			return 0;
		}

		View view = adapter.getView(position, null, listview);
		view.measure(
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		height = view.getMeasuredHeight();
		return height;
		
	}

	public static int getListViewHeight(ListView listView) {

		if (listView == null) {
			return 0;
		}

		ListAdapter adapter = listView.getAdapter();

		if (adapter == null || adapter.getCount() == 0) {
			return 0;
		}

		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, listView);
			// measure(0, 0) passes a spec of 0, which is UNSPECIFIED mode with size 0, the same as
			// the single-row methods use.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		// Dividers sit only between rows; for example, 4 rows of 50 with a divider of 2 give 200 +
		// 6 = 206.
		totalHeight += listView.getDividerHeight() * (adapter.getCount() - 1);
		return totalHeight;

	}

	public static void updateListViewHeight(ListView listView) {

		if (listView != null) {

			int totalHeight = getListViewHeight(listView);
			// The list must already have layout params, since their height is overwritten in
			// place.
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight;
			Log.i("MSG", "总" + params.height);
			listView.setLayoutParams(params);

		}

	}

}
