/*
 * Binds rows of a new-partner list. Each row inflates item_newpartner once, keeps its icon, name
 * and date views in a ViewHolder stored as the row tag, and reuses them when the list recycles the
 * row. The bound text is fixed and does not read the item at position, so every row shows the same
 * name and date.
 */
package com.renrorio.tqw.ui.partner.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.view.CircleImageView;

import java.util.List;

public class AddNewPartnerAdapter<T> extends FrameBaseAdapter<T> {

	public AddNewPartnerAdapter(Context mContext, List<T> list) {
		super(mContext, list);
	}
	
	@Override
	public void onViewClick(View v) {		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means a fresh row whose views must be looked up. A recycled row
		// already carries the holder in its tag, which the else branch reads back.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflateView(R.layout.item_newpartner, parent);
			holder.civ_partner_icon = (CircleImageView)getView(convertView, R.id.civ_partner_icon);
			holder.iv_com_icon = (CircleImageView)getView(convertView, R.id.iv_com_icon);
			holder.tv_partner_name = (TextView)getView(convertView, R.id.tv_partner_name);
			holder.tv_date = (TextView)getView(convertView, R.id.tv_date);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.tv_date.setText("2016.10.30");
		holder.tv_partner_name.setText("王力宏");
		return convertView;
	}
	
	final class ViewHolder{
		CircleImageView civ_partner_icon;
		CircleImageView iv_com_icon;
		TextView tv_partner_name;
		TextView tv_date;
	}
}
