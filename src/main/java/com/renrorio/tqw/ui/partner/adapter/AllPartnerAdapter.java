/*
 * Shows partner rows with avatar, name, phone and a date whose source depends on the partner
 * status. Taps on a row's content area are reported to a registered listener with that partner's
 * id. The flag given at construction chooses between a short preview of at most three rows and the
 * full list. Row views are looked up once per inflated row, kept in a ViewHolder tagged on the
 * row, and reused on recycling. The avatar is loaded asynchronously through the shared
 * ImageLoader.
 */
package com.renrorio.tqw.ui.partner.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.ui.partner.bean.Partner;
import com.renrorio.tqw.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AllPartnerAdapter extends FrameBaseAdapter<Partner> {
	
	/**
	 * Optional; while it is null, row taps are ignored.
	 */
	private OnPartnerListListener partnerListener;
	/**
	 * A value of 0 limits getCount to three rows, 1 shows the whole list, and any other value
	 * yields zero rows.
	 */
	private int flag;
	public void OnPartnerListListener(OnPartnerListListener partnerListener){
		this.partnerListener = partnerListener;
	}
	public AllPartnerAdapter(Context mContext, List<Partner> list,int flag) {
		super(mContext, list);
		this.flag = flag;
	}
	
	@Override
	public void onViewClick(View v) {	
		
	}
	
	
	
	/**
	 * With flag 0, seven partners give a count of 3 and two partners give 2. With flag 1, a null
	 * list gives 0.
	 */
	@Override
	public int getCount() {
		int count = 0;
		if(flag == 0){
			count = list.size() > 2 ? 3 : list.size();
		}else if(flag == 1){
			if(list != null){
				count = list.size();
			}
		}
		return count;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = inflateView(R.layout.item_newpartner, parent);
			holder = new ViewHolder(convertView);	
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Status "1" shows the join time and the company icon. When the count is "0" the icon is
		// grey and no number is shown; otherwise the care icon is shown with the count text.
		if(list.get(position).getIspartner().equals("1")){
			holder.tv_date.setText(list.get(position).getJoin_time());
			holder.iv_com_icon.setVisibility(View.VISIBLE);
			if(list.get(position).getCount().equals("0")){
				holder.tv_protect_num.setVisibility(View.GONE);
				holder.iv_com_icon.setImageResource(R.drawable.company_grey_parter);
			}else{
				holder.tv_protect_num.setVisibility(View.VISIBLE);
				holder.iv_com_icon.setImageResource(R.drawable.company_care);
				holder.tv_protect_num.setText(list.get(position).getCount());
			}	
		}
		// Status "2" shows the registration time and hides both the company icon and the count.
		if(list.get(position).getIspartner().equals("2")){
			holder.tv_date.setText(list.get(position).getRegister_time());
			holder.iv_com_icon.setVisibility(View.GONE);
			holder.tv_protect_num.setVisibility(View.GONE);
		}
		// Empty or null names show a placeholder text instead.
		if(!TextUtils.isEmpty(list.get(position).getName())){
			holder.tv_partner_name.setText(list.get(position).getName());
		}else{
			holder.tv_partner_name.setText("暂无");
		}
		// The phone number is written into the tv_money view.
		holder.tv_money.setText(list.get(position).getPhone());
		// Caches in memory and on disk, and shows no_head when the URL is empty or loading fails.
		// The view is cleared first so a recycled row does not show the previous avatar while the
		// new one loads.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.showImageOnFail(R.drawable.no_head)
		.showImageForEmptyUri(R.drawable.no_head)
		.considerExifParams(true)
		.resetViewBeforeLoading(true)
		.build();		
		ImageLoader.getInstance().displayImage(list.get(position).getPhoto(), holder.civ_partner_icon,options);
		// A new listener is set on every bind so it captures this call's position, not the
		// position the recycled row had before.
		holder.lay_content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(partnerListener != null){
					partnerListener.onPartnerList(list.get(position).getPartner_id());
				}
				
			}
		});
		
		Log.i("MSG", "头像地址= " + list.get(position).getPhoto());
		
		return convertView;
	}
	/**
	 * Built only for freshly inflated rows. The constructor stores itself as the row tag, which
	 * the recycling branch of getView reads back.
	 */
	private final class ViewHolder{
		private CircleImageView civ_partner_icon;
		private TextView tv_partner_name;
		private TextView tv_date;
		private TextView tv_money;
		private TextView tv_protect_num;
		private RelativeLayout lay_content;
		private ImageView iv_com_icon;
		public ViewHolder(View convertView){
			this.civ_partner_icon = (CircleImageView) getView(convertView, R.id.civ_partner_icon);
			this.tv_partner_name = (TextView) getView(convertView, R.id.tv_partner_name);
			this.tv_date = (TextView) getView(convertView, R.id.tv_date);
			this.tv_money = (TextView) getView(convertView, R.id.tv_money);
			this.tv_protect_num = (TextView) getView(convertView, R.id.tv_protect_num);
			this.iv_com_icon = (ImageView)getView(convertView, R.id.iv_com_icon);
			this.lay_content =(RelativeLayout) getView(convertView, R.id.lay_content);
		
			convertView.setTag(this);
		}
	}
	public interface OnPartnerListListener{
		public void onPartnerList(String partner_id);
	}
}
