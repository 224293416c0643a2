/*
 * Shows every category in a grid with its name and image; tapping a cell opens the product list
 * for that category with its id and name, but only when both are non-empty.
 */
package com.renrorio.tqw.ui.mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.ui.mall.activity.ProductListActivity;
import com.renrorio.tqw.ui.mall.bean.Category;
import com.renrorio.tqw.utils.ImageLoaderConfigFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 商品分类Adapter
 *
 */
public class MallClassAdapter extends MyBaseAdapter<Category> {

	public MallClassAdapter(List<Category> list, Context context) {
		super(list, context);
	}
	
	/**
	 * Supplies the display options used for each category image.
	 */
	private ImageLoaderConfigFactory configFactory = ImageLoaderConfigFactory.instance();

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder vh;
		if (view == null) {
			view = inflateView(R.layout.item_mall_class, arg2);
			vh = new ViewHolder(view);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		// Text and image are set on every bind so a recycled cell never shows the previous
		// category.
		vh.tv_item_class.setText(list.get(position).getName());
		ImageLoader.getInstance().displayImage(list.get(position).getPic(), vh.iv_icon, configFactory.getApkIconOptions());
		
		vh.lay_class.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				
				// The id and name are read at click time from the list position captured for this
				// bind.
				String id = list.get(position).getCategory_id();
				String name = list.get(position).getName();
				
				intent.setClass(context, ProductListActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("name", name);
				if(!TextUtils.isEmpty(id) && !TextUtils.isEmpty(name)){
					context.startActivity(intent);
				}
			}
		});
		return view;
	}

	static final class ViewHolder {
		private TextView tv_item_class;
		private ImageView iv_icon;
		private RelativeLayout lay_class;

		/**
		 * Looks up the three child views once and stores the holder as the view's tag for reuse by
		 * getView.
		 */
		public ViewHolder(View v) {
			tv_item_class = (TextView) v.findViewById(R.id.tv_item_class);
			iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
			lay_class = (RelativeLayout) v.findViewById(R.id.lay_class);
			v.setTag(this);
		}
	}

}
