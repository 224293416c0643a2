/*
 * Base for list adapters backed by a List. Count, item and id all come from that list, so
 * subclasses write only getView and can use the inflate and find helpers.
 */
package com.renrorio.tqw.ui.mall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：持有数据和上下文，子类只需实现getView
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

	/**
	 * The caller's list is kept, not copied, so changes made to it show after
	 * notifyDataSetChanged; a null list makes getCount throw.
	 */
	protected List<T> list;
	protected Context context;

	public MyBaseAdapter(List<T> list, Context context) {
		this.list = list;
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
		// The item id is just the row position, so an id does not follow its item when the list is
		// reordered.
		return position;
	}

	/** 加载条目布局 */
	protected View inflateView(int layoutId, ViewGroup parent) {
		// With attachToRoot false, parent only supplies layout params and the list adds the row
		// itself.
		return LayoutInflater.from(context).inflate(layoutId, parent, false);
	}

	/** 在条目中查找子View */
	@SuppressWarnings("unchecked")
	protected <V extends View> V getView(View view, int id) {
		// The cast is unchecked, so a wrong target type fails with ClassCastException where the
		// result is assigned.
		return (V) view.findViewById(id);
	}
}
