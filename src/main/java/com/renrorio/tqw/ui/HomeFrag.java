/*
 * Builds the home screen: a looping top ad carousel, two middle ads, up to eight industry
 * categories, and up to eight recommended and eight latest apps. Each loader posts its request to
 * the thread pool and then sends a numbered message to the shared handler, which does all the view
 * and database work. When the request has no network, or its reply is empty, the handler falls
 * back to the copy cached through DBOperate. The carousel pages are advanced by a scheduled
 * executor that runs from onStart until onStop.
 */
package com.renrorio.tqw.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renrorio.tqw.R;
import com.renrorio.tqw.adpter.IndustryClassesAdapter;
import com.renrorio.tqw.adpter.LatestApkAdapter;
import com.renrorio.tqw.adpter.MypageAdapter1;
import com.renrorio.tqw.adpter.RecomendApkAdapter;
import com.renrorio.tqw.bean.ActionInfo;
import com.renrorio.tqw.bean.AdBean;
import com.renrorio.tqw.bean.ApkBean;
import com.renrorio.tqw.bean.IndustryBean;
import com.renrorio.tqw.bean.UserInfo;
import com.renrorio.tqw.db.DBOperate;
import com.renrorio.tqw.ui.mall.activity.MallIndexActivity;
import com.renrorio.tqw.ui.womenday.WomenDayActivity;
import com.renrorio.tqw.utils.AnimateFirstDisplayListener;
import com.renrorio.tqw.utils.CountUtil;
import com.renrorio.tqw.utils.ImageLoaderConfigFactory;
import com.renrorio.tqw.utils.JSONParser;
import com.renrorio.tqw.utils.MyHttpUtil;
import com.renrorio.tqw.utils.NetworkUtil;
import com.renrorio.tqw.utils.SharedPerferenceUtil;
import com.renrorio.tqw.utils.ThreadPoolManager;
import com.renrorio.tqw.view.CustomProgressDialog;
import com.renrorio.tqw.view.MyGridView;
import com.renrorio.tqw.view.MyViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Fragment whose fields are filled on pool threads and read on the handler's thread; click
 * handling for the buttons and middle ads comes through onClick, registered in initView.
 */
public class HomeFrag extends StsFragment {
	private EditText home_search_et;
	private MyViewPager top_ads;
	private ViewGroup points;
	/**
	 * One page indicator per real ad, built by setPoint; its index is the carousel page number
	 * minus one.
	 */
	private ImageView[] pointViews;
	private MyGridView industry_classes, recommed_list,latest_list;
	private DisplayImageOptions options;
	private LatestApkAdapter latestApkAdater;
	private RecomendApkAdapter recApkAdater;
	private IndustryClassesAdapter industryClassesAdater;
	private List<ApkBean> recApkList,latestApkList;
	private List<AdBean> adsList,cadsList;
	private List<IndustryBean> industryClasses;
	private LinearLayout midle_ads,show_latest_all;
	private ImageView midle_ad1,midle_ad2;
	private LinearLayout show_rec_all;
	private ImageLoader imageLoader;
	/**
	 * Set when the first round of loading is started, so that onStart does not fetch everything a
	 * second time.
	 */
	private boolean isRequest = false;
	private CustomProgressDialog dialog;
	private DBOperate dbHelper;
	private DisplayMetrics dm;
	/**
	 * Carousel pages: the real ads plus one mirror page at each end, so the carousel can wrap
	 * without a visible jump.
	 */
	private List<View> viewList;
	private ScheduledExecutorService scheduledExecutorService;
	private ThreadPoolManager manager;
	private UserInfo userInfo;
	private String userId;
	/**
	 * Carousel page shown or to be shown next; written by onPageSelected on the handler thread and
	 * by ScrollTask on the scheduler thread.
	 */
	private int currentItem;
	private ImageLoaderConfigFactory configFactory;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The database helper, image loader and option factory are set before initView and the
		// loaders, because the handler cases use all three.
		parentView = inflater.inflate(R.layout.frag_home, container, false);
		dbHelper = DBOperate.instance(getActivity());
		imageLoader = ImageLoader.getInstance();
		configFactory = ImageLoaderConfigFactory.instance();
		initView();
		// All five loaders run at once and share one progress dialog and the message-100 timeout;
		// the first two arguments select the recommended list (4) and the latest list (2).
		if (isAdded()) {
			isRequest = true;		
			getAds();
			getCAds();
			getIndustryClasses();
			getApkList(4);
			getApkList(2);
		}
		return parentView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Only loads here when onCreateView did not, for example when the fragment was not yet
		// added at that time.
		if (!isRequest && isAdded()) {
			isRequest = true;			
			getAds();
			getCAds();
			getIndustryClasses();
			getApkList(4);
			getApkList(2);
		}	
		// Starts a new scroll scheduler on every onStart; onStop shuts it down, so the two calls
		// must stay paired.
		showPictByTurns();
	}

	/** 初始化View */
	private void initView() {
		home_search_et = (EditText) parentView.findViewById(R.id.home_search_et);
		top_ads = (MyViewPager) parentView.findViewById(R.id.home_top_ads);
		points = (ViewGroup) parentView.findViewById(R.id.home_points);
		industry_classes = (MyGridView) parentView
				.findViewById(R.id.home_industry_classes);
		show_rec_all = (LinearLayout) parentView.findViewById(R.id.home_show_rec_all);
		recommed_list = (MyGridView) parentView.findViewById(R.id.home_recommed_list);
		midle_ads = (LinearLayout) parentView.findViewById(R.id.home_midle_ads);
		midle_ad1 = (ImageView) parentView.findViewById(R.id.home_midle_ad1);
		midle_ad2 = (ImageView) parentView.findViewById(R.id.home_midle_ad2);
		show_latest_all = (LinearLayout) parentView.findViewById(R.id.home_show_latest_all);
		latest_list = (MyGridView) parentView.findViewById(R.id.home_latest_list);
		// The fragment is the click listener for the scan and search buttons, both middle ads and
		// both show-all links; onClick tells them apart by view id.
		parentView.findViewById(R.id.home_saoyisao).setOnClickListener(this);
		parentView.findViewById(R.id.home_search_btn).setOnClickListener(this);
		midle_ad1.setOnClickListener(this);
		midle_ad2.setOnClickListener(this);
		show_rec_all.setOnClickListener(this);
		show_latest_all.setOnClickListener(this);
		industry_classes.setOnItemClickListener(classesClickListener);
		recommed_list.setOnItemClickListener(apkClickListener);
		latest_list.setOnItemClickListener(apkClickListener);
		 // Shared worker pool that runs every network request in this class.
		 manager = ThreadPoolManager.getInstance();
		
		WindowManager wm = getActivity()
				.getWindowManager();
		// Screen metrics are passed to the grid adapters when they are built in the handler.
		dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		home_search_et.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts only on the key release, so one Enter press opens search once rather than
				// on both the down and up events.
				if(keyCode == event.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP){
					colseKey();
					String keyword = home_search_et.getText().toString();
					if(TextUtils.isEmpty(keyword)){
						showToast("搜索词不能为空");
					}else{
						Intent intent = new Intent(getActivity(),SearchActivity.class);
						intent.putExtra("keyword", home_search_et.getText().toString());
						startActivity(intent);
					}
				}
				// Returning false lets the field go on with its normal key handling.
				return false;
			}
		});
	}

	/**
	 * Built with the no-argument Handler constructor, so messages run on the Looper of the thread
	 * that creates the fragment. Cases 1 to 6 refresh sections or act on user info, 10 moves the
	 * carousel, and 100 to 102 are error toasts.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Any incoming message cancels every pending message 100. Each request queues one
			// after 60000 ms, so the first reply clears the timeout toast for all of them.
			handler.removeMessages(100);
			switch (msg.what) {
			case 1:
				// A non-empty download replaces the cached type-1 ads; otherwise the cached list
				// is used. Example: offline, getAds sets adsList to null, so the ads come from the
				// database.
				if (adsList != null && adsList.size() > 0) {
					dbHelper.deleteHomeAds(1);
					dbHelper.saveHomeAds(adsList, 1);
				} else {
					adsList = dbHelper.getHomeAds(1);
				}
				// The helper is closed after each database step; every case that uses it repeats
				// delete/save or get followed by close.
				dbHelper.close();
				if (adsList != null && adsList.size() > 0) {
					if (getActivity() != null) {
						initViewPager();
						setPoint();
						// With a single ad there is nothing to page through, so the indicator row
						// is hidden.
						if (adsList.size() == 1) {
							points.setVisibility(View.GONE);
						}
					}

				}else{
					top_ads.setVisibility(View.GONE);
				}
				break;
			case 2:
				// The industry list arrives in msg.obj, unlike the ads, which are read from
				// fields.
				List<IndustryBean> industryList = (List<IndustryBean>) msg.obj;
				if (industryList != null && industryList.size() > 0) {
					dbHelper.deleteHomeIndustries();
					dbHelper.saveHomeIndustries(industryList);
				} else {
					industryList = dbHelper.getHomeIndustries();
				}
				dbHelper.close();
				industryClasses = new ArrayList<IndustryBean>();
				if (industryList != null) {
					if (industryList.size() > 0) {
						// Keeps at most the first eight entries. A list of 12 shows items 0 to 7,
						// and a list of 5 shows all five.
						for (int i = 0; i < 8 && i < industryList.size(); i++) {
							industryClasses.add(industryList.get(i));
						}
						industryClassesAdater = new IndustryClassesAdapter(
								industryClasses, dm);
						industry_classes.setAdapter(industryClassesAdater);
					}
				}

				break;
			case 3:
				// Message 3 carries the type-4 (recommended) list; recApkList keeps the same
				// trimmed copy that the adapter shows, so grid positions index it directly.
				List<ApkBean> recApkLists = (List<ApkBean>) msg.obj;
				if(recApkLists != null && recApkLists.size() > 0){
					dbHelper.deleteHomeApk(4);
					dbHelper.saveHomeApk(recApkLists, 4);
				}else{
					recApkLists = dbHelper.getHomeApkByType(4);
				}
				dbHelper.close();
				recApkList = new ArrayList<ApkBean>();
				if (recApkLists != null && recApkLists.size() > 0) {
					for (int i = 0; i < 8 && i < recApkLists.size(); i++) {
						recApkList.add(recApkLists.get(i));
					}
					recApkAdater = new RecomendApkAdapter(getActivity(),
							recApkList, dm);
					recommed_list.setAdapter(recApkAdater);
				}
				break;
				case 4: 
					// Message 4 carries the type-2 (latest) list; the same cache fallback and
					// eight-item limit as case 3 apply.
					List<ApkBean> latestApkLists = (List<ApkBean>) msg.obj;
					if(latestApkLists != null && latestApkLists.size() > 0){
						dbHelper.deleteHomeApk(2);
						dbHelper.saveHomeApk(latestApkLists, 2);
					}else{
						latestApkLists = dbHelper.getHomeApkByType(2);
					}
					dbHelper.close();
					latestApkList = new ArrayList<ApkBean>();
					if (latestApkLists != null && latestApkLists.size() > 0) {
						for (int i = 0; i < 8 && i < latestApkLists.size(); i++) {
							latestApkList.add(latestApkLists.get(i));
						}
						latestApkAdater = new LatestApkAdapter(getActivity(),
								latestApkList, dm);
						latest_list.setAdapter(latestApkAdater);
					}
                break;
			case 5://邮币中间两广告
				// The middle row needs two ads. A download with fewer than two does not replace
				// the cache, and the cached list is then used instead.
				if(cadsList != null && cadsList.size() >= 2){
					dbHelper.deleteHomeAds(2);
					dbHelper.saveHomeAds(cadsList, 2);
				}else{
					cadsList = dbHelper.getHomeAds(2);
				}
				dbHelper.close();
				if(cadsList != null && cadsList.size() >= 2){
					midle_ads.setVisibility(View.VISIBLE);
					final AdBean bean1 = cadsList.get(0);
					final AdBean bean2 = cadsList.get(1);
					if(!TextUtils.isEmpty(bean1.getPath())){
						imageLoader.displayImage(bean1.getPath(), midle_ad1, configFactory.getSmallAdsOptions(), new AnimateFirstDisplayListener());
					}
					if(!TextUtils.isEmpty(bean2.getPath())){
						imageLoader.displayImage(bean2.getPath(), midle_ad2, configFactory.getSmallAdsOptions(), new AnimateFirstDisplayListener());
					}
					
				}
				break;
			case 6://抽奖
				// userInfo is filled by getUserInfo just before message 6 is sent; when it is
				// null, nothing happens.
				if(userInfo != null){
					if(userInfo.isPrize()){
						Intent gua = new Intent(getActivity(),MonkeyCardActivity.class);
						startActivity(gua);
					}else{
						Toast.makeText(getActivity(), "亲，请明天再来刮奖", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 10:
				// Sent by ScrollTask, so the page change happens on the handler's thread and not
				// on the scheduler thread.
				top_ads.setCurrentItem(currentItem);
				break;
			// Reached only when a request has not replied within 60 seconds, since any reply
			// removes the pending 100 messages.
			case 100:
				showToast("网络不给力");
				break;
			case 101:
				showToast("连接失败");
				break;
			case 102:
				showToast("网络不可用，请链接网络");
				break;
			}
			// Runs after every message, including 10, so the first message of any kind dismisses
			// the shared progress dialog.
			stopProgressDialog();
		}

	};
	
	 /**
	  * Runs every five seconds on the scheduler thread and picks the next carousel page. Example
	  * with 3 ads (5 pages): 1→2→3→4, and onPageSelected then jumps from mirror page 4 back to 1;
	  * a value already at 4 is reset to 1.
	  */
	 private class ScrollTask implements Runnable{   
         
	        public void run() {   
	        	// No pages until the ads have arrived, and none when there are no ads.
	        	if (viewList == null) {
	        		return;
	        	}
	        	synchronized (top_ads) {   
	        		// Page viewList.size()-1 is the mirror of the first ad, so moving past it goes
	        		// back to page 1.
	        		if(currentItem == viewList.size() - 1){
	        			currentItem = 1;
	        		}else{
	        			currentItem++;
	        		}
	        		handler.sendEmptyMessage(10); 
	        	}   
	        }   
	          
	}   

	/** 获取广告列表 */
	private void getAds() {
		if(NetworkUtil.isNetworkConnected(getActivity())){
			startProgressDialog();
			// Timeout toast, cancelled by the handler as soon as any reply message comes in.
			handler.sendEmptyMessageDelayed(100, 60000);
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("type", "1");
					params.put("OS", "1");
					String result = MyHttpUtil.doPost(
							getString(R.string.ip).concat(
									getString(R.string.url_ads)), params);
					if (!TextUtils.isEmpty(result)) {
						Log.i("Tag", "home_ad:"+result);
						// The list is stored in the field before message 1 is sent, because case 1
						// reads adsList and not msg.obj.
						adsList = JSONParser.getAds(result);
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(101);
					}

				}
			});
		}else{
			// Clearing the field makes case 1 load the cached type-1 ads.
			adsList = null;
			handler.sendEmptyMessage(1);
		}
	}
	/**邮币中间的左右广告数据*/
	private void getCAds(){
		if(NetworkUtil.isNetworkConnected(getActivity())){
			startProgressDialog();
			handler.sendEmptyMessageDelayed(100, 60000);
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("type", "1");
					params.put("OS", "1");
					String result = MyHttpUtil.doPost(
							getString(R.string.ip).concat(
									getString(R.string.url_cads)), params);
					if (!TextUtils.isEmpty(result)) {
						cadsList = JSONParser.getAds(result);
						handler.sendEmptyMessage(5);
					} else {
						handler.sendEmptyMessage(101);
					}

				}
			});
		}else{
			// A null list makes case 5 fall back to the cached type-2 ads.
			cadsList = null;
			handler.sendEmptyMessage(5);
		}
	}
	
	
	/** 获取行业 */
	private void getIndustryClasses() {
		if (NetworkUtil.isNetworkConnected(getActivity())) {
			startProgressDialog();
			handler.sendEmptyMessageDelayed(100, 60000);
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					String result = MyHttpUtil.doPost(getString(R.string.ip)
							.concat(getString(R.string.url_home_industry)),
							null);
					if (!TextUtils.isEmpty(result)) {
						List<IndustryBean> list = JSONParser
								.getIndustries(result);
						Message msg = handler.obtainMessage();
						msg.what = 2;
						msg.obj = list;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(101);
					}
				}
			});
		}else{
			// Offline, a null obj makes case 2 read the industries from the database.
			Message msg = handler.obtainMessage();
			msg.what = 2;
			msg.obj = null;
			handler.sendMessage(msg);
		}
	}

	/** 获取APK列表 type:2 最新; 4 推荐 */
	private void getApkList(final int type) {
		if(NetworkUtil.isNetworkConnected(getActivity())){
			startProgressDialog();
			handler.sendEmptyMessageDelayed(100, 60000);
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					// The numeric list type goes to the server as text, for example "4" for the
					// recommended list.
					params.put("type", type + "");
					params.put("apk_type", "1");
					String result = MyHttpUtil.doPost(getString(R.string.ip)
							.concat(getString(R.string.url_apk_list1)), params);
					if (!TextUtils.isEmpty(result)) {
						List<ApkBean> list = JSONParser.getHomeApkList(getActivity(),result);
						Message msg = handler.obtainMessage();
						msg.obj = list;
						// Maps the list type to its handler case: 4 → message 3 (recommended grid)
						// and 2 → message 4 (latest grid).
						if (type == 4) {
							msg.what = 3;
						}else if(type ==2){
							msg.what = 4;
						}
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(101);
					}

				}
			});
		}else{
			Message msg = handler.obtainMessage();
			List<ApkBean> list = null;
			// The offline path uses the same type-to-message mapping, with a null list so that the
			// handler reads the cache.
			if (type == 4) {
				msg.what = 3;
			}else if(type ==2){
				msg.what = 4;
			}
			msg.obj = list;
			handler.sendMessage(msg);
		}
	}

	private void initViewPager() {
		viewList = new ArrayList<View>();
		
		// Builds n+2 pages for n ads. With 3 ads, page 0 shows ad 2, pages 1 to 3 show ads 0 to 2,
		// and page 4 shows ad 0 again.
		for (int i = 0; i < adsList.size() + 2 ; i++) {
			final AdBean bean;
			ImageView view = new ImageView(getActivity());
			ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setLayoutParams(layout);
			// Each page keeps its own final bean, so a tap on a mirror page opens the same ad as
			// the real page it copies.
			if(i == 0){
				bean = adsList.get(adsList.size() - 1);
				imageLoader.displayImage(adsList.get(adsList.size() - 1).getPath(), view, configFactory.getBigAdsOptions());
			}else if(i == adsList.size() + 1){
				bean = adsList.get(0);
				imageLoader.displayImage(adsList.get(0).getPath(), view, configFactory.getBigAdsOptions());
			}else{
				bean = adsList.get(i - 1);
				imageLoader.displayImage(adsList.get(i - 1).getPath(), view, configFactory.getBigAdsOptions());
			}
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					CountUtil.count(getActivity(), "首页", 3, bean.getId());
					Intent intent = new Intent();
					// Ad type picks the action: 1 web page, 2 app details, 3 event details built
					// from the ad's name and link, 4 scratch card after a login check, 5 and 6
					// open their own activities; any other type does nothing.
					switch (bean.getType()) {
					case 1:
						intent.setClass(getActivity(), ShowWebActivity.class);
						intent.putExtra("url", bean.getLinkPath());
						startActivity(intent);
						break;
					case 2:
						intent.setClass(getActivity(), ApkInfoActivity.class);
						intent.putExtra("apkId", bean.getApkId());
						startActivity(intent);
						break;
					case 3:
						intent.setClass(getActivity(),
								ActionDetailActivity.class);
						ActionInfo info = new ActionInfo();
						info.setName(bean.getName());
						info.setUrl(bean.getLinkPath());
						Bundle bundle = new Bundle();
						bundle.putSerializable("action_info", info);
						intent.putExtras(bundle);
						startActivity(intent);
						break;
					// With no saved user id a login prompt is shown; otherwise user info is
					// fetched, and handler case 6 decides whether the scratch card opens.
					case 4:// 我的页面刮奖
						userId = SharedPerferenceUtil.getUserInfo(getActivity()).getId();
						if(TextUtils.isEmpty(userId)){
							loginHintDialog();
						}else{
							getUserInfo();
						}
						break;
					case 5:// 3月8活动页面
						Intent womenday = new Intent(getActivity(), WomenDayActivity.class);
						startActivity(womenday);
						break;
					case 6://积分商城
						Intent malIntent = new Intent(getActivity(),MallIndexActivity.class);
						startActivity(malIntent);
						break;
					}
				}
			});
			viewList.add(view);
		}
		if(viewList != null && viewList.size() > 0){
			MypageAdapter1 adapter = new MypageAdapter1(viewList);
			top_ads.setAdapter(adapter);
		}
		// Starts on page 1, the first real ad, so a mirror page is ready on both sides.
		top_ads.setCurrentItem(1);
		top_ads.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {		

			@Override
			public void onPageSelected(int position) {
				// Reloads the selected page's image, using the same page-to-ad mapping as when the
				// pages were built.
				if(position == 0){
					imageLoader.displayImage(adsList.get(adsList.size() - 1).getPath(), (ImageView)viewList.get(position), configFactory.getBigAdsOptions());
				}else if (position == viewList.size() - 1) {
					imageLoader.displayImage(adsList.get(0).getPath(), (ImageView)viewList.get(position), configFactory.getBigAdsOptions());
				}else{
					imageLoader.displayImage(adsList.get(position - 1).getPath(), (ImageView)viewList.get(position), configFactory.getBigAdsOptions());
				}
				
				// Landing on a mirror page jumps without animation to the real page it copies.
				// With 5 pages, page 0 becomes 3 and page 4 becomes 1.
				currentItem = position;
				if(position ==0){
					currentItem = viewList.size() - 2;
				}else if(position == viewList.size() - 1){
					currentItem =1;
				}
				if(position != currentItem){
					top_ads.setCurrentItem(currentItem,false);
				}
				// Marks the indicator at currentItem-1 as selected and every other one as normal;
				// currentItem is always a real page here, so the index stays in range.
				for (int i = 0; i < pointViews.length; i++) {
					pointViews[currentItem - 1].setImageResource(R.drawable.point_select);
					if (currentItem - 1 != i) {
						pointViews[i].setImageResource(R.drawable.point_normal);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	private void setPoint() {
		// Indicators are appended to the points container, and the first one starts selected to
		// match page 1.
		pointViews = new ImageView[adsList.size()];
		for (int j = 0; j < adsList.size(); j++) {
			ImageView point = new ImageView(getActivity());
			ViewGroup.LayoutParams itemLayout = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			point.setLayoutParams(itemLayout);
			// 8 px of right padding spaces the dots apart.
			point.setPadding(0, 0, 8, 0);
			pointViews[j] = point;
			if (j == 0) {
				pointViews[j].setImageResource(R.drawable.point_select);
			} else {
				pointViews[j].setImageResource(R.drawable.point_normal);
			}
			points.addView(pointViews[j]);
		}
	}

	public void showPictByTurns() {
		scheduledExecutorService = Executors
				.newSingleThreadScheduledExecutor();
		// First scroll after 5 seconds, then every 5 seconds; the executor is single-threaded, so
		// ScrollTask runs never overlap.
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 5, 5,
				TimeUnit.SECONDS);
	}

	/**
	 * Opens search with the field text on Enter release, without the empty-keyword check that the
	 * listener set in initView has.
	 */
	View.OnKeyListener keyListenner = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP){
				colseKey();
				Intent intent = new Intent(getActivity(),SearchActivity.class);
				intent.putExtra("keyword", home_search_et.getText().toString());
				startActivity(intent);
			}
			return false;
		}
	};

	private AdapterView.OnItemClickListener classesClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			colseKey();
			Intent intent = new Intent();
			intent.setClass(getActivity(), IndustryInfoActivity.class);
			// Grid positions index industryClasses directly, because the adapter was built from
			// that same trimmed list.
			intent.putExtra("industry_id", industryClasses.get(arg2).getId());
			intent.putExtra("industry_name", industryClasses.get(arg2)
					.getName());
			startActivity(intent);
		}
	};
	
	private AdapterView.OnItemClickListener apkClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			colseKey();
			Intent intent = new Intent(getActivity(), ApkInfoActivity.class);
			// Both app grids share this listener, and the parent grid's id picks which trimmed
			// list the position refers to.
			switch (arg0.getId()) {
			case R.id.home_recommed_list:
				intent.putExtra("apkId", recApkList.get(arg2).getId());
				break;
				case R.id.home_latest_list:
					intent.putExtra("apkId", latestApkList.get(arg2).getId());
				break;
			}
			startActivity(intent);
		}
	};

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		colseKey();
		switch (v.getId()) {
		
		case R.id.home_show_latest_all:
			intent.setClass(getActivity(), LatestApkActivity.class);
			startActivity(intent);
			break;
		case R.id.home_show_rec_all:
			intent.setClass(getActivity(), RecommendApkActivity.class);
			startActivity(intent);
			break;
		case R.id.home_search_btn:
			intent.setClass(getActivity(), SearchActivity.class);
			intent.putExtra("keyword", home_search_et.getText().toString());
			startActivity(intent);
			break;
		case R.id.home_midle_ad1:
			// Middle ads read cadsList indexes 0 and 1; they are only shown once case 5 has found
			// at least two entries.
			CountUtil.count(getActivity(), "首页",3, cadsList.get(0).getId());
			// Only type 1 (web page) and type 2 (app details) are handled for the middle ads; for
			// any other type only the count is recorded.
			switch (cadsList.get(0).getType()) {
			case 1:
				intent.setClass(getActivity(), ShowWebActivity.class);
				intent.putExtra("url", cadsList.get(0).getLinkPath());
				startActivity(intent);
				break;
			case 2:
				intent.setClass(getActivity(), ApkInfoActivity.class);
				intent.putExtra("apkId", cadsList.get(0).getApkId());
				startActivity(intent);
				break;
			}
			break;
		case R.id.home_midle_ad2:
			CountUtil.count(getActivity(), "首页",3, cadsList.get(1).getId());
			switch (cadsList.get(1).getType()) {
			case 1:
				intent.setClass(getActivity(), ShowWebActivity.class);
				intent.putExtra("url", cadsList.get(1).getLinkPath());
				startActivity(intent);
				break;
			case 2:
				intent.setClass(getActivity(), ApkInfoActivity.class);
				intent.putExtra("apkId", cadsList.get(1).getApkId());
				startActivity(intent);
				break;
			}
			break;
		case R.id.home_saoyisao:
			intent.setClass(getActivity(), CaptureActivity.class);
			startActivity(intent);
			break;
		}
	}

	private void colseKey(){
		// Hides the soft keyboard through the search field's window token; the shown calls run
		// this before every navigation.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(home_search_et.getWindowToken(), 0);   
	}
	
	@Override
	public void onStop() {
		// Stops the carousel timer started in onStart, so no ScrollTask runs while the fragment is
		// stopped.
		scheduledExecutorService.shutdown();
		super.onStop();
	}
	
	/**提示用户登录*/
	public void loginHintDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("提示");
		builder.setMessage("您还未登录，现在去登录吗？");
		builder.setPositiveButton("现在就去", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Intent intent = new Intent(getActivity(),LoginActivity.class);
				// Opens login with request code 100.
				startActivityForResult(intent, 100);
			}
		});
		builder.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**获取用户信息*/
	public void getUserInfo(){
		Log.i("Tag", "getusermsg");
		if(NetworkUtil.isNetworkConnected(getActivity())){
			startProgressDialog();
			handler.sendEmptyMessageDelayed(100, 60000);
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();								
					// The uid is read again from saved preferences on the pool thread, not taken
					// from the userId field.
					params.put("uid", SharedPerferenceUtil.getUserInfo(getActivity()).getId());
					String result = MyHttpUtil.doPost(getString(R.string.ip)
							.concat(getString(R.string.url_get_userinfo)),
							params);
					if(!TextUtils.isEmpty(result)){
						Log.i("Tag", "userinfo_my:"+result);
						userInfo = JSONParser.getUserInfo(result, getActivity());
						handler.sendEmptyMessage(6);
					}else{
						handler.sendEmptyMessage(101);
					}
				}
			});
		}else{
			// Offline, no request is made; message 102 shows a connect-to-network toast.
			handler.sendEmptyMessage(102);
		}
	}
	
}
