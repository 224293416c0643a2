/*
 * Shows the feedback list for the enterprise id passed as the "eid" extra and lets the user add
 * new feedback. PartnerApi carries out the requests and posts the results to MyHandler. After an
 * entry is added, the list is fetched again, and that reload closes the input dialog. initView
 * must run before initData because initData calls the api that initView creates.
 */
package com.renrorio.tqw.ui.partner.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.api.PartnerApi;
import com.renrorio.tqw.ui.StsActivity;
import com.renrorio.tqw.ui.partner.adapter.FeedBackAdapter;
import com.renrorio.tqw.ui.partner.bean.FeedBackInfo;
import com.renrorio.tqw.utils.NetworkUtil;
import com.renrorio.tqw.view.FeedBackInfoDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ComFeedbackActivity extends StsActivity implements
		View.OnClickListener {

	private TextView tv_back, tv_title, tv_addfeedback;
	private ImageView iv_qrcode;// 关闭
	private PullToRefreshListView pull_listview;
	private FeedBackAdapter adapter;
	private int Page = 1;
	private final int PAGE_NUM = 8;
	private String eid;
	private List<FeedBackInfo> list;
	private PartnerApi api;
	private FeedBackInfoDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_com_feedback);
		// Null if the extra is absent; it is passed unchanged to every api call.
		eid = this.getIntent().getStringExtra("eid");
		initView();
		initData();
	}

	private void initData() {
		tv_title.setText("企业反馈信息");
		list = new ArrayList<FeedBackInfo>();
		adapter = new FeedBackAdapter(this, list);
		pull_listview.setAdapter(adapter);
		iv_qrcode.setImageResource(R.drawable.partner_close_btn);
		// Shrinks the close icon to 60% of its layout height and makes it square. For example, a
		// height of 50 becomes 30 by 30.
		ViewGroup.LayoutParams lp = iv_qrcode.getLayoutParams();
		lp.height = (int) (lp.height * 0.6);
		lp.width = lp.height;
		iv_qrcode.setLayoutParams(lp);
		if (!NetworkUtil.isNetworkConnected(ComFeedbackActivity.this)) {
			showToast("网络错误，请检查你的网络");
		} else {
			this.startProgressDialog();
			// The reply arrives as message 1 with the list in obj.
			api.backInfoList(eid);
		}
	}

	private void initView() {
		// Created here because initData uses it right afterwards.
		api = new PartnerApi(this, new MyHandler(this));
		tv_back = (TextView) findViewById(R.id.tv_back);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_addfeedback = (TextView) findViewById(R.id.tv_addfeedback);
		iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
		pull_listview = (PullToRefreshListView) findViewById(R.id.pull_listview);
		tv_back.setVisibility(View.GONE);
		tv_addfeedback.setOnClickListener(this);
		iv_qrcode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_qrcode://关闭
			finish();
			break;
		case R.id.tv_addfeedback:
			// A new dialog is built on each tap and replaces the field, so MyHandler dismisses
			// only the latest one.
			dialog = new FeedBackInfoDialog(ComFeedbackActivity.this);
			dialog.OnSubmitListener(new FeedBackInfoDialog.OnSubmitListener() {

				@Override
				public void onSubmit() {
					String backContent = dialog.getContent();
					// Empty content only shows a toast and leaves the dialog open.
					if (!TextUtils.isEmpty(backContent)) {
						api.addBackInfo(eid, backContent);
						ComFeedbackActivity.this.startProgressDialog();
					} else {
						showToast("反馈信息不能为空");
					}
				}
			});
			dialog.show();
			break;

		}
	}

	private class MyHandler extends Handler {
		private final WeakReference<Activity> mActivity;

		public MyHandler(ComFeedbackActivity mActivity) {
			this.mActivity = new WeakReference<Activity>(mActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			ComFeedbackActivity ac = (ComFeedbackActivity) mActivity.get();
			super.handleMessage(msg);
			if (mActivity == null) {
				return;
			}
			switch (msg.what) {
			case 1:// 反馈信息列表
				@SuppressWarnings("unchecked")
				List<FeedBackInfo> tmpList = (List<FeedBackInfo>) msg.obj;
				// The list is refilled in place because the adapter holds this same list.
				ac.list.clear();
				ac.list.addAll(tmpList);
				adapter.notifyDataSetChanged();
				if (ac.dialog != null) {
					ac.dialog.dismiss();
				}
				break;
			case 2:// 添加反馈信息
				ac.showToast(msg.obj.toString());
				// After a successful add, the list is reloaded. Case 1 then dismisses the input
				// dialog.
				ac.api.backInfoList(eid);
				break;
			case 3:// 返回错误信息
				ac.showToast(msg.obj.toString());
				break;
			case 100:// 网络错误
				ac.showToast("网络错误，请重试");
				break;
			}
			// Runs for every message code, including ones not listed.
			ac.stopProgressDialog();
			ac.pull_listview.onRefreshComplete();
		}
	}
}
