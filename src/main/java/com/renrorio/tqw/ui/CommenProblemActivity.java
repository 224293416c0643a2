/*
 * Shows a list of common questions from MoreApi and lets the user dial the support number shown on
 * screen. onCreate binds the views, attaches the click handlers and only then requests the data,
 * so the RecyclerView already has its layout manager when results arrive. Results, server errors
 * and the offline case all go through one handler, which closes the progress dialog after each
 * message.
 */
package com.renrorio.tqw.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.adpter.CommenProblemAdapter;
import com.renrorio.tqw.api.MoreApi;
import com.renrorio.tqw.bean.CommenProblemInfo;
import com.renrorio.tqw.utils.NetworkUtil;

import java.util.List;

public class CommenProblemActivity extends StsActivity implements View.OnClickListener{
	private TextView page_title,commen_problem_tel;
	private RecyclerView commen_problem_rv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commen_problem);
		init();
		setEvent();
		getNetData();
	}
	
	private void init(){
		page_title=(TextView)findViewById(R.id.page_title);
		commen_problem_rv = (RecyclerView)findViewById(R.id.commen_problem_rv);
		commen_problem_tel = (TextView)findViewById(R.id.commen_problem_tel);
		page_title.setText("常见问题");
		commen_problem_rv.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		commen_problem_rv.setLayoutManager(layoutManager);
	}
	
	private void setEvent(){
		findViewById(R.id.page_back_btn).setOnClickListener(this);
		findViewById(R.id.commen_problem_call).setOnClickListener(this);
	}
	
	private void getNetData(){
		if(NetworkUtil.isNetworkConnected(this)){
			startProgressDialog();
			MoreApi api = new MoreApi(this, handler);
			api.getcommenProblems();
		}else{
			// Routing the offline case through the handler reuses its toast and dialog-closing
			// path; stopProgressDialog then runs without a dialog having been started.
			handler.sendEmptyMessage(101);
		}
	}
	
	private Handler handler = new Handler(){
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				List<CommenProblemInfo> list=(List<CommenProblemInfo>)msg.obj;
				// A null or empty result leaves the list without an adapter, so the screen stays
				// blank and no message is shown.
				if(list != null && list.size() != 0){
					CommenProblemAdapter adapter = new CommenProblemAdapter(list);
					commen_problem_rv.setAdapter(adapter);
				}
				break;
			case 100:
				showToast(getString(R.string.connect_error));
				break;
			case 101:
				showToast(getString(R.string.no_network));
				break;
			default:
				break;
			}
			stopProgressDialog();
		};
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.page_back_btn:
			finish();
			break;
		case R.id.commen_problem_call:
			// ACTION_DIAL only opens the dialer with the number filled in, and the user still
			// places the call; a label of " 12345 " becomes "tel:12345".
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:"+commen_problem_tel.getText().toString().trim()));
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
