/*
 * Lists exchange orders. Each row shows the order number, the first product's name, price, picture
 * and attribute grid, the first goods entry's quantity, and the order's totals and delivery note.
 * Tapping a row opens the order's detail screen. The list, context and inflateView come from
 * MyBaseAdapter.
 */
package com.renrorio.tqw.ui.mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.ui.mall.activity.ExchangeDetailActivity;
import com.renrorio.tqw.ui.mall.bean.ExchangeProduct;
import com.renrorio.tqw.utils.ImageLoaderConfigFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 兑换记录Adapter
 *
 */
public class ExchangeRecordAdapter extends MyBaseAdapter<ExchangeProduct> {
	
	private ImageLoaderConfigFactory configFactory = ImageLoaderConfigFactory.instance();

	public ExchangeRecordAdapter(List<ExchangeProduct> list, Context context) {
		super(list, context);
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder vh;
		if (view == null) {
			view = inflateView(R.layout.item_exchange_records, arg2);
			vh = new ViewHolder(view);
		} else {
			vh = (ViewHolder) view.getTag();
		}
	
		// Every row reads index 0 of getProList and getGoodList, so each order needs at least one
		// entry in both.
		vh.tv_order_num.setText(list.get(position).getOrder_no());
		vh.tv_product_name.setText(list.get(position).getProList().get(0).getName());
		// Price fields are shown as stored, only prefixed with ¥ or followed by 元; a tqb of 100
		// and money of 20 appear as "100 +" and "¥20".
		vh.tv_product_price.setText("¥"+list.get(position).getProList().get(0).getPricex());
		vh.tv_product_num.setText(list.get(position).getGoodList().get(0).getNum());
		vh.tv_product_count.setText(list.get(position).getGoodList().get(0).getNum());
		vh.tv_price.setText(list.get(position).getTotal()+"元");
		vh.tv_tqb.setText(list.get(position).getTqb()+" +");
		vh.tv_cash.setText("¥"+list.get(position).getMoney());
		// Claim "1" shows the postage and "2" marks self-pickup; for any other value tv_text keeps
		// the text the recycled view last had.
		if(list.get(position).getClaim().equals("1")) {
			vh.tv_text.setText("（含运费"+list.get(position).getPostage()+"元）");
		}
		if(list.get(position).getClaim().equals("2")){
			vh.tv_text.setText("（自取）");
		}
		ImageLoader.getInstance().displayImage(list.get(position).getProList().get(0).getHeadpic(), vh.iv_product_icon, configFactory.getApkIconOptions());
		
		vh.lay_content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context,ExchangeDetailActivity.class);
				// The order number is the only extra passed to the detail screen.
				intent.putExtra("ordernum", list.get(position).getOrder_no());
				context.startActivity(intent);
			}
		});
		
		// A new PropertyAdapter is built on each bind from the first product's attribute list.
		PropertyAdapter adapter = new PropertyAdapter(list.get(position).getProList().get(0).getList(), context);		
		vh.gv_property.setAdapter(adapter);
		
		return view;
	}

	static final class ViewHolder {
		private GridView gv_property;
		private TextView tv_order_num,tv_state,tv_product_name,tv_product_price, 
		tv_product_count,tv_price,tv_text,tv_tqb,tv_cash,tv_product_num;
		private ImageView iv_product_icon;
		private LinearLayout lay_content;
		
		/**
		 * Resolves every child once and stores itself as the view's tag, which the recycling
		 * branch of getView reads back.
		 */
		public ViewHolder(View v) {
			gv_property = (GridView) v.findViewById(R.id.gv_property);
			tv_order_num = (TextView) v.findViewById(R.id.tv_order_num);
			tv_state = (TextView) v.findViewById(R.id.tv_state);
			tv_product_name = (TextView) v.findViewById(R.id.tv_product_name);
			tv_product_price = (TextView) v.findViewById(R.id.tv_product_price);
			tv_product_count = (TextView) v.findViewById(R.id.tv_product_count);
			tv_price = (TextView) v.findViewById(R.id.tv_price);
			tv_text = (TextView) v.findViewById(R.id.tv_text);
			tv_tqb = (TextView) v.findViewById(R.id.tv_tqb);
			tv_cash = (TextView) v.findViewById(R.id.tv_cash);
			tv_product_num = (TextView) v.findViewById(R.id.tv_product_num);
			iv_product_icon = (ImageView) v.findViewById(R.id.iv_product_icon);
			lay_content = (LinearLayout) v.findViewById(R.id.lay_content);
			v.setTag(this);
		}
	}

}
