/*
 * Shows a row of share targets and posts a title, text, link and image, all taken from the
 * launching intent, to the social network whose row is tapped, through the Frontia social-share
 * API. The intent extras are read first. Then the share object is given a context and per-media
 * client IDs, and only after that are click listeners attached, so no click can reach an
 * unconfigured share object. Each click refills one shared content object and starts the share.
 * The activity then closes. ShareListener turns the share outcome into a toast.
 */
package com.renrorio.tqw.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;
import com.renrorio.tqw.R;
import com.renrorio.tqw.constant.Constant;

import java.io.File;

/**
 * Serves as the click listener for all four share rows and the cancel button, telling them apart
 * by view id.
 */
public class ShareActivity extends StsActivity implements View.OnClickListener{
	private LinearLayout share_qqzone_layout,share_sina_layout,share_weixin_layout,share_tencent_layout;
	private ImageView share_cancel_btn;

	private String apkName;
	private String bitmapUri;
	private String path, content, context;
	private File file;
	private Bitmap bitmap = null;
	/**
	 * Reused for every click, so each share overwrites whatever the previous click put in it.
	 */
	private FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent();
	private FrontiaSocialShare mSocialShare;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);

		// Must run before initWidget, because clicks read the title, text, link and image fields
		// that it fills.
		getIntentData();
		initWidget();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		// Any of these extras may be null when the caller leaves it out; only the image URI gets a
		// fallback later.
		bitmapUri = intent.getStringExtra("apk_img");
		apkName = intent.getStringExtra("apk_name");
		path = intent.getStringExtra("path");
		content = intent.getStringExtra("content");
	}

	private void initWidget() {
		share_qqzone_layout=(LinearLayout)findViewById(R.id.share_qqzone_layout);
		share_sina_layout=(LinearLayout)findViewById(R.id.share_sina_layout);
		share_weixin_layout=(LinearLayout)findViewById(R.id.share_weixin_layout);
		share_tencent_layout=(LinearLayout)findViewById(R.id.share_tencent_layout);
		share_cancel_btn=(ImageView)findViewById(R.id.share_cancel_btn);

		initData();
		setEvent();
	}
	private void initData() {
		mSocialShare = Frontia.getSocialShare();
		// The shared Constant.context wins when it has been set; the application context is only
		// the fallback.
		if (Constant.context!=null) {
			mSocialShare.setContext(Constant.context);
		}else {
			mSocialShare.setContext(getApplicationContext());
		}
		// WEIXIN and WEIXIN_FRIEND get the same client ID, but the click handler only ever shares
		// to WEIXIN_FRIEND.
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.WEIXIN.toString(), "YOUR_WEIXIN_APP_ID");
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.WEIXIN_FRIEND.toString(), "YOUR_WEIXIN_APP_ID");
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.QQWEIBO.toString(), "YOUR_QQ_APP_ID");
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.QZONE.toString(), "YOUR_QQ_APP_ID");
		mSocialShare.setClientId(FrontiaAuthorization.MediaType.SINAWEIBO.toString(), "YOUR_SINA_APP_KEY");
	}
	private void setEvent() {
		share_qqzone_layout.setOnClickListener(this);
		share_sina_layout.setOnClickListener(this);
		share_weixin_layout.setOnClickListener(this);
		share_tencent_layout.setOnClickListener(this);
		share_cancel_btn.setOnClickListener(this);
	}

	private void initFrontia() {
		mImageContent.setTitle(apkName);
		mImageContent.setContent(content);
		mImageContent.setLinkUrl(path);
		// An image URI from the intent takes precedence. With none, the app icon is decoded once,
		// cached in the bitmap field, and sent as raw image data.
		if (!TextUtils.isEmpty(bitmapUri)) {
			mImageContent.setImageUri(Uri.parse(bitmapUri));
		} else {
			if (bitmap == null) {
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.icon);
			}
			mImageContent.setImageData(bitmap);
		}
	}
	public boolean isSDCardUnavailable() {
		return !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	@Override
	public void onClick(View arg0) {
		// Runs on every click, even the cancel button, so the content always reflects the current
		// extras before share is called.
		initFrontia();
		switch (arg0.getId()) {
		case R.id.share_cancel_btn:
			finish();
			break;
		case R.id.share_sina_layout:
			mSocialShare.share(mImageContent,
					FrontiaAuthorization.MediaType.SINAWEIBO.toString(),
					new ShareListener(), true);
			break;
		case R.id.share_tencent_layout:
			mSocialShare.share(mImageContent,
					FrontiaAuthorization.MediaType.QQWEIBO.toString(),
					new ShareListener(), true);
			break;
		case R.id.share_qqzone_layout:
			mSocialShare.share(mImageContent, FrontiaAuthorization.MediaType.QZONE.toString(), new ShareListener(), true);
			break;
		case R.id.share_weixin_layout:
			// The weixin row targets the WEIXIN_FRIEND media type, not WEIXIN.
			mSocialShare.share(mImageContent, FrontiaAuthorization.MediaType.WEIXIN_FRIEND.toString(), new ShareListener(), true);
			break;
		default:
			break;
		}
		// Closes the activity right after share is called, whichever view was tapped, so share
		// does not wait for the user here.
		finish();
	}

	/**
	 * The failure code and message are ignored; each outcome only picks one of three string
	 * resources to toast.
	 */
	class ShareListener implements FrontiaSocialShareListener {

		@Override
		public void onCancel() {
			showToast(getString(R.string.share_cancelAnother));
		}

		@Override
		public void onFailure(int arg0, String arg1) {
			showToast(getString(R.string.share_fail));
		}

		@Override
		public void onSuccess() {
			showToast(getString(R.string.share_succeed));
		}

	}
}
