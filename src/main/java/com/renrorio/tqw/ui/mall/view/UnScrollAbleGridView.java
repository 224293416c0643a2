package com.renrorio.tqw.ui.mall.view;

import android.content.Context;
import android.widget.GridView;

/**
 * 不滚动的网格：按内容全高显示，列数由构造时给定
 */
public class UnScrollAbleGridView extends GridView {

	public UnScrollAbleGridView(Context context, int numColumns) {
		super(context);
		setNumColumns(numColumns);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
