/*
 * Renders each WomenGift as a row of stock, cost, name with list price, and image. The adapter
 * shares the caller's list reference, so the caller's notifyDataSetChanged is enough after editing
 * it. Rows are recycled through a ViewHolder kept in the view tag. An exchange tap is handed to
 * the registered OnExChangeListener.
 */
package com.renrorio.tqw.ui.womenday;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class WomenGiftAdapter extends BaseAdapter {

	private List<WomenGift> giftList;
	private Context context;
	
	private OnExChangeListener onExChangeListener;

	/**
	 * Optional; with none set, exchange taps do nothing.
	 */
	public void setOnExChangeListener(OnExChangeListener onExChangeListener) {
		this.onExChangeListener = onExChangeListener;
	}

	public interface OnExChangeListener{
		void onExChange(WomenGift womenGift);
	}
	
	public WomenGiftAdapter(List<WomenGift> giftList, Context context) {
		this.giftList = giftList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return giftList.size();
	}

	@Override
	public Object getItem(int position) {
		return giftList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change whenever the list is refilled or re-sorted.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.women_gift_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final WomenGift womenGift = giftList.get(position);
		// Both branches set visibility, so a recycled row never keeps the previous gift's sold-out
		// state. A number of 0 or less shows the rl_no overlay and hides the count.
		if(womenGift.getNumber()<=0){
			viewHolder.rl_no.setVisibility(View.VISIBLE);
			viewHolder.rl_no.setClickable(true);
			viewHolder.tv_count.setVisibility(View.GONE);
		}else{
			viewHolder.rl_no.setVisibility(View.GONE);
			viewHolder.tv_count.setVisibility(View.VISIBLE);
		}
		viewHolder.tv_count.setText(womenGift.getNumber()+"");
		// The amounts use Java's default number text, so tqb 50 with cash 10.0 prints 50 and 10.0
		// around the fixed labels.
		viewHolder.tv_money.setText(womenGift.getTqb()+"淘企币+"+womenGift.getCash()+"现金");
		viewHolder.tv_name.setText(buildText(womenGift.getName(),womenGift.getPrice()));
		ImageLoader.getInstance().displayImage(
				womenGift.getList_pic(),viewHolder.iv_icon);
		// A new listener is set on every bind and captures this position's gift, so a recycled row
		// reports the gift it currently shows.
		viewHolder.tv_exchange.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onExChangeListener != null){
					onExChangeListener.onExChange(womenGift);
				}
			}
		});
		return convertView;
	}
	/**
	 * Joins the name in the black color with the parenthesised list price in the font9 color. A
	 * price of 199 appears as 199.0.
	 */
	private SpannableStringBuilder buildText(String name,double price){
		SpannableStringBuilder spannableStringBuilder= new SpannableStringBuilder();
		SpannableString nameText = new SpannableString(name);
		nameText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black))
				, 0, nameText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString priceText = new SpannableString("(原价"+price+")");
		priceText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.font9))
				, 0, priceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableStringBuilder.append(nameText).append(priceText);
		return spannableStringBuilder;
	}
	/**
	 * Looks up the row's views once per inflated layout and is reused through the view tag.
	 */
	final class ViewHolder {
		TextView tv_money,tv_name,tv_count,tv_exchange;
		ImageView iv_icon;
		RelativeLayout rl_no;
		
		public ViewHolder(View view){
			tv_count = (TextView) view.findViewById(R.id.tv_count);
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_money = (TextView) view.findViewById(R.id.tv_money);
			tv_exchange = (TextView) view.findViewById(R.id.tv_exchange);
			iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			rl_no = (RelativeLayout) view.findViewById(R.id.rl_no);
		}

	}

}
