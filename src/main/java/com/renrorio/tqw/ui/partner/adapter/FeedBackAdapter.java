/*
 * Shows feedback entries as rows holding only the entry's content text, reusing each inflated row
 * through a ViewHolder kept as its tag.
 */
package com.renrorio.tqw.ui.partner.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.ui.partner.bean.FeedBackInfo;

import java.util.List;

public class FeedBackAdapter extends FrameBaseAdapter<FeedBackInfo> {
	
	

	public FeedBackAdapter(Context mContext, List<FeedBackInfo> list) {
		super(mContext, list);
	}

	@Override
	public void onViewClick(View v) {
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = inflateView(R.layout.item_feedback, parent);
			holder = new ViewHolder(convertView);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// The text is set on every call, including for recycled rows, so a reused row never keeps
		// an older entry's content.
		holder.tv_backinfo.setText(list.get(position).getContent());
		return convertView;
	}

	private final class ViewHolder{
		private TextView tv_backinfo ;
		public ViewHolder(View convertView){
			this.tv_backinfo = (TextView)getView(convertView, R.id.tv_backinfo);
			convertView.setTag(this);
		
		}
	}
	}
