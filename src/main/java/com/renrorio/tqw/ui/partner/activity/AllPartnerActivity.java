/*
 * Lists partner records for the logged-in user in one ListView, with the adapter chosen by the
 * "type" extra. The field list is shared between the chosen adapter and the handler, and each what
 * 2 reply appends to it and refreshes the view. The request is sent once from onCreate and only
 * when the network is connected; otherwise the list stays empty.
 */
package com.renrorio.tqw.ui.partner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.api.PartnerApi;
import com.renrorio.tqw.ui.StsActivity;
import com.renrorio.tqw.ui.partner.adapter.AllPartnerAdapter;
import com.renrorio.tqw.ui.partner.adapter.NewRegisterAdapter;
import com.renrorio.tqw.ui.partner.bean.Partner;
import com.renrorio.tqw.utils.NetworkUtil;
import com.renrorio.tqw.utils.SharedPerferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All lower-level partners ("type" 1, server ispartner "1"; a row opens the partner's detail) or all
 * users registered through the partner ("type" 0, server ispartner "2").
 */
public class AllPartnerActivity extends StsActivity {

	/**
	 * Handed to the adapter and filled in place by the handler, so the adapter sees new rows
	 * without being rebuilt.
	 */
	private List<Partner> list = new ArrayList<Partner>();
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_allpartner);
		// Any type other than 1, including a missing extra (default 0), shows registered users.
		boolean partners = getIntent().getIntExtra("type", 0) == 1;
		((TextView) findViewById(R.id.tv_title)).setText(partners ? "全部合伙人" : "全部注册用户");
		findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (partners) {
			AllPartnerAdapter partnerAdapter = new AllPartnerAdapter(this, list, 1);
			// OnPartnerListListener is the adapter's setter name as it stands; a row calls back
			// with its uid, which becomes the "uid" extra.
			partnerAdapter.OnPartnerListListener(new AllPartnerAdapter.OnPartnerListListener() {
				public void onPartnerList(String uid) {
					Intent intent = new Intent(AllPartnerActivity.this, PatrnerDetailActivity.class);
					intent.putExtra("uid", uid);
					startActivity(intent);
				}
			});
			adapter = partnerAdapter;
		} else {
			adapter = new NewRegisterAdapter(this, list);
		}
		((ListView) findViewById(R.id.lv_allpartner)).setAdapter(adapter);
		if (!NetworkUtil.isNetworkConnected(this)) {
			showToast("网络错误，请检查网络");
			// Returning here skips the request and the progress dialog; the empty adapter stays
			// attached.
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", SharedPerferenceUtil.getUserInfo(this).getId());
		map.put("ispartner", partners ? "1" : "2");
		startProgressDialog();
		new PartnerApi(this, handler).lowerLevelPartner(map);
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// addAll appends rather than replaces, so every what 2 reply adds to the rows
				// already shown.
				list.addAll((List<Partner>) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case 3:
				showToast(msg.obj.toString());
				break;
			case 100:
				showToast("网络错误，请重试");
				break;
			}
			// The dialog is closed after any message, whatever its what.
			stopProgressDialog();
		}
	};
}
