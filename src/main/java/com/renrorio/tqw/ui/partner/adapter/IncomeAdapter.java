/*
 * Lists income entries on a timeline. Each row shows the year, a month-day date, a plus-prefixed
 * profit, the project and a badge for the income type. Taps on a row are forwarded to a registered
 * listener with the entry's id and type. Entries of type "1" and "2" differ in badge text, badge
 * color and year-bar background. Views are cached per inflated row in a ViewHolder held as the row
 * tag.
 */
package com.renrorio.tqw.ui.partner.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.ui.partner.bean.Income;

import java.util.List;

public class IncomeAdapter extends FrameBaseAdapter<Income> {
	
	/**
	 * Optional; taps are dropped while it is null.
	 */
	private OnClickItemListener itemClick;
	public void OnClickItemListener(OnClickItemListener itemClick){
		this.itemClick = itemClick;
	}

	public IncomeAdapter(Context mContext, List<Income> list) {
		super(mContext, list);
	}

	@Override
	public void onViewClick(View v) {
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if(convertView == null){
			convertView = inflateView(R.layout.item_incom_list, parent);
			holder = new ViewHolder(convertView);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.tv_year.setText(list.get(position).getYear());
		// A month of "10" and a day of "3" display as 10-3.
		holder.tv_date.setText(list.get(position).getMonth() + "-" +list.get(position).getDay());
		// A profit of "12.5" displays as +12.5.
		holder.tv_incom.setText("+"+list.get(position).getProfit());
		holder.tv_incom_reason.setText(list.get(position).getProject());
		// Type "1" gets the 直 label, a red circle and a dark-blue year bar. Type "2" below gets 间,
		// a green circle and a light-blue bar.
		if(list.get(position).getType().equals("1")){
			holder.tv_incom_way.setText("直");
			holder.tv_incom_way.setBackgroundResource(R.drawable.shape_circle_red);
			holder.lay_yaer.setBackgroundResource(R.drawable.time_title_darkblue);
		}
		if(list.get(position).getType().equals("2")){
			holder.tv_incom_way.setText("间");
			holder.tv_incom_way.setBackgroundResource(R.drawable.shape_circle_green);
			holder.lay_yaer.setBackgroundResource(R.drawable.time_title_lightblue);
		}
		
		// Set again on every bind so the callback reports the id and type of the entry now at this
		// position.
		holder.lay_item_content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(itemClick != null){
					itemClick.clickItemListener(list.get(position).getId(),list.get(position).getType());
				}
			}
		});
		return convertView;
	}

	/**
	 * Holds the looked-up views of one inflated row and is stored as that row's tag for reuse.
	 */
	private final class ViewHolder{
		TextView tv_year ;
		TextView tv_date ;
		TextView tv_incom_way ;
		TextView tv_incom ;
		TextView tv_incom_reason ;
		
		RelativeLayout lay_item_content ;
		RelativeLayout lay_yaer ;
		
		public ViewHolder(View convertView){
			
			this.tv_year = (TextView) getView(convertView, R.id.tv_year);
			this.tv_date = (TextView) getView(convertView, R.id.tv_date);
			this.tv_incom_way = (TextView)getView(convertView, R.id.tv_incom_way);
			this.tv_incom = (TextView) getView(convertView, R.id.tv_incom);
			this.tv_incom_reason = (TextView) getView(convertView, R.id.tv_incom_reason);
			
			this.lay_item_content = (RelativeLayout)getView(convertView, R.id.lay_item_content);
			this.lay_yaer = (RelativeLayout) getView(convertView, R.id.lay_yaer);
			
			convertView.setTag(this);
		}
	}
	public interface OnClickItemListener{
		public void clickItemListener(String id,String type );
	}
}
