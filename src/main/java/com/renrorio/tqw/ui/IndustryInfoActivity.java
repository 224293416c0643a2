/*
 * Shows one industry's detail screen: an auto-scrolling ad carousel in the list header, a paged
 * list of apps, a follow/unfollow toggle and a popup of sub-industries. Each network call runs as
 * a task on the inherited manager queue and posts a message to the main-thread handler, which
 * updates the views. Before each call a delayed timeout message (code 100) is queued, and each
 * reply case removes it. apkList, pageIndex, subId and isSelectSub are shared between the worker
 * tasks, the handler, the pull-to-load listener and the popup. Two broadcast receivers change row
 * states when download progress arrives or a package is installed or removed.
 */
package com.renrorio.tqw.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.adpter.ApkItemAdapter;
import com.renrorio.tqw.adpter.MypageAdapter;
import com.renrorio.tqw.adpter.SubclassesAdapter;
import com.renrorio.tqw.bean.AdBean;
import com.renrorio.tqw.bean.ApkBean;
import com.renrorio.tqw.bean.IndustryBean;
import com.renrorio.tqw.bean.ResultBean;
import com.renrorio.tqw.constant.Constant;
import com.renrorio.tqw.db.DBOperate;
import com.renrorio.tqw.utils.ApkUtil;
import com.renrorio.tqw.utils.CountUtil;
import com.renrorio.tqw.utils.ImageLoaderConfigFactory;
import com.renrorio.tqw.utils.JSONParser;
import com.renrorio.tqw.utils.MyHttpUtil;
import com.renrorio.tqw.utils.NetworkUtil;
import com.renrorio.tqw.utils.SharedPerferenceUtil;
import com.renrorio.tqw.view.MyViewPager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 行业详情
 * */
public class IndustryInfoActivity extends StsActivity implements View.OnClickListener {

    /**
     * Window service and screen metrics, read once in initValues and used to size the sub-industry
     * popup.
     */
    private WindowManager wm;
    private DisplayMetrics dm;
    private PopupWindow popWindow;

    private LayoutInflater mInflater;

    private View header;

    private FrameLayout industry_info_layout;
    private MyViewPager ads;
    private ViewGroup points;
    /**
     * One dot per ad. It stays null until the ads reply arrives, and ScrollTask checks for that.
     */
    private ImageView[] pointViews;
    /**
     * Index of the carousel page. ScrollTask advances it and the page listener sets it on a manual
     * swipe.
     */
    private int currentItem;
    /**
     * Replaced on every resume and shut down on every pause.
     */
    private ScheduledExecutorService scheduledExecutorService;
    private List<View> viewList;

    private PullToRefreshListView lv;
    private ApkItemAdapter adapter;
    private List<ApkBean> apkList;
    private List<AdBean> adsList;

    /**
     * 1-based page sent as now_page. A pull adds one before the request, and a failed or empty
     * load takes it back.
     */
    private int pageIndex = 1;
    /**
     * Page size sent as page_num.
     */
    private int pageNum = 10;

    /**
     * When subId is non-empty it takes the place of industryId in the app-list query.
     */
    private String industryId, subId;

    private List<IndustryBean> subList;

    /**
     * True while a load follows a sub-industry choice. An empty reply then shows the no-data view
     * instead of a toast. Each list reply resets it.
     */
    private boolean isSelectSub = false;

    private ImageLoaderConfigFactory configFactory;
    private ImageLoader imageLoader;

    private boolean isConcern;

    /**
     * Row of the sub-industry popup to highlight the next time it opens.
     */
    private int selectPos;

    private ImageView concern_btn;
    private ImageView right_menu;

    private ListView sub_classes;
    private SubclassesAdapter subAdapter;

    private TextView title;

    private LinearLayout back_btn;

    private DBOperate dbHelper;

    private String userId;

    private LinearLayout industry_info_tips_layout;
    private ImageView industry_know_img;

    private RelativeLayout show_noData;

    /**
     * Runs on the main thread. Codes 1 to 6 are replies from the worker tasks, 10 is a carousel
     * tick, and 100 to 102 are errors.
     */
    private Handler handler = new Handler() {
	public void handleMessage(android.os.Message msg) {
	    switch (msg.what) {
	    case 1:
		// Removes every pending code 100 message, so any reply cancels the timeouts of all
		// requests still running.
		handler.removeMessages(100);
		if (adsList != null && adsList.size() != 0) {
		    header.setVisibility(View.VISIBLE);

		    initViewPager();

		    setPoint();

		    // A single ad needs no page indicator.
		    if (adsList.size() == 1) {
			points.setVisibility(View.GONE);
		    }
		} else {
		    // With no ads, the frame inside the header is hidden.
		    industry_info_layout.setVisibility(View.GONE);
		}
		break;
	    case 2:
		handler.removeMessages(100);
		@SuppressWarnings("unchecked")
		List<ApkBean> list = (List<ApkBean>) msg.obj;
		Log.i("Tag", "list.size=" + list.size());
		if (list != null && list.size() != 0) {
		    show_noData.setVisibility(View.GONE);
		    lv.setVisibility(View.VISIBLE);
		    // An empty apkList means a first page. It gets a new adapter. Later pages are
		    // appended, so page 1 with 10 apps and page 2 with 10 more give 20 rows.
		    if (apkList.size() == 0) {
			apkList.addAll(list);
			adapter = new ApkItemAdapter(IndustryInfoActivity.this,
				apkList);
			lv.setAdapter(adapter);
			
			// The tips overlay appears once, on the first non-empty load after the stored flag is
			// set, and the flag is then cleared.
			if(SharedPerferenceUtil.getIsIsFirstInIndustry(IndustryInfoActivity.this)) {
			    industry_info_tips_layout.setVisibility(View.VISIBLE);
			    SharedPerferenceUtil.setIsFirstInIndustry(IndustryInfoActivity.this, false);
			}
		    } else {
			apkList.addAll(list);
			adapter.notifyDataSetChanged();
		    }

		} else {
		    // An empty reply after a sub-industry choice replaces the list with the no-data view.
		    if (isSelectSub) {
			lv.setVisibility(View.GONE);
			show_noData.setVisibility(View.VISIBLE);
		    } else {
			// An empty first page shows the no-data view. An empty later page only toasts and
			// steps back, so if page 3 is empty pageIndex returns to 2 and the next pull asks for
			// 3 again.
			if (apkList.size() == 0) {
			    lv.setVisibility(View.GONE);
			    show_noData.setVisibility(View.VISIBLE);
			} else {
			    showToast(getString(R.string.no_more_data));
			    pageIndex--;
			}
		    }
		}
		isSelectSub = false;
		// Ends the pull-to-load spinner whether or not data arrived.
		lv.onRefreshComplete();
		break;
	    case 3:
		handler.removeMessages(100);
		int concernState = msg.arg1;
		// Only state 1 marks the industry as followed. Any other value leaves the button as it is.
		if (concernState == 1) {
		    isConcern = true;
		    concern_btn.setImageResource(R.drawable.concerned_btn);
		}
		break;
	    case 4:
		handler.removeMessages(100);
		ResultBean result = (ResultBean) msg.obj;
		// Code "0" means the follow succeeded. The server message is shown either way.
		if ("0".equals(result.getCode())) {
		    isConcern = true;
		    concern_btn.setImageResource(R.drawable.concerned_btn);
		}
		if (!TextUtils.isEmpty(result.getMsg())) {
		    showToast(result.getMsg());
		}
		break;
	    case 5:
		handler.removeMessages(100);
		ResultBean result2 = (ResultBean) msg.obj;
		// Code "0" means the unfollow succeeded and the button goes back to its unfollowed image.
		if ("0".equals(result2.getCode())) {
		    isConcern = false;
		    concern_btn.setImageResource(R.drawable.concern_btn);
		}
		if (!TextUtils.isEmpty(result2.getMsg())) {
		    showToast(result2.getMsg());
		}
		break;
	    case 6:
		handler.removeMessages(100);
		// subList was filled on the worker thread before code 6 was sent.
		if (subList != null && subList.size() != 0) {
		    subAdapter = new SubclassesAdapter(IndustryInfoActivity.this,
			    subList);
		    sub_classes.setAdapter(subAdapter);
		}
		break;
	    // Sent by ScrollTask, which the executor posts to the main thread at each tick.
	    case 10:
		ads.setCurrentItem(currentItem);
		break;
	    case 100:
		// Arrives 60 seconds after a request, or 20 after a follow action, unless a reply removed
		// it first.
		showToast(getString(R.string.connect_out_time));
		break;
	    case 101:
		// Sent when the server returned an empty response.
		showToast(getString(R.string.connect_fail));
		lv.onRefreshComplete();
		break;
	    // Sent when there was no connection at request time.
	    case 102:
		showToast(getString(R.string.no_network));
		lv.onRefreshComplete();
		break;
	    }
	    // Runs after every message, including the carousel tick.
	    stopProgressDialog();
	};
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The order matters. initView must run before getIntentData, which sets the title. initValues
	// must run before initPopupWindow, which needs the screen metrics.
	setContentView(R.layout.activity_industry_info);

	initValues();

	initView();

	getIntentData();

	initPopupWindow();

	getConcernSate();

	getAds();
	// Loads page 1 with request type 1, the same type a pull uses.
	getApkList(1);
	// When the screen opens on a sub-industry, the follow button and sub-industry menu are hidden
	// and the sub list is never fetched.
	if (!TextUtils.isEmpty(subId)) {
	    concern_btn.setVisibility(View.GONE);
	    right_menu.setVisibility(View.GONE);
	} else {
	    getSubClasses();
	    concern_btn.setVisibility(View.VISIBLE);
	    right_menu.setVisibility(View.VISIBLE);
	}
	
	CountUtil.count(this, "行业详情", 1, industryId);

	// Registered last and unregistered in onDestroy.
	registerReceiver();
    }

    private void initValues() {
	wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	dm = new DisplayMetrics();
	wm.getDefaultDisplay().getMetrics(dm);

	// Empty when not logged in. getConcernSate and the follow button check for that.
	userId = SharedPerferenceUtil.getUserInfo(this).getId();

	// Created here so the handler and receivers can use it before the first reply.
	apkList = new ArrayList<ApkBean>();

	dbHelper = DBOperate.instance(this);

	imageLoader = ImageLoader.getInstance();
	configFactory = ImageLoaderConfigFactory.instance();
    }

    private void registerReceiver() {
	IntentFilter filter = new IntentFilter();
	filter.addAction(Constant.Action.ACTION_SENDPROGRESS);
	filter.addAction(Constant.Action.ACTION_CANCELDOWNLOAD);
	registerReceiver(downProgressReceiver, filter);

	IntentFilter filter1 = new IntentFilter();
	filter1.addAction(Intent.ACTION_PACKAGE_ADDED);
	filter1.addAction(Intent.ACTION_PACKAGE_REMOVED);
	// Package added and removed broadcasts carry a package: data URI, so the filter needs this
	// scheme to match them.
	filter1.addDataScheme("package");
	registerReceiver(installAndUninstallReceiver, filter1);
    }

    @Override
    protected void onResume() {
	super.onResume();

	// Restarts the carousel that onPause stopped.
	showPictByTurns();

	if (apkList != null) {
	    // Resyncs states with the running downloads. Rows marked "4" or "2" whose download is no
	    // longer running become "3", and any row whose download is running becomes "4".
	    for (int i = 0; i < apkList.size(); i++) {
		String state = apkList.get(i).getState();
		if (("4".equals(state) || "2"
			.equals(state)) && !ApkUtil.isDowning(apkList.get(i).getId())) {
		    apkList.get(i).setState("3");
		}
		if (ApkUtil.isDowning(apkList.get(i).getId())) {
		    apkList.get(i).setState("4");
		}
	    }
	} else {
	    return;
	}
    }

    private void getIntentData() {
	Intent intent = getIntent();
	industryId = intent.getStringExtra("industry_id");
	subId = intent.getStringExtra("sub_id");
	String industry = intent.getStringExtra("industry_name");
	title.setText(industry);
	// The list then treats an empty first reply as a sub-industry with no apps.
	if (!TextUtils.isEmpty(subId)) {
	    isSelectSub = true;
	}
    }

    private void initView() {
	if (mInflater == null) {
	    mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	back_btn = (LinearLayout) findViewById(R.id.industry_info_back_btn);
	title = (TextView) findViewById(R.id.industry_info_title);
	concern_btn = (ImageView) findViewById(R.id.industry_info_concern);
	right_menu = (ImageView) findViewById(R.id.industry_info_right_menu);
	// Inflated with no parent because it is added to the list as a header view.
	header = mInflater.inflate(R.layout.industry_info_header, null);
	industry_info_layout = (FrameLayout) header
		.findViewById(R.id.industry_info_layout);
	ads = (MyViewPager) header.findViewById(R.id.industry_info_ads);
	points = (ViewGroup) header.findViewById(R.id.industry_info_points);
	lv = (PullToRefreshListView) findViewById(R.id.industry_info_lv);
	industry_info_tips_layout = (LinearLayout) findViewById(R.id.industry_info_tips_layout);
	industry_know_img = (ImageView) findViewById(R.id.industry_know_img);
	show_noData = (RelativeLayout) findViewById(R.id.show_noData);
	
	// ADD HEADER
	lv.addHeaderView(header);

	back_btn.setOnClickListener(this);
	concern_btn.setOnClickListener(this);
	right_menu.setOnClickListener(this);
	industry_info_tips_layout.setOnClickListener(this);
	industry_know_img.setOnClickListener(this);

	// Only pulling up at the end of the list triggers a load.
	lv.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

	lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

	    @Override
	    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The request reads pageIndex when it runs, so this increment picks the next page.
		pageIndex++;
		getApkList(1);
	    }
	});
	lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
		    long arg3) {
		// The two rows before the apps are skipped, so position p maps to apkList index p - 2.
		// Position 2 is the first app.
		if (arg2 >= 2) {
		    Intent intent = new Intent(IndustryInfoActivity.this,
			    ApkInfoActivity.class);
		    intent.putExtra("apkId", apkList.get(arg2 - 2).getId());
		    startActivity(intent);
		}
	    }
	});
    }

    // 初始化popWindow
    private void initPopupWindow() {

	View popupWindow_view = getLayoutInflater().inflate(
		R.layout.industry_sub_classes, null);

	// Full-screen and focusable. The list inside takes the right half of the width.
	popWindow = new PopupWindow(popupWindow_view, dm.widthPixels,
		dm.heightPixels, true);

	LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
		dm.widthPixels / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
	p.gravity = Gravity.RIGHT;
	sub_classes = (ListView) popupWindow_view
		.findViewById(R.id.insustry_sub_classes_lv);
	sub_classes.setLayoutParams(p);
	sub_classes.setBackgroundResource(R.drawable.subclasses_bg);

	// A touch that reaches the popup's root view dismisses the popup. Returning false leaves the
	// event unconsumed.
	popupWindow_view.setOnTouchListener(new View.OnTouchListener() {

	    @Override
	    public boolean onTouch(View arg0, MotionEvent arg1) {
		if (popWindow != null && popWindow.isShowing()) {
		    popWindow.dismiss();
		}
		return false;
	    }
	});

	sub_classes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
		    long arg3) {

		// A sub-industry choice switches the query to subId and restarts at page 1.
		subId = subList.get(arg2).getId();
		selectPos = arg2;
		pageIndex = 1;
		isSelectSub = true;
		// The empty replacement list makes the handler take its first-page path and build a new
		// adapter. The receivers read the field, so they follow the new list.
		apkList = new ArrayList<ApkBean>();
		getApkList(1);
		popWindow.dismiss();
	    }
	});
    }

    /**
     * 获取轮播图
     * */
    private void getAds() {
	if (NetworkUtil.isNetworkConnected(this)) {
	    startProgressDialog();
	    // Queues the 60-second timeout toast. Reply code 1 or 101 arrives instead if the task
	    // finishes first.
	    handler.sendEmptyMessageDelayed(100, 60000);
	    manager.addTask(new Runnable() {

		@Override
		public void run() {
		    Map<String, String> params = new HashMap<String, String>();
		    params.put("type", "3");
		    params.put("OS", "1");
		    params.put("indusid", industryId);
		    String result = MyHttpUtil.doPost(
			    getString(R.string.ip) + ""
				    + getString(R.string.url_ads), params);
		    if (!TextUtils.isEmpty(result)) {
			Log.i("Tag", "ads:" + result);
			// Written on the worker thread and read by the handler after code 1.
			adsList = JSONParser.getAds(result);
			handler.sendEmptyMessage(1);
		    } else {
			handler.sendEmptyMessage(101);
		    }
		}
	    });
	} else {
	    handler.sendEmptyMessage(102);
	}
    }

    /**
     * 获取应用列表
     * */
    private void getApkList(final int type) {
	if (NetworkUtil.isNetworkConnected(this)) {
	    startProgressDialog();
	    handler.sendEmptyMessageDelayed(100, 60000);
	    manager.addTask(new Runnable() {

		@Override
		public void run() {
		    Map<String, String> params = new HashMap<String, String>();
		    params.put("type", type + "");
		    params.put("apk_type", "1");
		    // A chosen or passed-in sub-industry takes priority over the parent industry.
		    if (!TextUtils.isEmpty(subId)) {
			params.put("indus_id", subId);
		    } else {
			params.put("indus_id", industryId);
		    }
		    // pageIndex and subId are read when the task runs, not when it is queued.
		    params.put("now_page", pageIndex + "");
		    params.put("page_num", pageNum + "");
		    String result = MyHttpUtil.doPost(
			    getString(R.string.ip) + ""
				    + getString(R.string.url_apk_list), params);
		    if (!TextUtils.isEmpty(result)) {
			Log.i("Tag", "industry:" + result);
			List<ApkBean> list = JSONParser.getApkList(
				IndustryInfoActivity.this, result);
			Log.i("Tag", "list.size=" + list.size());
			Message msg = handler.obtainMessage();
			msg.what = 2;
			msg.obj = list;
			handler.sendMessage(msg);
		    } else {
			// The page failed, so the next pull asks for it again.
			pageIndex--;
			handler.sendEmptyMessage(101);
		    }
		}
	    });
	} else {
	    // With no connection the page is also stepped back, so the next pull asks for it again.
	    pageIndex--;
	    handler.sendEmptyMessage(102);
	}
    }

    /**
     * 获取关注状态
     * */
    private void getConcernSate() {
	// Nothing is requested when not logged in, so the button keeps its unfollowed image.
	if (!TextUtils.isEmpty(userId)) {
	    if (NetworkUtil.isNetworkConnected(this)) {
		startProgressDialog();
		handler.sendEmptyMessageDelayed(100, 60000);
		manager.addTask(new Runnable() {

		    @Override
		    public void run() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("indusid", industryId);
			params.put("uid", userId);
			String result = MyHttpUtil.doPost(
				getString(R.string.ip)
					+ ""
					+ getString(R.string.url_industry_isconcern),
				params);
			if (!TextUtils.isEmpty(result)) {
			    Log.i("Tag", "isConcern:" + result);
			    // The parsed state travels in arg1 to handler case 3.
			    int concernState = JSONParser.getConcernState(result);
			    Message msg = handler.obtainMessage();
			    msg.arg1 = concernState;
			    msg.what = 3;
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
    }

    /**
     * 获取子行业信息
     */
    private void getSubClasses() {
	if (NetworkUtil.isNetworkConnected(this)) {
	    startProgressDialog();
	    handler.sendEmptyMessageDelayed(100, 60000);
	    manager.addTask(new Runnable() {

		@Override
		public void run() {
		    Map<String, String> params = new HashMap<String, String>();
		    params.put("indusid", industryId);
		    String result = MyHttpUtil.doPost(
			    getString(R.string.ip)
				    + ""
				    + getString(R.string.url_industry_subclasses),
			    params);
		    if (!TextUtils.isEmpty(result)) {
			Log.i("Tag", "sublist:" + result);
			subList = JSONParser.getIndustries(result);
			handler.sendEmptyMessage(6);
		    } else {
			handler.sendEmptyMessage(101);
		    }
		}
	    });
	} else {
	    handler.sendEmptyMessage(102);
	}
    }

    /**
     * 点击关注或取消关注
     * @param action 1-关注 2-取消关注
     * */
    private void concern(final String action) {
	if (NetworkUtil.isNetworkConnected(this)) {
	    startProgressDialog();
	    // A shorter, 20-second timeout than the other requests.
	    handler.sendEmptyMessageDelayed(100, 20000);
	    manager.addTask(new Runnable() {

		@Override
		public void run() {
		    Map<String, String> params = new HashMap<String, String>();
		    params.put("indusid", industryId);
		    params.put("uid", userId);
		    params.put("action", action);
		    String result = MyHttpUtil.doPost(
			    getString(R.string.ip)
				    + ""
				    + getString(R.string.url_industry_concern),
			    params);
		    if (!TextUtils.isEmpty(result)) {
			ResultBean bean = JSONParser.getResult(result);
			Message msg = handler.obtainMessage();
			msg.obj = bean;
			// Action "1" replies with code 4 (followed). Any other action replies with code 5
			// (unfollowed).
			if ("1".equals(action)) {
			    msg.what = 4;
			} else {
			    msg.what = 5;
			}
			Log.i("Tag", action + ";" + result);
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

    /**
     * 初始化viewpager
     * */
    private void initViewPager() {
	// Builds one full-size, center-cropped ImageView per ad, in the same order as adsList.
	viewList = new ArrayList<View>();
	for (int i = 0; i < adsList.size(); i++) {
	    ImageView view = new ImageView(this);
	    ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams(
		    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    view.setLayoutParams(layout);
	    final AdBean bean = adsList.get(i);
	    view.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		    // Records the tap with event type 3 and the ad id before navigating.
		    CountUtil.count(IndustryInfoActivity.this, "行业详情", 3, bean.getId());
		    Intent intent = new Intent();
		    // Type 1 opens the link in a web page, type 2 opens the app detail, and any other type
		    // does nothing.
		    switch (bean.getType()) {
		    case 1:// 跳转网页
			intent.setClass(IndustryInfoActivity.this,
				ShowWebActivity.class);
			intent.putExtra("url", bean.getLinkPath());
			startActivity(intent);
			break;
		    case 2:// 跳转apk
			intent.setClass(IndustryInfoActivity.this,
				ApkInfoActivity.class);
			intent.putExtra("apkId", bean.getApkId());
			startActivity(intent);
			break;
		    }

		}
	    });

	    // An ad with no image path keeps a blank view but still takes a page.
	    if (!TextUtils.isEmpty(bean.getPath())) {
		imageLoader.displayImage(bean.getPath(), view,
			configFactory.getBigAdsOptions());
	    }
	    viewList.add(view);
	}
	MypageAdapter adapter = new MypageAdapter(viewList);
	ads.setAdapter(adapter);
	ads.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

	    @Override
	    public void onPageSelected(int position) {
		// Highlights the selected dot and dims the rest. It copies the position into currentItem
		// so auto-scroll continues from a manual swipe.
		for (int i = 0; i < pointViews.length; i++) {
		    pointViews[position].setImageResource(R.drawable.dot);
		    if (position != i) {
			pointViews[i].setImageResource(R.drawable.dot1);
		    }
		}
		currentItem = position;
	    }

	    @Override
	    public void onPageScrolled(int arg0, float arg1, int arg2) {

	    }

	    @Override
	    public void onPageScrollStateChanged(int arg0) {

	    }
	});
    }

    /**
     * 设置点
     */
    private void setPoint() {
	// Dots are appended to points in ad order. The first is highlighted to match page 0.
	pointViews = new ImageView[adsList.size()];
	for (int i = 0; i < adsList.size(); i++) {
	    ImageView point = new ImageView(this);
	    point.setLayoutParams(new ViewGroup.LayoutParams(
		    LinearLayout.LayoutParams.WRAP_CONTENT,
		    LinearLayout.LayoutParams.WRAP_CONTENT));
	    // An 8-pixel right padding spaces the dots.
	    point.setPadding(0, 0, 8, 0);
	    pointViews[i] = point;
	    if (i == 0) {
		pointViews[i].setImageResource(R.drawable.dot);
	    } else {
		pointViews[i].setImageResource(R.drawable.dot1);
	    }
	    points.addView(pointViews[i]);
	}
    }

    public void showPictByTurns() {
	scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
	// The first auto-scroll runs 1 second after resume, then every 4 seconds. A new executor is
	// made on each resume because onPause shuts the previous one down.
	// Each tick runs ScrollTask on the main thread, which owns the dots and currentItem.
	scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
	    public void run() {
		handler.post(new ScrollTask());
	    }
	}, 1, 4,
		TimeUnit.SECONDS);
    }

    @Override
    protected void onPause() {
	super.onPause();

	// Stops further ticks. ScrollTasks already posted to the handler still run.
	scheduledExecutorService.shutdown();
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.industry_info_back_btn:
	    finish();
	    break;
	case R.id.industry_info_concern:
	    if (!TextUtils.isEmpty(userId)) {
		// The stored follow state picks the action: "2" unfollows, "1" follows.
		if (isConcern) {
		    concern("2");
		} else {
		    concern("1");
		}
	    } else {
		// 提示去登录
		loginHintDialog();
	    }
	    break;
	case R.id.industry_info_right_menu:
	    // The popup opens only after the sub list has loaded. The adapter is refreshed first so it
	    // highlights the last chosen row.
	    if (subList != null && subList.size() != 0) {
		subAdapter.setSelectPos(selectPos);
		subAdapter.notifyDataSetChanged();
		popWindow.showAsDropDown(findViewById(R.id.industry_info_title_layout));
	    } else {
		showToast("暂无该行业二级分类");
	    }
	    break;
	case R.id.industry_info_tips_layout:
	    industry_info_tips_layout.setVisibility(View.GONE);
	    break;
	case R.id.industry_know_img:
	    industry_info_tips_layout.setVisibility(View.GONE);
	    break;
	}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Request 100 comes from the login prompt. After a successful login the user id is read again
	// and the follow state is fetched.
	if (resultCode == Activity.RESULT_OK && requestCode == 100) {
	    userId = SharedPerferenceUtil.getUserInfo(this).getId();
	    getConcernSate();
	}
    }

    public void loginHintDialog() {
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setTitle("提示");
	builder.setMessage("您还未登录，现在去登录吗？");
	builder.setPositiveButton("现在就去",
		new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(IndustryInfoActivity.this,
				LoginActivity.class);
			intent.putExtra("from", 1);
			startActivityForResult(intent, 100);
		    }
		});
	builder.setNegativeButton("稍后再说",
		new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		    }
		});
	builder.create().show();
    }

    /**
     * Runs on the main thread through handler.post, once per scheduled tick.
     */
    private class ScrollTask implements Runnable {

	public void run() {
	    // No dots until the ads have arrived, and none when there are no ads.
	    if (pointViews == null) {
		return;
	    }
	    synchronized (ads) {
		for (int i = 0; i < pointViews.length; i++) {
		    // Highlights the dot of the page being left. When the pager moves, onPageSelected
		    // highlights the new one.
		    pointViews[currentItem].setImageResource(R.drawable.dot);
		    if (currentItem != i) {
			pointViews[i].setImageResource(R.drawable.dot1);
		    }
		}
		// Advances and wraps around. With 3 ads, currentItem goes from 2 back to 0.
		if ((pointViews.length - 1) > currentItem) {
		    currentItem++;
		} else {
		    currentItem = 0;
		}
		// Case 10 moves the pager to the new currentItem.
		handler.sendEmptyMessage(10);
	    }
	}
    }
    
    // 下载相关的监听
    BroadcastReceiver downProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constant.Action.ACTION_SENDPROGRESS)) {
                Bundle bundle = intent.getExtras();
                // Progress and total default to 0 when missing.
                String apkId = bundle.getString("apk_id");
                int pro = bundle.getInt("progress", 0);
                int total = bundle.getInt("total", 0);
                if(adapter!=null){
                    // The adapter updates the progress of the row for this apk id. Nothing happens
                    // before the first page has loaded.
                    adapter.ChangeProgressShowData(apkId, pro, total);
                }
            } else if (intent.getAction().equals(Constant.Action.ACTION_CANCELDOWNLOAD)) {
                String id = intent.getStringExtra("apkid");
                if(adapter!=null){
                    // A cancelled download resets that row's progress to 0 of 0. The id is read
                    // from the "apkid" extra.
                    adapter.ChangeProgressShowData(id, 0, 0);
                }
            }
        }
    };
    
    //安装和卸载程序监听
    BroadcastReceiver installAndUninstallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            ApkBean apk;
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                // Strips the 8-character "package:" prefix from the data URI to get the package
                // name.
                String packageName = intent.getDataString().substring(8);
                // The local database maps the package name to an app id. Packages it does not know
                // are ignored.
                apk = dbHelper.queryByPackageName(packageName);
                if (apk == null || TextUtils.isEmpty(apk.getId())) {
                    return;
                } else {
                    for (int i = 0; i < apkList.size(); i++) {
			if(apk.getId().equals(apkList.get(i).getId())){
			    // Every row with the matching id is set to state "1" after install.
			    apkList.get(i).setState("1");
			    if(adapter!=null){
				adapter.notifyDataSetChanged();
			    }
			}
		    }
                }
            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                String packageName = intent.getDataString().substring(8);
                apk = dbHelper.queryByPackageName(packageName);
                if (apk == null || TextUtils.isEmpty(apk.getId())) {
                    return;
                } else {
                    for (int i = 0; i < apkList.size(); i++) {
			if(apk.getId().equals(apkList.get(i).getId())){
			    // Every row with the matching id is set to state "-1" after removal.
			    apkList.get(i).setState("-1");
			    if(adapter!=null){
				adapter.notifyDataSetChanged();
			    }
			}
		    }
                }
            }
        }
    };
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in onCreate, then closes the database helper the install
        // receiver used.
        unregisterReceiver(downProgressReceiver);
	unregisterReceiver(installAndUninstallReceiver);
        dbHelper.close();
    }
}
