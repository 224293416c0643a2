/*
 * Fills a product grid: each row shows image, name, prices, sale and count, and tapping its layout
 * opens ProductDetailActivity with the product id. getCount caps the grid at four entries unless
 * isMore was passed as true, and getView reuses rows through a ViewHolder stored in the row's tag.
 */
package com.renrorio.tqw.ui.mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.ui.mall.activity.ProductDetailActivity;
import com.renrorio.tqw.ui.mall.bean.ProductLevel2;
import com.renrorio.tqw.ui.mall.utils.ScreenUtil;
import com.renrorio.tqw.utils.ImageLoaderConfigFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ProductItemAdapter extends MyBaseAdapter<ProductLevel2> {

	//是不是更多参数
	private boolean isMore = false;
	private ImageLoaderConfigFactory configFactory = ImageLoaderConfigFactory.instance();
	
	public ProductItemAdapter(List<ProductLevel2> list, Context context) {
		super(list, context);
		
	}
	
	/**
	 * Passing isMore as true lifts the four-entry cap in getCount; the two-argument constructor
	 * keeps the cap.
	 */
	public ProductItemAdapter(List<ProductLevel2> list, Context context, boolean isMore) {
		super(list, context);
		this.isMore = isMore;
	}
	
	@Override
	public int getCount() {
		//大于3个
		int count = 0;
		// With isMore false, 7 entries give 4 and 2 entries give 2; with isMore true, 7 entries
		// give 7.
		if(isMore == false) {
			if(list.size() > 3) {
				count = 4;
			}
			else {
				count = list.size();
			}
		}
		else {
			count = list.size();
		}
		return count;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows reuse the tagged holder, so every view below must be set on each bind to
		// overwrite the previous entry's data.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflateView(R.layout.item_style1_gridview, parent);
			holder.iv_product1 = getView(convertView, R.id.iv_product1);
			holder.tv_product1_price = getView(convertView, R.id.tv_product1_price);
			holder.tv_product1_name = getView(convertView, R.id.tv_product1_name);
			holder.lay_product_id = getView(convertView, R.id.lay_product_id);
			holder.tv_exchange = getView(convertView, R.id.tv_exchange);
			holder.tv_surplus = getView(convertView, R.id.tv_surplus);
			holder.tv_makermoeny = getView(convertView, R.id.tv_makermoeny);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(list.get(position).getHeadpic(), holder.iv_product1, configFactory.getApkIconOptions());
		holder.tv_product1_name.setText(list.get(position).getName());
		holder.tv_product1_price.setText("￥"+list.get(position).getPricex());
		holder.tv_exchange.setText(list.get(position).getSale() + " ");
		holder.tv_surplus.setText(list.get(position).getCount() + "");
		holder.tv_makermoeny.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
		// setFlags replaces the whole flag set, so after these two calls pricey is drawn with
		// strike-through as the only flag.
		holder.tv_makermoeny.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		holder.tv_makermoeny.setText(list.get(position).getPricey());
		ViewGroup.LayoutParams lp = holder.iv_product1.getLayoutParams();
		// On a 720-pixel screen the width is (720 - 20) / 2 = 350, and the height is 350 / 4 = 87
		// by integer division, times 3 = 261, so Math.ceil has nothing to round.
		lp.width = (ScreenUtil.getScreenWidth(context) - 20) / 2;
		lp.height = (int) Math.ceil(lp.width / 4 * 3);
		holder.iv_product1.setLayoutParams(lp);
		// The listener is set on every bind so it captures this call's position, not the one the
		// recycled row first showed.
		holder.lay_product_id.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context , ProductDetailActivity.class);
				intent.putExtra("id", list.get(position).getProduct_id());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	final class ViewHolder {
		ImageView iv_product1;
		TextView tv_product1_price;
		TextView tv_product1_name;
		RelativeLayout lay_product_id;
		TextView tv_exchange;
		TextView tv_surplus;
		TextView tv_makermoeny;
	}
}
