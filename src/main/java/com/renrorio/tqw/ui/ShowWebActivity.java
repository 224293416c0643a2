/*
 * Opens the URL passed in the "url" extra in a WebView that WebViewSettingUtil configures, under a
 * fixed page title. The back button and the back key both finish the activity. When the page asks
 * for a file, the chooser callback is stored in mUploadMessage and SelectPicActivity is started
 * for a result. onActivityResult then turns the returned "photo_path" into a file Uri, hands it to
 * the stored callback and clears it. That stored callback is the only state the chooser and the
 * result handler share.
 */
package com.renrorio.tqw.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.utils.MyWebChromeClient;
import com.renrorio.tqw.utils.WebViewSettingUtil;

import java.io.File;

public class ShowWebActivity extends StsActivity{

	private WebView show_web_wv;
	private LinearLayout back_btn;
	private String url;
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Request code that ties the SelectPicActivity result back to the upload callback.
	 */
	private int IMGONE = 111;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);      // remove default titlebar
		setContentView(R.layout.activity_show_web);
		// Keeps the keyboard hidden at start and resizes the window when it appears, so page
		// inputs are not covered.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		show_web_wv =(WebView)findViewById(R.id.show_web_wv);
		back_btn=(LinearLayout)findViewById(R.id.page_back_btn);
		TextView title=(TextView)findViewById(R.id.page_title);
		title.setText("详情");
		url =this.getIntent().getStringExtra("url");
		init();
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ShowWebActivity.this.finish();

			}
		});

	}
	public void init()
	{
		WebViewSettingUtil wv =new WebViewSettingUtil(this);
		wv.setWebViewAttrs(show_web_wv);
		// The overloads with one and three arguments both pass an empty accept type to the
		// two-argument one, so every picker request goes through the same single-picker check.
		show_web_wv.setWebChromeClient(new MyWebChromeClient(new WebChromeClient()){
			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				openFileChooser(uploadMsg, "");
			}
			// Only one picker at a time; the result arrives in onActivityResult
			@Override
			public void openFileChooser( ValueCallback<Uri> uploadFile, String acceptType ){
				if(mUploadMessage == null) {
					mUploadMessage = uploadFile;
					Intent intent = new Intent();
					intent.setClass(ShowWebActivity.this, SelectPicActivity.class);
					startActivityForResult( intent, IMGONE );
				}
			}
			@Override
			public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture){
				openFileChooser(uploadFile, "");
			}
		});
		show_web_wv.loadUrl(url);

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no pending callback the method returns early, before the call to super.
		if(null == mUploadMessage) return;
		Uri result = null;
		// A cancelled pick, another request code or an empty path all leave result null, which
		// tells the page that no file was chosen.
		if (resultCode == Activity.RESULT_OK&&requestCode==IMGONE) {
			String vPath = data.getStringExtra("photo_path");
			if (!TextUtils.isEmpty(vPath)) {
				File vFile = new File(vPath);
				result = Uri.fromFile(vFile);
			}
		}
		mUploadMessage.onReceiveValue(result);
		// Cleared after delivery so the next file request can open a new picker.
		mUploadMessage = null;
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onBackPressed() {
		// Closes the page without stepping back through WebView history.
		finish();
	}

}
