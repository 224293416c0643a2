/*
 * Fills each row of the selection list with one IndustryBean's name, inflating
 * select_industry_item only when no recycled row is offered.
 */
package com.renrorio.tqw.adpter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.IndustryBean;

import java.util.List;

/** The rows of the industries of SelectIndustryActivity (and of SelectSubIndustryActivity): one name each. */
public class SelectIndustryAdapter extends BaseAdapter {

	private List<IndustryBean> list;

	public SelectIndustryAdapter(List<IndustryBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives an empty list view, and the list view asks for items only at positions
		// below this count.
		return list == null ? 0 : list.size();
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_industry_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.select_industry_item_name)).setText(list.get(position).getName());
		return convertView;
	}
}
