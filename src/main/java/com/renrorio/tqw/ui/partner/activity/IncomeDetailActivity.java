/*
 * Shows the details of one income record, chosen by the "did" and "type" extras. The type string
 * first decides which rows are visible: "1" shows a direct-income layout, and "2" shows the
 * partner rows and the referral line. A single PartnerApi.incomDetail request then delivers an
 * IncomeDetail to MyHandler, which stores it and calls setDatas to fill the text views. Every
 * reply closes the progress dialog while the activity is still alive.
 */
package com.renrorio.tqw.ui.partner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.api.PartnerApi;
import com.renrorio.tqw.ui.StsActivity;
import com.renrorio.tqw.ui.partner.bean.IncomeDetail;
import com.renrorio.tqw.utils.NetworkUtil;

import java.lang.ref.WeakReference;

public class IncomeDetailActivity extends StsActivity implements View.OnClickListener{
	private TextView tv_money;
	private TextView tv_groom;
	private TextView tv_com_name;
	private TextView tv_trade;
	private TextView tv_trade_money;
	private TextView tv_partner_money;
	private TextView tv_my_money;
	private TextView tv_date;
	private TextView tv_commission_date;
	private TextView tv_back;
	private TextView tv_title;
	private TextView tv_income_way,tv_mymoney;
	private RelativeLayout lay_mymoney,lay_partner_money,lay_moneyby_partner;
	/**
	 * Both fields are read from the intent in before(). type decides both the layout in setViews
	 * and which amount fields setDatas fills.
	 */
	private String did;
	private String type;
	private IncomeDetail info;
	private PartnerApi api;
	private View line0,line1,line2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_incom_detail);
		// before() must come first so setViews sees type, and initView must come before setViews,
		// because setViews changes the views that initView finds.
		before();
		initView();
		setViews();
		initData();
		if (!NetworkUtil.isNetworkConnected(this)) {
			showToast("网络错误，请检查您的网络");
		} else {
			startProgressDialog();
			api.incomDetail(did,type);
		}
		
	}

	/**
	 * With type "1", lay_mymoney and line0 are shown, the partner rows and tv_groom are hidden,
	 * and the badge gets the red circle. Type "2" reverses each of these and uses the green
	 * circle. A null, empty or other type leaves the layout as inflated.
	 */
	private void setViews() {
		// 根据标记显示和隐藏
		if (!TextUtils.isEmpty(type)) {
			if (type.equals("1")) {
				lay_mymoney.setVisibility(View.VISIBLE);
				line0.setVisibility(View.VISIBLE);
				line1.setVisibility(View.GONE);
				line2.setVisibility(View.GONE);
				lay_partner_money.setVisibility(View.GONE);
				lay_moneyby_partner.setVisibility(View.GONE);
				tv_groom.setVisibility(View.GONE);
				tv_income_way.setText("直");
				tv_income_way.setBackgroundResource(R.drawable.shape_circle_red);
			}
			if (type.equals("2")) {
				lay_mymoney.setVisibility(View.GONE);
				line0.setVisibility(View.GONE);
				line1.setVisibility(View.VISIBLE);
				line2.setVisibility(View.VISIBLE);
				lay_partner_money.setVisibility(View.VISIBLE);
				lay_moneyby_partner.setVisibility(View.VISIBLE);
				tv_groom.setVisibility(View.VISIBLE);
				tv_income_way.setText("间");
				tv_income_way.setBackgroundResource(R.drawable.shape_circle_green);
			}
		}

	}

	private void before() {
		Intent intent = getIntent();
		did = intent.getStringExtra("did");
		type = intent.getStringExtra("type");
	}

	private void initData() {
		tv_title.setText("收益详情");
		api = new PartnerApi(this,new MyHandler(this));
	}

	private void setDatas() {
		// The profit is shown with a leading plus sign; for example, a my_profit of "20" displays
		// as "+20".
		tv_money.setText("+" + info.getMy_profit());
		tv_com_name.setText(info.getEnter_name());
		// The name, phone and referral text are always set, but tv_groom is only visible for type
		// "2".
		tv_groom.setText(info.getPartner_name() + " " +info.getPartner_tel()
				+ "  推荐");
		tv_trade.setText(info.getProject());
		tv_trade_money.setText(info.getMoney()+"元");
		tv_date.setText(info.getOrder_time());
		tv_commission_date.setText(info.getProfit_time());
		// 根据标记显示和隐藏

		if (!TextUtils.isEmpty(type)) {
			// Amounts are written only to the rows that setViews made visible for the same type.
			if (type.equals("1")) {
				tv_mymoney.setText(info.getMy_profit()+"元");
			}
			if (type.equals("2")) {
				tv_partner_money.setText(info.getPartner_profit()+"元");
				tv_my_money.setText(info.getMy_profit()+"元");
			}
		}
	}

	private void initView() {
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_groom = (TextView) findViewById(R.id.tv_groom);
		tv_com_name = (TextView) findViewById(R.id.tv_com_name);
		tv_trade = (TextView) findViewById(R.id.tv_trade);
		tv_trade_money = (TextView) findViewById(R.id.tv_trade_money);
		tv_partner_money = (TextView) findViewById(R.id.tv_partner_money);
		tv_my_money = (TextView) findViewById(R.id.tv_my_money);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_commission_date = (TextView) findViewById(R.id.tv_commission_date);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// The view with id iv_income_way is bound as a TextView, because setViews puts a text
		// badge on it.
		tv_income_way = (TextView) findViewById(R.id.iv_income_way);
		
		lay_mymoney =(RelativeLayout) findViewById(R.id.lay_mymoney);
		lay_partner_money =(RelativeLayout) findViewById(R.id.lay_partner_money);
		lay_moneyby_partner =(RelativeLayout) findViewById(R.id.lay_moneyby_partner);
		tv_mymoney=(TextView)findViewById(R.id.tv_mymoney);
		line0=(View)findViewById(R.id.line0);
		line1=(View)findViewById(R.id.line1);
		line2=(View)findViewById(R.id.line2);
		
		tv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;

		default:
			break;
		}	}
	
	// handler
	private static class MyHandler extends Handler {
		private final WeakReference<Activity> mActivity;

		public MyHandler(IncomeDetailActivity mActivity) {
			this.mActivity = new WeakReference<Activity>(mActivity);
		}

		/**
		 * Code 2 carries the IncomeDetail, 3 a message to toast, and 100 a network error. The
		 * dialog is closed after every message while the activity exists.
		 */
		public void handleMessage(Message msg) {
			IncomeDetailActivity ac = (IncomeDetailActivity) mActivity.get();
			super.handleMessage(msg);
			if (ac != null) {
				switch (msg.what) {
				case 100:
					ac.showToast("网络错误，请重试");
					break;
				case 2:
					ac.info = (IncomeDetail) msg.obj;
					ac.setDatas();
					break;
				case 3:
					ac.showToast(msg.obj.toString());
					break;
				}
				ac.stopProgressDialog();
			}
		}
	}
}
