/*
 * Asks for one order's detail by the "ordernum" extra as soon as the screen opens, under the
 * progress dialog. show() fills the fixed text views from the OrderDetail that MyHandler receives.
 * It maps the numeric status onto STATES and joins each product with its properties into one
 * multi-line text.
 */
package com.renrorio.tqw.ui.mall.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.api.MallApi;
import com.renrorio.tqw.ui.StsActivity;
import com.renrorio.tqw.ui.mall.bean.OrderDetail;
import com.renrorio.tqw.ui.mall.bean.OrderDetailProduct;
import com.renrorio.tqw.ui.mall.bean.SimpleProperty;

import java.lang.ref.WeakReference;

/**
 * 兑换记录详情（extra "ordernum"）
 */
public class ExchangeDetailActivity extends StsActivity {

	/** 订单状态 0待付款 1待发货 2已发货 3已完成 */
	private static final String[] STATES = {"待付款", "待发货", "已发货", "已完成"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_detail);
		((TextView) findViewById(R.id.tv_title)).setText("订单详情");
		findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		startProgressDialog();
		new MallApi(this, new MyHandler(this)).requestOrderDetail(getIntent().getStringExtra("ordernum"));
	}

	private void text(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	private void show(OrderDetail o) {
		text(R.id.tv_order_num, o.getOrder_no());
		// parseInt throws on a null or non-numeric status; a number outside 0–3 just leaves the
		// state blank, e.g. "5" shows "".
		int state = Integer.parseInt(o.getStatus());
		text(R.id.tv_state, state >= 0 && state < STATES.length ? STATES[state] : "");
		StringBuilder products = new StringBuilder();
		for (OrderDetailProduct p : o.getList()) {
			// One line per product, e.g. a product "笔" with price 2.5 and 3 pieces reads "笔  ¥2.5
			// ×3", followed by each property as "  颜色：红".
			products.append(p.getName()).append("  ¥").append(p.getPricex()).append(" ×").append(p.getNum());
			for (SimpleProperty sp : p.getList()) {
				products.append("  ").append(sp.getTitle()).append("：").append(sp.getValues());
			}
			products.append('\n');
		}
		// trim() removes the newline after the last product.
		text(R.id.tv_product_name, products.toString().trim());
		text(R.id.tv_price, "合计：" + o.getTotal() + "元");
		text(R.id.tv_tqb, "淘企币：" + o.getTqb());
		text(R.id.tv_cash, "实付：¥" + o.getMoney());
		// 1 快递（含运费），2 上门自取
		text(R.id.tv_post_cash, "1".equals(o.getClaim()) ? o.getExpress() + "  运费" + o.getPostage() + "元" : "自取：" + o.getTakeAdderss());
		text(R.id.tv_name, "收货人：" + o.getName() + "  " + o.getTel());
		text(R.id.tv_address, "收货地址：" + o.getAddress());
		text(R.id.tv_time, "付款时间：" + o.getPay_time());
		text(R.id.tv_words, "备注：" + o.getRemark());
	}

	private static class MyHandler extends Handler {
		private final WeakReference<Activity> mActivity;

		public MyHandler(ExchangeDetailActivity activity) {
			mActivity = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ExchangeDetailActivity ac = (ExchangeDetailActivity) mActivity.get();
			if (ac == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				ac.show((OrderDetail) msg.obj);
				break;
			// Code 5 carries the server's message text in obj.
			case 5:
				ac.showToast(msg.obj.toString());
				break;
			case 100:
				ac.showToast("网络错误，请重试");
				break;
			}
			// The dialog is stopped after every message, including codes that no case handles.
			ac.stopProgressDialog();
		}
	}
}
