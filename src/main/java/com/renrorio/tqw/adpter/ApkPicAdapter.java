/*
 * Supplies one ImageView per screenshot URL, sized from the display metrics handed in and filled
 * by the image loader with the screenshot options.
 */
package com.renrorio.tqw.adpter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.renrorio.tqw.utils.ImageLoaderConfigFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Screenshots of an app in one grid row: each picture is two fifths of the screen high and 60% of
 * that wide, the column width ApkInfoActivity gives the grid.
 */
public class ApkPicAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> pics;
	private DisplayMetrics dm;

	public ApkPicAdapter(Context context, ArrayList<String> pics, DisplayMetrics dm) {
		this.context = context;
		this.pics = pics;
		this.dm = dm;
	}

	@Override
	public int getCount() {
		return pics.size();
	}

	@Override
	public Object getItem(int position) {
		return pics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = (ImageView) convertView;
		if (view == null) {
			// The size is set only when a view is created. On a screen 1920 pixels high, h = 1920
			// / 5 * 2 = 768 and the width is (int)(0.6 * 768) = 460. A recycled view keeps that
			// size, and FIT_XY stretches each picture to fill the box.
			int h = (dm.heightPixels / 5) * 2;
			view = new ImageView(context);
			view.setLayoutParams(new AbsListView.LayoutParams((int) (0.6 * h), h));
			view.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		// Runs for recycled views too, so a reused view is given the URL of its new position.
		ImageLoader.getInstance().displayImage(pics.get(position), view,
				ImageLoaderConfigFactory.instance().getApkPicOptions());
		return view;
	}
}
