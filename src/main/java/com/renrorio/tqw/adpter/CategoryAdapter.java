/*
 * For each IndustryBean, the holder shows its name, its icon and a row of child entries that is
 * rebuilt on every bind. The whole row and its "all" view share one listener that opens
 * IndustryInfoActivity for the industry. Each child view opens the same screen, through open, with
 * the child's id added and the child's name as the title.
 */
package com.renrorio.tqw.adpter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.IndustryBean;
import com.renrorio.tqw.ui.IndustryInfoActivity;
import com.renrorio.tqw.utils.ImageLoaderConfigFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Categories tab: one row per industry with its icon, name, an "all" entry and its children. The
 * industry opens its page; a child opens the same page narrowed to that child ("sub_id").
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {

	private Context context;
	private List<IndustryBean> list;

	public CategoryAdapter(Context context, List<IndustryBean> list) {
		this.context = context;
		this.list = list;
	}

	static class Holder extends RecyclerView.ViewHolder {
		ImageView img;
		TextView name;
		View all;
		LinearLayout subs;

		Holder(View v) {
			super(v);
			img = (ImageView) v.findViewById(R.id.category_item_img);
			name = (TextView) v.findViewById(R.id.category_item_name);
			all = v.findViewById(R.id.category_item_all);
			subs = (LinearLayout) v.findViewById(R.id.category_item_subcategory);
		}
	}

	@Override
	public int getItemCount() {
		// A null list shows no rows rather than failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(context).inflate(R.layout.category_item, parent, false));
	}

	@Override
	public void onBindViewHolder(Holder h, int position) {
		final IndustryBean bean = list.get(position);
		h.name.setText(bean.getName());
		// With no icon URL the loader is not called and the image view is left as it is.
		if (!TextUtils.isEmpty(bean.getIcon())) {
			ImageLoader.getInstance().displayImage(bean.getIcon(), h.img,
					ImageLoaderConfigFactory.instance().getApkIconOptions());
		}
		View.OnClickListener openAll = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(bean, null);
			}
		};
		h.itemView.setOnClickListener(openAll);
		h.all.setOnClickListener(openAll);
		// A recycled holder still contains the child views of its previous industry, so they are
		// cleared before this industry's children are added.
		h.subs.removeAllViews();
		if (bean.getSubList() != null) {
			for (int i = 0; i < bean.getSubList().size(); i++) {
				final IndustryBean sub = bean.getSubList().get(i);
				View v = LayoutInflater.from(context).inflate(R.layout.subcategory_item, h.subs, false);
				((TextView) v.findViewById(R.id.subcategory_item_name)).setText(sub.getName());
				// The divider is hidden for the first child only, so dividers appear only between
				// children.
				v.findViewById(R.id.subcategory_item_div).setVisibility(i == 0 ? View.GONE : View.VISIBLE);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						open(bean, sub);
					}
				});
				h.subs.addView(v);
			}
		}
	}

	private void open(IndustryBean industry, IndustryBean sub) {
		Intent intent = new Intent(context, IndustryInfoActivity.class);
		intent.putExtra("industry_id", industry.getId());
		// Example: a tap on child "X" of industry 5 sends industry_id 5, industry_name "X" and X's
		// id as sub_id. A tap on the row sends industry 5's own name and no sub_id.
		intent.putExtra("industry_name", sub == null ? industry.getName() : sub.getName());
		if (sub != null) {
			intent.putExtra("sub_id", sub.getId());
		}
		context.startActivity(intent);
	}
}
