/*
 * Shows the withdrawal service agreement by loading a bundled HTML asset into a WebView, with a
 * back button that closes the screen. The views are bound in onCreate before initDatas uses them.
 */
package com.renrorio.tqw.ui.partner.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.ui.StsActivity;

/** 提现服务协议  */
public class WithdrawCashProtocolActivity extends StsActivity {
	
	/** 标题  */
	private TextView tv_title;
	
	/** 返回  */
	private TextView tv_back;
	
	/** 协议内容 */
	private WebView web_protocol;
	
	/** 设置  */
	private WebSettings setting;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);
		iniiViews();
		initDatas();
	}

	private void iniiViews() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_back = (TextView) findViewById(R.id.tv_back);
		web_protocol = (WebView) findViewById(R.id.web_protocol);
	}
	
	private void initDatas() {
		tv_title.setText("提现服务协议");
		web_protocol.setHorizontalScrollBarEnabled(false);
		setting = web_protocol.getSettings();
		// Zoom is enabled and the horizontal scrollbar is hidden so the agreement text can be
		// scaled to be readable on small screens.
		setting.setSupportZoom(true);
		web_protocol.loadUrl("file:///android_asset/withdrawCash.html");
		tv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
}
