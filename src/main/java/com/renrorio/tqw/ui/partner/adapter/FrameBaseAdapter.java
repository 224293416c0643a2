package com.renrorio.tqw.ui.partner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the partner list adapters: holds the context and the list, inflates rows and looks up
 * their views. Views looked up with getViewAndClick report their clicks to onViewClick.
 */
public abstract class FrameBaseAdapter<T> extends BaseAdapter implements View.OnClickListener {

	protected Context mContext;
	protected List<T> list;

	public FrameBaseAdapter(Context mContext, List<T> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem still needs a real list.
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is the id, so ids change when the list changes.
		return position;
	}

	public abstract void onViewClick(View v);

	@Override
	public void onClick(View v) {
		onViewClick(v);
	}

	public View inflateView(int layout, ViewGroup parent) {
		return LayoutInflater.from(mContext).inflate(layout, parent, false);
	}

	/**
	 * Returns a plain View; callers cast it to the type they need.
	 */
	public View getView(View root, int id) {
		return root.findViewById(id);
	}

	/**
	 * This one adapter listens to every such view, so onViewClick must tell the views apart by id.
	 * An id missing from the row throws here, because findViewById returns null.
	 */
	public View getViewAndClick(View root, int id) {
		View v = root.findViewById(id);
		v.setOnClickListener(this);
		return v;
	}
}
