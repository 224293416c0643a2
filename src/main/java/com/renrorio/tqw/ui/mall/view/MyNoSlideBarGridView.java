/*
 * A MyGridView built from XML attributes with its vertical scroll bar turned off; everything else,
 * including measuring, is inherited.
 */
package com.renrorio.tqw.ui.mall.view;

import android.content.Context;
import android.util.AttributeSet;

import com.renrorio.tqw.view.MyGridView;

/**
 * 无滚动条的全高网格（item_viewpager_class中的类别网格）
 */
public class MyNoSlideBarGridView extends MyGridView {

	public MyNoSlideBarGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
	}
}
