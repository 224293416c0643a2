/*
 * Shows the user's exchange records in a pull-to-refresh list that loads eight items per request,
 * one page at a time. A pull down resets the page to 1 and reloads, while a pull up moves to the
 * next page. MallApi sends each result to MyHandler, which either replaces or extends the list
 * behind the adapter and then ends the refresh. The static page counter is shared state: the
 * handler reads it to decide whether to clear the list and whether to step back a page. initView
 * must run before initData, because initData attaches the adapter to the list view that initView
 * finds.
 */
package com.renrorio.tqw.ui.mall.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.api.MallApi;
import com.renrorio.tqw.ui.StsActivity;
import com.renrorio.tqw.ui.mall.adapter.ExchangeRecordAdapter;
import com.renrorio.tqw.ui.mall.bean.ExchangeProduct;
import com.renrorio.tqw.utils.NetworkUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ExchangeRecordActivity extends StsActivity implements View.OnClickListener
{
	
	private TextView tv_back;
	private TextView tv_title;
	
	private PullToRefreshListView pull_record;
	private MallApi api;
	private List<ExchangeProduct> list;
	private ExchangeRecordAdapter adapter;
	/**
	 * Static, so its value outlives one activity and is shared by all instances; onCreate sets it
	 * back to 1 before the first request.
	 */
	private static int page = 1;
	private final int PAGE_NUM=8;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_recodes);
		initView();
		initData();
		if (!NetworkUtil.isNetworkConnected(ExchangeRecordActivity.this))
		{
			showToast("网络错误，请检查你的网络");
		}
		else
		{
			startProgressDialog();
			// Needed because the static counter may still hold a later page from an earlier
			// instance.
			page = 1;
			api.requestRecordList(page,PAGE_NUM);
		}
		
	}
	
	private void initData()
	{
		api = new MallApi(ExchangeRecordActivity.this, new MyHandler(ExchangeRecordActivity.this));
		list = new ArrayList<ExchangeProduct>();
		adapter = new ExchangeRecordAdapter(list, this);
		pull_record.setAdapter(adapter);
		tv_title.setText("兑换记录");
	}
	
	private void initView()
	{
		pull_record = (PullToRefreshListView) this
				.findViewById(R.id.pull_record);
		pull_record.setOnRefreshListener(new OnScrollPullListener());
		// BOTH enables pulling in either direction, and each direction reaches one callback of
		// OnScrollPullListener.
		pull_record.setMode(PullToRefreshBase.Mode.BOTH);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.tv_back:
			this.finish();
			break;
		}
		
	}
	
	
	class OnScrollPullListener implements
			PullToRefreshBase.OnRefreshListener2<ListView>
	{
		
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			if (NetworkUtil.isNetworkConnected(ExchangeRecordActivity.this))
			{
				page = 1;																				// 第一次重新初始化数据
				api.requestRecordList(page,PAGE_NUM);
			}
			else
			{
				showToast("网络错误，请检查你的网络");
				// No request was sent, so no handler message will end the refresh; it is ended
				// here instead.
				pull_record.onRefreshComplete();
			}
			
		}
		
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
		{
			if (NetworkUtil.isNetworkConnected(ExchangeRecordActivity.this))
			{
				// The page is advanced before the request. For example, page 2 becomes 3, the
				// reply is code 5, and the handler drops it back to 2.
				page++;
				api.requestRecordList(page,PAGE_NUM);
			}
			else
			{
				showToast("网络错误，请检查你的网络");
				pull_record.onRefreshComplete();
			}
		}
		
	}
	
	private static class MyHandler extends Handler {  
        
        /**
         * The weak reference lets a finished activity be collected while messages are still
         * queued; handleMessage then does nothing when it is gone.
         */
        private final WeakReference<Activity> mActivity;  
        
        public MyHandler(ExchangeRecordActivity activity) {  
            mActivity = new WeakReference<Activity>(activity);  
        }  
        @Override
        public void handleMessage(Message msg)
        {
        	ExchangeRecordActivity ac = (ExchangeRecordActivity) this.mActivity.get();
        	super.handleMessage(msg);
        	if (ac != null){
	        	switch (msg.what)
	        	{
	        	case 1:
	        		// Page 1 means a fresh load, so old rows are dropped; later pages are appended
	        		// after the existing ones.
	        		if (page==1) {
						ac.list.clear();
					}
	        		ac.list.addAll((List<ExchangeProduct>) msg.obj);
	        		ac.adapter.notifyDataSetChanged();
	        		break;
	        	
	        	case 5:
	        		// On a later page, code 5 is shown as the end of the data; on page 1 the text
	        		// sent with the message is shown instead.
	        		if (page != 1)
					{
						ac.showToast("没有更多了");
					}
					else
					{
						ac.showToast(msg.obj.toString());
					}
	        		break;
	        		
	        	case 100:
	        		ac.showToast("网络错误，请重试");
	        		break;
	        	}
	        	// A later page that failed or was empty is asked for again by the next pull-up.
	        	if (msg.what != 1 && page > 1) {
	        		page--;
	        	}
	        	// Runs for every message code, so both the progress dialog and the pull indicator
	        	// stop whatever the outcome.
	        	ac.stopProgressDialog();
	        	ac.pull_record.onRefreshComplete();
        	}
        }
    }
}
