/*
 * Lists newly registered users with name, phone, registration time and an avatar, using the
 * item_all_partner row layout. The avatar is loaded asynchronously through the shared ImageLoader.
 * Views are found once per inflated row, cached in a ViewHolder stored as the row tag, and reused
 * on recycling. Rows have no click handling here.
 */
package com.renrorio.tqw.ui.partner.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.ui.partner.bean.Partner;
import com.renrorio.tqw.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NewRegisterAdapter extends FrameBaseAdapter<Partner> {
	
	
	public NewRegisterAdapter(Context mContext, List<Partner> list) {
		super(mContext, list);
	}

	@Override
	public void onViewClick(View v) {
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = inflateView(R.layout.item_all_partner, parent);
			holder = new ViewHolder(convertView);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.tv_user_name.setText(list.get(position).getName());
		holder.tv_user_phone.setText(list.get(position).getPhone());
		holder.tv_user_date.setText(list.get(position).getRegister_time());
		// Same options as the partner list: memory and disk caching, and no_head for empty URLs or
		// failed loads. The view is reset before loading so a recycled row does not briefly show
		// the previous user's avatar.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.showImageOnFail(R.drawable.no_head)
		.showImageForEmptyUri(R.drawable.no_head)
		.considerExifParams(true)
		.resetViewBeforeLoading(true)
		.build();		
		ImageLoader.getInstance().displayImage(list.get(position).getPhoto(), holder.tv_user_icon,options);		
		return convertView;
	}
	
	private final class ViewHolder{
		/**
		 * Despite its prefix, this field holds the circular avatar image view.
		 */
		private CircleImageView tv_user_icon;
		private TextView tv_user_name;
		private TextView tv_user_phone;
		private TextView tv_user_date;

		public ViewHolder(View convertView){
			this.tv_user_icon = (CircleImageView) getView(convertView, R.id.tv_user_icon);
			this.tv_user_name = (TextView) getView(convertView, R.id.tv_user_name);
			this.tv_user_phone = (TextView) getView(convertView, R.id.tv_user_phone);
			this.tv_user_date = (TextView) getView(convertView, R.id.tv_user_date);
			
			convertView.setTag(this);
		}
	}
}
