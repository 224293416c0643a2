/*
 * Forwards to DensityUtil.getScreenWidth, so both return the same pixel width for a given context.
 */
package com.renrorio.tqw.ui.mall.utils;

import android.content.Context;

import com.renrorio.tqw.utils.DensityUtil;

public class ScreenUtil {

	/** 屏幕宽度（像素） */
	public static int getScreenWidth(Context context) {
		return DensityUtil.getScreenWidth(context);
	}
}
