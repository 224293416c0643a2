/*
 * Shows one page of a shared category list in a grid, with each cell showing a category's name and
 * image and opening its product list on tap. getCount, getItem, getItemId and getView turn page
 * positions into list positions as mIndex * mPageSize + position, so several page adapters can
 * share one list.
 */
package com.renrorio.tqw.ui.mall.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.ui.mall.activity.ProductListActivity;
import com.renrorio.tqw.ui.mall.bean.Category;
import com.renrorio.tqw.utils.ImageLoaderConfigFactory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CateItemAdapter extends BaseAdapter {
	
	private String TAG = "CateItemAdapter";
	private List<Category> list;
	private Context context;
	/**
	 * Cells per page and zero-based page index; page 2 of size 8 starts at list index 16.
	 */
	private int mPageSize;
	private int mIndex;

	private ImageLoaderConfigFactory configFactory;



	public CateItemAdapter(List<Category> mItemEntity,int mPageSize,int mIndex) {
		this.list = mItemEntity;
		this.mPageSize = mPageSize;
		this.mIndex = mIndex;		
		this.configFactory = ImageLoaderConfigFactory.instance();
	}

	@Override
	public int getCount() {
		// Full pages return mPageSize and the last page returns the remainder: 10 items in pages
		// of 8 give 8 on page 0 and 10 - 8 = 2 on page 1.
		if (list.size() > (mIndex + 1) * mPageSize) {
			return mPageSize;
		} else {
			return list.size() - mIndex * mPageSize;
		}
	}

	@Override
	public Object getItem(int position) {
		return list.get(mIndex * mPageSize + position);
	}

	@Override
	public long getItemId(int position) {
		return mIndex * mPageSize + position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup root) {
		DisplayMetrics dm = root.getResources().getDisplayMetrics();
		@SuppressWarnings("unused")
		int width = dm.widthPixels;
		
		ViewHolder viewHolder;
		if (convertView == null) {
			// Captured only when a row is inflated; the click listener reads it later, after at
			// least one row has been built.
			context = root.getContext();
			convertView = LayoutInflater.from(root.getContext()) // 所在Activity的上下文
					.inflate(R.layout.item_mall_class, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 当前页内的位置换算为整个列表中的位置
		final int pos = position + mIndex * mPageSize;
		viewHolder.tv_item_class.setText(list.get(pos).getName());
		ImageLoader.getInstance().displayImage(list.get(pos).getPic(), viewHolder.iv_icon, configFactory.getApkIconOptions());
		Log.i("ImageLoader", list.get(pos).getPic()+""+position);
		viewHolder.lay_class.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				
				String id = list.get(pos).getCategory_id();
				String name = list.get(pos).getName();
				
				intent.setClass(context, ProductListActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("name", name);
				// The activity starts only when both the id and the name are non-empty.
				if(!TextUtils.isEmpty(id) && !TextUtils.isEmpty(name)){
					context.startActivity(intent);
				}
			}
		});
		
		return convertView;
		
	}


	
	/**
	 * 加载数据
	 * 
	 * @param itemEntity
	 */
	public void addData(List<Category> itemEntity) {
		// Appends to the caller's list, which the constructor stored by reference, then redraws
		// with getCount recomputed from the new size.
		list.addAll(itemEntity);
		notifyDataSetChanged();
	}
	
	
	static class ViewHolder{
		private TextView tv_item_class;
		private ImageView iv_icon;
		private RelativeLayout lay_class;
		
		public ViewHolder(View v){
			tv_item_class = (TextView) v.findViewById(R.id.tv_item_class);
			iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
			lay_class = (RelativeLayout) v.findViewById(R.id.lay_class);
			v.setTag(this);
		}
	}
	
	/**
	 * The fifth column of the colour matrix adds brightness to red, green and blue and leaves
	 * alpha alone; -30 darkens the image and 0 restores it.
	 */
	private void changeLight(ImageView imageview, int brightness) {
		ColorMatrix matrix = new ColorMatrix();
		matrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0,
				brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0 });
		imageview.setColorFilter(new ColorMatrixColorFilter(matrix));
	}

	/**
	 * Darkens the touched ImageView on press and restores it on release or cancel. Returning true
	 * consumes every event, so the view's own click handling does not run.
	 */
	public View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				changeLight((ImageView) v, -30);
				break;
			case MotionEvent.ACTION_UP:
				changeLight((ImageView) v, 0);
				break;
			case MotionEvent.ACTION_CANCEL:
				changeLight((ImageView) v, 0);
				break;
			}
			return true;
		}
	};
	
}
