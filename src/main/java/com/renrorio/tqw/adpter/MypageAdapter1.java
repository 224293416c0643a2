package com.renrorio.tqw.adpter;

import android.view.View;

import java.util.List;

/**
 * Pager of the home page's looping banner. HomeFrag builds the first and last views as copies of
 * the last and first ads, so each page is still its own view and the plain view pager serves.
 */
public class MypageAdapter1 extends MypageAdapter {

	/**
	 * Adds nothing. All paging behaviour is the base class's.
	 */
	public MypageAdapter1(List<View> views) {
		super(views);
	}
}
