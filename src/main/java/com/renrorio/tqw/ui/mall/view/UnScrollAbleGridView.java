/*
 * A MyGridView built in code, without XML attributes, whose column count is set once from the
 * constructor argument.
 */
package com.renrorio.tqw.ui.mall.view;

import android.content.Context;

import com.renrorio.tqw.view.MyGridView;

/**
 * 不滚动的网格：按内容全高显示，列数由构造时给定
 */
public class UnScrollAbleGridView extends MyGridView {

	public UnScrollAbleGridView(Context context, int numColumns) {
		super(context, null);
		setNumColumns(numColumns);
	}
}
