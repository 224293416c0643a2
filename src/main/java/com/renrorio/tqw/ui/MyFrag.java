/*
 * Shows the signed-in user's account page: profile, balances, daily sign-in, partner status and
 * links to other screens. onResume decides the state: with no stored user id, reset() shows the
 * logged-out layout; otherwise getUserInfo posts the id on a background task, stores the parsed
 * profile in userInfo and sends message 1. On the main thread, handleMessage then reveals the
 * logged-in views and fills them through setValues. registration follows the same
 * request-then-message pattern with message 2, and message 100 is a 60-second timeout that replies
 * 1, 2 and 101 cancel. Every onActivityResult and each LOGIN EventBus event fetches the profile
 * again.
 */
package com.renrorio.tqw.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.bean.ResultBean;
import com.renrorio.tqw.bean.SignResult;
import com.renrorio.tqw.bean.UserInfo;
import com.renrorio.tqw.constant.Constant;
import com.renrorio.tqw.observer.EventCenter;
import com.renrorio.tqw.ui.mall.activity.MallIndexActivity;
import com.renrorio.tqw.ui.partner.activity.CheckRealNameActivity;
import com.renrorio.tqw.ui.partner.activity.PartnerCostActivity;
import com.renrorio.tqw.ui.partner.activity.PartnerIndexActivity;
import com.renrorio.tqw.ui.partner.config.EventBusResultCode;
import com.renrorio.tqw.utils.ImageLoaderConfigFactory;
import com.renrorio.tqw.utils.JSONParser;
import com.renrorio.tqw.utils.MyHttpUtil;
import com.renrorio.tqw.utils.NetworkUtil;
import com.renrorio.tqw.utils.SharedPerferenceUtil;
import com.renrorio.tqw.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * One onClick serves every clickable view and dispatches on the view id. parentView, manager,
 * startProgressDialog, stopProgressDialog and showToast are inherited from StsFragment.
 */
public class MyFrag extends StsFragment implements View.OnClickListener {
	private CircleImageView head_img;
	private TextView name_tv, money_tv, registration_tv, tv_label_coin,
			tv_label_point, tv_label_cash, tv_cash;
	private TextView days_tv;
	private RelativeLayout myattention_layout, mycollect_layout,
			user_exitlogin_btn, user_finish_info, user_my_message,
			user_my_partner, user_invite_code_layout, lay_invite_parent,
			lay_mall;
	private ImageView user_hasmsg, user_guajiang, iv_go_more;
	private TextView user_login;
	/**
	 * Starts true and is set false only in setValues. Nothing in this class sets it back, so once
	 * false, the head image stays blocked from opening the editor for this fragment instance.
	 */
	private boolean hasProfile = true;
	/**
	 * Null until a profile reply is parsed, and null again after reset(). The background task in
	 * getUserInfo writes it, and the click handlers check it for null before use.
	 */
	private UserInfo userInfo;
	private View view_label_line, view_label_line2;
	private TextView user_invite_integral, tv_invite_code, tv_partner_tips;

	private ImageLoader imageLoader;
	private ImageLoaderConfigFactory configFactory;

	/**
	 * Written by the background task in registration and read by handler case 2, which that task's
	 * message triggers.
	 */
	private SignResult signResult;

	/**
	 * Set by the first resume that finds a stored id, so later resumes skip the extra fetch at the
	 * end of onResume.
	 */
	private boolean isRequested = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment returns the view and the framework attaches
		// it.
		parentView = inflater.inflate(R.layout.frag_my, container, false);
		// Registration here pairs with unregister in onDestroyView, so LOGIN events reach
		// onEventMainThread only while the view exists.
		EventBus.getDefault().register(this);
		imageLoader = ImageLoader.getInstance();
		configFactory = ImageLoaderConfigFactory.instance();
		// Must run after parentView is assigned, because every lookup in initView goes through it.
		initView();
		return parentView;
	}

	/**
	 * Binds every view field from parentView and routes the clickable ones to this fragment's
	 * onClick.
	 */
	@SuppressLint("NewApi")
	private void initView() {
		user_guajiang = (ImageView) parentView.findViewById(R.id.user_guajiang);
		head_img = (CircleImageView) parentView
				.findViewById(R.id.user_head_img);
		name_tv = (TextView) parentView.findViewById(R.id.tv_user_name);
		money_tv = (TextView) parentView.findViewById(R.id.tv_coin);
		registration_tv = (TextView) parentView
				.findViewById(R.id.user_registration_tv);
		days_tv = (TextView) parentView.findViewById(R.id.user_days_tv);
		myattention_layout = (RelativeLayout) parentView
				.findViewById(R.id.user_myattention_layout);
		mycollect_layout = (RelativeLayout) parentView
				.findViewById(R.id.user_mycollect_layout);
		user_my_message = (RelativeLayout) parentView
				.findViewById(R.id.user_my_message);
		user_invite_code_layout = (RelativeLayout) parentView
				.findViewById(R.id.lay_invite);
		user_exitlogin_btn = (RelativeLayout) parentView
				.findViewById(R.id.user_exitlogin_btn);
		user_invite_integral = (TextView) parentView
				.findViewById(R.id.tv_point);
		user_finish_info = (RelativeLayout) parentView
				.findViewById(R.id.user_finish_info);
		user_login = (TextView) parentView.findViewById(R.id.user_login);
		user_hasmsg = (ImageView) parentView.findViewById(R.id.user_hasmsg);
		tv_invite_code = (TextView) parentView.findViewById(R.id.tv_invite_code);
		lay_invite_parent = (RelativeLayout) parentView
				.findViewById(R.id.lay_invite_parent);
		tv_label_coin = (TextView) parentView.findViewById(R.id.tv_label_coin);
		tv_label_point = (TextView) parentView
				.findViewById(R.id.tv_label_point);
		view_label_line = parentView.findViewById(R.id.view_label_line);
		user_my_partner = (RelativeLayout) parentView
				.findViewById(R.id.user_my_partner);
		tv_partner_tips = (TextView) parentView
				.findViewById(R.id.tv_partner_tips);
		iv_go_more = (ImageView) parentView.findViewById(R.id.iv_go_more);
		view_label_line2 = parentView.findViewById(R.id.view_label_line2);
		tv_label_cash = (TextView) parentView.findViewById(R.id.tv_label_cash);
		tv_cash = (TextView) parentView.findViewById(R.id.tv_cash);
		lay_mall = (RelativeLayout) parentView.findViewById(R.id.lay_mall);
		user_guajiang.setOnClickListener(this);
		registration_tv.setOnClickListener(this);
		myattention_layout.setOnClickListener(this);
		mycollect_layout.setOnClickListener(this);
		head_img.setOnClickListener(this);
		user_finish_info.setOnClickListener(this);
		user_invite_code_layout.setOnClickListener(this);
		user_my_message.setOnClickListener(this);
		user_login.setOnClickListener(this);
		user_exitlogin_btn.setOnClickListener(this);
		user_my_partner.setOnClickListener(this);
		lay_mall.setOnClickListener(this);
		// Stores the hosting activity in a static field on Constant.
		Constant.context = getActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The unread-message dot is refreshed from the stored flag on every resume.
		setHasmsg();
		if (!TextUtils.isEmpty(SharedPerferenceUtil
				.getUserInfo(getActivity()).getId())) {
			getUserInfo();
		}
		// The first-time flag is cleared only when a user is stored and the flag is still set.
		if (!TextUtils.isEmpty(SharedPerferenceUtil
				.getUserInfo(getActivity()).getId())
				&& SharedPerferenceUtil.getIsIsFirstInUser(getActivity())) {
			SharedPerferenceUtil.setIsFirstInUser(getActivity(), false);
			
		}
		// An empty stored id means logged out. reset() also nulls userInfo, so taps that check for
		// a profile do nothing.
		if (TextUtils.isEmpty(SharedPerferenceUtil.getUserInfo(getActivity())
				.getId())) {
			reset();
		} else if (!isRequested) {
			isRequested = true;
			getUserInfo();
		}
	}

	/**
	 * Expects a non-null userInfo. It is reached only from handler case 1 after a reply with code
	 * "0".
	 */
	private void setValues() {
		if (userInfo.isShow()) {
			user_finish_info.setVisibility(View.VISIBLE);
		} else {
			user_finish_info.setVisibility(View.GONE);
		}
		// The server can send the literal text "null", so it is treated the same as empty and the
		// invite row stays hidden.
		if (!TextUtils.isEmpty(userInfo.getInviteCode())
				&& !"null".equals(userInfo.getInviteCode())) {
			user_invite_integral.setText(userInfo.getIntegral() + "");
			user_invite_code_layout.setVisibility(View.VISIBLE);
		}
		// Normalising money to "0" gives case 2 a number to parse. For example, money "null"
		// becomes "0", and a sign-in amount of "5" then shows "5".
		if (TextUtils.isEmpty(userInfo.getMoney())
				|| "null".equals(userInfo.getMoney())) {
			userInfo.setMoney("0");
		}

		if (!TextUtils.isEmpty(userInfo.getInviteCode())
				&& !"null".equals(userInfo.getInviteCode()))
			tv_invite_code.setText(userInfo.getInviteCode() + "");

		// Only for this login kind, type "2", "3" and "4" select a status label. The arrow is
		// hidden only for "4", because tapping the partner row with type "4" opens nothing.
		if (SharedPerferenceUtil.thridLogin(getActivity())) {
			Log.e("userInfo", "=====userInfo====" + userInfo.getType());
			if (userInfo.getType().equals("2")) { // 已通过审核
				tv_partner_tips.setText("已通过审核");
				iv_go_more.setVisibility(View.VISIBLE);
			} else if (userInfo.getType().equals("3")) { // 未通过审核
				tv_partner_tips.setText("未通过审核");
				iv_go_more.setVisibility(View.VISIBLE);
			} else if (userInfo.getType().equals("4")) { // 正在审核中
				tv_partner_tips.setText("正在审核中");
				iv_go_more.setVisibility(View.INVISIBLE);
			} else {
				tv_partner_tips.setText("");
				iv_go_more.setVisibility(View.VISIBLE);
			}
		} else {
			user_my_partner.setVisibility(View.GONE);
		}

		money_tv.setText(userInfo.getMoney() + "");

		tv_cash.setText(userInfo.getCash() + "");
		// isSign "1" means already signed in today. The label and the click handler both read it.
		if ("1".equals(userInfo.getIsSign())) {
			registration_tv.setText("已签到");
		} else {
			registration_tv.setText("立即签到");
		}
		// A streak of "0" or empty leaves days_tv as it was.
		if (!TextUtils.isEmpty(userInfo.getDayOfSign())
				&& !"0".equals(userInfo.getDayOfSign())) {
			days_tv.setText("已连续签到" + userInfo.getDayOfSign() + "天");
		}
		// For non-local logins, a profile with a real id keeps the stored head image and saves the
		// server name. Without an id, the stored profile replaces it, and hasProfile=false later blocks
		// opening EditInfoActivity from the head image.
		if (!SharedPerferenceUtil.getIsIsLocalLogin(getActivity())) {
			if (!TextUtils.isEmpty(userInfo.getId())
					&& !"null".equals(userInfo.getId())) {
				SharedPerferenceUtil.alertUserName(getActivity(),
						userInfo.getName());
				userInfo.setHeadImg(SharedPerferenceUtil
						.getUserInfo(getActivity()).getHeadImg());
			} else {
				hasProfile = false;
				userInfo = SharedPerferenceUtil.getUserInfo(getActivity());
			}
		}

		// Name and head image are set after the profile swap above, so they show either the server
		// name with the stored image or the whole stored profile.
		name_tv.setText(userInfo.getName());
		imageLoader.displayImage(userInfo.getHeadImg(), head_img,
				configFactory.getHeadOptions());
		if (userInfo.isPrize()) {
			user_guajiang.setVisibility(View.VISIBLE);
		} else {
			user_guajiang.setVisibility(View.GONE);
		}
	}

	/*********************************************************************************
	 * 网络请求
	 **********************************************************************************/

	public void getUserInfo() {
		// Without network it sends 102 at once and shows no dialog. Otherwise it shows the
		// progress dialog, arms the 100 timeout and posts on a manager task. A non-empty reply is
		// parsed and sent as message 1; an empty reply is sent as 101.
		Log.i("Tag", "getusermsg");
		if (NetworkUtil.isNetworkConnected(getActivity())) {
			startProgressDialog();
			// 100: request timeout
			handler.sendEmptyMessageDelayed(100, 60 * 1000);
			manager.addTask(new Runnable() {
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					// The uid comes from the stored profile, not from userInfo, which is still
					// null before the first successful fetch.
					params.put("uid", SharedPerferenceUtil
							.getUserInfo(getActivity()).getId());
					String result = MyHttpUtil.doPost(
							getString(R.string.url_partner_my_index), params);
					if (!TextUtils.isEmpty(result)) {
						Log.i("Tag", "userinfo_my:" + result);
						// userInfo is replaced on the worker thread before message 1 is queued, so
						// handleMessage reads the new profile.
						userInfo = JSONParser.getUserInfo(result, getActivity());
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

	private void registration() {
		// Same flow as getUserInfo, but it sends the loaded profile's id to the sign URL (the ip
		// string followed by the sign path) and replies with message 2.
		if (NetworkUtil.isNetworkConnected(getActivity())) {
			startProgressDialog();
			handler.sendEmptyMessageDelayed(100, 60 * 1000);
			manager.addTask(new Runnable() {
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("uid", userInfo.getId());
					String result = MyHttpUtil.doPost(
							getString(R.string.ip).concat(
									getString(R.string.url_sign)), params);
					if (!TextUtils.isEmpty(result)) {
						Log.i("Tag", result);
						signResult = JSONParser.getSignMoney(result);
						handler.sendEmptyMessage(2);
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
		// One Intent is built per tap, and only the matching case gives it a target class.
		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.user_head_img: // 头像

			// A tap before any profile is loaded does nothing.
			if (userInfo != null) {

				// Local-login users always reach the editor. Others reach it only while hasProfile is
				// still true.
				if (SharedPerferenceUtil.getIsIsLocalLogin(getActivity())
						|| hasProfile) {
					intent.setClass(getActivity(), EditInfoActivity.class);
					startActivityForResult(intent, 100);
				} else {
					showToast("你属于第三方登录用户，没有用户资料");

				}
			}

			break;
		case R.id.user_guajiang:
			if (userInfo != null) {
			
				// A doubling flag of "1" opens MonkeyCardActivity instead of GuajiangActivity.
				// Both use request code 100, so returning refreshes the profile through
				// onActivityResult.
				if(userInfo.getDoubling().equals("1")){
					intent.setClass(getActivity(), MonkeyCardActivity.class);
					
					
				}else{
					intent.setClass(getActivity(), GuajiangActivity.class);
				}
				startActivityForResult(intent, 100);
			}
			break;
		case R.id.user_login: // 登录

			intent.setClass(getActivity(), LoginActivity.class);
			startActivityForResult(intent, 100);
			break;

		case R.id.user_registration_tv: // 签到

			if (userInfo != null) {
				// An already-signed user gets a toast and no network call.
				if("1".equals(userInfo.getIsSign())){
					
					showToast("已签到");
				}else{
					registration();
				}

			}
			break;
		case R.id.user_my_partner: // 合伙人
			if (userInfo != null) {
				// Separate ifs test the same type value, so at most one matches. "1" opens
				// PartnerIndexActivity, "2" opens PartnerCostActivity, "3" and "5" open
				// CheckRealNameActivity, and "4" only hides the arrow.
				if(!TextUtils.isEmpty(userInfo.getType())){
				
					if (userInfo.getType().equals("1")) {
						intent.setClass(getActivity(), PartnerIndexActivity.class);
						startActivityForResult(intent, 100);
					}
					if (userInfo.getType().equals("2")) { // 已通过审核
						intent.setClass(getActivity(), PartnerCostActivity.class);
						startActivityForResult(intent, 100);
					}
					if (userInfo.getType().equals("3")) { // 未通过审核
						intent.setClass(getActivity(), CheckRealNameActivity.class);
						startActivityForResult(intent, 100);
					}
					if (userInfo.getType().equals("4")) { // 正在审核中
						iv_go_more.setVisibility(View.INVISIBLE);
					}
					if (userInfo.getType().equals("5")) {
						intent.setClass(getActivity(), CheckRealNameActivity.class);
						startActivityForResult(intent, 100);
					}
				}
			}
			break;
		case R.id.lay_mall:// 进入商城
			intent.setClass(getActivity(), MallIndexActivity.class);
			// Started without a result, so coming back from the mall does not refetch the profile.
			// The invite, attention and collect screens behave the same way.
			startActivity(intent);

			break;

		case R.id.user_finish_info: // 完善信息
			intent.setClass(getActivity(), FinishInfoActivity.class);
			startActivityForResult(intent, 100);
			break;
		case R.id.lay_invite: // 邀请码
			// An empty invite code does nothing. Otherwise the code and a "from" value of 0 are
			// passed to ExchangeActivity.
			if (userInfo != null)
				if (!TextUtils.isEmpty(userInfo.getInviteCode())) {
					intent.setClass(getActivity(), ExchangeActivity.class);
					intent.putExtra("code", userInfo.getInviteCode());
					intent.putExtra("from", 0);
					startActivity(intent);
				}

			break;
		case R.id.user_my_message: // 消息栏

			// These three entries check the stored id rather than userInfo, so they work before
			// the profile fetch returns.
			if (!TextUtils.isEmpty(SharedPerferenceUtil.getUserInfo(
					getActivity()).getId())) {
				intent.setClass(getActivity(), MyMessageActivity.class);
				// onActivityResult ignores request codes, so 101 here also leads to a profile
				// refresh.
				startActivityForResult(intent, 101);
			} else {
				showToast("您还未登录");
			}
			break;
		case R.id.user_myattention_layout: // 我的关注
			if (!TextUtils.isEmpty(SharedPerferenceUtil.getUserInfo(
					getActivity()).getId())) {
				intent.setClass(getActivity(), MyConcernActivity.class);
				startActivity(intent);
			} else {
				showToast("您还未登录");
			}
			break;
		case R.id.user_mycollect_layout: // 我的收藏
			if (!TextUtils.isEmpty(SharedPerferenceUtil.getUserInfo(
					getActivity()).getId())) {
				intent.setClass(getActivity(), MyCollectActivity.class);
				startActivity(intent);
			} else {
				showToast("您还未登录");
			}
			break;
		case R.id.user_exitlogin_btn: // 退出登录
			quitDialog();
			break;
		default:
			break;
		}
	}

	public void setHasmsg() {
		// The isAdded check makes sure getActivity is attached before the preferences are read.
		if (isAdded()) {
			if (SharedPerferenceUtil.getHasmsg(getActivity())) {
				user_hasmsg.setVisibility(View.VISIBLE);
			} else {
				user_hasmsg.setVisibility(View.GONE);
			}
		}
	}

	public void quitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("提示");
		builder.setMessage("确定要退出登录吗？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing the stored user empties the id, so later resumes also call
						// reset() instead of fetching.
						SharedPerferenceUtil.clearUserInfo(getActivity());
						reset();
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Undoes every visibility change made by handler case 1 and clears the shown values.
	 */
	private void reset() {
		userInfo = null;
		name_tv.setText("");
		money_tv.setText("");
		user_invite_integral.setText("");
		days_tv.setText("");
		tv_label_coin.setVisibility(View.GONE);
		tv_label_point.setVisibility(View.GONE);
		view_label_line.setVisibility(View.GONE);
		lay_invite_parent.setVisibility(View.GONE);
		user_my_partner.setVisibility(View.GONE);
		user_guajiang.setVisibility(View.GONE);
		head_img.setImageResource(R.drawable.no_head);
		user_login.setVisibility(View.VISIBLE);
		registration_tv.setVisibility(View.GONE);
		user_exitlogin_btn.setVisibility(View.GONE);
		user_invite_code_layout.setVisibility(View.GONE);
		user_finish_info.setVisibility(View.GONE);
		user_hasmsg.setVisibility(View.GONE);
		tv_label_cash.setVisibility(View.GONE);
		tv_cash.setVisibility(View.GONE);
		view_label_line2.setVisibility(View.GONE);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Removing the pending 100 stops the timeout toast from appearing after a reply
				// has arrived.
				handler.removeMessages(100);
				// Only a reply with result code "0" is a profile; otherwise the logged-out
				// layout set up by reset() stays as it is.
				if (userInfo != null && userInfo.getResult() != null
						&& "0".equals(userInfo.getResult().getCode())) {
					user_login.setVisibility(View.GONE);
					registration_tv.setVisibility(View.VISIBLE);
					user_exitlogin_btn.setVisibility(View.VISIBLE);
					lay_invite_parent.setVisibility(View.VISIBLE);
					tv_label_coin.setVisibility(View.VISIBLE);
					tv_label_point.setVisibility(View.VISIBLE);
					view_label_line.setVisibility(View.VISIBLE);
					user_my_partner.setVisibility(View.VISIBLE);
					tv_label_cash.setVisibility(View.VISIBLE);
					tv_cash.setVisibility(View.VISIBLE);
					view_label_line2.setVisibility(View.VISIBLE);
					setValues();
				}
				break;
			case 2:
				handler.removeMessages(100);
				// Example: money "12" with amount "5" becomes "17", and a streak of "3" becomes 4,
				// shown as 4 consecutive days.
				ResultBean result = signResult.getResult();
				// Code "0" means the sign-in was accepted. The returned amount is what the sign-in
				// earned; it is added to the shown balance.
				if ("0".equals(result.getCode())) {
					registration_tv.setText("已签到");
					if (!TextUtils.isEmpty(signResult.getAmount())
							&& !"null".equals(signResult.getAmount())) {
						userInfo.setMoney(Integer.parseInt(userInfo.getMoney())
								+ Integer.parseInt(signResult.getAmount()) + "");
						money_tv.setText(userInfo.getMoney() + "");
					} else {
						money_tv.setText(userInfo.getMoney() + "");

					}
					userInfo.setIsSign("1");
					if (!TextUtils.isEmpty(userInfo.getDayOfSign())) {
						int day = Integer.parseInt(userInfo.getDayOfSign()) + 1;
						userInfo.setDayOfSign(day + "");
						days_tv.setText("已连续签到" + day + "天");
					}

				}
				// The server message is shown whatever the code. One specific text opens the
				// complete-registration dialog instead of a toast.
				if (!TextUtils.isEmpty(result.getMsg())) {
					Log.i("TAG", result.getMsg());
					if (result.getMsg().equals("完成注册信息才能签到")) {
						toImproveData();
					} else {
						showToast(result.getMsg());
					}
				}
				break;
			// Sent without a timeout being armed, so there is no 100 to remove.
			case 102:
				showToast("网络不可用，请链接网络");
				break;
			// Reaches the user only if no 1, 2 or 101 arrived within 60 000 ms.
			case 100:
				showToast("网络不给力");
				break;
			case 101:
				handler.removeMessages(100);
				showToast("连接失败");
				break;
			default:
				break;
			}
			stopProgressDialog();
		};
	};

	private void toImproveData() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getString(R.string.improve_app));
		builder.setTitle(getString(R.string.prompt));
		builder.setPositiveButton(getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Started through the activity, so the result goes to the activity's
						// onActivityResult rather than straight to this fragment.
						Intent intent = new Intent(getActivity(),
								FinishRegisterActivity.class);
						getActivity().startActivityForResult(intent, 101);
					}
				});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						builder.create().dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request and result codes are ignored, so every return from a started screen fetches the
		// profile again.
		getUserInfo();
	}

	public void onEventMainThread(EventCenter event) {
		// Only LOGIN events refresh the page; other result codes are ignored.
		if (event.getResultCode() == EventBusResultCode.LOGIN) {
			getUserInfo();
			
		}
	}
	

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	// Pairs with the register call in onCreateView, so events stop reaching a destroyed view.
	EventBus.getDefault().unregister(this);
	}
}
