/*
 * Shows two short lists of people under the current user: one for partners and one for registered
 * users, plus total and monthly counts passed in the intent. Two lowerLevelPartner requests go out
 * with ispartner "1" and "2" and share one MyHandler. Each reply is routed to its list by the
 * ispartner value of its first element. A list with more than three entries reveals its underlined
 * "more" link, which opens AllPartnerActivity with a type that picks the list. Tapping a partner
 * row opens PatrnerDetailActivity.
 */
package com.renrorio.tqw.ui.partner.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.api.PartnerApi;
import com.renrorio.tqw.ui.StsActivity;
import com.renrorio.tqw.ui.partner.adapter.AllPartnerAdapter;
import com.renrorio.tqw.ui.partner.bean.Partner;
import com.renrorio.tqw.utils.ListViewUtil;
import com.renrorio.tqw.utils.NetworkUtil;
import com.renrorio.tqw.utils.SharedPerferenceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LowerLevelPartnerActivity extends StsActivity implements
		View.OnClickListener {
	private TextView tv_totle;
	private TextView tv_add;
	private TextView tv_newpartner_more;
	private TextView tv_newregister_more;
	
	private TextView tv_nolist;
	private TextView tv_back;
	private TextView tv_title;
	private ListView lv_newpartner;
	private ListView lv_newregister;
	private RelativeLayout lay_newregister;
	private RelativeLayout lay_newpartner;
	private List<Partner> partnerList;
	private List<Partner> registerList;
	private AllPartnerAdapter registerAdapter;
	private AllPartnerAdapter partnerAdapter;
	private String uid;
	/**
	 * These ispartner values are sent in the two requests and compared with the first item of each
	 * reply to route it.
	 */
	private final String NUM_1 = "1";
	private final String NUM_2 = "2";
	private PartnerApi api;
	/**
	 * Both counts come from intent extras and default to 0 if absent.
	 */
	private int totle,month;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lowerlevelpartner);
		before();
		initView(); 
		initData();
		if (!NetworkUtil.isNetworkConnected(this)) {
			showToast("网络错误，请检查网络");
		} else {
			// The two maps differ only in ispartner, and both replies arrive as code 2 on the same
			// handler, so routing depends on the reply contents rather than on arrival order.
			HashMap<String, String> map1 = new HashMap<String, String>();
			map1.put("uid", uid);
			map1.put("home", "1");
			map1.put("ispartner", "1");
			HashMap<String, String> map2 = new HashMap<String, String>();
			map2.put("uid", uid);
			map2.put("home", "1");
			map2.put("ispartner", "2");
			api.lowerLevelPartner(map1);
			api.lowerLevelPartner(map2);
			startProgressDialog();
		}

	}

	private void before() {
		Intent intent = getIntent();
		totle = intent.getIntExtra("totle", 0);
		month = intent.getIntExtra("month", 0);
	}

	private void initData() {
		tv_title.setText("下级合伙人");
		tv_totle.setText(totle + "");
		tv_add.setText(month + "");
		// uid comes from the stored user info and must be set before the request maps are built in
		// onCreate.
		uid = SharedPerferenceUtil.getUserInfo(this).getId();
		api = new PartnerApi(LowerLevelPartnerActivity.this, new MyHandler(this));
		partnerList = new ArrayList<Partner>();
		registerList = new ArrayList<Partner>();
		// Only partnerAdapter gets a row listener; registerAdapter is given none here.
		partnerAdapter = new AllPartnerAdapter(this, partnerList, 0);
		partnerAdapter.OnPartnerListListener(new AllPartnerAdapter.OnPartnerListListener() {
			public void onPartnerList(String uid) {
				Intent intent = new Intent(LowerLevelPartnerActivity.this,
						PatrnerDetailActivity.class);
				intent.putExtra("uid", uid);
				startActivity(intent);
			}
		});
		registerAdapter = new AllPartnerAdapter(this, registerList, 0);
		lv_newpartner.setAdapter(partnerAdapter);
		lv_newregister.setAdapter(registerAdapter);

	}

	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_totle = (TextView) findViewById(R.id.tv_totle);
		tv_add = (TextView) findViewById(R.id.tv_add);
		tv_newpartner_more = (TextView) findViewById(R.id.tv_newpartner_more);
		// Paint flags are set so the two "more" links draw underlined.
		tv_newpartner_more.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_newregister_more = (TextView) findViewById(R.id.tv_newregister_more);
		tv_newregister_more.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		lv_newpartner = (ListView) findViewById(R.id.lv_newpartner);
		lv_newregister = (ListView) findViewById(R.id.lv_newregister);
		
		lay_newpartner = (RelativeLayout) findViewById(R.id.lay_newpartner);
		lay_newregister = (RelativeLayout) findViewById(R.id.lay_newregister);
		tv_nolist = (TextView) findViewById(R.id.tv_nolist);
		
		
		tv_newpartner_more.setOnClickListener(this);
		tv_newregister_more.setOnClickListener(this);
		tv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The intent is built on every click; type 1 asks AllPartnerActivity for partners and 0
		// for registered users.
		Intent intent = new Intent(this, AllPartnerActivity.class);
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_newpartner_more:
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.tv_newregister_more:
			intent.putExtra("type", 0);
			startActivity(intent);
			break;

		}
	}

	private static class MyHandler extends Handler {
		private final WeakReference<Activity> mActivity;

		public MyHandler(LowerLevelPartnerActivity mActivity) {
			this.mActivity = new WeakReference<Activity>(mActivity);
		}

		public void handleMessage(Message msg) {
			LowerLevelPartnerActivity ac = (LowerLevelPartnerActivity) mActivity
					.get();
			super.handleMessage(msg);
			if (ac != null) {
				switch (msg.what) {
				case 100:
					ac.showToast("网络错误，请重试");
					break;
				case 2:
					// The reply is copied first. An empty reply changes no views, so tv_nolist
					// keeps whatever visibility the layout gave it.
					List<Partner> list=new ArrayList<Partner>();
					list.addAll((List<Partner>) msg.obj);
					if (list != null && list.size() > 0) {
						ac.lay_newpartner.setVisibility(View.VISIBLE);
						ac.lay_newregister.setVisibility(View.VISIBLE);
						ac.tv_nolist.setVisibility(View.GONE);
						// The list is picked by the first element's ispartner, so a reply is
						// expected to hold entries of a single kind.
						String flag = list.get(0).getIspartner();
						// 设置布局是否显示
						if (flag.equals(ac.NUM_1)) {
							ac.partnerList.addAll((List<Partner>) msg.obj);
							ac.partnerAdapter.notifyDataSetChanged();
							ListViewUtil.updateListViewHeight(ac.lv_newpartner);
							// For example, a reply of 5 partners gives a size of 5, which is over
							// 3, so the link is shown; exactly 3 keeps it hidden.
							if (ac.partnerList.size() > 3) {
								ac.tv_newpartner_more.setVisibility(View.VISIBLE);
							}
						}
						if (flag.equals(ac.NUM_2)) {
							ac.registerList.addAll((List<Partner>) msg.obj);
							ac.registerAdapter.notifyDataSetChanged();
							ListViewUtil.updateListViewHeight(ac.lv_newregister);
							if (ac.registerList.size() > 3) {
								ac.tv_newregister_more.setVisibility(View.VISIBLE);
							}
						}

					}
					break;
				case 3:
					ac.showToast(msg.obj.toString());
					break;
				}
				// The dialog closes on the first message to arrive, even if the other request is
				// still pending.
				ac.stopProgressDialog();
			}
		}
	}
}
