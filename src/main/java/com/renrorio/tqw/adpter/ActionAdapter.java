/*
 * Fills each row of a list view from a list of ActionInfo: it inflates the action_item layout only
 * when no recycled row is offered, then sets the event's name and intro text on the row.
 */
package com.renrorio.tqw.adpter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.ActionInfo;

import java.util.List;

/** Rows of the events tab: each event's name and intro. */
public class ActionAdapter extends BaseAdapter {

	private List<ActionInfo> list;

	public ActionAdapter(List<ActionInfo> list) {
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already holds both text views, so only a fresh row needs inflating; on a
		// reused row, both texts are overwritten below.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.action_item, parent, false);
		}
		ActionInfo info = list.get(position);
		((TextView) convertView.findViewById(R.id.action_item_name)).setText(info.getName());
		((TextView) convertView.findViewById(R.id.action_item_intro)).setText(info.getIntro());
		return convertView;
	}
}
