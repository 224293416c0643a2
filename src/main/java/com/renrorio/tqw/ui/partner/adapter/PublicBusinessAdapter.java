/*
 * Lists businesses with name, industry and address, and lets the user mark rows. Tapping a row's
 * content adds its id to selectedIds, and tapping the overlay shown on a marked row removes it.
 * Each change calls notifyDataSetChanged so every visible row is rebound. For marked ids, getView
 * shows the overlay and calls setStart on its loading view; otherwise it hides the overlay and
 * calls setDone. If a listener is set, it is told the tapped position after each change.
 */
package com.renrorio.tqw.ui.partner.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.ui.partner.bean.PublicBusiness;
import com.renrorio.tqw.view.LyhLoadingView;

import java.util.ArrayList;
import java.util.List;

public class PublicBusinessAdapter extends FrameBaseAdapter<PublicBusiness> {
	private int mCurrnetPosition = 0;
	/**
	 * Ids of marked rows, held as strings. Selection survives recycling because getView re-reads
	 * this list on every bind instead of storing it in the row.
	 */
	private List<String> selectedIds = new ArrayList<String>();
	public PublicBusinessAdapter(Context mContext, List<PublicBusiness> list) {
		super(mContext, list);
	}
	private OnSelectItemListener select;
	@Override
	public void onViewClick(View v) {
		
		
	}
	public void OnSelectItemListener(OnSelectItemListener select){
		this.select = select;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = inflateView(R.layout.item_business_from_public, parent);
			holder = new ViewHolder(convertView);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.tv_business_name.setText(list.get(position).getName());
		holder.tv_trade.setText(list.get(position).getIndus_name());
		holder.tv_address.setText(list.get(position).getAddress());
		// Ids are turned into strings with + "" so adding, removing and this lookup all use the
		// same form.
		if(selectedIds.contains(list.get(position).getId() + "")){
			
				holder.lay_lyhview.setVisibility(View.VISIBLE);
				holder.lyhview.setStart();
		}else{
			holder.lay_lyhview.setVisibility(View.GONE);
			holder.lyhview.setDone();
		}
		
		holder.lay_content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectedIds.add(list.get(position).getId() + "");
				// Rebinds all rows so the tapped row's overlay appears at once.
				notifyDataSetChanged();
				if(select != null){
					select.onSelectitem(position);
				}
			}
		});
		// Only marked rows show this overlay, so a tap here removes a mark and rebinds to hide it.
		holder.lay_lyhview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectedIds.remove(list.get(position).getId() + "");
				notifyDataSetChanged();
				if(select != null){
					select.onSelectitem(position);
				}
			}
		});
		return convertView;
	}
	 /**
	  * Caches one inflated row's views and is stored as the row tag, so recycled rows skip the
	  * lookups.
	  */
	 private final class ViewHolder{
		 private TextView tv_business_name;
		 private TextView tv_trade ;
		 private TextView tv_address ;
		 private LyhLoadingView lyhview ;
		 private RelativeLayout lay_content;
		 private RelativeLayout lay_lyhview;
		 public ViewHolder(View convertView){
				this.tv_business_name = (TextView) getView(convertView, R.id.tv_business_name);
				this.tv_trade = (TextView) getView(convertView, R.id.tv_trade);
				this.tv_address = (TextView) getView(convertView, R.id.tv_address);
				this.lyhview = (LyhLoadingView) getView(convertView, R.id.lyhview);
				this.lay_content = (RelativeLayout) getViewAndClick(convertView, R.id.lay_content);
				this.lay_lyhview = (RelativeLayout) getView(convertView, R.id.lay_lyhview);
				convertView.setTag(this);
			}
	 }
	 public interface OnSelectItemListener{
		 public void onSelectitem(int position); 
	 }
}
