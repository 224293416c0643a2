/*
 * Shows one app's detail page: its metadata, screenshots and user comments from the server, plus
 * buttons to download, install or open it, add it to or remove it from the user's collection,
 * share it and comment on it. Each network call runs as a task on `manager`, schedules a 60-second
 * timeout message (100), and reports back to `handler` with a message code that the main thread
 * turns into view updates. The download state is a numeric string on `apkInfo`, set from the local
 * database, from download and package broadcasts, and from the user's taps. `showDownState` turns
 * that state into the button's label and icon.
 */
package com.renrorio.tqw.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.adpter.ApkPicAdapter;
import com.renrorio.tqw.adpter.CommentAdapter;
import com.renrorio.tqw.bean.ApkBean;
import com.renrorio.tqw.bean.CommentBean;
import com.renrorio.tqw.bean.ResultBean;
import com.renrorio.tqw.constant.Constant;
import com.renrorio.tqw.db.DBOperate;
import com.renrorio.tqw.utils.ApkUtil;
import com.renrorio.tqw.utils.CountUtil;
import com.renrorio.tqw.utils.ImageLoaderConfigFactory;
import com.renrorio.tqw.utils.JSONParser;
import com.renrorio.tqw.utils.MyHttpUtil;
import com.renrorio.tqw.utils.NetworkUtil;
import com.renrorio.tqw.utils.SDCardUtil;
import com.renrorio.tqw.utils.SharedPerferenceUtil;
import com.renrorio.tqw.view.MyScrollView;
import com.renrorio.tqw.view.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApkInfoActivity extends StsActivity implements View.OnClickListener{

	private LinearLayout apk_info_back_btn;
	private TextView apk_info_title;
	
	/**
	 * Key for the detail, comment and collect requests, the local database lookups and the
	 * download broadcasts; it stays empty until `getAPKID` reads the launching intent's "apkId"
	 * extra.
	 */
	private String apkId="";
	/**
	 * An empty id means no user is logged in; the collect button then shows the login dialog
	 * instead of calling the server.
	 */
	private String userId="";
	
	private LinearLayout apk_info_down_layout;
	private LinearLayout apk_info_look_layout;
	private MyScrollView apk_info_sv;
	private RoundAngleImageView apk_info_icon_img;
	private TextView apk_info_name_tv;
	private TextView apk_info_sort_tv;
	private TextView apk_info_size_tv;
	private RatingBar apk_info_fraction_star;
	private TextView apk_info_down_tv;
	private ImageView apk_info_down_img;
	private TextView apk_info_look_text;
	private ImageView apk_info_look_img;
	private RadioGroup apk_info_detail_rg;
	private RadioButton apk_info_detail_rd;
	private RadioButton apk_info_comment_rd;
	private LinearLayout apk_info_details_layout;
	private HorizontalScrollView apk_info_hsv;
	private GridView apk_info_gv;
	private TextView apk_info_introname_tv;
	private TextView apk_info_intro_tv;
	private TextView apk_info_downnum_tv;
	private TextView apk_info_author_tv;
	private TextView apk_info_version_tv;
	private TextView apk_info_time_tv;
	private ListView apk_info_comment_lv;
	
	
	private LinearLayout apk_info_bottom;
	private LinearLayout apk_info_share_btn;
	private LinearLayout apk_info_collect_btn;
	private ImageView  apk_info_collect_img;
	private TextView apk_info_collect_text;
	private LinearLayout apk_info_comment_btn;
	
	/**
	 * Stays null until the detail response is parsed, so every handler that reads it checks for
	 * null first; its state field holds the download state that the whole page reacts to.
	 */
	private ApkBean apkInfo;
	/**
	 * Assigned on a worker thread and read on the main thread after message 2 arrives.
	 */
	private List<CommentBean> commentList;
	
	private ImageLoader imageLoader;
	private ImageLoaderConfigFactory configFactory;
	private DisplayMetrics dm;
	private RelativeLayout show_nodata;
	private CommentAdapter commentAdapter;
	
	private DBOperate dbHelper;
	
	private ImageView apkinfo_know_img;
	private RelativeLayout apkinfo_tips_layout;
	
	/**
	 * Chooses between the add ("1") and remove ("2") collect actions; set from the detail response
	 * and from successful collect results.
	 */
	private boolean isCollect;//是否已收藏
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apk_info);
		// `initValue` must run first because it creates the image loader and the database helper;
		// `initView` reads `apkId`, which both requests below need.
		initValue();
		initView();

		// Both requests start together, and each schedules its own timeout; the first reply to
		// arrive removes every pending timeout message.
		getApkInfo();
		getComments();
		
		CountUtil.count(this, "应用详情", 2, apkId);
		
		registerReceiver();
	}

	private void initView() {
		// Loads `apkId` and `userId` before any view or request uses them.
		getAPKID();
		
		apk_info_back_btn=(LinearLayout) findViewById(R.id.page_back_btn);
		apk_info_title=(TextView)findViewById(R.id.page_title);
		apk_info_sv=(MyScrollView)findViewById(R.id.apk_info_sv);
		apk_info_icon_img=(RoundAngleImageView)findViewById(R.id.apk_info_icon_img);
		apk_info_name_tv=(TextView)findViewById(R.id.apk_info_name_tv);
		apk_info_sort_tv=(TextView)findViewById(R.id.apk_info_sort_tv);
		apk_info_size_tv=(TextView)findViewById(R.id.apk_info_size_tv);
		apk_info_fraction_star=(RatingBar)findViewById(R.id.apk_info_fraction_star);
		apk_info_down_img=(ImageView)findViewById(R.id.apk_info_down_img);
		apk_info_down_layout=(LinearLayout)findViewById(R.id.apk_info_down_layout);
		apk_info_down_tv=(TextView)findViewById(R.id.apk_info_down_tv);
		
		apk_info_look_layout=(LinearLayout)findViewById(R.id.apk_info_look_layout);
		apk_info_look_img=(ImageView)findViewById(R.id.apk_info_look_img);
		apk_info_look_text=(TextView)findViewById(R.id.apk_info_look_text);
		
		apk_info_detail_rg=(RadioGroup)findViewById(R.id.apk_info_detail_rg);
		apk_info_detail_rd=(RadioButton)findViewById(R.id.apk_info_detail_rd);
		apk_info_comment_rd=(RadioButton)findViewById(R.id.apk_info_comment_rd);
		apk_info_details_layout=(LinearLayout)findViewById(R.id.apk_info_details_layout);
		
		apk_info_hsv=(HorizontalScrollView)findViewById(R.id.apk_info_hsv);
		apk_info_gv=(GridView)findViewById(R.id.apk_info_gv);
		apk_info_introname_tv=(TextView)findViewById(R.id.apk_info_introname_tv);
		apk_info_intro_tv=(TextView)findViewById(R.id.apk_info_intro_tv);
		apk_info_downnum_tv=(TextView)findViewById(R.id.apk_info_downnum_tv);
		apk_info_author_tv=(TextView)findViewById(R.id.apk_info_author_tv);
		apk_info_version_tv=(TextView)findViewById(R.id.apk_info_version_tv);
		apk_info_time_tv=(TextView)findViewById(R.id.apk_info_time_tv);
		apk_info_comment_lv=(ListView)findViewById(R.id.apk_info_comment_lv);
		
		
		apk_info_bottom=(LinearLayout)findViewById(R.id.apk_info_bottom);
		apk_info_collect_btn=(LinearLayout)findViewById(R.id.apk_info_collect_btn);
		apk_info_comment_btn=(LinearLayout)findViewById(R.id.apk_info_comment_btn);
		apk_info_share_btn=(LinearLayout)findViewById(R.id.apk_info_share_btn);
		apk_info_collect_img=(ImageView)findViewById(R.id.apk_info_collect_img);
		apk_info_collect_text=(TextView)findViewById(R.id.apk_info_collect_text);
		
		show_nodata=(RelativeLayout)findViewById(R.id.show_noData);
		((TextView)findViewById(R.id.show_nodata_text)).setText("暂无评论");
		
		apkinfo_know_img=(ImageView)findViewById(R.id.apkinfo_know_img);
		apkinfo_tips_layout=(RelativeLayout)findViewById(R.id.apkinfo_tips_layout);
		
		
		apk_info_title.setText(getString(R.string.apk_info_title));
		
		setEvent();
	}

	private void setEvent() {
		
		// The detail tab is checked before the listener is attached, so the listener does not fire
		// for this first state.
		apk_info_detail_rd.setChecked(true);
		apk_info_detail_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId==apk_info_detail_rd.getId()){
					apk_info_comment_lv.setVisibility(View.GONE);
					apk_info_details_layout.setVisibility(View.VISIBLE);
					show_nodata.setVisibility(View.GONE);
				}else if(checkedId==apk_info_comment_rd.getId()){
					apk_info_details_layout.setVisibility(View.GONE);
					apk_info_comment_lv.setVisibility(View.VISIBLE);
					// The "no comments" view appears only when the comment tab opens on a missing
					// or empty list; the detail tab always hides it again.
					if(commentList==null||commentList.size()==0){
						show_nodata.setVisibility(View.VISIBLE);
					}
				}
				// After 400 ms, message 6 scrolls the page back to the top once the tab's content
				// has been swapped. Like every message, it also clears pending timeouts and stops
				// the progress dialog.
				handler.sendEmptyMessageDelayed(6, 400);
			}
		});
		apk_info_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(ApkInfoActivity.this,PictureBrowserActivity.class);
				// `apkInfo` is non-null here, because the grid gets an adapter only inside
				// `setValues` after the details have loaded.
				intent.putStringArrayListExtra("urls", apkInfo.getPics());
				intent.putExtra("pos", position);
				startActivity(intent);
			}
		});
		
		apk_info_sv.setOnScrollListener(new MyScrollView.OnScrollListener() {

			@Override
			public void onStop() {
				
			}

			@Override
			public void onScroll(int scrollY) {
				// Each scroll event builds a new animation that slides the bottom bar up from one
				// bar-height below its place, over 200 ms.
				mShowAction = new TranslateAnimation(0, 0, apk_info_bottom.getHeight(), 0);
	            mShowAction.setDuration(200);
	            apk_info_bottom.startAnimation(mShowAction);
				
			}
		});
		apk_info_back_btn.setOnClickListener(this);
		apk_info_share_btn.setOnClickListener(this);
		apk_info_collect_btn.setOnClickListener(this);
		apk_info_down_layout.setOnClickListener(this);
		apk_info_look_layout.setOnClickListener(this);
		apk_info_comment_btn.setOnClickListener(this);

		apkinfo_tips_layout.setOnClickListener(this);
		apkinfo_know_img.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(apkInfo!=null){
			// Corrects a stale state: "2" or "4" with no download running becomes paused ("3"),
			// and a running download always forces "4". Only the field changes here; the button is
			// redrawn on the next `showDownState` call.
			if("4".equals(apkInfo.getState())||"2".equals(apkInfo.getState())){
				//下载状态异常进行纠正
				if(!ApkUtil.isDowning(apkId)){
					apkInfo.setState("3");
				}
			}
			if(ApkUtil.isDowning(apkId)){
				apkInfo.setState("4");
			}
		}
	}
	private void initValue() {
		imageLoader=ImageLoader.getInstance();
		configFactory=ImageLoaderConfigFactory.instance();
		Constant.context=this;
		
		WindowManager wm=this.getWindowManager();
		dm=new DisplayMetrics();
		// The screen size is kept for working out the screenshot width in `setValues`.
		wm.getDefaultDisplay().getMetrics(dm);
		dbHelper=DBOperate.instance(this);
	}
	
	private void registerReceiver(){
		
		IntentFilter filter=new IntentFilter();
		filter.addAction(Constant.Action.ACTION_SENDPROGRESS);//进度
		filter.addAction(Constant.Action.ACTION_CANCELDOWNLOAD);//取消
		// Both receivers are registered here and unregistered in `onDestroy`; they update
		// `apkInfo` and the download button.
		registerReceiver(downProgressReceiver, filter);
		
		//安装删除的广播
		IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package added and removed broadcasts carry a "package:" data URI, so the filter needs
        // this scheme to match them.
        packageFilter.addDataScheme("package");
        registerReceiver(installAndUninstallReceiver, packageFilter);
	}
	private void getAPKID() {
		apkId=getIntent().getStringExtra("apkId");
		userId=SharedPerferenceUtil.getUserInfo(this).getId();
	}

	private void getApkInfo(){
		if(NetworkUtil.isNetworkConnected(this)){
			startProgressDialog();
			// If no message reaches the handler within 60 seconds, message 100 shows the timeout
			// toast.
			handler.sendEmptyMessageDelayed(100, 60000);
			manager.addTask(new Runnable() {
				
				@Override
				public void run() {
					Map<String,String> params=new HashMap<String,String>();
					// The user id is sent only when someone is logged in; the collected flag that
					// `setValues` reads comes from this response.
					if(!TextUtils.isEmpty(userId)){
						params.put("uid", userId);
					}
					params.put("appid", apkId);
					params.put("apk_type", "1");
					
					// The full URL is the server base string resource joined with the endpoint
					// path resource.
					String result=MyHttpUtil.doPost(getString(R.string.ip).concat(getString(R.string.url_apk_info)), params);
					if(!TextUtils.isEmpty(result)){
						Log.i("Tag", "apk_detail:"+result);
						// `apkInfo` is written on the worker thread; message 1 then finishes the
						// work on the main thread.
						apkInfo=JSONParser.getApkDetail(result);
						handler.sendEmptyMessage(1);
					}else{
						// An empty response counts as a connection failure (message 101).
						handler.sendEmptyMessage(101);
					}
				}
			});
		}else{
			handler.sendEmptyMessage(102);
		}
	}
	
	private void getComments(){
		if(NetworkUtil.isNetworkConnected(this)){
			startProgressDialog();
			handler.sendEmptyMessageDelayed(100, 60000);
			manager.addTask(new Runnable() {
				
				@Override
				public void run() {
					Map<String,String> params=new HashMap<String,String>();
					params.put("appid", apkId);
					
					String result=MyHttpUtil.doPost(getString(R.string.ip).concat(getString(R.string.url_apk_comments)), params);
					if(!TextUtils.isEmpty(result)){
						commentList=JSONParser.getCommentBeans(result);
						handler.sendEmptyMessage(2);
					}else{
						handler.sendEmptyMessage(101);
					}
				}
			});
		}else{
			handler.sendEmptyMessage(102);
		}
	}
	private Handler handler=new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			// Every incoming message cancels the pending timeout, whatever its code.
			handler.removeMessages(100);//取消超时
			switch (msg.what) {
			case 1:
				// The state is worked out in steps: it starts at "-1"; a database state of "1"
				// becomes "1" when the package is installed or "0" when only the package file is
				// recorded; any other non-empty database state becomes "3"; a running download
				// overrides everything with "4". For example, database state "1" with the package
				// installed gives "1", and the button reads "打开".
				apkInfo.setState("-1");
				//如果apk存在于本地数据库，判断是否已经安装
				String state=dbHelper.queryState(apkId);
				Log.i("Tag","state="+state );
				if(!TextUtils.isEmpty(state)){
					if("1".equals(state)){
						// The record is looked up by `apkId` and used only when it has a non-empty
						// id.
						ApkBean apk=dbHelper.queryByID(apkId, ApkInfoActivity.this);
						if(!TextUtils.isEmpty(apk.getId())){
							//判断是否安装
							if(ApkUtil.judge(ApkInfoActivity.this, apk.getPackageName())){
								apkInfo.setState("1");//已安装
							}else{
								apkInfo.setState("0");//安装包存在
							}
						}
					}else{
						//apk在本地存在
						apkInfo.setState("3");
					}
				}
				
				//判断是否正在下载
				if(ApkUtil.isDowning(apkId)){
					apkInfo.setState("4");//正在下载
				}
				
				
				setValues();
				
				// The tips overlay appears only on the first visit, and the flag is cleared at
				// once so it is not shown again.
				if(SharedPerferenceUtil.getIsIsFirstInApkInfo(ApkInfoActivity.this)){
					//是否第一次进入显示提示信息
					apkinfo_tips_layout.setVisibility(View.VISIBLE);
					SharedPerferenceUtil.setIsFirstInApkInfo(ApkInfoActivity.this, false);
				}
				break;
			case 2:
				if(commentList!=null&&commentList.size()!=0){
					Log.i("Tag", "commentList.size()="+commentList.size());
					show_nodata.setVisibility(View.GONE);
					commentAdapter=new CommentAdapter(ApkInfoActivity.this, commentList);
					apk_info_comment_lv.setAdapter(commentAdapter);
				}else{
					// A missing or empty list clears the adapter; the "no comments" view is left
					// to the tab listener.
					apk_info_comment_lv.setAdapter(null);
				}
				
				break;

		case 3:
			// A code of "0" means the add succeeded, and only then does the button switch to
			// "已收藏"; the server message is toasted either way.
			ResultBean collectResult=(ResultBean) msg.obj;
			//收藏成功
			if("0".equals(collectResult.getCode())){
				isCollect=true;
				apk_info_collect_img.setImageResource(R.drawable.collected_btn);
				apk_info_collect_text.setText("已收藏");
			}
			if(!TextUtils.isEmpty(collectResult.getMsg())){
				showToast(collectResult.getMsg());
			}
			break;
		case 4:
			ResultBean cancelResult=(ResultBean)msg.obj;
			//取消收藏成功
			if("0".equals(cancelResult.getCode())){
				isCollect=false;
				apk_info_collect_img.setImageResource(R.drawable.collect_btn);
				apk_info_collect_text.setText("收藏");
			}
			if(!TextUtils.isEmpty(cancelResult.getMsg())){
				showToast(cancelResult.getMsg());
			}
			break;
			// Messages 101, 102 and 100 only show the connection-failure, no-network and timeout
			// toasts.
			case 101:
				showToast(getString(R.string.connect_fail));
				break;
			case 102:
				showToast(getString(R.string.no_network));
				break;
			case 6:
				apk_info_sv.scrollTo(0, 0);
				break;
			case 100:
				showToast(getString(R.string.connect_out_time));
				break;
			default:
				break;
			}
			// Runs after every message code, including the timeout and the tab-switch scroll.
			stopProgressDialog();
		};
	};

	
	/**
	 * `action` "1" adds the app to the user's collection and anything else removes it; the parsed
	 * result goes back as message 3 (add) or 4 (remove).
	 */
	private void collect(final String action){
		if(NetworkUtil.isNetworkConnected(this)){
			startProgressDialog();
			handler.sendEmptyMessageDelayed(100, 60000);
			manager.addTask(new Runnable() {
				
				@Override
				public void run() {
					Map<String,String> params=new HashMap<String,String>();
					params.put("appid", apkId);
					params.put("uid", userId);
					params.put("action", action);
					
					String result=MyHttpUtil.doPost(getString(R.string.ip).concat(getString(R.string.url_apk_collect)), params);
					if(!TextUtils.isEmpty(result)){
						ResultBean collectResult=JSONParser.getResult(result);
						Message msg=handler.obtainMessage();
						msg.obj=collectResult;
						if("1".equals(action)){
							msg.what=3;//收藏
						}else{
							msg.what=4;//取消收藏
						}
						handler.sendMessage(msg);
					}else{
						handler.sendEmptyMessage(101);
					}
				}
			});
		}else{
			handler.sendEmptyMessage(102);
		}
	}
	
	private void setValues(){
		if(apkInfo!=null){
			
			// The bean's id is overwritten with the id that was requested, so later use of the
			// bean, such as starting a download, is tied to this page's app.
			apkInfo.setId(apkId);
			
			imageLoader.displayImage(apkInfo.getIcon(), apk_info_icon_img, configFactory.getApkIconOptions());
			apk_info_name_tv.setText(apkInfo.getName());
			apk_info_sort_tv.setText(apkInfo.getIndustryName());
			apk_info_size_tv.setText("大小："+apkInfo.getSize());
			// The score can come back as the text "null"; it is skipped so `Float.valueOf` gets
			// only real values.
			if(!TextUtils.isEmpty(apkInfo.getScore())&&!"null".equals(apkInfo.getScore())){
				apk_info_fraction_star.setRating(Float.valueOf(apkInfo.getScore()));
			}
			// Without a preview path, the preview layout, image and text are all disabled.
			if(TextUtils.isEmpty(apkInfo.getLookPath())){
				apk_info_look_layout.setEnabled(false);
				apk_info_look_img.setEnabled(false);
				apk_info_look_text.setEnabled(false);
			}
			
			showDownState();
			
			if(apkInfo.getPics()!=null&&apkInfo.getPics().size()!=0){//显示预览
				ApkPicAdapter adapter=new ApkPicAdapter(this, apkInfo.getPics(), dm);
				apk_info_gv.setAdapter(adapter);
				
				//设置GirdView参数，准备好要添加的列数
		        int columns = adapter.getCount();
		        // The screenshot width is 0.6 of two fifths of the screen height, with integer
		        // division first. A 1920-pixel screen gives 1920/5 = 384, then 384*2 = 768, then
		        // 0.6*768 = 460.8, which truncates to 460; with 4 screenshots the grid width is
		        // 4*(460+10) = 1880, which puts them all in one row inside the horizontal scroll
		        // view.
		        int imgWidth=(int) (0.6*((dm.heightPixels/5)*2));
		        //计算总宽度  
		        int width = columns*(imgWidth+10);  
		        //设置GridView的布局大小  
		        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);                 
		        apk_info_gv.setLayoutParams(params); 
		        apk_info_gv.setColumnWidth(imgWidth);// 每一列的宽度  
		        apk_info_gv.setHorizontalSpacing(10);// 列与列之间的距离  
		        apk_info_gv.setStretchMode(GridView.NO_STRETCH);  
		        apk_info_gv.setNumColumns(columns);// 列数量  
			}
			apk_info_introname_tv.setText(apkInfo.getName());
			apk_info_intro_tv.setText(apkInfo.getIntro());
			apk_info_downnum_tv.setText("下载次数："+apkInfo.getDownCount());
			apk_info_author_tv.setText("发布者："+apkInfo.getPublisher());
			apk_info_version_tv.setText("版本："+apkInfo.getVersion());
			if(!TextUtils.isEmpty(apkInfo.getUploadTime())){
				apk_info_time_tv.setText("发布时间："+apkInfo.getUploadTime());
			}
			
			// This only ever sets the collected look; it never resets `isCollect` to false.
			if("1".equals(apkInfo.getIsCollect())){
				isCollect=true;
				apk_info_collect_img.setImageResource(R.drawable.collected_btn);
				apk_info_collect_text.setText("已收藏");
			}
		}
	}
	BroadcastReceiver downProgressReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Constant.Action.ACTION_SENDPROGRESS)){//进度
				Bundle bundle=intent.getExtras();
				String id=bundle.getString("apk_id");
				int progress=bundle.getInt("progress",0); 
				int total=bundle.getInt("total",0); 
				Log.i("Tag", "progress:"+progress+"  total:"+total);
				// Broadcasts for other apps, or ones that arrive before the details load, are
				// ignored.
				if(apkId.equals(id)&&apkInfo!=null){
					if(total!=0){
						// A paused ("3") download keeps its "继续" button, even if a late progress
						// broadcast arrives.
						if(!"3".equals(apkInfo.getState())){//不为等待状态
							apkInfo.setState("2");
							apk_info_down_img.setImageResource(R.drawable.down_stop);
							// The percentage is progress/total in floating point, times 100,
							// truncated: 512 of 2048 gives 0.25*100 = 25, shown as "25%".
							apk_info_down_tv.setText(String.valueOf((int)(((float)progress/total)*100))+"%");
						}
						
					}
					// Equal values mean the download either finished or went back to its start: 0
					// of 0 is treated as paused ("3"), and any other equal pair as ready to
					// install ("0").
					if(progress==total){//下载完成，安装
						if(progress==0){//回到初始位置，重新下载
							//设置等待状态
							apkInfo.setState("3");//等待
							apk_info_down_tv.setText("继续");
							apk_info_down_img.setImageResource(R.drawable.down_continue);
						}else{
							//下载完成
							apkInfo.setState("0");//可安装
							apk_info_down_tv.setText("安装");
							apk_info_down_img.setImageResource(R.drawable.apk_install);
						}
					}
				}
				
			}else if(intent.getAction().equals(Constant.Action.ACTION_CANCELDOWNLOAD)){//取消下载
				
				// The cancel broadcast carries its id under "apkid", while progress uses "apk_id".
				String id=intent.getStringExtra("apkid");
				if(apkId.equals(id)&&apkInfo!=null){
					//设置等待状态
					apkInfo.setState("3");//等待
					apk_info_down_tv.setText("继续");
					apk_info_down_img.setImageResource(R.drawable.down_continue);
				}
			}
		}
	};
	
	/**
	 * Moves the state one step on a tap: "0" installs the saved package, "1" opens the installed
	 * app, "2" and "4" broadcast a cancel and pause with "3", and "3" and "-1" start a download
	 * and set "4". The button is redrawn afterwards. An empty or "null" state returns early
	 * because `Integer.parseInt` would throw on it.
	 */
	private void down(){
		if(TextUtils.isEmpty(apkInfo.getState())||"null".equals(apkInfo.getState())){
			return;
		}
		
		switch (Integer.parseInt(apkInfo.getState())) {
		case 0://安装包存在，可安装
			File file = null;  
			// The package file is named after the app: under the cache path when the SD card is
			// available, otherwise under the internal files directory path.
			if (SDCardUtil.isSDCardAvailable()) {
				file = new File(Constant.Path.APK_CACHE_PATH,apkInfo.getName()+".apk");
			} else {
				String path=getFilesDir().getAbsolutePath()+apkInfo.getName()+".apk";
				file = new File(path);
			}
			// If the file is missing, nothing happens and the state stays "0".
			if (file.exists()) {
				ApkUtil.installApk(this,file);
			}
			
			break;
		case 1://已安装
			//打开应用
			ApkBean apk=dbHelper.queryByID(apkId, this);
			if(apk!=null&&!TextUtils.isEmpty(apk.getPackageName())){
				ApkUtil.open(this, apk.getPackageName());
			}
			
			break;
		case 2://正在下载，发送停止下载的广播
			// This activity's own progress receiver also hears this cancel, and it redraws the
			// button as "继续".
			Intent intent2=new Intent(Constant.Action.ACTION_CANCELDOWNLOAD);
			intent2.putExtra("apkid", apkId);
			sendBroadcast(intent2);
			
			//设置等待状态
			apkInfo.setState("3");//等待
			break;
		case 3://等待
			//开始下载
			ApkUtil.down(this,apkInfo);
			
			//设置正在下载状态
			apkInfo.setState("4");//正在下载
			break;
		case 4://等待
			//发送停止下载的广播
			Intent intent3=new Intent(Constant.Action.ACTION_CANCELDOWNLOAD);
			intent3.putExtra("apkid", apkId);
			sendBroadcast(intent3);
			
			//设置等待状态
			apkInfo.setState("3");//等待
			break;
		case  -1://从未下载
			//开始下载
			ApkUtil.down(this,apkInfo);
			
			//设置正在下载状态
			apkInfo.setState("4");//正在下载
			break;
		default:
			break;
		}
		
		showDownState();
	}
	/**
	 * State "2" leaves the button alone, because the progress receiver writes the percentage there
	 * directly.
	 */
	private void showDownState(){
		if(apkInfo!=null&&!TextUtils.isEmpty(apkInfo.getState())){
			switch (Integer.parseInt(apkInfo.getState())) {
			case 0://安装包存在，可安装
				apk_info_down_tv.setText("安装");
				apk_info_down_img.setImageResource(R.drawable.apk_install);
				break;
			case 1://已安装
				apk_info_down_tv.setText("打开");
				apk_info_down_img.setImageResource(R.drawable.apk_open);
				break;
			case 2://正在下载
				break;
			case 3://等待
				apk_info_down_tv.setText("继续");
				apk_info_down_img.setImageResource(R.drawable.down_continue);
				break;
			case 4://等待
				apk_info_down_tv.setText("等待");
				apk_info_down_img.setImageResource(R.drawable.down_stop);
				break;
			case  -1://从未下载
				apk_info_down_tv.setText("下载");
				apk_info_down_img.setImageResource(R.drawable.down_btn);
				break;
			default:
				break;
			}
		}
	}
	@Override
	public void onClick(View v) {
		// One intent is shared by every branch that starts an activity.
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.page_back_btn://返回
			finish();
			break;
		case R.id.apk_info_look_layout://预览
			if(apkInfo!=null){
				if(!TextUtils.isEmpty(apkInfo.getLookPath())){
					intent.setClass(this, ApkLookActivity.class);
					intent.putExtra("look_path", apkInfo.getLookPath());
					intent.putExtra("apk_name", apkInfo.getName());
					startActivity(intent);
				}else{
					showToast("该应用暂未提供预览功能");
				}
			}
			
			break;
		case R.id.apk_info_down_layout://下载
			if(apkInfo!=null){
				down();
			}
			break;
		case R.id.apk_info_collect_btn://收藏
			if(apkInfo!=null){
				// Without a login, the dialog offers the login screen; a successful login comes
				// back as request code 100 and reloads the details.
				if(TextUtils.isEmpty(userId)){
					loginHintDialog();
					return;
				}
				if(isCollect){
					//取消收藏
					collect("2");
				}else{
					//收藏
					collect("1");
				}
			}
			break;
		case R.id.apk_info_comment_btn://评论
			// Commenting is allowed only when the local database has a record for this app;
			// request code 101 reloads the comments once the comment screen returns OK.
			if(!dbHelper.isExist(apkId)){
				showToast("下载后才可评论");
				return;
			}
			intent.setClass(this, SendCommentActivity.class);
			intent.putExtra("apk_id", apkId);
			startActivityForResult(intent, 101);
			break;
		case R.id.apk_info_share_btn://分享
			if(apkInfo!=null){
				intent.setClass(this, ShareActivity.class);
				intent.putExtra("apk_name", apkInfo.getName());
				intent.putExtra("path", apkInfo.getDownPath());
				intent.putExtra("apk_img", apkInfo.getIcon());
				intent.putExtra("content", apkInfo.getIntro());
				startActivity(intent);
			}
			break;
		// Tapping anywhere on the tips overlay, or its "知道了" image, hides it.
		case R.id.apkinfo_tips_layout:
		case R.id.apkinfo_know_img://知道了
			apkinfo_tips_layout.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 100 is the login screen started from `loginHintDialog`, and 101 is the
		// comment screen.
		if(resultCode==RESULT_OK){
			if(requestCode==100){
				//登录成功后，重新加载数据，更新状态
				userId=SharedPerferenceUtil.getUserInfo(this).getId();
				getApkInfo();
			}
			if(requestCode==101){
				//更新评论
				getComments();
			}
		}
	}
	
	//没有登录提示登陆
	public void loginHintDialog(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您还未登录，现在去登录吗？");
		
		builder.setPositiveButton("现在就去", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent =new Intent(ApkInfoActivity.this,LoginActivity.class);
				intent.putExtra("from", 1);
				// The result returns through `onActivityResult` with request code 100.
				startActivityForResult(intent, 100);
			}
		});
		
		builder.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * Replaced by a new animation on every scroll event.
	 */
	private TranslateAnimation mShowAction;
	
	
	BroadcastReceiver installAndUninstallReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.intent.action.PACKAGE_ADDED")) {
                // The data string has the form "package:<name>"; dropping its first 8 characters
                // leaves the package name.
                String packageName = intent.getDataString().substring(8);
                ApkBean apk=dbHelper.queryByPackageName(packageName);
                // The state changes only when the database record for that package belongs to this
                // page's app.
                if(apk!=null&&apkInfo!=null&&apkId!=null&&!TextUtils.isEmpty(apk.getId())&&apk.getId().equals(apkId)){
                	//设置状态为已安装
                	apkInfo.setState("1");
                }
                
            } else if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
                String packageName = intent.getDataString().substring(8);
                ApkBean apk=dbHelper.queryByPackageName(packageName);
                if(apk!=null&&apkInfo!=null&&apkId!=null&&!TextUtils.isEmpty(apk.getId())&&apk.getId().equals(apkId)){
                	//设置状态为未下载
                	apkInfo.setState("-1");
                }
            }
            // The button is redrawn for every package broadcast, even when the state did not
            // change.
            showDownState();
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the two registrations made in `onCreate`, then closes the database helper that
		// `initValue` opened.
		unregisterReceiver(downProgressReceiver);
		unregisterReceiver(installAndUninstallReceiver);
		dbHelper.close();
	}
}
