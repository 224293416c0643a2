/*
 * Shows a grid of attribute values with single selection: tapping a value reports its position to
 * the optional listener, records it as selected and redraws so only that value is highlighted.
 */
package com.renrorio.tqw.ui.mall.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrorio.tqw.R;

import java.util.List;

/**
 * 里面的属性适配器
 *
 */
public class InPropertyAdapter extends MyBaseAdapter<String> {
	
	private OnItemTouchListener onTouch;
	
	public void OnItemTouchListener(OnItemTouchListener touch){
		onTouch = touch;
	}

	public InPropertyAdapter(List<String> list, Context context) {
		super(list, context);
	}

	/**
	 * Selected position; -1 means nothing is selected yet.
	 */
	private int mCurrnetPosition = -1;

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder vh;
		if (view == null) {
			view = inflateView(R.layout.item_property_detail, arg2);
			vh = new ViewHolder(view);
		} else {
			vh = (ViewHolder) view.getTag();
		}

		vh.tv_property.setText(list.get(position));
		// Every bind resets the normal style before applying the highlight, since recycled views
		// may still carry the selected look.
		vh.tv_property.setBackgroundResource(R.drawable.shape_size_color_normol);
		vh.tv_property.setTextColor(Color.parseColor("#333333"));
		if (mCurrnetPosition == position) {
			vh.tv_property.setBackgroundResource(R.drawable.shape_fill_in_size_color);
			vh.tv_property.setTextColor(Color.parseColor("#FFFFFF"));
		}

		vh.tv_property.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				// The listener is told before the selection changes, and the full redraw clears
				// the previous highlight.
				if(onTouch != null){
					onTouch.onItemTouch(position);
				}

				mCurrnetPosition = position;
				notifyDataSetChanged();
			}
		});

		return view;
	}

	static final class ViewHolder {
		private TextView tv_property;

		public ViewHolder(View v) {
			tv_property = (TextView) v.findViewById(R.id.tv_property);
			v.setTag(this);
		}
	}
	
	public interface OnItemTouchListener{
		void onItemTouch(int position);
	}

}
