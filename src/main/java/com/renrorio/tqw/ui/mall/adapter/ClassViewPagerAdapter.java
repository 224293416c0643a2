/*
 * A plain MypageAdapter subclass; the caller builds the list of page views and passes it in
 * unchanged.
 */
package com.renrorio.tqw.ui.mall.adapter;

import android.view.View;

import com.renrorio.tqw.adpter.MypageAdapter;

import java.util.List;

/**
 * 类别ViewPager：每页一个类别网格（item_viewpager_class）
 */
public class ClassViewPagerAdapter extends MypageAdapter {

	public ClassViewPagerAdapter(List<View> views) {
		super(views);
	}
}
