/*
 * Backs the exchange history list, turning each ExchangeHistory into a row with a tappable header
 * that shows or hides a detail area. A ViewHolder caches the row's child views so a recycled row
 * is not looked up again. claim decides whether the delivery or the pick-up detail layout is
 * shown, and send, read differently for each, gives the status text. Every detail field of both
 * layouts is filled on each bind.
 */
package com.renrorio.tqw.ui.womenday;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;

import java.util.List;

public class ExchangeHistoryAdapter extends BaseAdapter {
	/**
	 * The same list object the activity mutates, so notifyDataSetChanged alone is enough to show
	 * new data.
	 */
	private List<ExchangeHistory> histories;
	private Context context;

	public ExchangeHistoryAdapter(List<ExchangeHistory> histories,
			Context context) {
		this.histories = histories;
		this.context = context;

	}

	@Override
	public int getCount() {
		return histories.size();
	}

	@Override
	public Object getItem(int position) {
		return histories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, since records carry no numeric key here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and tags a new row only when no recycled view is offered; otherwise the cached
		// holder is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.women_history_child_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ExchangeHistory history = histories.get(position);
		// Replaced on every bind so the toggle acts on this row's holder; the visibility it sets
		// stays on the view, not on the record, so a recycled row keeps it.
		holder.ll_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/** 展开或收起快递信息 */
				if (holder.ll_express.getVisibility() == View.GONE) {
					holder.ll_express.setVisibility(View.VISIBLE);

				} else {
					holder.ll_express.setVisibility(View.GONE);
				}
			}
		});
		/** 设置奖品信息 */
		holder.tv_name.setText(history.getInfo());

		// claim 1 means delivery by courier; any other value is treated as store pick-up.
		int method = history.getClaim();
		String state;
		if (method == 1) {
			/** 快递发货 */
			holder.ll_has_express.setVisibility(View.VISIBLE);
			holder.ll_no_express.setVisibility(View.GONE);
			// For delivery, send 1 and 2 map to the two in-transit states and every other value to
			// completed, e.g. send 0 shows "已完成".
			if (history.getSend() == 1) {
				/** 已发货 */
				state = "已发货";
			} else if (history.getSend() == 2) {
				/** 未发货 */
				state = "未发货";
			} else {
				/** 已完成 */
				state = "已完成";
			}
		} else {
			/** 到店自提 */
			holder.ll_no_express.setVisibility(View.VISIBLE);
			holder.ll_has_express.setVisibility(View.GONE);
			// For pick-up only send 3 counts as collected; any other value, including 1 or 2,
			// shows "需自提".
			if (history.getSend() == 3) {
				/** 已自提 */
				state = "已自提";
			} else {
				state = "需自提";
			}
		}
		holder.tv_state.setText(state);
		/** 发货状态 */
		holder.tv_state_child.setText("发货状态：" + state);
		/** 快递公司 */
		holder.tv_company.setText("快递公司：" + history.getExpress());
		/** 快递单号 */
		holder.tv_express_num.setText("快递单号：" + history.getTracking_num());
		/* 兑换时间 */
		holder.tv_time_express.setText("兑换时间：" + history.getCreateTime());
		/** 温馨提示 */
		holder.tv_tip.setText(history.getAddress());
		/* 兑换时间 */
		holder.tv_time_self.setText("兑换时间：" + history.getCreateTime());
		/** 自提时间 */
		holder.tv_get_time.setText("自提时间：" + history.getFinishTime());

		return convertView;
	}

	/**
	 * Inner, non-static, holding one reference per child view so findViewById runs once per
	 * inflated row.
	 */
	final class ViewHolder {
		LinearLayout ll_head;
		LinearLayout ll_express;
		LinearLayout ll_has_express;
		LinearLayout ll_no_express;
		TextView tv_name;
		TextView tv_state;
		TextView tv_state_child;
		TextView tv_company;
		TextView tv_express_num;
		TextView tv_time_express;
		TextView tv_tip;
		TextView tv_time_self;
		TextView tv_get_time;

		public ViewHolder(View view) {
			ll_head = (LinearLayout) view.findViewById(R.id.ll_head);
			ll_express = (LinearLayout) view.findViewById(R.id.ll_express);
			ll_has_express = (LinearLayout) view
					.findViewById(R.id.ll_has_express);
			ll_no_express = (LinearLayout) view.findViewById(R.id.ll_no_express);
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_state = (TextView) view.findViewById(R.id.tv_state);
			tv_state_child = (TextView) view.findViewById(R.id.tv_state_child);
			tv_company = (TextView) view.findViewById(R.id.tv_company);
			tv_express_num = (TextView) view.findViewById(R.id.tv_express_num);
			tv_time_express = (TextView) view.findViewById(R.id.tv_time_express);
			tv_tip = (TextView) view.findViewById(R.id.tv_tip);
			tv_time_self = (TextView) view.findViewById(R.id.tv_time_self);
			tv_get_time = (TextView) view.findViewById(R.id.tv_get_time);
		}
	}

}
