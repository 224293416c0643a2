/*
 * Shows each SimpleProperty's values string as white text in rows inflated from
 * item_property_detail, reusing rows through a ViewHolder kept in the row's tag.
 */
package com.renrorio.tqw.ui.mall.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.ui.mall.bean.SimpleProperty;

import java.util.List;

public class PropertyAdapter extends MyBaseAdapter<SimpleProperty> {

	public PropertyAdapter(List<SimpleProperty> list, Context context) {
		super(list, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflateView(R.layout.item_property_detail, parent);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_property.setText(list.get(position).getValues());
		holder.tv_property.setTextColor(Color.parseColor("#FFFFFF"));
		return convertView;
	}

	/**
	 * Looks up tv_property once and tags the row with itself, which lets getView cast getTag back
	 * to a holder for recycled rows.
	 */
	static final class ViewHolder {
		private TextView tv_property;
		
		public ViewHolder(View convertView) {
			tv_property = (TextView) convertView.findViewById(R.id.tv_property);
			convertView.setTag(this);
		}
	}
}
