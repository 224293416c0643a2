/*
 * Shows the user's message list: onCreate binds the views, wires the back button and then requests
 * messages, and every result, success or failure, comes back as a Message to one Handler that
 * fills the list or shows a toast. The Handler is the only place that updates the list or closes
 * the progress dialog, so a new request path should report through it with one of its codes.
 */
package com.renrorio.tqw.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.adpter.MyMessageAdapter;
import com.renrorio.tqw.api.UserApi;
import com.renrorio.tqw.bean.MessageInfo;
import com.renrorio.tqw.utils.NetworkUtil;

import java.util.List;

public class MyMessageActivity extends StsActivity {
	private TextView page_title ;
	private RecyclerView my_message_rv ;
	private MyMessageAdapter adapter ;
	private List<MessageInfo> list ;
	private RelativeLayout show_nodata ;
	private TextView show_nodata_text ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_message);
		this.init();
		this.setEvent();
		this.getNetData() ;
	}
	
	/**
	 * @1.findViewById.
	 * @2.初始化数据.
	 */
	private void init(){
		page_title = (TextView) findViewById(R.id.page_title) ;
		my_message_rv = (RecyclerView) findViewById(R.id.my_message_rv);
		show_nodata = (RelativeLayout) findViewById(R.id.show_noData) ;
		show_nodata_text = (TextView) findViewById(R.id.show_nodata_text) ;
		page_title.setText("消息中心");
		show_nodata_text.setText("暂无消息");
		// Tells the RecyclerView that its own size does not depend on the adapter's contents.
		my_message_rv.setHasFixedSize(true);  
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);  
		my_message_rv.setLayoutManager(layoutManager); 
	}
	
	/**
	 * @设定事件.
	 */
	private void setEvent() {
		findViewById(R.id.page_back_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// 返回时通知调用方刷新消息列表
				MyMessageActivity.this.setResult(RESULT_OK) ;
				MyMessageActivity.this.finish() ;
			}
		});
	}
	
	/**
	 * 从网络获取消息
	 */
	private void getNetData() {
		// Offline, no request is made and no dialog is started; code 101 goes straight to the
		// handler, which still calls stopProgressDialog.
		if (NetworkUtil.isNetworkConnected(this)) {
			this.startProgressDialog();
			// UserApi is given the handler, so the reply is delivered there rather than returned.
			UserApi api = new UserApi(this, handler);
			api.getMsgs();
		} else {
			handler.sendEmptyMessage(101);
		}
	}
	
	// 处理网络请求结果
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 消息列表
				// msg.obj is cast without a check, so code 1 must carry a List<MessageInfo> or
				// null.
				list = (List<MessageInfo>) msg.obj ;
				// A null or empty list swaps the RecyclerView for the no-data panel; otherwise a
				// new adapter is built for each result.
				if(list == null || list.size() == 0){
					my_message_rv.setVisibility(View.GONE);
					show_nodata.setVisibility(View.VISIBLE); 
				}else{
					adapter = new MyMessageAdapter(MyMessageActivity.this, list);
					my_message_rv.setAdapter(adapter);
				}
				break;
			case 100:
				showToast(getString(R.string.connect_error));
				break;
			case 101:
				showToast(getString(R.string.no_network));
				break;
			}
			stopProgressDialog();
		}
	};
}
