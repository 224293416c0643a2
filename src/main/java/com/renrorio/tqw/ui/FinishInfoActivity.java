/*
 * Shows the stored user's profile and lets them fill in each still-empty field: birthday, sex,
 * hobby, current address, home address, industry and tag. After every single edit it posts all
 * seven editable fields back to the server. onCreate reads the uid, builds the views and the sex
 * popup, then fetches the profile on a background task. Each reply comes back to the main thread
 * as a handler message that refreshes the rows. A row opens its editor only once the profile has
 * loaded and only while its field is empty; the edited value is written into userInfo and submit()
 * sends it.
 */
package com.renrorio.tqw.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.ResultBean;
import com.renrorio.tqw.bean.UserInfo;
import com.renrorio.tqw.utils.ImageLoaderConfigFactory;
import com.renrorio.tqw.utils.JSONParser;
import com.renrorio.tqw.utils.MyHttpUtil;
import com.renrorio.tqw.utils.NetworkUtil;
import com.renrorio.tqw.utils.SharedPerferenceUtil;
import com.renrorio.wheelview.adapter.ArrayWheelAdapter;
import com.renrorio.wheelview.widget.WheelView;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class FinishInfoActivity extends StsActivity implements View.OnClickListener {
	private LinearLayout back_btn;
	private TextView title;
	private TextView finish_info_money_tv, finish_info_name_tv;
	private ImageLoader imageLoader;
	private ImageLoaderConfigFactory configFactory;
	private RelativeLayout finish_info_birthday, finish_info_sex, finish_info_hobby, finish_info_now_address, finish_info_address, finish_info_industry, finish_info_tag;
	private ImageView finish_info_gold, finish_info_birthday_money, finish_info_sex_money, finish_info_hobby_money, finish_info_now_address_money, finish_info_address_money,
			finish_info_industry_money, finish_info_tag_money;
	private CircleImageView finish_info_head_img;
	private Animation animation;
	private PopupWindow sexPop;
	private DisplayMetrics dm;
	private UserInfo userInfo;
	// the last profile the server sent; a submit that fails goes back to it
	private String profile;
	private String uid;
	/**
	 * Runs on the main thread and maps message codes to outcomes: 1 means the profile loaded, 2 a
	 * submit returned, 100 the 60-second timeout fired, 101 the server returned an empty body, and
	 * 102 means there is no network. Codes 1, 2 and 101 cancel the pending timeout so it cannot
	 * toast after a reply. Every code ends by closing the progress dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				handler.removeMessages(100);
				initValues();
				break;
			case 2:
				handler.removeMessages(100);
				// The server's message is shown unless it is empty or the literal string "null".
				ResultBean r = userInfo.getResult();
				if (!TextUtils.isEmpty(r.getMsg()) && !"null".equals(r.getMsg())) {
					showToast(r.getMsg());
				}
				// Reuses the single TranslateAnimation built in initView: the gold icon is shown,
				// drifts down from 1 to 8 pixels over 1.5 seconds, and is hidden again when the
				// animation ends.
				animation.setDuration(1500);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						finish_info_gold.setVisibility(View.GONE);
					}
				});
				finish_info_gold.setVisibility(View.VISIBLE);
				finish_info_gold.startAnimation(animation);
				// Refreshes the rows from the userInfo parsed out of the submit response.
				initValues();
				break;
			case 100:
				// The timeout only toasts and does not cancel the request; a reply that arrives
				// later is still handled by its own message.
				showToast(getString(R.string.connect_out_time));
				break;
			case 101:
				handler.removeMessages(100);
				showToast(getString(R.string.connect_fail));
				break;
			case 102:
				showToast(getString(R.string.no_network));
				break;
			}
			stopProgressDialog();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finish_info);
		imageLoader = ImageLoader.getInstance();
		configFactory = ImageLoaderConfigFactory.instance();
		// The uid is read once here and sent with every request, so getUserInfo and submit both
		// depend on it being set first.
		uid = SharedPerferenceUtil.getUserInfo(FinishInfoActivity.this).getId();
		WindowManager wm = this.getWindowManager();
		dm = new DisplayMetrics();
		// Screen size is measured before initSexPop runs, because the popup is sized to the full
		// display.
		wm.getDefaultDisplay().getMetrics(dm);
		initView();
		initSexPop();
		getUserInfo();
	}

	private void initView() {
		back_btn = (LinearLayout) findViewById(R.id.page_back_btn);
		title = (TextView) findViewById(R.id.page_title);
		finish_info_gold = (ImageView) findViewById(R.id.finish_info_gold);
		finish_info_head_img = (CircleImageView) findViewById(R.id.finish_info_head_img);
		finish_info_name_tv = (TextView) findViewById(R.id.finish_info_name_tv);
		finish_info_money_tv = (TextView) findViewById(R.id.finish_info_money_tv);
		finish_info_birthday = (RelativeLayout) findViewById(R.id.finish_info_birthday);
		finish_info_sex = (RelativeLayout) findViewById(R.id.finish_info_sex);
		finish_info_hobby = (RelativeLayout) findViewById(R.id.finish_info_hobby);
		finish_info_now_address = (RelativeLayout) findViewById(R.id.finish_info_now_address);
		finish_info_address = (RelativeLayout) findViewById(R.id.finish_info_address);
		finish_info_industry = (RelativeLayout) findViewById(R.id.finish_info_industry);
		finish_info_tag = (RelativeLayout) findViewById(R.id.finish_info_tag);
		finish_info_birthday_money = (ImageView) findViewById(R.id.finish_info_birthday_money);
		finish_info_sex_money = (ImageView) findViewById(R.id.finish_info_sex_money);
		finish_info_hobby_money = (ImageView) findViewById(R.id.finish_info_hobby_money);
		finish_info_now_address_money = (ImageView) findViewById(R.id.finish_info_now_address_money);
		finish_info_address_money = (ImageView) findViewById(R.id.finish_info_address_money);
		finish_info_industry_money = (ImageView) findViewById(R.id.finish_info_industry_money);
		finish_info_tag_money = (ImageView) findViewById(R.id.finish_info_tag_money);
		// No horizontal movement; the vertical offset goes from 1 to 8 pixels and is played by the
		// reward effect in handler case 2.
		animation = new TranslateAnimation(0, 0, 1, 8);
		title.setText("完善资料");
		back_btn.setOnClickListener(this);
		finish_info_birthday.setOnClickListener(this);
		finish_info_sex.setOnClickListener(this);
		finish_info_hobby.setOnClickListener(this);
		finish_info_now_address.setOnClickListener(this);
		finish_info_address.setOnClickListener(this);
		finish_info_industry.setOnClickListener(this);
		finish_info_tag.setOnClickListener(this);
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		if (NetworkUtil.isNetworkConnected(FinishInfoActivity.this)) {
			startProgressDialog();
			// The timeout is posted before the task starts, so a request that never returns still
			// ends the progress dialog after 60 000 ms.
			handler.sendEmptyMessageDelayed(100, 60 * 1000);
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("uid", uid);
					// The endpoint is the base address resource followed by the path resource.
					String result = MyHttpUtil.doPost(getString(R.string.ip).concat(getString(R.string.url_get_userinfo)), params);
					if (!TextUtils.isEmpty(result)) {
						Log.i("Tag", "userinfo:" + result);
						// The raw response is kept before parsing so submit can fall back to it.
						// userInfo is assigned before message 1 is sent, so the handler sees the
						// new object.
						profile = result;
						userInfo = JSONParser.getUserInfo(result, FinishInfoActivity.this);
						handler.sendEmptyMessage(1);
					} else {
						// An empty or missing body is reported as a connection failure, and
						// userInfo stays as it was.
						handler.sendEmptyMessage(101);
					}
				}
			});
		} else {
			handler.sendEmptyMessage(102);
		}
	}

	/**
	 * 初始化数据
	 */
	private void initValues() {
		// A filled field switches its reward icon to ten_gray. An empty field leaves the icon as
		// it is, so icons only ever change in that one direction.
		imageLoader.displayImage(userInfo.getHeadImg(), finish_info_head_img, configFactory.getHeadOptions());
		finish_info_name_tv.setText(userInfo.getName());
		finish_info_money_tv.setText(userInfo.getMoney());
		if (!TextUtils.isEmpty(userInfo.getBirthday())) {
			finish_info_birthday_money.setImageResource(R.drawable.ten_gray);
		}
		if (!TextUtils.isEmpty(userInfo.getSex())) {
			finish_info_sex_money.setImageResource(R.drawable.ten_gray);
		}
		if (!TextUtils.isEmpty(userInfo.getHobby())) {
			finish_info_hobby_money.setImageResource(R.drawable.ten_gray);
		}
		if (!TextUtils.isEmpty(userInfo.getNowAddress())) {
			finish_info_now_address_money.setImageResource(R.drawable.ten_gray);
		}
		if (!TextUtils.isEmpty(userInfo.getAddress())) {
			finish_info_address_money.setImageResource(R.drawable.ten_gray);
		}
		if (!TextUtils.isEmpty(userInfo.getIndustry())) {
			finish_info_industry_money.setImageResource(R.drawable.ten_gray);
		}
		if (!TextUtils.isEmpty(userInfo.getTag())) {
			finish_info_tag_money.setImageResource(R.drawable.ten_gray);
		}
	}

	/**
	 * 完善资料上传
	 */
	private void submit() {
		if (NetworkUtil.isNetworkConnected(FinishInfoActivity.this)) {
			startProgressDialog();
			handler.sendEmptyMessageDelayed(100, 60 * 1000);
			manager.addTask(new Runnable() {
				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					// Every editable field is sent, not just the one that changed, so the server
					// receives the full set each time.
					params.put("birthday", userInfo.getBirthday());
					params.put("sex", userInfo.getSex());
					params.put("hobby", userInfo.getHobby());
					params.put("now_address", userInfo.getNowAddress());
					params.put("address", userInfo.getAddress());
					params.put("tag", userInfo.getTag());
					params.put("industry", userInfo.getIndustry());
					params.put("uid", uid);
					String result = MyHttpUtil.doPost(getString(R.string.ip).concat(getString(R.string.url_alter_user_message)), params);
					if (!TextUtils.isEmpty(result)) {
						Log.i("Tag", "finish:" + result);
						// On success the new response becomes the fallback profile for later
						// failed submits.
						profile = result;
						userInfo = JSONParser.getUserInfo(result, FinishInfoActivity.this);
						handler.sendEmptyMessage(2);
					} else {
						// Re-parsing drops the edit made before this call, so the field is empty
						// again and its row can be retried.
						userInfo = JSONParser.getUserInfo(profile, FinishInfoActivity.this);
						handler.sendEmptyMessage(101);
					}
				}
			});
		} else {
			// The same roll-back happens when offline; it runs on the calling thread before
			// message 102 is sent.
			userInfo = JSONParser.getUserInfo(profile, FinishInfoActivity.this);
			handler.sendEmptyMessage(102);
		}
	}

	@Override
	public void onClick(View v) {
		// One Intent is built per click, and only the editor branches fill it in.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.finish_info_birthday:
			// A null userInfo means the profile has not loaded, so the tap does nothing. A
			// non-empty field counts as completed and cannot be edited from this screen.
			if (userInfo != null) {
				if (!TextUtils.isEmpty(userInfo.getBirthday())) {
					showToast("此条目已完善");
				} else {
					initBirthDialog();
				}
			}
			break;
		case R.id.finish_info_sex:
			if (userInfo != null) {
				if (!TextUtils.isEmpty(userInfo.getSex())) {
					showToast("此条目已完善");
				} else {
					if (sexPop != null) {
						sexPop.showAsDropDown(findViewById(R.id.finish_info_title));
					}
				}
			}
			break;
		case R.id.finish_info_hobby:
			if (userInfo != null) {
				if (!TextUtils.isEmpty(userInfo.getHobby())) {
					showToast("此条目已完善");
				} else {
					intent.setClass(FinishInfoActivity.this, EditHobbyActicity.class);
					// Each editor gets its own request code from 100 to 104, which
					// onActivityResult maps back to a field. The from extra is passed through as
					// given.
					intent.putExtra("from", 4);
					startActivityForResult(intent, 100);
				}
			}
			break;
		case R.id.finish_info_now_address:
			if (userInfo != null) {
				if (!TextUtils.isEmpty(userInfo.getNowAddress())) {
					showToast("此条目已完善");
				} else {
					intent.setClass(FinishInfoActivity.this, SelectAddressActivity.class);
					intent.putExtra("from", 5);
					startActivityForResult(intent, 101);
				}
			}
			break;
		case R.id.finish_info_address:
			if (userInfo != null) {
				if (!TextUtils.isEmpty(userInfo.getAddress())) {
					showToast("此条目已完善");
				} else {
					intent.setClass(FinishInfoActivity.this, SelectAddressActivity.class);
					intent.putExtra("from", 6);
					startActivityForResult(intent, 102);
				}
			}
			break;
		case R.id.finish_info_industry:
			if (userInfo != null) {
				if (!TextUtils.isEmpty(userInfo.getIndustry())) {
					showToast("此条目已完善");
				} else {
					intent.setClass(FinishInfoActivity.this, SelectIndustryActivity.class);
					startActivityForResult(intent, 103);
				}
			}
			break;
		case R.id.finish_info_tag:
			if (userInfo != null) {
				if (!TextUtils.isEmpty(userInfo.getTag())) {
					showToast("此条目已完善");
				} else {
					intent.setClass(FinishInfoActivity.this, EditHobbyActicity.class);
					intent.putExtra("from", 8);
					startActivityForResult(intent, 104);
				}
			}
			break;
		case R.id.page_back_btn:
			// The page button reports RESULT_OK to the caller, while the hardware back key in
			// onKeyDown finishes without setting a result.
			setResult(Activity.RESULT_OK);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on a confirmed result carrying a non-empty text extra, and only after the
		// profile has loaded.
		if (resultCode == Activity.RESULT_OK && data != null && userInfo != null) {
			String text = data.getStringExtra("text");
			if (!TextUtils.isEmpty(text)) {
				switch (requestCode) {
				case 100:
					userInfo.setHobby(text);
					break;
				case 101:
					userInfo.setNowAddress(text);
					break;
				case 102:
					userInfo.setAddress(text);
					break;
				case 103:
					userInfo.setIndustry(text);
					break;
				case 104:
					userInfo.setTag(text);
					break;
				}
				// submit runs for any request code that reaches this point, so a code outside 100
				// to 104 posts the profile unchanged.
				submit();
			}
		}
	}

	public void initBirthDialog() {
		Calendar cal = Calendar.getInstance();
		// The dialog has no date listener; the chosen date is read from its picker when the
		// positive button is pressed.
		final DatePickerDialog mDialog = new DatePickerDialog(this, null, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		final int t_year = cal.get(Calendar.YEAR);
		// Calendar months are zero-based, so one is added here and to the picker's month below,
		// letting both sides compare as 1 to 12.
		final int t_monthOfYear = cal.get(Calendar.MONTH) + 1;
		final int t_dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

		mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				DatePicker datePicker = mDialog.getDatePicker();
				int year = datePicker.getYear();
				int month = datePicker.getMonth() + 1;
				int day = datePicker.getDayOfMonth();
				// Rejects a future date by comparing year, then month, then day. With today in
				// month 5 of year Y, picking month 6 of Y fails the second test, while today's
				// date itself passes.
				if (year > t_year) {
					showToast("日期不能超过当前日期");
				} else if (year == t_year && month > t_monthOfYear) {
					showToast("日期不能超过当前日期");
				} else if (year == t_year && month == t_monthOfYear && day > t_dayOfMonth) {
					showToast("日期不能超过当前日期");
				} else {
					// The date is written without zero padding, so March 7 becomes the year
					// followed by -3-7.
					String setingBirth = new StringBuilder().append(year).append("-").append(month).append("-").append(day).toString();
					userInfo.setBirthday(setingBirth);
					submit();
				}
			}
		});
		mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
			}
		});
		mDialog.show();
	}

	private void initSexPop() {
		View sexView = getLayoutInflater().inflate(R.layout.pop_sex, null);
		// The popup covers the full screen measured in onCreate and is focusable, so it takes key
		// and touch input while it is showing.
		sexPop = new PopupWindow(sexView, dm.widthPixels, dm.heightPixels, true);
		LinearLayout ll = (LinearLayout) sexView.findViewById(R.id.pop_sex_layout);
		// On devices whose brand is Meizu, the bottom sheet gets a 120-pixel bottom margin.
		if (Build.BRAND.equalsIgnoreCase("Meizu")) {
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			p.bottomMargin = 120;
			ll.setLayoutParams(p);
		}
		final WheelView sexWheelView = (WheelView) sexView.findViewById(R.id.pop_sex_select);
		Button cancel = (Button) sexView.findViewById(R.id.pop_sex_cancel);
		Button confirm = (Button) sexView.findViewById(R.id.pop_sex_confirm);
		final String[] data = new String[] { "男", "女" };
		sexWheelView.setViewAdapter(new ArrayWheelAdapter<String>(FinishInfoActivity.this, R.layout.wheelview_item, R.id.wheelview_item_text, data));
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sexPop.dismiss();
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The wheel index selects from the two-entry data array, so the stored sex is
				// always one of those two strings.
				int index = sexWheelView.getCurrentItem();
				// The popup only opens from onClick after userInfo has loaded, and this line
				// relies on that.
				userInfo.setSex(data[index]);
				submit();
				sexPop.dismiss();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Back first closes an open sex popup and otherwise finishes the activity; the key is
		// consumed either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (sexPop != null && sexPop.isShowing()) {
				sexPop.dismiss();
			} else {
				finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	};
}
