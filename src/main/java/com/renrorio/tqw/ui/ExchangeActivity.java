/*
 * Shows a merchant's points-redemption web page in a WebView, using the merchant code passed in
 * the launching Intent. Header taps close the screen, open a share screen, open the ExchangePop
 * dialog or go to the mall. When the page asks for a file, the request goes to SelectPicActivity.
 * The page's callback is kept in mUploadMessage until onActivityResult hands back a file Uri or
 * null, then clears it.
 */
package com.renrorio.tqw.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.ui.mall.activity.MallIndexActivity;
import com.renrorio.tqw.utils.MyWebChromeClient;
import com.renrorio.tqw.utils.OneKeyShare;
import com.renrorio.tqw.utils.WebViewSettingUtil;

import java.io.File;

/**
 * 商户的兑换页面
 */
public class ExchangeActivity extends StsActivity implements View.OnClickListener {

	private LinearLayout back_btn;// 返回按钮
	private Button exchange_redem;
	private TextView title;
	private ImageView redem_right_menu;// 右边menu
	private WebView exchange_wv;
	private String code;// 商家code,用于拼接url

	/**
	 * Request code that pairs the picture-picker launch with its result in onActivityResult.
	 */
	private int IMGONE = 111;
	/**
	 * Pending file-chooser callback from the page; non-null only while a pick is outstanding.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private WebViewSettingUtil settingUtil;
	private OneKeyShare shareUtil;
	private int from = 0;// 从哪个界面跳转过来的
	private ImageView iv_maillBtn;// 前往商城按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange);
		settingUtil = new WebViewSettingUtil(this);
		back_btn = (LinearLayout) findViewById(R.id.redem_back_btn);
		title = (TextView) findViewById(R.id.redem_title);
		redem_right_menu = (ImageView) findViewById(R.id.redem_right_menu);
		exchange_wv = (WebView) findViewById(R.id.exchange_wv);
		exchange_redem = (Button) findViewById(R.id.exchange_redem);
		iv_maillBtn = (ImageView) findViewById(R.id.iv_tomaill);
		title.setText("积分兑换");
		back_btn.setOnClickListener(this);
		redem_right_menu.setVisibility(View.VISIBLE);
		redem_right_menu.setOnClickListener(this);
		iv_maillBtn.setOnClickListener(this);
		exchange_redem.setOnClickListener(this);

		Intent intent = getIntent();
		// The merchant code is appended to both the loaded page URL and the share URL.
		code = intent.getStringExtra("code");
		from = intent.getIntExtra("from", 0);

		settingUtil.setWebViewAttrs(exchange_wv);
		exchange_wv.setWebChromeClient(new MyWebChromeClient(
				new WebChromeClient()) {

					// 网页选择文件时跳转到选图页面
					@Override
					public void openFileChooser(
							ValueCallback<Uri> uploadFile, String acceptType) {
						// While a pick is pending, further chooser requests are dropped and their
						// callbacks never answered.
						if (mUploadMessage == null) {
							mUploadMessage = uploadFile;

							Intent intent = new Intent();
							intent.setClass(ExchangeActivity.this,
									SelectPicActivity.class);
							startActivityForResult(intent, IMGONE);
						}
					}

					@Override
					public void openFileChooser(
							ValueCallback<Uri> uploadMsg) {
						// The one-argument and three-argument variants both forward to the
						// two-argument one with an empty accept type, which that method ignores.
						this.openFileChooser(uploadMsg, "");
					}

					@Override
					public void openFileChooser(
							ValueCallback<Uri> uploadFile, String acceptType,
							String capture) {
						this.openFileChooser(uploadFile, "");
					}

				});

		exchange_wv.loadUrl("http://www.app-host.example/wap/index1_n.html?code=" + code);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.redem_back_btn:// 返回按钮
			finish();
			break;
		case R.id.redem_right_menu:// 分享按钮
			// The share screen gets a fixed title and text, and an index1 URL rather than the
			// index1_n page loaded above.
			Intent intent = new Intent(this, RedemShareActivity.class);
			intent.putExtra("title", "你造吗？淘企币当钱花啦！");
			intent.putExtra("content", "1枚淘企币等于1块钱，花到我手抽筋！");
			intent.putExtra("url", "http://www.app-host.example/wap/index1.html?code="
					+ code);
			startActivity(intent);
			break;
		case R.id.exchange_redem:// 兑换按钮
			// The dialog gets no extras; ExchangePop reads the user id from shared preferences
			// itself.
			Intent intent2 = new Intent(this, ExchangePop.class);
			startActivity(intent2);
			break;
		case R.id.iv_tomaill:// 前往商城按钮
			Intent intent3 = new Intent();
			intent3.setClass(this, MallIndexActivity.class);
			startActivity(intent3);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that arrive while no chooser request is pending are ignored.
		if (null == mUploadMessage)
			return;
		// Stays null when the picker was cancelled, the request code differs or the path is empty;
		// a null value tells the WebView no file was chosen.
		Uri result = null;
		if (resultCode == RESULT_OK && requestCode == IMGONE) {
			String path = data.getStringExtra("photo_path");
			if (!TextUtils.isEmpty(path)) {
				File file = new File(path);
				result = Uri.fromFile(file);
			}
		}
		mUploadMessage.onReceiveValue(result);
		// Cleared so the next chooser request can start the picker again.
		mUploadMessage = null;
		super.onActivityResult(requestCode, resultCode, data);
	}
}
