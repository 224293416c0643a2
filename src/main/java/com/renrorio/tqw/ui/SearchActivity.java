/*
 * Android screen that searches an app catalogue by keyword and shows hot-search suggestions next
 * to the results. Each network request runs as a task handed to manager; the task only stores the
 * parsed list and posts a message code, and the Handler then updates the views: 1 and 3 carry
 * data, 2 re-pages the hot list, and 100 to 102 are timeout, failure and no-network toasts. Hot
 * results are cut into pages of nine, and a toggle cycles through them. When the first search
 * result has an ad picture, it is offered in a full-screen popup with preview and download
 * buttons. Two broadcast receivers, registered in onCreate and released in onDestroy, keep the
 * result rows' download progress and install state current, and onResume reconciles download
 * states.
 */
package com.renrorio.tqw.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.adpter.ApkItemAdapter;
import com.renrorio.tqw.adpter.HotSearchAdapter;
import com.renrorio.tqw.bean.ApkBean;
import com.renrorio.tqw.constant.Constant;
import com.renrorio.tqw.db.DBOperate;
import com.renrorio.tqw.utils.AnimateFirstDisplayListener;
import com.renrorio.tqw.utils.ApkUtil;
import com.renrorio.tqw.utils.CountUtil;
import com.renrorio.tqw.utils.ImageLoaderConfigFactory;
import com.renrorio.tqw.utils.JSONParser;
import com.renrorio.tqw.utils.MyHttpUtil;
import com.renrorio.tqw.utils.NetworkUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends StsActivity implements OnClickListener {

	private LinearLayout back_btn;
	private EditText search_et;
	private ImageView search_btn;
	private LinearLayout hot_search_layout;
	private TextView hot_search_toggle;
	private GridView hot_search_gv;
	private ListView result_lv;
	private RelativeLayout show_nodata;
	private PopupWindow popupWindow;
	private Button search_dialog_apk_down, search_dialog_apk_look;
	private ImageView search_dialog_close, search_dialog_apk_home;
	private TextView search_dialog_apk_name;
	private RelativeLayout search_apk_btn_layout, search_apk_title_layout;
	private TextView search_hot_hint;

	private DisplayMetrics dm;
	/**
	 * Index of the hot-search page on screen; cutHotList also borrows it as a page counter and
	 * always leaves it at 0.
	 */
	private int pageIndex = 0;
	private String keyword;
	/**
	 * Flat hot-search list from the server; hotSearchShowList holds the same items split into
	 * pages of up to nine.
	 */
	private List<ApkBean> hotSearchList;
	/**
	 * Latest search results, written by the background task before code 3 is posted; item 0 is the
	 * entry the popup and its buttons act on.
	 */
	private List<ApkBean> apkList;
	private List<List<ApkBean>> hotSearchShowList;
	private HotSearchAdapter hotSearchAdapter;
	private ApkItemAdapter apkAdapter;
	private ImageLoaderConfigFactory configFactory;
	private ImageLoader imageLoader;
	private DBOperate dbHelper;

	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch views while the request tasks only post codes.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 热门搜索
				handler.removeMessages(100);
				if (hotSearchList != null && hotSearchList.size() != 0) {
					// cutHotList resets pageIndex to 0, so the first page is the one shown.
					cutHotList();
					hotSearchAdapter = new HotSearchAdapter(hotSearchShowList.get(pageIndex));
					hot_search_gv.setAdapter(hotSearchAdapter);
				}
				break;
			case 2:
				// The toggle has already moved pageIndex and the pages exist, so only the adapter
				// is rebuilt.
				hotSearchAdapter = new HotSearchAdapter(hotSearchShowList.get(pageIndex));
				hot_search_gv.setAdapter(hotSearchAdapter);
				break;
			case 3: // 搜索结果
				handler.removeMessages(100);
				if (apkList != null && apkList.size() != 0) {
					hot_search_layout.setVisibility(View.GONE);
					show_nodata.setVisibility(View.GONE);
					result_lv.setVisibility(View.VISIBLE);
					// The popup is shown only once it has been built, while the activity is not
					// finishing, and when the first result has an ad picture.
					if (popupWindow != null && !isFinishing() && !TextUtils.isEmpty(apkList.get(0).getAdPic())) {
						search_dialog_apk_name.setText(apkList.get(0).getName());
						// The preview button is enabled for each result that has a preview.
						search_dialog_apk_look.setEnabled(true);
						if (TextUtils.isEmpty(apkList.get(0).getLookPath())) {
							search_dialog_apk_look.setEnabled(false);
						}
						if (!TextUtils.isEmpty(apkList.get(0).getAdPic())) {
							imageLoader.displayImage(apkList.get(0).getAdPic(),
									search_dialog_apk_home, configFactory.getApkIconOptions(),
									new AnimateFirstDisplayListener());
						} else {
							imageLoader.displayImage(apkList.get(0).getHomePic(),
									search_dialog_apk_home, configFactory.getApkIconOptions(),
									new AnimateFirstDisplayListener());
						}
						// Anchored at the top of the title bar with no offset; the popup is
						// screen-sized, so it covers the whole activity.
						popupWindow.showAtLocation((View) findViewById(R.id.search_title_layout),
								Gravity.TOP, 0, 0);
					}
					apkAdapter = new ApkItemAdapter(SearchActivity.this, apkList);
					result_lv.setAdapter(apkAdapter);
				} else {
					show_nodata.setVisibility(View.VISIBLE);
					hot_search_layout.setVisibility(View.VISIBLE);
					search_hot_hint.setText("推荐热门搜索");
					result_lv.setVisibility(View.GONE);
				}
				break;
			case 100: // 超时
				showToast(getString(R.string.connect_out_time));
				break;
			case 101: // 请求失败
				showToast(getString(R.string.connect_fail));

				break;
			case 102: // 没有网络
				showToast(getString(R.string.no_network));
				break;

			default:
				break;
			}

			// Runs after every code, including 2 and unknown ones, so the progress dialog closes
			// on data and on errors alike.
			stopProgressDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search);

		dbHelper = DBOperate.instance(this);
		// Must run before initPopupWindow, which sizes the popup from the dm metrics filled in
		// here.
		initValues();
		initView();
		initPopupWindow();
		// A keyword passed in the intent starts a search at once; the hot-search request still
		// runs as well, and each request arms its own timeout.
		if (!TextUtils.isEmpty(keyword)) {
			search_et.setText(keyword);
			hot_search_layout.setVisibility(View.GONE);
			search(keyword);
		}
		getHotSearch();
		CountUtil.count(this, "搜索", 0, null);

		registerReceiver();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Download state can change while another screen is in front, so each result is checked
		// against ApkUtil.isDowning: an item in state "4" or "2" that is no longer downloading
		// becomes "3", and any downloading item becomes "4", the value the popup's download button
		// sets.
		if (apkList != null) {
			for (int i = 0; i < apkList.size(); i++) {
				String state = apkList.get(i).getState();
				if ("4".equals(state) || "2".equals(state)) {
					if (!ApkUtil.isDowning(apkList.get(i).getId())) {
						apkList.get(i).setState("3");
					}
				}
				if (ApkUtil.isDowning(apkList.get(i).getId())) {
					apkList.get(i).setState("4");
				}
			}
		}
	}

	private void initValues() {

		// Null when the activity was started without this extra; onCreate then skips the initial
		// search.
		keyword = getIntent().getStringExtra("keyword");

		WindowManager wm = this.getWindowManager();
		dm = new DisplayMetrics();
		// Screen size in pixels, used only to size the popup and its parts.
		wm.getDefaultDisplay().getMetrics(dm);

		// Image loader
		imageLoader = ImageLoader.getInstance();
		configFactory = ImageLoaderConfigFactory.instance();

	}

	/**
	 * 注册广播接收器
	 */
	private void registerReceiver() {
		// 下载进度频道
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constant.Action.ACTION_SENDPROGRESS);
		filter.addAction(Constant.Action.ACTION_CANCELDOWNLOAD);
		registerReceiver(downProgressReceiver, filter);

		// 安装与卸载频道
		IntentFilter filter1 = new IntentFilter();
		filter1.addAction("android.intent.action.PACKAGE_ADDED");
		filter1.addAction("android.intent.action.PACKAGE_REMOVED");
		// Package added and removed broadcasts carry a package: data URI, so the filter needs this
		// scheme to match them.
		filter1.addDataScheme("package");
		registerReceiver(installAndUninstallReceiver, filter1);
	}

	private void initView() {

		back_btn = (LinearLayout) findViewById(R.id.search_back_btn);
		search_et = (EditText) findViewById(R.id.search_et);
		search_btn = (ImageView) findViewById(R.id.search_btn);
		hot_search_layout = (LinearLayout) findViewById(R.id.search_hot_search_layout);
		hot_search_toggle = (TextView) findViewById(R.id.search_hot_search_toggle);
		hot_search_gv = (GridView) findViewById(R.id.search_hot_search_gv);
		result_lv = (ListView) findViewById(R.id.search_result_lv);
		show_nodata = (RelativeLayout) findViewById(R.id.search_no_data);
		search_hot_hint = (TextView) findViewById(R.id.search_hot_hint);

		back_btn.setOnClickListener(this);
		search_btn.setOnClickListener(this);
		hot_search_toggle.setOnClickListener(this);

		search_et.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on key release makes one Enter press start one search rather than
				// one per key event; returning false still lets the EditText handle the key.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					colseKey();
					keyword = search_et.getText().toString();
					if (TextUtils.isEmpty(keyword)) {
						showToast("搜索词不能为空");
					} else {
						search(keyword);
					}
				}
				return false;
			}
		});

		hot_search_gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(SearchActivity.this, ApkInfoActivity.class);
				// arg2 is the position within the visible page, so the item is taken from the page
				// at pageIndex, not from the flat list.
				intent.putExtra("apkId", hotSearchShowList.get(pageIndex).get(arg2).getId());
				startActivity(intent);
			}
		});

		result_lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(SearchActivity.this, ApkInfoActivity.class);
				// The adapter was built from apkList, so list positions map directly onto it.
				intent.putExtra("apkId", apkList.get(arg2).getId());
				startActivity(intent);
			}
		});
	}

	/**
	 * 获取热门搜索
	 */
	private void getHotSearch() {
		if (NetworkUtil.isNetworkConnected(this)) {
			startProgressDialog();
			// Timeout message posted 60 seconds ahead; handling code 1 removes it once a reply has
			// been parsed.
			handler.sendEmptyMessageDelayed(100, 60000);
			manager.addTask(new Runnable() {

				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("apk_type", "1");
					String result = MyHttpUtil.doPost(
							getString(R.string.ip).concat(getString(R.string.url_hot_search)),
							params);
					// A null or empty reply counts as a failed request (code 101).
					if (!TextUtils.isEmpty(result)) {
						Log.i("Tag", "hotsearch:" + result);
						hotSearchList = JSONParser.getHotSearchResult(result);
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(101);
					}

				}
			});
		} else {
			// With no network the error is posted at once and no progress dialog is started.
			handler.sendEmptyMessage(102);
		}
	}

	public void search(final String keyword) {
		if (NetworkUtil.isNetworkConnected(this)) {
			startProgressDialog();
			handler.sendEmptyMessageDelayed(100, 60000);
			manager.addTask(new Runnable() {

				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					// keyword here is the final parameter captured by the task, not the field of
					// the same name.
					params.put("keyword", keyword);
					params.put("apk_type", "1");
					String result = MyHttpUtil.doPost(
							getString(R.string.ip).concat(getString(R.string.url_search)), params);
					if (!TextUtils.isEmpty(result)) {
						Log.i("Tag", "search:" + result);
						apkList = JSONParser.getApkList(SearchActivity.this, result);
						handler.sendEmptyMessage(3);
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
		case R.id.search_back_btn: // 返回
			finish();
			break;
		case R.id.search_btn: // 搜索
			keyword = search_et.getText().toString();
			if (TextUtils.isEmpty(keyword)) {
				showToast("搜索词不能为空");
			} else {
				search(keyword);
			}
			break;
		case R.id.search_hot_search_toggle: // 热门搜索切换
			// hot search pages not loaded yet
			if (hotSearchShowList == null) {
				break;
			}

			pageIndex++;

			// Wraps around: with three pages, index 2 becomes 3, which is past the last page, so
			// it returns to 0.
			if(pageIndex > hotSearchShowList.size()-1){
				pageIndex = 0;
			}
			handler.sendEmptyMessage(2);

			break;
		case R.id.search_dialog_close: // 关闭弹出框
			popupWindow.dismiss();
			break;
		case R.id.search_dialog_apk_look: // 预览
			// Both popup buttons act on apkList item 0, the entry the popup displayed.
			if (!TextUtils.isEmpty(apkList.get(0).getLookPath())) {
				Intent intent = new Intent(this, ApkLookActivity.class);
				intent.putExtra("look_path", apkList.get(0).getLookPath());
				intent.putExtra("apk_name", apkList.get(0).getName());
				startActivity(intent);
			} else {
				showToast("该应用暂未提供预览功能");
			}
			popupWindow.dismiss();
			break;
		case R.id.search_dialog_apk_down: // 下载
			ApkUtil.down(this, apkList.get(0));
			// Marked as downloading right away so the row matches the state onResume gives running
			// downloads.
			apkList.get(0).setState("4");
			popupWindow.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 弹出框
	 */
	private void initPopupWindow() {
		View popupWindow_view = getLayoutInflater().inflate(R.layout.search_dialog_layout, null,
				false);
		// The popup is as large as the screen and focusable, so it takes touch and key input until
		// dismissed; its inner parts are sized below.
		popupWindow = new PopupWindow(popupWindow_view, dm.widthPixels,
				dm.heightPixels, true);

		LinearLayout layout = (LinearLayout) popupWindow_view
				.findViewById(R.id.search_dialog_show);
		search_dialog_apk_name = (TextView) popupWindow_view
				.findViewById(R.id.search_dialog_apk_name);
		search_dialog_close = (ImageView) popupWindow_view.findViewById(R.id.search_dialog_close);
		search_dialog_apk_home = (ImageView) popupWindow_view
				.findViewById(R.id.search_dialog_apk_home);
		search_dialog_apk_look = (Button) popupWindow_view.findViewById(R.id.search_dialog_apk_look);
		search_dialog_apk_down = (Button) popupWindow_view.findViewById(R.id.search_dialog_apk_down);
		search_apk_title_layout = (RelativeLayout) popupWindow_view.findViewById(R.id.search_apk_title_layout);
		search_apk_btn_layout = (RelativeLayout) popupWindow_view.findViewById(R.id.search_apk_btn_layout);

		search_dialog_apk_home.setImageResource(R.drawable.loading);

		// Example on a 1080×1920 screen: w = 810 and h = 1056, giving a 126 px title bar, a 1056
		// px image and a 179 px button bar, all 810 px wide.
		int w = (int) (dm.widthPixels * 0.75);
		int h = (int) (dm.heightPixels * 0.55);

		LayoutParams p = new LayoutParams(w, (int) (h * 0.12));
		LayoutParams p2 = new LayoutParams(w, h);
		LayoutParams p3 = new LayoutParams(w, (int) (h * (0.17)));

		search_apk_title_layout.setLayoutParams(p);
		search_dialog_apk_home.setLayoutParams(p2);
		search_apk_btn_layout.setLayoutParams(p3);

		search_dialog_close.setOnClickListener(this);
		search_dialog_apk_look.setOnClickListener(this);
		search_dialog_apk_down.setOnClickListener(this);
	}

	/**
	 * 分割热门搜索结果
	 */
	private void cutHotList() {
		// Splits hotSearchList into pages of nine. Example with 20 items: pages hold items 0–8,
		// 9–17 and 18–19; at page 3 the start offset 27 is past the end, the list stays empty and
		// the loop stops.
		hotSearchShowList = new ArrayList<List<ApkBean>>();
		while (true) {
			List<ApkBean> list = new ArrayList<ApkBean>();
			// Start offset of the page being filled, taken from pageIndex as the page counter.
			int i = pageIndex * 9;
			for (int j = 0; j < 9 && i < hotSearchList.size(); j++, i++) {
				list.add(hotSearchList.get(i));
			}
			if (list.size() > 0) {
				hotSearchShowList.add(list);
				pageIndex += 1;
			} else {
				break;
			}
		}
		// Reset so the caller shows the first page.
		pageIndex = 0;
	}

	private void colseKey() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(search_et.getWindowToken(), 0);
	}

	/**
	 * 下载APK进度广播接收器
	 */
	BroadcastReceiver downProgressReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {

			// The two actions use different extra keys, "apk_id" for progress and "apkid" for
			// cancel.
			if (intent.getAction().equals(Constant.Action.ACTION_SENDPROGRESS)) {
				Bundle bundle = intent.getExtras();
				String apk_id = bundle.getString("apk_id");
				// Missing values default to 0; a cancel likewise passes 0 and 0 to clear the row's
				// progress.
				int pro = bundle.getInt("progress", 0);
				int total = bundle.getInt("total", 0);

				// The adapter exists only after the first search result, so broadcasts before then
				// are dropped.
				if (apkAdapter != null) {
					apkAdapter.ChangeProgressShowData(apk_id, pro, total);
				}

			} else if (intent.getAction().equals(Constant.Action.ACTION_CANCELDOWNLOAD)) {

				String id = intent.getStringExtra("apkid");
				if (apkAdapter != null) {
					apkAdapter.ChangeProgressShowData(id, 0, 0);
				}
			}
		}
	};

	/**
	 * 安装与卸载广播接收器
	 */
	BroadcastReceiver installAndUninstallReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Install changes matter only when there are result rows to update.
			if (apkList != null) {
				if (action.equals("android.intent.action.PACKAGE_ADDED")) { // 安装 
					String packageName = intent.getDataString();
					// The data string has the form "package:<name>"; dropping its first 8
					// characters leaves the package name.
					packageName = packageName.substring(8);
					// The package is mapped back to a catalogue item through the local database,
					// and every result row with that id is marked "1".
					ApkBean apkTemp = dbHelper.queryByPackageName(packageName);
					
					if(apkTemp != null && !TextUtils.isEmpty(apkTemp.getId())){
						for(int i=0; i<apkList.size(); i++){
							if(apkTemp.getId().equals(apkList.get(i).getId())){
								apkList.get(i).setState("1");
								apkAdapter.notifyDataSetChanged();
							}
						}
					}
					
				} else if (action.equals("android.intent.action.PACKAGE_REMOVED")) { // 删除
					String packageName = intent.getDataString();
					packageName = packageName.substring(8);
					ApkBean apkTemp = dbHelper.queryByPackageName(packageName);
					if(apkTemp != null){
						for(int i=0; i<apkList.size(); i++){
							if(apkTemp.getId().equals(apkList.get(i).getId())){
								// Every result row matching the removed package's id is marked
								// "-1".
								apkList.get(i).setState("-1");
								apkAdapter.notifyDataSetChanged();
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
		// Both receivers are registered in onCreate, so they are unregistered here to pair with
		// that registration.
		// Replies and timeouts still pending are dropped with the screen.
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(downProgressReceiver);
		unregisterReceiver(installAndUninstallReceiver);
		// Closed after both receivers are unregistered, because the install receiver queries this
		// database.
		dbHelper.close();
	}

}
