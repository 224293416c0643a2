package com.renrorio.wheelview.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base of the wheel adapters that show text: each item is inflated from the item layout and its
 * text put in the layout's text view; an empty item (above the first or below the last) has no text.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	protected Context context;
	protected int itemResourceId;
	protected int itemTextResourceId;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
	}

	/** The text of the item at this index. */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		return itemView(getItemText(index), convertView, parent);
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// Uses the same layout as real items, so padding rows keep the item height.
		return itemView("", convertView, parent);
	}

	private View itemView(CharSequence text, View convertView, ViewGroup parent) {
		// A convertView is reused as it is, so it must come from the same item layout; its text
		// view is looked up by id.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(itemResourceId, parent, false);
		}
		((TextView) convertView.findViewById(itemTextResourceId)).setText(text);
		return convertView;
	}

	/** The items never change, so there is nothing to tell observers. */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
