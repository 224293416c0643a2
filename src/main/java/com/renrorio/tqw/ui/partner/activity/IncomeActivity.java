/*
 * Shows a partner's income screen: a summary of cash and profit totals plus a paged list of income
 * records, loaded page by page as the user pulls up. The summary is first filled from the
 * PartnerIndexInfo passed in the intent, then replaced when a fresh index arrives from PartnerApi.
 * List pages and index replies come back as messages to MyHandler, which appends rows or updates
 * the summary. Each reply also ends the progress dialog and the pull-up indicator. Tapping a row
 * opens IncomeDetailActivity, and the cash button opens ApplyCashActivity.
 */
package com.renrorio.tqw.ui.partner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.api.PartnerApi;
import com.renrorio.tqw.ui.StsActivity;
import com.renrorio.tqw.ui.partner.adapter.IncomeAdapter;
import com.renrorio.tqw.ui.partner.bean.Income;
import com.renrorio.tqw.ui.partner.bean.PartnerIndexInfo;
import com.renrorio.tqw.utils.ListViewUtil;
import com.renrorio.tqw.utils.NetworkUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class IncomeActivity extends StsActivity implements View.OnClickListener {

	private TextView tv_acount_money;
	private TextView tv_btn_cash;
	private TextView tv_totle_income;
	private TextView tv_direct_income;
	private TextView tv_indirect_income;
	private TextView tv_wait_income;
	private ListView lv_income_detail;
	private TextView tv_title;
	private TextView tv_back;
	private IncomeAdapter adapter;
	private List<Income> list;
	private PartnerIndexInfo info;
	private PartnerApi api;
	/**
	 * PAGE_NUM is the page size sent with every incomeList call. Page is the 1-based index of the
	 * last page requested; it starts at 1 and only grows.
	 */
	private final int PAGE_NUM = 8;
	private int Page = 1;
	/**
	 * Becomes true once any page of incomes has been appended, so MyHandler can tell an empty
	 * first result from running past the last page.
	 */
	private boolean isHaveList = false;
	private PullToRefreshScrollView content_scrollview;
	private boolean isPull = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_income);
		// initView must run before before() and initData, because both write to views that
		// initView looks up.
		initView();
		before();
		initData();
		// Without a network only a toast is shown and nothing is requested, so the list stays
		// empty until a pull-up succeeds.
		if (!NetworkUtil.isNetworkConnected(this)) {
			showToast("网络错误，请检查您的网络");
		} else {
			startProgressDialog();
			// Both requests reply through MyHandler, and each reply stops the progress dialog.
			api.incomeList(Page,PAGE_NUM);
			api.requestPartnerIndex();
		}

	}

	private void before() {
		// The "info" extra fills the summary before any network reply. Its getters are called
		// directly, so callers must supply it.
		info = (PartnerIndexInfo) getIntent().getSerializableExtra("info");
		tv_acount_money.setText(info.getCash() + "");
		tv_totle_income.setText(info.getAll_profit() + "");
		tv_direct_income.setText(info.getZj_profit() + "");
		tv_indirect_income.setText(info.getJj_profit() + "");
		tv_wait_income.setText(info.getWait_grant() + "");
	}

	private void initData() {
		// The handler is created here and shared by every PartnerApi call on this screen.
		api = new PartnerApi(this,new MyHandler(this));
		tv_title.setText("收益");
		list = new ArrayList<Income>();
		adapter = new IncomeAdapter(this, list);
		// A tapped row passes its id and type as the "did" and "type" extras, which
		// IncomeDetailActivity reads to pick its layout and its request.
		adapter.OnClickItemListener(new IncomeAdapter.OnClickItemListener() {
			@Override
			public void clickItemListener(String id, String type) {
				Intent intent = new Intent(IncomeActivity.this,
						IncomeDetailActivity.class);
				intent.putExtra("did", id);
				intent.putExtra("type", type);
				startActivity(intent);
			}
		});
		lv_income_detail.setAdapter(adapter);
	}

	private void initView() {
		content_scrollview = (PullToRefreshScrollView) findViewById(R.id.content_scrollview);
		content_scrollview.setOnRefreshListener(new OnScrollPullListener());
		// Only pulling up is enabled and it drives paging; the pull-down callback below is empty.
		content_scrollview.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		tv_acount_money = (TextView) findViewById(R.id.tv_acount_money);
		tv_btn_cash = (TextView) findViewById(R.id.tv_btn_cash);
		tv_totle_income = (TextView) findViewById(R.id.tv_totle_income);
		tv_direct_income = (TextView) findViewById(R.id.tv_direct_income);
		tv_wait_income = (TextView) findViewById(R.id.tv_wait_income);
		tv_indirect_income = (TextView) findViewById(R.id.tv_indirect_income);
		lv_income_detail = (ListView) findViewById(R.id.lv_income_detail);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
		tv_btn_cash.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		case R.id.tv_btn_cash:
			Intent intent = new Intent(this, ApplyCashActivity.class);
			// The summary values go to ApplyCashActivity, with cash sent as a string. finish()
			// then removes this screen, so going back from that screen does not land here.
			intent.putExtra("truename", info.getTruename());
			intent.putExtra("most", info.getMost());
			intent.putExtra("remain", info.getRemain());
			intent.putExtra("cash", info.getCash()+"");
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	// handler
	private static class MyHandler extends Handler {
		/**
		 * A weak reference lets the activity be collected while replies are pending; once it is
		 * gone, messages are dropped without touching views.
		 */
		private final WeakReference<Activity> mActivity;

		public MyHandler(IncomeActivity mActivity) {
			this.mActivity = new WeakReference<Activity>(mActivity);
		}

		public void handleMessage(Message msg) {
			IncomeActivity ac = (IncomeActivity) mActivity.get();
			super.handleMessage(msg);
			if (ac != null) {
				switch (msg.what) {
				// Codes handled: 100 is a network error, 2 a fresh PartnerIndexInfo, 3 a failure
				// or empty result with a message, and 5 a page of Income rows.
				case 100:
					ac.showToast("网络错误，请重试");
					break;
				case 2:
					// info is replaced, so a later cash click forwards the refreshed values.
					ac.info = (PartnerIndexInfo) msg.obj;
					ac.tv_acount_money.setText(ac.info.getCash() + "");
					ac.tv_totle_income.setText(ac.info.getAll_profit() + "");
					ac.tv_direct_income.setText(ac.info.getZj_profit() + "");
					ac.tv_indirect_income.setText(ac.info.getJj_profit() + "");
					ac.tv_wait_income.setText(ac.info.getWait_grant() + "");
					break;
				case 3:
					// For example, if page 1 loaded rows and a later page fails with code 3, the
					// user sees the "no more" toast instead of the server text.
					if(ac.isHaveList){
						ac.showToast("没有更多了");
					}else{
						ac.showToast(msg.obj.toString());
					}
					break;
				case 5:
					// Rows are appended, not replaced, so after pages 1 and 2 the list can hold up
					// to 16 entries.
					ac.list.addAll((List<Income>) msg.obj);
					ac.adapter.notifyDataSetChanged();
					ac.isHaveList = true;
					ListViewUtil.updateListViewHeight(ac.lv_income_detail);
					break;


				}
				// These run after every message code, including unhandled ones, closing both the
				// dialog and the pull-up indicator.
				ac.stopProgressDialog();
				ac.content_scrollview.onRefreshComplete();
			}
		}
	}
	final class OnScrollPullListener implements
			PullToRefreshBase.OnRefreshListener2<ScrollView> {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ScrollView> refreshView) {
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			if(NetworkUtil.isNetworkConnected(IncomeActivity.this)){
				// Page is raised before the request, so the first pull-up asks for page 2 and the
				// next for page 3. The index is requested again so the summary refreshes too.
				Page++;
				api.incomeList(Page,PAGE_NUM);
				api.requestPartnerIndex();
			}else{
				showToast("网络错误，请检查你的网络");
				// The refresh is completed here because no handler reply will come to end it.
				content_scrollview.onRefreshComplete();
			}
			
		
		}
	}
}
