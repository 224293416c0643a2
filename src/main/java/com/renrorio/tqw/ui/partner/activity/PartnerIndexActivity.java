/*
 * Partner home screen: a ViewPager of four fragments with a matching row of indicator dots, a back
 * button and a QR code dialog. onCreate builds the views and pager, then asks PartnerApi for the
 * index data; PartnerApi answers through the handler field. On message 2 the PartnerIndexInfo is
 * posted on EventBus as an EventCenter tagged EventBusResultCode.PARTNER_INDEX for any registered
 * subscriber. A received EventCenter with result code 0 triggers a new request, whose reply goes
 * through the same handler. The progress dialog shown before the first request is dismissed after
 * any handler message.
 */
package com.renrorio.tqw.ui.partner.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorio.tqw.R;
import com.renrorio.tqw.api.PartnerApi;
import com.renrorio.tqw.observer.EventCenter;
import com.renrorio.tqw.adpter.NavigationAdapter;
import com.renrorio.tqw.ui.partner.bean.PartnerIndexInfo;
import com.renrorio.tqw.ui.partner.config.EventBusResultCode;
import com.renrorio.tqw.ui.partner.fragment.InvitePartnerFragment;
import com.renrorio.tqw.ui.partner.fragment.LowerLevelPartnerFragment;
import com.renrorio.tqw.ui.partner.fragment.ProtectBusinessFragment;
import com.renrorio.tqw.ui.partner.fragment.WithdrawCashFragment;
import com.renrorio.tqw.utils.DensityUtil;
import com.renrorio.tqw.utils.NetworkUtil;
import com.renrorio.tqw.view.CustomProgressDialog;
import com.renrorio.tqw.view.QRCodeDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 合伙人主页界面
 * 
 */
public class PartnerIndexActivity extends FragmentActivity implements
		View.OnClickListener {

	private ViewPager mPager;// 页卡内容
	private LinearLayout ll_roll_point;// 滚动点
	/**
	 * Index of the one enabled dot; onPageSelected moves the enabled state from this index to the
	 * new page.
	 */
	private int previousEnabledPosition = 0;// 默认滑动的是第一页(第1个pager)

	private TextView tv_back;
	private ImageView iv_qrcode;
	private PartnerIndexInfo info;
	private PartnerApi api;
	public CustomProgressDialog cpdialog; // 数据加载progressdialog
	private QRCodeDialog dialog;
	private ArrayList<Fragment> fragmentList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acticity_partnerindex);
		// Paired with the unregister in onDestroy; events arrive in onEventMainThread.
		EventBus.getDefault().register(this);
		initView();
		// Must follow initView, because it uses mPager and ll_roll_point.
		InitViewPager();
		// The handler field is already set here, since instance field initializers run before
		// onCreate.
		api = new PartnerApi(this, handler);
		if (NetworkUtil.isNetworkConnected(this)) {
			startProgressDialog();
			api.requestPartnerIndex();
		} else {
			Toast.makeText(this, "网络错误，请检查网络", Toast.LENGTH_SHORT).show();
		}
	}

	private void initView() {
		mPager = (ViewPager) findViewById(R.id.viewpager);
		ll_roll_point = (LinearLayout) findViewById(R.id.ll_point);
		tv_back = (TextView) findViewById(R.id.tv_back);
		iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
		// One dialog is built here and shown again on each iv_qrcode click.
		dialog = new QRCodeDialog(this);
		tv_back.setOnClickListener(this);
		iv_qrcode.setOnClickListener(this);
	}

	private void InitViewPager() {
		fragmentList = new ArrayList<Fragment>();
		WithdrawCashFragment wcf = new WithdrawCashFragment();
		InvitePartnerFragment ipf = new InvitePartnerFragment();
		LowerLevelPartnerFragment llpf = new LowerLevelPartnerFragment();
		ProtectBusinessFragment pbf = new ProtectBusinessFragment();
		// List order is page order and dot order: page 0 is WithdrawCashFragment, page 3 is
		// ProtectBusinessFragment.
		fragmentList.add(wcf);
		fragmentList.add(ipf);
		fragmentList.add(llpf);
		fragmentList.add(pbf);
		// initPoint adds one dot per list entry, so it must run after the list is filled; enabling
		// child 0 below needs that dot to exist.
		initPoint();
		mPager.setAdapter(new NavigationAdapter(getSupportFragmentManager(), fragmentList));
		mPager.setOnPageChangeListener(new VpChangeListener());
		// 初始化第一个点--->红点
		ll_roll_point.getChildAt(0).setEnabled(true);
		// With four pages, a limit of 3 keeps every page within range of any other, so no fragment
		// is torn down while swiping.
		mPager.setOffscreenPageLimit(3);
	}

	/**
	 * 初始化滚动点
	 * */
	private void initPoint() {
		for (int i = 0; i < fragmentList.size(); i++) {
			ImageView pointView = new ImageView(this);
			// Each dot is sized 10 by 10 and offset by a left margin of 10, all converted through
			// DensityUtil.dip2px.
			LinearLayout.LayoutParams pointParam = new LinearLayout.LayoutParams(
					DensityUtil.dip2px(this, 10), DensityUtil.dip2px(this, 10)); // 点的大小
			pointParam.setMargins(DensityUtil.dip2px(this, 10), 0, 0, 0); // 点的边距
			pointView.setLayoutParams(pointParam);
			pointView.setBackgroundResource(R.drawable.selector_roll_point_background_gray); // 点的背景
			// Every dot starts disabled; InitViewPager enables dot 0 for the first page.
			pointView.setEnabled(false); // 默认未选中
			ll_roll_point.addView(pointView); // 添加点
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			setResult(Activity.RESULT_OK);
			finish();
			break;
		case R.id.iv_qrcode:
			dialog.show();
			break;
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// Reports RESULT_OK, the same result as the tv_back button.
		setResult(Activity.RESULT_OK);
		finish();
		super.onBackPressed();
	}
	final class VpChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		// 调用该方法的意思就是说明某一页已经改变
		@Override
		public void onPageSelected(int position) {
			LinearLayout ll = ll_roll_point;
			int newPosition = position; // 新进入的页
			// Example: swiping from page 0 to page 2 disables dot 0, enables dot 2 and stores 2 as
			// the new previous position.
			ll.getChildAt(previousEnabledPosition).setEnabled(false);
			ll.getChildAt(newPosition).setEnabled(true);
			previousEnabledPosition = newPosition;
		}
	}

	/**
	 * Created lazily and reused while showing; stopProgressDialog clears the field, so the next
	 * call builds a fresh dialog.
	 */
	public void startProgressDialog() {
		if (cpdialog == null) {
			cpdialog = CustomProgressDialog.createDialog(this);
			cpdialog.setCanceledOnTouchOutside(false);
		}
		cpdialog.show();
	}

	/**
	 * Same as the no-argument version, but builds the dialog from the given context and leaves
	 * touch-outside cancelling at its default.
	 */
	public void startProgressDialog(Context c) {
		if (cpdialog == null) {
			cpdialog = CustomProgressDialog.createDialog(c);
		}
		cpdialog.show();
	}

	public void stopProgressDialog() {
		if (cpdialog != null) {
			cpdialog.dismiss();
			cpdialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, so
	 * messages are handled on the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				// Message 2 carries a PartnerIndexInfo in obj; message 3 carries text shown as a
				// toast; message 100 shows a fixed network error toast.
				info = (PartnerIndexInfo) msg.obj;
				mPager.setVisibility(View.VISIBLE);
				EventBus.getDefault().post(new EventCenter(info, EventBusResultCode.PARTNER_INDEX));
				break;
			case 100:
				Toast.makeText(PartnerIndexActivity.this, "网络错误，请重试",
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(PartnerIndexActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			}
			// 停止加载数据后，取消progressdialog
			stopProgressDialog();
		}
	};

	// 收到刷新事件时重新请求合伙人主页数据
	public void onEventMainThread(EventCenter event) {
		// Only result code 0 refreshes; the refresh shows no dialog and is skipped silently when
		// offline.
		if (event.getResultCode() == 0) {
			if(NetworkUtil.isNetworkConnected(this)) {
				api.requestPartnerIndex();
			}
		}
	}
}
