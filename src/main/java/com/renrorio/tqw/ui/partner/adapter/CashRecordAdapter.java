/*
 * Lists cash records, each showing an amount, a time and a result badge whose text and background
 * color follow the record state. Rows cache their views in a ViewHolder kept as the row tag and
 * are reused on recycling.
 */
package com.renrorio.tqw.ui.partner.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.ui.partner.bean.Cash;

import java.util.List;

public class CashRecordAdapter extends FrameBaseAdapter<Cash> {
	/**
	 * 颜色
	 */
	private final String [] colors = new String[]{"#1ABC92","#CCCCCC","#F7436F"};
	
	
	public CashRecordAdapter(Context mContext, List<Cash> list) {
		super(mContext, list);
	}
	
	
	@Override
	public void onViewClick(View v) {
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder ;
		if(convertView == null){
			convertView = inflateView(R.layout.item_cashrecord, parent);
			holder = new ViewHolder(convertView);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.tv_money.setText(list.get(position).getMoney());	
		holder.tv_label_date.setText(list.get(position).getTime());
					
		// State "1" means processing, "2" success and "3" failure; each branch sets the badge text
		// and recolors its background.
		String state = list.get(position).getState();
		if(state.equals("1")){
			holder.tv_result.setText("处理中");
			// The badge background must be a GradientDrawable, or this cast throws
			// ClassCastException. setColor changes only its fill and keeps its shape.
			GradientDrawable bgShape = (GradientDrawable)holder.tv_result.getBackground();
			bgShape.setColor(Color.parseColor(colors[0]));
		}
		if(state.equals("2")){
			holder.tv_result.setText("处理成功");
			GradientDrawable bgShape = (GradientDrawable)holder.tv_result.getBackground();
			bgShape.setColor(Color.parseColor(colors[2]));
		}
		if(state.equals("3")){
			holder.tv_result.setText("处理失败");
			GradientDrawable bgShape = (GradientDrawable)holder.tv_result.getBackground();
			bgShape.setColor(Color.parseColor(colors[1]));
		}
		
		return convertView;
	}

	/**
	 * Created once per inflated row and stored as its tag, so getView can reuse the looked-up
	 * views.
	 */
	private final class ViewHolder{
		
		TextView tv_label_date ;
		TextView tv_result ;
		TextView tv_money ;
		
		
		public ViewHolder(View convertView){
			
			this.tv_label_date = (TextView) getView(convertView, R.id.tv_label_date);
			this.tv_money = (TextView) getView(convertView, R.id.tv_money);
			this.tv_result = (TextView)getView(convertView, R.id.tv_result);
			
			convertView.setTag(this);
		}
	}
}
