/*
 * Shows a web page in a WebView, with the URL and title taken from the launching intent's
 * look_path and apk_name extras. When the page asks for a file, SelectPicActivity is opened, and
 * the picked photo path is handed back to the page as a file URI. The back key steps through the
 * WebView history before leaving the screen.
 */
package com.renrorio.tqw.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.utils.MyWebChromeClient;
import com.renrorio.tqw.utils.WebViewSettingUtil;

import java.io.File;

public class ApkLookActivity extends StsActivity {

	private TextView apk_look_title;
	private WebView wv;
	/**
	 * Pending file-chooser callback: non-null while a pick is in progress, and cleared once it has
	 * been answered.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Request code that onActivityResult checks to recognise the picker's result.
	 */
	private int IMGONE = 111;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apk_look);
		apk_look_title = (TextView) findViewById(R.id.apk_look_title);
		wv = (WebView) findViewById(R.id.apk_look_wv);
		WebViewSettingUtil util = new WebViewSettingUtil(this);
		util.setWebViewAttrs(wv);
		wv.setWebChromeClient(new MyWebChromeClient(new WebChromeClient()) {

			@Override
			public void openFileChooser(ValueCallback<Uri> uploadFile,
					String acceptType) {
				// A request made while another is pending is ignored, so only one picker runs at a
				// time.
				if (mUploadMessage == null) {
					mUploadMessage = uploadFile;
					Intent intent = new Intent();
					intent.setClass(ApkLookActivity.this,
							SelectPicActivity.class);
					startActivityForResult(intent, IMGONE);
				}
			}

			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				// Every overload ends in the two-argument version, so the accept type and capture
				// hints are not used.
				openFileChooser(uploadMsg, "");
			}

			@Override
			public void openFileChooser(ValueCallback<Uri> uploadFile,
					String acceptType, String capture) {
				openFileChooser(uploadFile, "");
			}
		});

		// getUrl also sets the title, so it must run after apk_look_title has been found.
		wv.loadUrl(getUrl());
		findViewById(R.id.apk_look_close).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						ApkLookActivity.this.finish();
					}
				});
	}

	private String getUrl() {
		Intent intent = getIntent();
		String url = intent.getStringExtra("look_path");
		apk_look_title.setText(intent
				.getStringExtra("apk_name"));
		return url;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (wv.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
			wv.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Uri uri = null;
		// Without a pending callback there is nothing to answer, so the method returns without
		// calling super.
		if (null == mUploadMessage) {
			return;
		}
		if (resultCode == RESULT_OK && requestCode == IMGONE) {
			String picPath = data
					.getStringExtra("photo_path");
			if (!TextUtils.isEmpty(picPath)) {
				File vFile = new File(picPath);
				uri = Uri.fromFile(vFile);
			}
		}
		// A cancelled pick, a different request code or an empty path passes null, which ends the
		// page's file request with no file. Clearing the field afterwards lets the next chooser
		// open.
		mUploadMessage.onReceiveValue(uri);
		mUploadMessage = null;
		super.onActivityResult(requestCode, resultCode, data);
	}
}
