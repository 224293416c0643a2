/*
 * Adds nothing to MypageAdapter; it only passes on the page views, one per category grid.
 */
package com.renrorio.tqw.ui.mall.adapter;

import android.view.View;

import com.renrorio.tqw.adpter.MypageAdapter;

import java.util.List;

/**
 * 商品类别分页：每页一个类别网格
 */
public class CatePagerAdapter extends MypageAdapter {

	public CatePagerAdapter(List<View> views) {
		super(views);
	}
}
