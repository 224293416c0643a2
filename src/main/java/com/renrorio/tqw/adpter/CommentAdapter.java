/*
 * ListView adapter for user comments, showing author, text, time and a star rating per row.
 * getView inflates a row and a ViewHolder only when no view is given to recycle, stores the holder
 * as the view's tag, and reads it back from recycled views. The position doubles as the item id.
 */
package com.renrorio.tqw.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.CommentBean;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private List<CommentBean> list;
	private LayoutInflater inflater;
	private Context context;

	public CommentAdapter(Context context, List<CommentBean> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View conventview, ViewGroup parent) {
		ViewHolder h = null;
		if (conventview == null) {
			conventview = inflater.inflate(R.layout.comment_item, null);
			h = new ViewHolder();
			h.comment_user = (TextView) conventview
					.findViewById(R.id.comment_item_user);//用户
			h.comment_content = (TextView) conventview
					.findViewById(R.id.comment_item_content);//内容
			h.comment_time = (TextView) conventview
					.findViewById(R.id.comment_item_time);//时间
			h.comment_score = (RatingBar) conventview
					.findViewById(R.id.comment_item_score);//评分
			conventview.setTag(h);
		} else {
			h = (ViewHolder) conventview.getTag();
		}
		CommentBean bean = list.get(position);
		h.comment_user.setText(bean.getName());
		// The score arrives as a string and is parsed only when non-empty, so "4.5" becomes four
		// and a half stars. A non-numeric string makes parseFloat throw.
		if(!TextUtils.isEmpty(bean.getScore())){
			h.comment_score.setRating(Float.parseFloat(bean.getScore()));
		}
		h.comment_time.setText(bean.getTime());
		// The content is trimmed, so leading and trailing blank lines do not take up space in the
		// row.
		h.comment_content.setText(bean.getContent().trim());
		return conventview;
	}

	/**
	 * Caches the child views of one inflated row, so they are looked up only once per row view.
	 */
	class ViewHolder {
		TextView comment_user;
		TextView comment_content;
		RatingBar comment_score;
		TextView comment_time;
	}
}
