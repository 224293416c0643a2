/*
 * Fills each cell of a page of hot searches from an ApkBean: it inflates hot_search_item only for
 * a fresh cell, then sets the app's name and loads its icon with the app-icon options.
 */
package com.renrorio.tqw.adpter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.ApkBean;
import com.renrorio.tqw.utils.ImageLoaderConfigFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/** One page of hot searches: icon and name of each app. */
public class HotSearchAdapter extends BaseAdapter {

	private List<ApkBean> list;

	public HotSearchAdapter(List<ApkBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list passed in must not be null, since its size is read without a check.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hot_search_item, parent, false);
		}
		ApkBean bean = list.get(position);
		((TextView) convertView.findViewById(R.id.hot_search_item_name)).setText(bean.getName());
		// Without an icon URL the loader is not called and the cell's image view is left as it
		// was.
		if (!TextUtils.isEmpty(bean.getIcon())) {
			ImageLoader.getInstance().displayImage(bean.getIcon(),
					(ImageView) convertView.findViewById(R.id.hot_search_item_icon),
					ImageLoaderConfigFactory.instance().getApkIconOptions());
		}
		return convertView;
	}
}
