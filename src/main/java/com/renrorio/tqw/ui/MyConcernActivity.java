/*
 * Shows the industries the user follows, reloading them from the server every time the page
 * resumes. getConcerns posts the stored user id through manager, stores the parsed IndustryBean
 * list in list and sends message 1; the handler then fills the ListView with a new
 * MyConcernAdapter or shows the no-data view. Errors arrive as messages 100 (60-second timeout),
 * 101 (empty reply) and 102 (no network), and every message closes the progress dialog. Tapping a
 * row opens IndustryInfoActivity with that industry's id and name.
 */
package com.renrorio.tqw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.adpter.MyConcernAdapter;
import com.renrorio.tqw.bean.IndustryBean;
import com.renrorio.tqw.utils.CountUtil;
import com.renrorio.tqw.utils.JSONParser;
import com.renrorio.tqw.utils.MyHttpUtil;
import com.renrorio.tqw.utils.NetworkUtil;
import com.renrorio.tqw.utils.SharedPerferenceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyConcernActivity extends StsActivity {
	private LinearLayout back_btn;
	private TextView title;
	private ListView lv;
	/**
	 * Written by the request Runnable, read by the handler and the item-click listener; holds what
	 * the last successful load returned.
	 */
	private List<IndustryBean> list;
	private MyConcernAdapter adapter;
	private RelativeLayout show_noData;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				showToast(getString(R.string.connect_out_time));
				break;
			case 101:
				showToast(getString(R.string.connect_fail));
				break;
			case 102:
				showToast(getString(R.string.no_network));
				break;
			case 1:
				handler.removeMessages(100);
				// A null list and an empty list both hide the ListView and show the no-data view.
				if (list != null && list.size() != 0) {
					lv.setVisibility(View.VISIBLE);
					show_noData.setVisibility(View.GONE);
					// A new adapter is built on each load because getConcerns replaces list rather
					// than changing it.
					adapter = new MyConcernAdapter(MyConcernActivity.this, list);
					lv.setAdapter(adapter);
				} else {
					lv.setVisibility(View.GONE);
					show_noData.setVisibility(View.VISIBLE);
				}
				break;
			}
			// Runs after every case, so the dialog opened by getConcerns also closes on timeout,
			// failure or no-network messages.
			stopProgressDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_concern);
		back_btn = (LinearLayout) findViewById(R.id.page_back_btn);
		title = (TextView) findViewById(R.id.page_title);
		lv = (ListView) findViewById(R.id.my_attention_lv);
		show_noData = (RelativeLayout) findViewById(R.id.show_noData);

		title.setText(getString(R.string.center_attention));
		CountUtil.count(MyConcernActivity.this, "我的关注", 0, null);
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped row's position and indexes list, the same list the adapter
				// was given.
				if (arg2 >= 0) {
					Intent intent = new Intent(MyConcernActivity.this,
							IndustryInfoActivity.class);
					// Both id and name are passed, read from the same list entry.
					intent.putExtra("industry_id", list.get(arg2).getId());
					intent.putExtra("industry_name", list.get(arg2).getName());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate refreshes the list each time the page comes back to
		// the foreground.
		getConcerns();
	}

	/**
	 * 获得关注列表
	 */
	private void getConcerns() {
		if (NetworkUtil.isNetworkConnected(MyConcernActivity.this)) {
			startProgressDialog();
			// Queued before the request so that, if message 1 does not cancel it within 60
			// seconds, code 100 shows the timeout toast.
			handler.sendEmptyMessageDelayed(100, 60 * 1000);
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					String userId = SharedPerferenceUtil.getUserInfo(
							MyConcernActivity.this).getId();
					params.put("uid", userId);// 用户id
					String result = MyHttpUtil.doPost(
							getString(R.string.ip).concat(
									getString(R.string.url_my_concern)), params);// 请求
					if (!TextUtils.isEmpty(result)) {
						Log.i("Tag", "cocern:" + result);
						// list is assigned before message 1 is sent, so the handler reads the new
						// list.
						list = JSONParser.getIndustries(result);
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(101);
					}
				}
			});
		} else {
			handler.sendEmptyMessage(102);
		}
	}
}
