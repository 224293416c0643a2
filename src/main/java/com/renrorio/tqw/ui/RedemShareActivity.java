/*
 * Shows a share screen with five target buttons and sends one piece of content to the chosen
 * social platform through the Frontia social-share API. onCreate reads the title, content, link
 * and image extras from the launching Intent and makes this activity the click listener for every
 * button. It then registers a client id for each media type on the shared FrontiaSocialShare
 * instance. Each click rebuilds the shared mImageContent before dispatching by view id, and
 * ShareListener turns the SDK callbacks into toasts.
 */
package com.renrorio.tqw.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization.MediaType;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;
import com.renrorio.tqw.R;

public class RedemShareActivity extends StsActivity implements View.OnClickListener {

    /**
     * Reused across clicks; initFrontia sets its title, content, link and image again on every
     * click.
     */
    private FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent();
    private FrontiaSocialShare mSocialShare;

    private Bitmap bitmap = null;
    private String bitmapUri;
    private String title;
    private String content;
    private String url;
    private String path;
    private String apkName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.redem_share);

        // Runs before any click can happen, so title, content and url are filled in by the time
        // initFrontia reads them.
        getIntentData();
        setEvent();
        initData();
    }

    private void setEvent() {
        TextView page_title = (TextView) findViewById(R.id.page_title);
        page_title.setText("分享");
        findViewById(R.id.page_back_btn).setOnClickListener(this);
        findViewById(R.id.redem_share_weixin).setOnClickListener(this);
        findViewById(R.id.redem_share_qq).setOnClickListener(this);
        findViewById(R.id.redem_share_sina).setOnClickListener(this);
        findViewById(R.id.redem_share_friends).setOnClickListener(this);
        findViewById(R.id.redem_share_qqfriends).setOnClickListener(this);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");
        url = intent.getStringExtra("url");
        bitmapUri = intent.getStringExtra("img");
    }

    /**
     * Registers credentials per media type. The three WeChat types share one id, and QQ friend and
     * QZone share another.
     */
    private void initData() {
        mSocialShare = Frontia.getSocialShare();
        mSocialShare.setContext(this);
        mSocialShare.setClientId(MediaType.WEIXIN.toString(),
                "YOUR_WEIXIN_APP_ID");
        mSocialShare.setClientId(MediaType.WEIXIN_FRIEND.toString(),
                "YOUR_WEIXIN_APP_ID");
        mSocialShare.setClientId(MediaType.WEIXIN_TIMELINE.toString(),
                "YOUR_WEIXIN_APP_ID");
        mSocialShare.setClientId(MediaType.QQFRIEND.toString(), "YOUR_QQ_APP_ID");
        mSocialShare.setClientId(MediaType.QZONE.toString(), "YOUR_QQ_APP_ID");
        mSocialShare.setClientId(MediaType.SINAWEIBO.toString(), "YOUR_SINAWEIBO_APP_KEY");
    }

    /**
     * Returns true for every external storage state except fully mounted, so a read-only mount
     * also counts as unavailable.
     */
    public boolean isSDCardUnavailable() {
        String state = Environment.getExternalStorageState();
        return !android.os.Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Builds the payload with fallbacks. A null or empty content reuses the title as body text,
     * and a null or empty url falls back to the fixed download page. The picture is always decoded
     * from the app icon resource.
     */
    private void initFrontia() {
        mImageContent.setTitle(title);
        if (TextUtils.isEmpty(content)) {
            mImageContent.setContent(title);
        } else {
            mImageContent.setContent(content);
        }
        if (TextUtils.isEmpty(url)) {
            mImageContent
                    .setLinkUrl("http://app.example/downpage/apk/share.html");
        } else {
            mImageContent.setLinkUrl(url);
        }

        bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon);
        mImageContent.setImageData(bitmap);
    }

    @Override
    public void onClick(View v) {
        // Runs before the switch, so even the back button rebuilds the content and decodes the
        // icon.
        initFrontia();
        // Button ids do not match media types by name: redem_share_weixin shares to WEIXIN_FRIEND,
        // redem_share_qq to QZONE, redem_share_friends to WEIXIN_TIMELINE and
        // redem_share_qqfriends to QQFRIEND.
        switch (v.getId()) {
        case R.id.page_back_btn:
            finish();
            break;
        case R.id.redem_share_weixin:
            mSocialShare.share(mImageContent,
                    MediaType.WEIXIN_FRIEND.toString(),
                    new ShareListener(), true);
            break;
        case R.id.redem_share_qq:
            mSocialShare.share(mImageContent,
                    MediaType.QZONE.toString(), new ShareListener(),
                    true);
            break;
        case R.id.redem_share_sina:
            mSocialShare.share(mImageContent,
                    MediaType.SINAWEIBO.toString(),
                    new ShareListener(), true);
            break;
        case R.id.redem_share_friends:
            mSocialShare.share(mImageContent,
                    MediaType.WEIXIN_TIMELINE.toString(),
                    new ShareListener(), true);
            break;
        case R.id.redem_share_qqfriends:
            mSocialShare.share(mImageContent,
                    MediaType.QQFRIEND.toString(), new ShareListener(),
                    true);
            break;
        }

    }

    /**
     * An inner class, so it can reach the activity's showToast and getString. Each callback only
     * shows a toast, and onFailure ignores its code and message.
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
