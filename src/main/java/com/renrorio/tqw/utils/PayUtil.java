/*
 * Runs an Alipay payment for one order. The caller builds it with an activity and an order, may
 * set a listener, then calls one of the pay methods. The order string is built on the calling
 * thread, PayTask.pay blocks on a new worker thread, and the result is posted back through a
 * main-looper Handler so the toasts and the listener run on the UI thread.
 */
package com.renrorio.tqw.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.PayBean;

/**
 * 支付宝支付：按PayBean（订单号、商品名、金额）下单，支付结果回到主线程，成功时通知PaySuccessListener
 */
public class PayUtil {

	private Activity activity;
	private PayBean payBean;
	private PaySuccessListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());

	public PayUtil(Activity activity, PayBean payBean) {
		this.activity = activity;
		this.payBean = payBean;
	}

	public void setPayListener(PaySuccessListener listener) {
		this.listener = listener;
	}

	/** 通用支付，支付宝的结果通知发往url_alipay_callback */
	public void zhiFuBaoPay() {
		zhiFuBaoPayWithUrl(R.string.url_alipay_callback);
	}

	/** 支付宝的结果通知发往urlResId这个接口 */
	public void zhiFuBaoPayWithUrl(int urlResId) {
		// Each value goes in double quotes and the pairs are joined by &. The notify address is
		// the ip string followed by the callback path from urlResId.
		final String orderInfo = "out_trade_no=\"" + payBean.getOrderNum() + "\"&subject=\"" + payBean.getName()
				+ "\"&total_fee=\"" + payBean.getPrice() + "\"&notify_url=\""
				+ activity.getString(R.string.ip) + activity.getString(urlResId) + "\"";
		// 支付宝要求在子线程中调用
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = new PayTask(activity).pay(orderInfo, true);
				handler.post(new Runnable() {
					@Override
					public void run() {
						showResult(result);
					}
				});
			}
		}).start();
	}

	private void showResult(String result) {
		// Only status 9000 counts as paid and notifies the listener. 8000 means the result is
		// still being confirmed, and any other status is shown as a failure.
		if (result.startsWith("resultStatus={9000}")) {
			Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
			// The listener is optional; without one a success only shows the toast.
			if (listener != null) {
				listener.success();
			}
		} else if (result.startsWith("resultStatus={8000}")) {
			Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
		}
	}

	public interface PaySuccessListener {
		void success();
	}
}
