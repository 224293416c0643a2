/*
 * Partner detail screen: reads the partner uid from the launching intent, requests that partner's
 * details through PartnerApi and fills in profile, income and date fields. The reply arrives in
 * MyHandler, which stores the PartnerDetail and calls showStyle with the protected-enterprise
 * count. showStyle writes the count text and profile fields, then shows one of six views chosen by
 * that count. onCreate must call before, initView and initData in that order, since initData
 * writes tv_title and the request needs uid and api.
 */
package com.renrorio.tqw.ui.partner.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.api.PartnerApi;
import com.renrorio.tqw.ui.StsActivity;
import com.renrorio.tqw.ui.partner.bean.PartnerDetail;
import com.renrorio.tqw.utils.NetworkUtil;
import com.renrorio.tqw.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class PatrnerDetailActivity extends StsActivity implements View.OnClickListener{

	private TextView tv_back;
	private TextView tv_title;
	private TextView tv_user_name;
	private TextView tv_user_phone;
	private TextView tv_income;
	private TextView tv_indirect_income;
	private TextView tv_date;
	private TextView tv_partner_date;
	private RelativeLayout lay_business;
	private TextView tv_none;
	private TextView tv_business_num;
	private ImageView iv_style1;
	private RelativeLayout style2;
	private RelativeLayout style3;
	private RelativeLayout style4;
	private RelativeLayout style5;
	private PartnerDetail detail;
	private PartnerApi api;
	private CircleImageView iv_user_icon;
	private String uid;
	/**
	 * Being final ints set from constants, the NUM_ fields are compile-time constants and can
	 * serve as case labels in showStyle.
	 */
	private final int NUM_0 = 0;
	private final int NUM_1 = 1;
	
	private final int NUM_2 = 2;
	private final int NUM_3 = 3;
	private final int NUM_4 = 4;
	private final int NUM_5 = 5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_partner_detail);
		before();
		initView();
		initData();
		// Offline, only a toast appears: no request is made, and the fields keep their layout
		// defaults.
		if(!NetworkUtil.isNetworkConnected(this)){
			showToast("网络错误，请检查你的网络");
		}else{
			HashMap<String, String> map = new HashMap<String, String>();
			// uid is null when the intent has no "uid" extra; HashMap accepts a null value.
			map.put("uid", uid);
			api.partnerDetail(map);
			startProgressDialog();
		}
		
	}
	private void before(){
		// Must run before the request in onCreate, which sends this value.
		uid = getIntent().getStringExtra("uid");
	}
	private void initData(){
		// PartnerApi gets a MyHandler holding only a weak reference to this activity.
		api = new PartnerApi(PatrnerDetailActivity.this, new MyHandler(this));
		tv_title.setText("合伙人详情");
	}
	/**
	 * Static, so it holds no implicit reference to the outer activity; only the WeakReference
	 * below points at it.
	 */
	private static class MyHandler extends Handler{
		private final WeakReference<Activity> mActivity;
		public MyHandler(PatrnerDetailActivity mActivity){
			this.mActivity = new WeakReference<Activity>(mActivity);
		}
		@Override
		public void handleMessage(Message msg) {
			// get returns null once the activity has been collected; the message is then dropped
			// without touching any view.
			PatrnerDetailActivity activity = (PatrnerDetailActivity) mActivity.get();
			super.handleMessage(msg);
			if(activity != null){
				switch(msg.what){
				case 2:
					activity.detail = (PartnerDetail) msg.obj;
					// The count arrives as a string and must parse as an int, or Integer.parseInt
					// throws NumberFormatException.
					activity.showStyle(Integer.parseInt(activity.detail.getCount()));
					break;
				case 100:
					activity.showToast("网络错误，请重试");
					break;
				case 3:
					activity.showToast(msg.obj.toString());
					break;
				}
				// Dismisses the dialog after every message while the activity exists, including
				// what values with no case.
				activity.stopProgressDialog();
			}
		}
	}
	private void initView(){
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_user_phone = (TextView) findViewById(R.id.tv_user_phone);
		tv_income = (TextView) findViewById(R.id.tv_income);
		tv_indirect_income = (TextView) findViewById(R.id.tv_indirect_income);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_partner_date = (TextView) findViewById(R.id.tv_partner_date);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_user_icon = (CircleImageView) findViewById(R.id.iv_user_icon);
		lay_business = (RelativeLayout) findViewById(R.id.lay_business);
		iv_style1 = (ImageView) findViewById(R.id.iv_style1);
		style2 = (RelativeLayout) findViewById(R.id.style2);
		style3 = (RelativeLayout) findViewById(R.id.style3);
		style4 = (RelativeLayout) findViewById(R.id.style4);
		style5 = (RelativeLayout) findViewById(R.id.style5);
		tv_none = (TextView) findViewById(R.id.tv_none);
		tv_business_num = (TextView) findViewById(R.id.tv_business_num);
		tv_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		default:
			break;
		}
	}
	/*
	 * 按保护库中企业数量显示对应样式，0：无企业
	 */
	private void showStyle(int count){
		// Both calls run before the switch; setDatas reads detail, so showStyle may only be called
		// after detail is set, as MyHandler does.
		setProtectCount(count);
		setDatas();		
		// Counts 0 through 5 each leave exactly one of tv_none, iv_style1 and style2 to style5
		// visible; tv_business_num is hidden only for 0. Example: count 3 shows style3 and the
		// count line.
		switch (count) {
			case NUM_0:
				tv_none.setVisibility(View.VISIBLE);
				iv_style1.setVisibility(View.GONE);
				style2.setVisibility(View.GONE);
				style3.setVisibility(View.GONE);
				style4.setVisibility(View.GONE);
				style5.setVisibility(View.GONE);
				tv_business_num.setVisibility(View.GONE);
				break;
			case NUM_1:
				tv_none.setVisibility(View.GONE);
				iv_style1.setVisibility(View.VISIBLE);
				style2.setVisibility(View.GONE);
				style3.setVisibility(View.GONE);
				style4.setVisibility(View.GONE);
				style5.setVisibility(View.GONE);
				tv_business_num.setVisibility(View.VISIBLE);
				break;
			case NUM_2:
				tv_none.setVisibility(View.GONE);
				iv_style1.setVisibility(View.GONE);
				style2.setVisibility(View.VISIBLE);
				style3.setVisibility(View.GONE);
				style4.setVisibility(View.GONE);
				style5.setVisibility(View.GONE);
				tv_business_num.setVisibility(View.VISIBLE);
				break;	
			case NUM_3:
				tv_none.setVisibility(View.GONE);
				iv_style1.setVisibility(View.GONE);
				style2.setVisibility(View.GONE);
				style3.setVisibility(View.VISIBLE);
				style4.setVisibility(View.GONE);
				style5.setVisibility(View.GONE);
				tv_business_num.setVisibility(View.VISIBLE);
				break;	
			case NUM_4:
				tv_none.setVisibility(View.GONE);
				iv_style1.setVisibility(View.GONE);
				style2.setVisibility(View.GONE);
				style3.setVisibility(View.GONE);
				style4.setVisibility(View.VISIBLE);
				style5.setVisibility(View.GONE);
				tv_business_num.setVisibility(View.VISIBLE);
				break;	
			case NUM_5:
				tv_none.setVisibility(View.GONE);
				iv_style1.setVisibility(View.GONE);
				style2.setVisibility(View.GONE);
				style3.setVisibility(View.GONE);
				style4.setVisibility(View.GONE);
				style5.setVisibility(View.VISIBLE);
				tv_business_num.setVisibility(View.VISIBLE);
				break;	
		}
	}
	private void setProtectCount(int count){
		SpannableStringBuilder text = new SpannableStringBuilder();
		// Example: count 3 gives "3家企业在他的保护库中"; both spans cover index 0 to 1, the first
		// character.
		SpannableString countText = new SpannableString(count +"家企业在他的保护库中");
		countText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), 0, 1,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The one-argument AbsoluteSizeSpan size is in pixels, so the first character is drawn at
		// 100 px regardless of screen density.
		countText.setSpan(new AbsoluteSizeSpan(100), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.append(countText);
		tv_business_num.setText(text);
	}
	private void setDatas(){
		// Images are cached in memory and on disk; no_head is shown for a failed load or an empty
		// URI, and the view is cleared before each load.
		DisplayImageOptions options = new DisplayImageOptions.Builder()  
	    .cacheInMemory(true)  
	    .cacheOnDisc(true)   
	    .showImageOnFail(R.drawable.no_head)
	    .showImageForEmptyUri(R.drawable.no_head)  
	    .considerExifParams(true)  
	    .resetViewBeforeLoading(true)  
	    .build();  
		// ImageLoader.getInstance must already be initialized, or displayImage throws; the photo
		// loads asynchronously into iv_user_icon.
		ImageLoader.getInstance().displayImage(detail.getPhoto(), iv_user_icon,options);
		tv_user_name.setText(detail.getTruename());
		tv_user_phone.setText(detail.getPhone());
		// Both income values are shown with 元 appended as they come from PartnerDetail, without
		// formatting.
		tv_income.setText(detail.getPartner_profit() + "元");
		tv_indirect_income.setText(detail.getParent_profit()+"元");
		tv_date.setText(detail.getRegister_time());
		tv_partner_date.setText(detail.getJoin_time());
	}
}
