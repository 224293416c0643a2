/*
 * Shows and edits the signed-in user's profile. onCreate reads the stored user id, measures the
 * screen for the sex picker popup, and queues a profile fetch whose result returns to handler as
 * message 1, which fills the rows. Each row click opens an editor activity, the sex popup or a
 * date dialog. onActivityResult, the popup and the dialog write the new value into the shared
 * userInfo and set isChanged. Leaving through the page back button or the back key uploads a newly
 * chosen head bitmap and, if isChanged, posts every profile field in one save request before
 * finishing.
 */
package com.renrorio.tqw.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.ResultBean;
import com.renrorio.tqw.bean.UserInfo;
import com.renrorio.tqw.utils.CountUtil;
import com.renrorio.tqw.utils.ImageLoaderConfigFactory;
import com.renrorio.tqw.utils.JSONParser;
import com.renrorio.tqw.utils.MyHttpUtil;
import com.renrorio.tqw.utils.NetworkUtil;
import com.renrorio.tqw.utils.SharedPerferenceUtil;
import com.renrorio.tqw.utils.UploadFileUtil;
import com.renrorio.tqw.utils.UploadFileUtil.OnUploadListener;
import com.renrorio.wheelview.adapter.ArrayWheelAdapter;
import com.renrorio.wheelview.widget.WheelView;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class EditInfoActivity extends StsActivity implements OnClickListener {

	private LinearLayout back_btn;
	private TextView title;
	private RelativeLayout edit_user_head_layout,edit_user_name_layout,edit_user_email_layout,edit_user_birthday_layout,edit_user_sex_layout,edit_user_hobby_layout,edit_user_now_address_layout,edit_user_address_layout,edit_user_industry_layout,edit_user_tag_layout;
	private CircleImageView edit_user_head_img;
	private TextView edit_user_name,edit_user_email,edit_user_birthday,edit_user_sex,edit_user_hobby,edit_user_now_address,edit_user_address,edit_user_industry,edit_user_tag;
	private ImageLoader imageLoader;
	/**
	 * Built once in initSexPop at full screen size and reused on every sex row click.
	 */
	private PopupWindow sexPop;
	/**
	 * Stays null until the fetch task assigns it, so most row clicks and result handlers check for
	 * null first.
	 */
	private UserInfo userInfo;
	private DisplayMetrics dm;
	private ImageLoaderConfigFactory configFactory;
	private String userId;
	private boolean isChanged = false;
	/**
	 * Cropped head image from request 100. A non-null value makes either exit path upload it.
	 */
	private Bitmap bm ;
	private String sex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_info);
		// Captured once and used only to build the head upload URL. The fetch reads the id from
		// preferences again, and save takes it from userInfo.
		userId = SharedPerferenceUtil.getUserInfo(this).getId();
		imageLoader =  ImageLoader.getInstance();
		configFactory = ImageLoaderConfigFactory.instance();
		WindowManager wm = this.getWindowManager();
		// dm must be filled before initSexPop, which sizes the popup from widthPixels and
		// heightPixels.
		dm = new DisplayMetrics();   
		wm.getDefaultDisplay().getMetrics(dm);
		// Views must exist before getUserInfo, because handler case 1 writes into them once the
		// profile arrives.
		initView();
		initSexPop();
		getUserInfo();
		CountUtil.count(this, "修改资料", 0, null);
	}

	private void initView() {
		back_btn = (LinearLayout) findViewById(R.id.page_back_btn);
		title = (TextView) findViewById(R.id.page_title);
		
		edit_user_head_layout = (RelativeLayout) findViewById(R.id.edit_user_head_layout);
		edit_user_head_img = (CircleImageView) findViewById(R.id.edit_user_head_img);
		edit_user_name_layout = (RelativeLayout) findViewById(R.id.edit_user_name_layout);
		edit_user_name = (TextView) findViewById(R.id.edit_user_name);
		edit_user_email_layout = (RelativeLayout) findViewById(R.id.edit_user_email_layout);
		edit_user_email = (TextView) findViewById(R.id.edit_user_email);
		edit_user_birthday_layout = (RelativeLayout) findViewById(R.id.edit_user_birthday_layout);
		edit_user_birthday = (TextView) findViewById(R.id.edit_user_birthday);
		edit_user_sex_layout = (RelativeLayout) findViewById(R.id.edit_user_sex_layout);
		edit_user_sex = (TextView) findViewById(R.id.edit_user_sex);
		edit_user_hobby_layout = (RelativeLayout) findViewById(R.id.edit_user_hobby_layout);
		edit_user_hobby = (TextView) findViewById(R.id.edit_user_hobby);
		edit_user_now_address_layout = (RelativeLayout) findViewById(R.id.edit_user_now_address_layout);
		edit_user_now_address = (TextView) findViewById(R.id.edit_user_now_address);
		edit_user_address_layout = (RelativeLayout) findViewById(R.id.edit_user_address_layout);
		edit_user_address = (TextView) findViewById(R.id.edit_user_address);
		edit_user_industry_layout = (RelativeLayout) findViewById(R.id.edit_user_industry_layout);
		edit_user_industry = (TextView) findViewById(R.id.edit_user_industry);
		edit_user_tag_layout = (RelativeLayout) findViewById(R.id.edit_user_tag_layout);
		edit_user_tag = (TextView) findViewById(R.id.edit_user_tag);

		title.setText("个人资料");

		back_btn.setOnClickListener(this);
		edit_user_head_layout.setOnClickListener(this);
		edit_user_name_layout.setOnClickListener(this);
		edit_user_email_layout.setOnClickListener(this);
		edit_user_birthday_layout.setOnClickListener(this);
		edit_user_sex_layout.setOnClickListener(this);
		edit_user_hobby_layout.setOnClickListener(this);
		edit_user_now_address_layout.setOnClickListener(this);
		edit_user_address_layout.setOnClickListener(this);
		edit_user_industry_layout.setOnClickListener(this);
		edit_user_tag_layout.setOnClickListener(this);
	}
	
	private void initSexPop() {
		View sexView = getLayoutInflater().inflate(R.layout.pop_sex, null);
		// The fourth argument makes the popup focusable, and it spans the whole display measured
		// in onCreate.
		sexPop = new PopupWindow(sexView, dm.widthPixels, dm.heightPixels, true);
		LinearLayout ll =(LinearLayout) sexView.findViewById(R.id.pop_sex_layout);
		// On Meizu devices only, the sheet gets a 120 px bottom margin.
		if(Build.BRAND.equalsIgnoreCase("Meizu")){
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			p.bottomMargin=120;
			ll.setLayoutParams(p);
		}
		final WheelView sexWheelView = (WheelView) sexView.findViewById(R.id.pop_sex_select);
		Button cancel = (Button) sexView.findViewById(R.id.pop_sex_cancel);
		Button confirm = (Button) sexView.findViewById(R.id.pop_sex_confirm);
		// Array positions match wheel item positions, so the wheel's current item indexes straight
		// into data.
		final String[] data={"男","女"};
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, R.layout.wheelview_item, R.id.wheelview_item_text, data);
		sexWheelView.setViewAdapter(adapter);
		
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				sexPop.dismiss();
			}
		});
		
		confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The popup is shown only when userInfo is non-null, so the setSex call below has
				// a loaded profile to write into.
				int index = sexWheelView.getCurrentItem();
				userInfo.setSex(data[index]);
				edit_user_sex.setText(data[index]);
				isChanged = true;
				sexPop.dismiss();
			}
		});
	}
	
	private void getUserInfo() {
		if (NetworkUtil.isNetworkConnected(this)) {
			startProgressDialog();
			// timeout message, removed once a response arrives
			handler.sendEmptyMessageDelayed(100, 30*2000);
			// The task reports only through handler messages: 1 for a response, 101 for an empty
			// one. The no-network branch posts 102 without starting the timeout.
			manager.addTask(new Runnable() {

				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("uid", SharedPerferenceUtil.getUserInfo(EditInfoActivity.this).getId());
					String result = MyHttpUtil.doPost(getString(R.string.ip)+getString(R.string.url_get_userinfo), params);
					if(!TextUtils.isEmpty(result)){
						Log.i("Tag", "userinfo:"+result);
						// userInfo is assigned before message 1 is sent, so handler case 1 reads
						// the new object.
						userInfo = JSONParser.getUserInfo(result,EditInfoActivity.this);
						handler.sendEmptyMessage(1);
					}else{
						handler.sendEmptyMessage(101);
					}
				}
			});
		} else {
			handler.sendEmptyMessage(102);
		}
	}
	
	private void save() {
		if (NetworkUtil.isNetworkConnected(this)) {
			startProgressDialog();
			// Same 30 * 2000 = 60000 ms timeout as the fetch, cleared by case 3 or 101.
			handler.sendEmptyMessageDelayed(100, 30*2000);
			manager.addTask(new Runnable() {

				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					// Every field is sent from userInfo, not only the edited ones, so unchanged
					// values are posted back as loaded.
					params.put("uname", userInfo.getName());
					params.put("email", userInfo.getEmail());
					params.put("birthday", userInfo.getBirthday());
					params.put("sex", userInfo.getSex());
					params.put("hobby", userInfo.getHobby());
					params.put("now_address", userInfo.getNowAddress());
					params.put("address", userInfo.getAddress());
					params.put("tag", userInfo.getTag());
					params.put("industry", userInfo.getIndustry());
					params.put("uid", userInfo.getId());
					String result = MyHttpUtil.doPost(getString(R.string.ip)+getString(R.string.url_alter_user_message), params);
					if(!TextUtils.isEmpty(result)){
						// The parsed result travels as msg.obj with what 3, and handler shows its
						// message text.
						handler.obtainMessage(3, JSONParser.getResult(result)).sendToTarget();
					}else{
						handler.sendEmptyMessage(101);
					}
				}
			});
		} else {
			handler.sendEmptyMessage(102);
		}
	}

	/**
	 * Only non-empty values overwrite a row, so an empty field keeps the layout's text. Hobby and
	 * tag show a fixed label, not their contents.
	 */
	private void initData() {
		if(!TextUtils.isEmpty(userInfo.getName())){
			edit_user_name.setText(userInfo.getName());
		}
		if(!TextUtils.isEmpty(userInfo.getEmail())){
			edit_user_email.setText(userInfo.getEmail());
		}
		if(!TextUtils.isEmpty(userInfo.getBirthday())){
			edit_user_birthday.setText(userInfo.getBirthday());
		}
		if(!TextUtils.isEmpty(userInfo.getSex())){
			edit_user_sex.setText(userInfo.getSex());
		}
		if(!TextUtils.isEmpty(userInfo.getHobby())){
			edit_user_hobby.setText("已设置");
		}
		if(!TextUtils.isEmpty(userInfo.getNowAddress())){
			edit_user_now_address.setText(userInfo.getNowAddress());
		}
		if(!TextUtils.isEmpty(userInfo.getAddress())){
			edit_user_address.setText(userInfo.getAddress());
		}
		if(!TextUtils.isEmpty(userInfo.getIndustry())){
			edit_user_industry.setText(userInfo.getIndustry());
		}
		if(!TextUtils.isEmpty(userInfo.getTag())){
			edit_user_tag.setText("已设置");
		}
	}

	/**
	 * Message codes: 1 profile loaded, 2 head upload answered, 3 save answered, 100 timeout, 101
	 * empty response, 102 no network.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Drops the pending 60000 ms timeout so it cannot toast after the response.
				handler.removeMessages(100);
				ResultBean r = userInfo.getResult();
				// Only a result code of "0" counts as success. Any other code, or a null result,
				// leaves the rows as they were.
				if(r!=null&&"0".equals(r.getCode())){
					imageLoader.displayImage(userInfo.getHeadImg(), edit_user_head_img, configFactory
							.getHeadOptions());
					initData();
				}
				break;
			case 2:
				handler.removeMessages(100);
				ResultBean result = (ResultBean) msg.obj;
				if(result!=null&&!TextUtils.isEmpty(result.getMsg())){
					showToast(result.getMsg());
				}
				break;
			case 3:
				handler.removeMessages(100);
				ResultBean result3 = (ResultBean) msg.obj;
				if(result3!=null&&!TextUtils.isEmpty(result3.getMsg())){
					showToast(result3.getMsg());
				}
				break;
			// The timeout fires only if no response message has removed it first.
			case 100:
				showToast(getString(R.string.connect_out_time));
				break;
			case 101:
				handler.removeMessages(100);
				showToast(getString(R.string.connect_fail));
				break;
			case 102:
				showToast(getString(R.string.no_network));
				break;

			default:
				break;
			}
			// Runs after every message, including 102 and 2, which start no dialog of their own.
			stopProgressDialog();
		}
	};

	@Override
	public void onClick(View arg0) {
		// One Intent per click. Each case sets its own target class and extras.
		Intent intent = new Intent();
		switch (arg0.getId()) {
		case R.id.edit_user_head_layout:
			intent.setClass(this, PortraitClipActivity.class);
			// The result comes back in onActivityResult as a Bitmap under "data".
			startActivityForResult(intent, 100);
			break;

		case R.id.edit_user_name_layout:
			if (userInfo != null) {
				intent.setClass(this, EditHobbyActicity.class);
				// "from" tells the editor which field it edits. "type" 1 and "text" are added only
				// when the current value is non-empty, so an empty field opens a blank editor.
				intent.putExtra("from", 0);
				if(!TextUtils.isEmpty(userInfo.getName())){
					intent.putExtra("type", 1);
					intent.putExtra("text", userInfo.getName());
				}
				startActivityForResult(intent, 101);
			}
			break;

		case R.id.edit_user_email_layout:
			if (userInfo != null) {
				intent.setClass(this, EditHobbyActicity.class);
				intent.putExtra("from", 1);
				if(!TextUtils.isEmpty(userInfo.getEmail())){
					intent.putExtra("type", 1);
					intent.putExtra("text", userInfo.getEmail());
				}
				startActivityForResult(intent, 102);
			}
			break;
		case R.id.edit_user_birthday_layout:
			if (userInfo != null) {
				initBirthDialog();
			}
			break;

		case R.id.edit_user_sex_layout:
			if(sexPop!=null && userInfo != null){
				sexPop.showAsDropDown(findViewById(R.id.edit_info_title));
			}
			break;

		case R.id.edit_user_hobby_layout:
			if (userInfo != null) {
				intent.setClass(this, EditHobbyActicity.class);
				intent.putExtra("from", 4);
				if(!TextUtils.isEmpty(userInfo.getHobby())){
					intent.putExtra("type", 1);
					intent.putExtra("text", userInfo.getHobby());
				}
				startActivityForResult(intent, 105);
			}
			break;
		// Not guarded by userInfo, but onActivityResult drops the returned text while userInfo is
		// null.
		case R.id.edit_user_now_address_layout:
			intent.setClass(this, SelectAddressActivity.class);
			intent.putExtra("from", 5);
			startActivityForResult(intent, 106);
			break;
		case R.id.edit_user_address_layout:
			intent.setClass(this, SelectAddressActivity.class);
			intent.putExtra("from", 6);
			startActivityForResult(intent, 107);
			break;
		case R.id.edit_user_industry_layout:
			if (userInfo != null) {
				intent.setClass(this, SelectIndustryActivity.class);
				if(!TextUtils.isEmpty(userInfo.getIndustry())){
					intent.putExtra("type", 1);
					intent.putExtra("text", userInfo.getIndustry());
				}
				startActivityForResult(intent, 108);
			}
			break;
			
		case R.id.edit_user_tag_layout:
			if (userInfo != null) {
				intent.setClass(this, EditHobbyActicity.class);
				intent.putExtra("from", 8);
				if(!TextUtils.isEmpty(userInfo.getTag())){
					intent.putExtra("type", 1);
					intent.putExtra("text", userInfo.getTag());
				}
				startActivityForResult(intent, 109);
			}
			break;

		case R.id.page_back_btn:
			// The upload is independent of isChanged. The uid goes in the query string, and the
			// answer reaches handler through uploadListener after finish.
			if (bm != null) {
				setResult(RESULT_OK);
				UploadFileUtil util = new UploadFileUtil();
				util.setOnUploadListener(uploadListener);
				util.uploadFile(bm, getString(R.string.ip)+ getString(R.string.url_upload_head)+"?uid="+userId);
			}
			// The save runs only if something changed (isChanged) and the profile was loaded. The
			// request is queued before finish(), so it runs after the screen closes.
			if (userInfo != null && isChanged) {
				save();
				setResult(RESULT_OK);
			}
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored entirely, including a head crop.
		if (resultCode == RESULT_OK) {
			if (requestCode == 100 && data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// Replaces any earlier crop. The image only previews here and is uploaded on
					// exit.
					bm = (Bitmap) bundle.getParcelable("data");
					edit_user_head_img.setImageBitmap(bm);
				}
			}

			// The other requests return their new value under "text". An empty or missing value
			// changes nothing and leaves isChanged untouched.
			if (data != null) {
				String text = data.getStringExtra("text");
				// The switch has no case for 100, so a head result changes no text field, but any
				// non-empty "text" still sets isChanged below.
				if(!TextUtils.isEmpty(text) && userInfo != null){
					switch(requestCode){
					case 101:
						userInfo.setName(text);
						edit_user_name.setText(text);
						break;
					case 102:
						userInfo.setEmail(text);
						edit_user_email.setText(text);
						break;
					case 105:
						userInfo.setHobby(text);
						edit_user_hobby.setText(text);
						break;
					case 106:
						userInfo.setNowAddress(text);
						edit_user_now_address.setText(text);
						break;
					case 107:
						userInfo.setAddress(text);
						edit_user_address.setText(text);
						break;
					case 108:
						userInfo.setIndustry(text);
						edit_user_industry.setText(text);
						break;
					case 109:
						userInfo.setTag(text);
						edit_user_tag.setText(text);
						break;
					}
					// isChanged marks that userInfo has unsaved edits. The save on exit depends on it.
					isChanged = true;
				}
			}
		}
	}
	/**
	 * Only HTTP 200 is handled: the body is parsed and sent as message 2 for a toast. Any other
	 * code is dropped without a message.
	 */
	OnUploadListener uploadListener = new OnUploadListener() {

		@Override
		public void onUploadDone(int responseCode, String message) {
			if (responseCode == 200) {
				ResultBean info = JSONParser.getResult(message);
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.obj = info;
				handler.sendMessage(msg);
			}
		}
	};
	
	public void initBirthDialog() {
		Calendar cal=Calendar.getInstance();  
		// The dialog opens on today's date with no date-set listener, because the positive button
		// below reads the picker itself.
		final DatePickerDialog mDialog=new DatePickerDialog(EditInfoActivity.this, null,cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH));  
		final int t_year=cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so +1 gives the 1 to 12 month that is compared with the
		// picker month, which is also shifted by +1.
		final int t_monthOfYear = cal.get(Calendar.MONTH) + 1;
		final int t_dayOfMonth=cal.get(Calendar.DAY_OF_MONTH);
		mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						DatePicker datePicker=mDialog.getDatePicker();
						int year=datePicker.getYear();
						int month=datePicker.getMonth() + 1;
						int day=datePicker.getDayOfMonth();
						// Future dates are rejected in three steps: a later year, the same year
						// with a later month, or the same year and month with a later day. For
						// example, with the current month at 6, picking month 7 of the current
						// year hits the second branch, shows a toast and saves nothing.
						if (year>t_year) {
							showToast("日期不能超过当前日期");
						}else if(year == t_year && month>t_monthOfYear){
							showToast("日期不能超过当前日期");
						}else if(year == t_year && month==t_monthOfYear&&day>t_dayOfMonth){
							showToast("日期不能超过当前日期");
						}else {
							// Month and day are not zero-padded, so month 3 and day 7 give "-3-7"
							// after the year.
							String setingBirth=year+"-"+month+"-"+day;
							userInfo.setBirthday(setingBirth);
							isChanged = true;
							edit_user_birthday.setText(setingBirth);
						}
							
					}
				});
		// The negative button does nothing beyond the dialog's own dismissal.
		mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		mDialog.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Follows the same exit path as the page back button, then still passes the key to the
		// superclass after finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (bm != null) {
				setResult(RESULT_OK);
				UploadFileUtil util = new UploadFileUtil();
				util.setOnUploadListener(uploadListener);
				util.uploadFile(bm, getString(R.string.ip)+ getString(R.string.url_upload_head)+"?uid="+userId);
			}
			if (userInfo != null && isChanged) {
				save();
				setResult(RESULT_OK);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
