/*
 * Feedback screen: a counter shows the trimmed text length out of 200 as the user types. Send
 * passes non-empty trimmed text to MoreApi along with this screen's handler. The handler shows the
 * returned message and closes the screen when the result code is "0".
 */
package com.renrorio.tqw.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.api.MoreApi;
import com.renrorio.tqw.bean.ResultBean;
import com.renrorio.tqw.utils.NetworkUtil;

public class FeedbackActivity extends StsActivity implements View.OnClickListener{

	private TextView page_title;
	private EditText feedback_et;
	private TextView feedback_text_length;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// init must run first, because setEvent attaches a watcher to feedback_et, which init
		// looks up.
		init();
		setEvent();
	}
	private void init(){
		page_title=(TextView)findViewById(R.id.page_title);
		feedback_et=(EditText)findViewById(R.id.feedback_et);
		feedback_text_length=(TextView)findViewById(R.id.feedback_text_length);
		page_title.setText("意见反馈");
	}
	private void setEvent(){
		findViewById(R.id.page_back_btn).setOnClickListener(this);
		findViewById(R.id.feedback_send).setOnClickListener(this);
		feedback_et.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable arg0) {
				String content= feedback_et.getText().toString().trim();
				// Counts trimmed text, so "  ab " shows "2/200".
				feedback_text_length.setText(content.length()+"/200");
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			
		});
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.page_back_btn:
			finish();
			break;
		case R.id.feedback_send:
			String content= feedback_et.getText().toString().trim();
			if(!TextUtils.isEmpty(content)){
				if(NetworkUtil.isNetworkConnected(this)){
					startProgressDialog();
					MoreApi api=new MoreApi(this, handler);
					api.sendFeedback(content);
				}else{
					// Here 101 means no network, unlike ExchangePop, where 101 means connection
					// failure.
					handler.sendEmptyMessage(101);
				}
			}else{
				showToast("反馈意见不能为空");
			}
			
			break;
		}
	}
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:// 获得请求结果
				ResultBean result=(ResultBean)msg.obj;
				if(result!=null){
				if(!TextUtils.isEmpty(result.getMsg())){
					showToast(result.getMsg());
				}
				// Any other code leaves the screen open with the text intact so the user can
				// resend.
				if("0".equals(result.getCode())){
					finish();
				}
				}
				break;
			case 100:// 连接错误
				showToast(getString(R.string.connect_error));
				break;
			case 101:// 无网络连接
				showToast(getString(R.string.no_network));
				break;
			}
			// Called for every message, including the locally sent no-network case where no dialog
			// was started.
			stopProgressDialog();
		}
	};
}
