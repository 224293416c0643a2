/*
 * Lists product groups: each row shows the group name, a nested grid of the group's products
 * through ProductItemAdapter, and a more link that opens the full product list for the group.
 */
package com.renrorio.tqw.ui.mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.ui.mall.activity.ProductListActivity;
import com.renrorio.tqw.ui.mall.bean.ProductLevel1;
import com.renrorio.tqw.view.MyGridView;

import java.util.List;

/**
 * 分组商品GridView
 *
 */
public class ProductAdapter extends MyBaseAdapter<ProductLevel1> {

	public ProductAdapter(List<ProductLevel1> list, Context context) {
		super(list, context);
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder vh;
		if (view == null) {
			// The holder is filled here rather than in its constructor, and stored as the view's
			// tag for the recycling branch.
			vh = new ViewHolder();
			view = inflateView(R.layout.grid_goods_list_one_item, arg2);
			vh.tv_tag = (TextView) getView(view, R.id.tv_tag);
			vh.product_gridview = (MyGridView) getView(view, R.id.product_gridview);
			vh.lay_more = (RelativeLayout) getView(view, R.id.lay_more);
			vh.tv_more = (TextView) getView(view, R.id.tv_more);	
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		
		ProductItemAdapter adapter = new ProductItemAdapter(list.get(position).getProduct(), context);
		vh.product_gridview.setFocusable(false);
		vh.product_gridview.setAdapter(adapter);
		
		vh.tv_tag.setText(list.get(position).getName());
		
		// The more bar appears only above four products: five shows it, four hides it.
		if(list.get(position).getProduct().size() > 4){
			vh.lay_more.setVisibility(View.VISIBLE);
		}else{
			vh.lay_more.setVisibility(View.GONE);
		}
		
		vh.tv_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// the block's category
				Intent intent = new Intent(context, ProductListActivity.class);
				// The list screen receives the group's id and name under the same "id" and "name"
				// keys that the category cells use.
				intent.putExtra("id", list.get(position).getId());
				intent.putExtra("name", list.get(position).getName());
				context.startActivity(intent);
			}
		});
		return view;
	}
	
	/**
	 * Not static, so each holder keeps a reference to its adapter.
	 */
	final class ViewHolder {
		TextView tv_tag,tv_more;
		MyGridView product_gridview;
		RelativeLayout lay_more;
	}

}
