/*
 * Shows one activity's web page and lets that page pick an image through SelectPicActivity. The
 * ActionInfo passed in by the caller supplies the page address and the share data. The
 * WebChromeClient keeps the page's pending file callback in mUploadMessage, and onActivityResult
 * answers that callback and clears it.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.ActionInfo;
import com.renrorio.tqw.utils.MyWebChromeClient;
import com.renrorio.tqw.utils.WebViewSettingUtil;

import java.io.File;

public class ActionDetailActivity extends StsActivity implements View.OnClickListener {
	
	private TextView page_title;
	private ImageView page_right_menu;
	private WebView action_detail_wv;
	
	private ActionInfo bean;
	/**
	 * Request code that marks results coming back from SelectPicActivity.
	 */
	private int IMGONE = 111;
	/**
	 * The page's pending file callback. It is non-null while the picker is open, so further
	 * requests are ignored until onActivityResult clears it.
	 */
	private ValueCallback<Uri> mUploadMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_detail);
		getItentData();
		init();
		setEvent();
	}
	
	private void getItentData() {
		Intent intent = getIntent();
		// Reads the ActionInfo that ActionFrag stores under action_info. bean may be null, and
		// init and onClick both check for that.
		bean = (ActionInfo) intent.getExtras().getSerializable("action_info");
	}
	
	private void init() {
		page_title = (TextView)findViewById(R.id.page_title);
		page_right_menu = (ImageView)findViewById(R.id.page_right_menu);
		action_detail_wv = (WebView)findViewById(R.id.action_detail_wv);
		
		page_title.setText("活动详情");
		page_right_menu.setImageResource(R.drawable.action_share_btn);
		page_right_menu.setVisibility(View.VISIBLE);
		
		WebViewSettingUtil webUtil = new WebViewSettingUtil(this);
		webUtil.setWebViewAttrs(action_detail_wv);
		action_detail_wv.setWebChromeClient(new MyWebChromeClient(new WebChromeClient()) {
			   @Override
			   public void openFileChooser(
	                    ValueCallback<Uri> uploadMsg) {
	                openFileChooser(uploadMsg, "");
	            }

	            @Override
	            public void openFileChooser(ValueCallback<Uri> uploadFile,
	                    String acceptType) {
	            	// only one pending file chooser at a time
	            	if(mUploadMessage == null) {
	            		mUploadMessage = uploadFile;
		                Intent intent = new Intent();
						intent.setClass(ActionDetailActivity.this,
								SelectPicActivity.class);
						startActivityForResult(intent, IMGONE);
	            	}
	            }

	            @Override
	            public void openFileChooser(ValueCallback<Uri> uploadFile,
	                    String acceptType, String capture) {
	                openFileChooser(uploadFile, "");
	            }
	    });
		if(bean != null) {
			action_detail_wv.loadUrl(bean.getUrl());
		}
	}
	
	private void setEvent() {
		findViewById(R.id.page_back_btn).setOnClickListener(this);
		page_right_menu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.page_back_btn:
			finish();
			break;
		case R.id.page_right_menu:
			if(bean != null) {
				Intent intent = new Intent(this, RedemShareActivity.class);
				intent.putExtra("title", bean.getName());
				intent.putExtra("content", bean.getIntro());
				intent.putExtra("url", bean.getUrl());
				intent.putExtra("img", bean.getImg());
				startActivity(intent);
			}
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (null == mUploadMessage)
			return;
		Uri result = null;
		// The result stays null unless the picker returned RESULT_OK for IMGONE with a non-empty
		// photo_path; that path is turned into a file URI.
		if (resultCode == RESULT_OK) {
			if(requestCode == IMGONE) {
				String picPath = data.getStringExtra("photo_path");
				if (!TextUtils.isEmpty(picPath)) {
					File vFile = new File(picPath);
					result = Uri.fromFile(vFile);
				}
			}
		}
		// The callback is answered even with null, which tells the page no file was chosen. It is
		// then cleared so the next file request can open the picker.
		mUploadMessage.onReceiveValue(result);
		mUploadMessage = null;
		super.onActivityResult(requestCode, resultCode, data);
	}
}
