/*
 * Loads the industry list from the server on a background task and shows it in a list. A tapped
 * entry is returned directly, opens SelectSubIndustryActivity with its sub-list, or, for the entry
 * named "其它", opens EditHobbyActicity. An OK result from either child screen is passed up
 * unchanged. Handler codes: 1 means loaded, 100 timeout, 101 empty reply, 102 no network, and each
 * code ends by stopping the progress dialog.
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
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.adpter.SelectIndustryAdapter;
import com.renrorio.tqw.bean.IndustryBean;
import com.renrorio.tqw.utils.JSONParser;
import com.renrorio.tqw.utils.MyHttpUtil;
import com.renrorio.tqw.utils.NetworkUtil;

import java.io.Serializable;
import java.util.List;

public class SelectIndustryActivity extends StsActivity {
	private LinearLayout back_btn;
	private TextView title;
	private ListView select_industry_lv;
	private SelectIndustryAdapter adapter;
	private List<IndustryBean> list;
	private int type;
	private String text;
	/**
	 * Built while the activity is constructed on the main thread, so the background task's
	 * messages are handled on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Cancels the pending 60-second timeout message once the list has arrived.
				handler.removeMessages(100);
				if(list != null && list.size() != 0) {
					// Drops a trailing "更多" entry, so [A, B, 更多] is shown as [A, B]. A null or
					// empty list leaves the ListView without an adapter.
					if("更多".equals(list.get(list.size() - 1).getName())) {
						list.remove(list.size() - 1);
					}
					adapter = new SelectIndustryAdapter(list);
					select_industry_lv.setAdapter(adapter);
				}
				break;
			case 100:
				showToast(getString(R.string.connect_out_time));
				break;
			case 101:
				showToast(getString(R.string.connect_fail));
				break;
			case 102:
				showToast(getString(R.string.no_network));
				break;
			}
			stopProgressDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_industry);
		Intent intent = getIntent();
		// type defaults to 0. Only type 1 causes type and text to be forwarded to the "其它" screen.
		type = intent.getIntExtra("type", 0);
		text = intent.getStringExtra("text");
		back_btn = (LinearLayout) findViewById(R.id.page_back_btn);
		title = (TextView) findViewById(R.id.page_title);
		select_industry_lv = (ListView) findViewById(R.id.select_industry_lv);
		title.setText("选择行业");
		getIndustryClasses();
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		select_industry_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// list is the field filled by the background task; taps can only happen after
				// message 1 has set the adapter from it.
				List<IndustryBean> subList = list.get(position).getSubList();
				Log.i("Mylog", list.get(position).getId()+"");
				Intent intent = new Intent();
				if (subList == null || subList.size() == 0) {
					// A leaf entry named "其它" opens a free-text screen with from=7 and request
					// code 101 instead of returning immediately.
					if(list.get(position).getName().equals("其它")) {
						intent.setClass(SelectIndustryActivity.this, EditHobbyActicity.class);
						intent.putExtra("from", 7);
						intent.putExtra("id", list.get(position).getId());
						if(type == 1) {
							intent.putExtra("type", type);
							intent.putExtra("text", text);
						}
						startActivityForResult(intent, 101);
					} else {
						// A leaf entry returns its name and id under the "text" and "id" keys.
						intent.putExtra("text", list.get(position).getName());
						intent.putExtra("id", list.get(position).getId());
						setResult(RESULT_OK, intent);
						finish();
					}
				} else {
					intent.setClass(SelectIndustryActivity.this, SelectSubIndustryActivity.class);
					Bundle bundle = new Bundle(); 
					// The sub-list is cast to Serializable, so the list instance produced by
					// JSONParser must implement it.
					bundle.putSerializable("sub_list", (Serializable) subList);
					intent.putExtras(bundle);
					startActivityForResult(intent, 100);
				}
			}
		});
	}

	/**
	 * 获取行业分类
	 */
	private void getIndustryClasses() {
		if (NetworkUtil.isNetworkConnected(this)) {
			startProgressDialog();
			// A timeout message is queued 60000 ms ahead and shows a toast unless case 1 removes
			// it first.
			handler.sendEmptyMessageDelayed(100, 60000);
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					String result = MyHttpUtil.doPost(getString(R.string.ip)
							+ getString(R.string.url_industry_classes), null);
					// An empty or null reply is treated as a connection failure and sent as code
					// 101.
					if (!TextUtils.isEmpty(result)) {
						list = JSONParser.getIndustryClasses(result);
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both child requests (100 and 101) take this path: an OK result with data finishes this
		// screen with the same Intent, while a cancelled child leaves this list open.
		if(resultCode == RESULT_OK) {
			if(data != null) {
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}
}
