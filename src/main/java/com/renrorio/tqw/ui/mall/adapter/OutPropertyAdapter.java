/*
 * Lists product attributes, one row per attribute, with its title and its comma-separated values
 * in a nested InPropertyAdapter grid. When a value is chosen, the nested callback packs the
 * attribute's title and id and the chosen value into a SimpleProperty and passes it to the
 * listener set through OnItemClickListener.
 */
package com.renrorio.tqw.ui.mall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.ui.mall.bean.Property;
import com.renrorio.tqw.ui.mall.bean.SimpleProperty;
import com.renrorio.tqw.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 外面的属性Adapter
 *
 */
public class OutPropertyAdapter extends MyBaseAdapter<Property> {
	
	OnItemClickListener onItemClick;
	
	public void OnItemClickListener(OnItemClickListener onTouchItem){
		onItemClick = onTouchItem;
	}

	public OutPropertyAdapter(List<Property> list, Context context) {
		super(list, context);
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder vh;
		if (view == null) {
			view = inflateView(R.layout.item_property, arg2);
			vh = new ViewHolder(view);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		vh.tv_name.setText(list.get(position).getTitle() + "：");
		String str = list.get(position).getValue();
		final List<String> mList = getList(str);
		
		// A fresh nested adapter is made on each bind, so a highlighted value is not kept once the
		// row is rebound.
		InPropertyAdapter adapter = new InPropertyAdapter(mList, context);
		vh.gridview.setAdapter(adapter);
		vh.gridview.setFocusable(true);
		
		adapter.OnItemTouchListener(new InPropertyAdapter.OnItemTouchListener() {
			
			@Override
			public void onItemTouch(int k) {
				if(onItemClick != null){
					SimpleProperty p = new SimpleProperty();
					p.setTitle(list.get(position).getTitle());
					p.setValues(mList.get(k));
					p.setId(list.get(position).getId());
					onItemClick.onItemClick(p);
				}
				
			}
		});
		
		
		return view;
	}

	/**
	 * 根据，切割符处理属性数据
	 * 
	 * @param str
	 * @return
	 */
	private List<String> getList(String str) {
		// Splits on commas and keeps the pieces in order: "S,M,L" gives three values. String.split
		// drops trailing empty pieces, so "S,M," gives two and ",," gives an empty list.
		List<String> list = new ArrayList<String>();
		String[] strs = str.split(",");
		if (strs.length > 0) {
			for (int i = 0; i < strs.length; i++) {
				list.add(strs[i]);
			}
			return list;
		}
		
		return list;
	}

	static final class ViewHolder {
		private TextView tv_name;
		private MyGridView gridview;

		public ViewHolder(View v) {
			tv_name = (TextView) v.findViewById(R.id.tv_name);
			gridview = (MyGridView) v.findViewById(R.id.gridview);
			v.setTag(this);
		}
	}
	
	public interface OnItemClickListener{
		void onItemClick(SimpleProperty s);
	}

}
