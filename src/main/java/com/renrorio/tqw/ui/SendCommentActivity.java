/*
 * Collects a star rating and text for the app given by the "apk_id" extra and posts them to the
 * server on a background task. onClick stores score and content in fields before sendComment
 * starts the task, and the task reads them from there. Results return through the handler: server
 * code "0" finishes with RESULT_OK, other codes only toast the server message, and failures or
 * timeouts toast a fixed message.
 */
package com.renrorio.tqw.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.ResultBean;
import com.renrorio.tqw.bean.UserInfo;
import com.renrorio.tqw.utils.CountUtil;
import com.renrorio.tqw.utils.JSONParser;
import com.renrorio.tqw.utils.MyHttpUtil;
import com.renrorio.tqw.utils.NetworkUtil;
import com.renrorio.tqw.utils.SharedPerferenceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 发布评论
 *
 */
public class SendCommentActivity extends StsActivity implements View.OnClickListener {
	private LinearLayout back_btn;
	private TextView title;
	private Button send_btn, cancle_btn;
	private RatingBar score_rb;
	private EditText content_et;
	private String userId;
	private String apkId;
	/**
	 * Both are set on the UI thread in onClick just before sendComment, then read by the
	 * background runnable.
	 */
	private String score;
	private String content;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Cancels the 60-second timeout message queued in sendComment.
				handler.removeMessages(100);
				ResultBean result = (ResultBean) msg.obj;
				if (!TextUtils.isEmpty(result.getMsg())) {
					showToast(result.getMsg());
				}
				// Only code "0" closes the screen; any other code leaves the text in place so the
				// user can retry.
				if ("0".equals(result.getCode())) {
					setResult(RESULT_OK);
					finish();
				}
				break;
			case 100:
				showToast(getString(R.string.connect_out_time));
				break;
			case 101:
				showToast(getString(R.string.connect_fail));
				break;
			case 102:
				showToast(getString(R.string.no_network));
				break;
			}
			stopProgressDialog();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_comment);
		initValue();
		initView();
		CountUtil.count(this, "发布评论", 0, null);
	}

	/**
	 * 初始化变量
	 */
	private void initValue() {
		Intent intent = getIntent();
		apkId = intent.getStringExtra("apk_id");
		UserInfo info = SharedPerferenceUtil.getUserInfo(this);
		// Reads the stored user profile as the screen opens.
		userId = info.getId();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		back_btn = (LinearLayout) findViewById(R.id.page_back_btn);
		title = (TextView) findViewById(R.id.page_title);
		score_rb = (RatingBar) findViewById(R.id.send_comment_score);
		send_btn = (Button) findViewById(R.id.send_comment_send);
		cancle_btn = (Button) findViewById(R.id.send_comment_cancle);
		content_et = (EditText) findViewById(R.id.send_comment_content);
		title.setText(getString(R.string.send_comment_title));
		send_btn.setText(getString(R.string.send_comment_send));
		back_btn.setOnClickListener(this);
		send_btn.setOnClickListener(this);
		cancle_btn.setOnClickListener(this);
	}

	/**
	 * 发送评论
	 */
	private void sendComment() {
		if (NetworkUtil.isNetworkConnected(this)) {
			startProgressDialog();
			handler.sendEmptyMessageDelayed(100, 60000);
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					UserInfo info = SharedPerferenceUtil.getUserInfo(SendCommentActivity.this);
					String virtualId = SharedPerferenceUtil.getVirtualId(SendCommentActivity.this); 
					// The user's name is sent only when the profile has one.
					if(!TextUtils.isEmpty(info.getName())) {
						params.put("uname", info.getName());
					}
					// Logged-in users are identified by user_id. Otherwise the stored virtual id
					// is sent as l_uid, so exactly one of the two keys goes to the server.
					if(!TextUtils.isEmpty(info.getId())) {
						params.put("user_id", info.getId());
					} else {
						params.put("l_uid", virtualId);
					}
					params.put("appid", apkId);
					params.put("score", score);
					params.put("content", content);
					String result = MyHttpUtil.doPost(getString(R.string.ip)
							+ getString(R.string.url_send_comment), params);
					if (!TextUtils.isEmpty(result)) {
						// The parsed bean is passed in msg.obj because case 1 reads its msg and
						// code on the UI thread.
						ResultBean bean = JSONParser.getResult(result);
						Message msg = handler.obtainMessage();
						msg.obj = bean;
						msg.what = 1;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(101);
					}
				}
			});
		} else {
			handler.sendEmptyMessage(102);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.page_back_btn:
			finish();
			break;
		case R.id.send_comment_cancle:
			finish();
			break;
		case R.id.send_comment_send:
			content = content_et.getText().toString();
			// The rating is truncated toward zero, so 3.5 stars is sent as "3".
			int s = (int) score_rb.getRating();
			score = s + "";
			// An empty comment only shows a toast and starts no request.
			if (TextUtils.isEmpty(content)) {
				showToast("评论内容为空");
			} else {
				sendComment();
			}
			break;
		}
	}
}
