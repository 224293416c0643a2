/*
 * Shows the user's protected enterprises as a deck of swipeable cards, with actions to add an
 * enterprise from the public pool, add a new one, resubmit a rejected one, remove one or give
 * feedback. onCreate binds the views, creates the PartnerApi with a MyHandler, and requests the
 * list if the network is up. MyHandler turns each result message into a fresh
 * SwipeFlingAdapterView and InnerAdapter over the shared list. The add and resubmit screens are
 * started with request code 101, and a result code of 100 reloads the list.
 */
package com.renrorio.tqw.ui.partner.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.api.PartnerApi;
import com.renrorio.tqw.observer.EventCenter;
import com.renrorio.tqw.ui.StsActivity;
import com.renrorio.tqw.ui.partner.bean.Protected;
import com.renrorio.tqw.ui.partner.view.flingswipe.SwipeFlingAdapterView;
import com.renrorio.tqw.utils.NetworkUtil;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** 企业保护  */
public class ProtectBusinessActivity extends StsActivity implements View.OnClickListener,SwipeFlingAdapterView.onFlingListener{
	
	/** 返回键  */
	private TextView tv_back;
	
	/** 标题  */
	private TextView tv_title;
	
	/**  可保护企业数量*/
	private TextView tv_protect_num;
	
	/** 添加补充企业信息  */
	private TextView tv_addnew;
	
	/** 添加公海企业  */
	private TextView tv_addfrom_public;
	
	/** 没有企业时提醒  */
	private TextView tv_noprotect;
	
	/** 保存数据  */
	private List<Protected> list;
			
	/** 卡片宽度  */
	private int cardWidth;
	
	/** 卡片高度  */
	private int cardHeight;
	
	/** 存放adapter视图  */
	private LinearLayout ll;
	
	/** protect adapter  */
	private InnerAdapter adapter;
	
	/** swipeView  */
	private SwipeFlingAdapterView swipeView;

	/** 请求封装  */
	private PartnerApi api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protect_business);
        // The views must be bound before initData, which sets the title and count text on them;
        // initData must run before requestData because it creates the api.
        initView();
        initData();
        requestData();
        initViewPull();
    }



	private void initView() {
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_addfrom_public = (TextView) findViewById(R.id.tv_addfrom_public);
		tv_protect_num = (TextView) findViewById(R.id.tv_protect_num);
		tv_addnew = (TextView) findViewById(R.id.tv_addnew);
		tv_noprotect = (TextView) findViewById(R.id.tv_noprotect);
		
		tv_addnew.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		tv_addnew.setOnClickListener(this);
		tv_addfrom_public.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		ll = (LinearLayout) findViewById(R.id.ll);
	}

	private void initData() {
		tv_title.setText("企业保护");
		tv_protect_num.setText("0");
		list = new ArrayList<Protected>();
		// The handler holds the activity only through a WeakReference, so pending messages do not
		// keep a finished screen alive.
		api = new PartnerApi(this, new MyHandler(this));
	}
	
	private void requestData() {
		// When offline, only a toast is shown, and no progress dialog is started that would need a
		// message to stop it.
		if(!NetworkUtil.isNetworkConnected(this)) {
			showToast("网络错误，请检查你的网络");
		} else {
			startProgressDialog();
			api.protectBusiness();
		}
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:		

			//通知后退
			EventBus.getDefault().post(new EventCenter(null, 0));
			
			finish();
			break;
			
		case R.id.tv_addfrom_public:    //从公海提取
			Intent aIntent = new Intent(this,AddProtectComActivity.class);
			startActivityForResult(aIntent, 101);
			break;
			
		case R.id.tv_addnew:
			Intent bIntent = new Intent(this,AddNewComActivity.class);
			startActivityForResult(bIntent, 101);
			break;
			
		default:
			break;
		}
		
	}
	
	
	
	
	
	@Override
	public void onBackPressed() {
	
		//返回通知
		EventBus.getDefault().post(new EventCenter(null, 0));
	
		super.onBackPressed();
	}
	
	
	
	

	/**
	 * 屏幕适配
	 */
	private void initViewPull() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		
		// 计算卡片的高宽
		final float scale = dm.density;
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		
		// The margins are in dp and are scaled by density, e.g. a 1080 px wide screen at density 3
		// gives 1080 - 36*3 = 972 px, and a height of 1920 gives 1920 - 338*3 = 906 px.
		cardWidth  = (int) (width-36*scale);
		cardHeight = (int) (height-338*scale);
	}


	@Override
	public void removeFirstObjectInAdapter() {
		// The adapter reports Integer.MAX_VALUE items, so removing the top card means rotating it
		// to the back of the list rather than shrinking the deck.
		adapter.remove(0);
	}



	@Override
	public void onLeftCardExit(Object dataObject) {
		
	}


	@Override
	public void onRightCardExit(Object dataObject) {
	}


	@Override
	public void onAdapterAboutToEmpty(int itemsInAdapter) {
		
	}

	@Override
	public void onScroll(float progress, float scrollXProgress) {
		
	}

	/**
	 * Presents the list as an endless deck: every position is reduced modulo the list size, so the
	 * same enterprises repeat as the user keeps swiping.
	 */
	private class InnerAdapter extends BaseAdapter{
		
		private List<Protected> mList;
		
		public InnerAdapter(List<Protected> list) {
			mList = list;
		}
		
		@Override
		public boolean isEmpty() {
			return mList.isEmpty();
		}
		
		
		public void remove(int index) {
			// For a list [A, B, C], remove(0) takes A and appends it again, giving [B, C, A]; the
			// size never changes, and the list object is the activity's own list, so the activity
			// sees the new order.
			int realIndex = index % mList.size();
			if (realIndex > -1 && realIndex < mList.size()) {
				
				Protected p = mList.get(realIndex);

				mList.remove(p);
				
				mList.add(p);
				
				notifyDataSetChanged();
			}
		}
		
		
		@Override
		public int getCount() {
			// An empty list reports 0 so the swipe view shows nothing; any other size reports
			// Integer.MAX_VALUE, so the deck never runs out.
			return mList.size() == 0 ? 0 : Integer.MAX_VALUE;
		}
		@Override
		public Protected getItem(int position) {
			
			// For a list of three items, position 5 maps to index 2.
			return mList != null && mList.size() != 0 ? mList.get(position % mList.size()) : null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			
			final Protected p = mList.get(position % mList.size());
			ViewHolder vh = null;
			if(view == null) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_business_info,parent,false);
				
				// The ViewHolder constructor stores itself as the view's tag, which is what lets
				// the recycled-view branch read it back with getTag.
				vh = new ViewHolder(view);
			} else {
				vh = (ViewHolder)view.getTag();
			}
			
			
			
			initViewData(vh,p);
			
			// New listeners are attached on every bind, so a recycled view always acts on the item
			// it currently shows, not on the one it was inflated for.
			vh.tv_remove.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Protected nextItem = mList.get((position+1) % mList.size());
					removeDialog(p.getEnterprise_id());
				}
			});
			
			
			
			vh.tv_replay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ProtectBusinessActivity.this,AddNewComActivity.class);
					
					// Opens the add screen filled with the rejected enterprise; its result comes
					// back through onActivityResult under code 101.
					intent.putExtra("object", p);
					ProtectBusinessActivity.this.startActivityForResult(intent,101);
				}
			});
			
			
			return view;
		}




		private void initViewData(ViewHolder vh, final Protected p) {
			vh.tv_name.setText(p.getName());
			vh.tv_phone.setText(p.getTel());
			vh.tv_trade.setText(p.getIndus_name());
			vh.tv_num.setText(p.getContact());
			vh.tv_address.setText(p.getAddress());
			// Positions are zero-based strings shown one-based, e.g. "0" becomes "NO.1"; a
			// non-numeric value makes parseInt throw NumberFormatException.
			vh.tv_position.setText("NO."+(Integer.parseInt(p.getPosition())+1));
			
			String state = p.getState();
			
			// State "1" shows the passed badge with the remaining protection days, "2" the
			// under-review badge, and "3" the rejected badge with the resubmit button; any other
			// value leaves these views as the recycled view had them.
			if(!TextUtils.isEmpty(state)) {
				if(state.equals("1")) {
					vh.iv_pass.setImageResource(R.drawable.partner_passed);
					vh.tv_protect_day.setVisibility(View.VISIBLE);
					vh.tv_replay.setVisibility(View.GONE);
					vh.tv_protect_day_day.setVisibility(View.VISIBLE);
					vh.tv_protect_day_day.setText(p.getDays_remaining());
				} 
				if(state.equals("2")) {
					vh.tv_protect_day.setVisibility(View.GONE);
					vh.iv_pass.setImageResource(R.drawable.partner_under_review);
					vh.tv_replay.setVisibility(View.GONE);
					vh.tv_protect_day_day.setVisibility(View.GONE);
				}
				if(state.equals("3")) {
					vh.tv_protect_day.setVisibility(View.GONE);
					vh.iv_pass.setImageResource(R.drawable.partner_unpass);
					vh.tv_replay.setVisibility(View.VISIBLE);
					vh.tv_protect_day_day.setVisibility(View.GONE);
				}
			}
			
			
			String fail_reason = p.getFail_reason();
			// For a rejected card, each digit 1 to 5 found in fail_reason marks one field as
			// failing (name, phone, trade, contact, address), e.g. "1,3" marks the name and the
			// trade.
			if(state.equals("3")) {
				if(fail_reason.contains("1")) {
					vh.iv_pass_name.setVisibility(View.VISIBLE);
				} else{
					vh.iv_pass_name.setVisibility(View.GONE);
				}
				
				if(fail_reason.contains("2")) {
					vh.iv_pass_phone.setVisibility(View.VISIBLE);
				} else {
					vh.iv_pass_phone.setVisibility(View.GONE);
				}
				
				if(fail_reason.contains("3")) {
					vh.iv_pass_trade.setVisibility(View.VISIBLE);
				} else {
					vh.iv_pass_trade.setVisibility(View.GONE);
				}
				
				if(fail_reason.contains("4")) {
					vh.iv_pass_num.setVisibility(View.VISIBLE);
				} else {
					vh.iv_pass_num.setVisibility(View.GONE);
				}
				
				if(fail_reason.contains("5")) {
					vh.iv_pass_address.setVisibility(View.VISIBLE);
				} else {
					vh.iv_pass_address.setVisibility(View.GONE);
				}
				
			} else {
				vh.iv_pass_name.setVisibility(View.GONE);
				vh.iv_pass_phone.setVisibility(View.GONE);
				vh.iv_pass_trade.setVisibility(View.GONE);
				vh.iv_pass_num.setVisibility(View.GONE);
				vh.iv_pass_address.setVisibility(View.GONE);
			}
				//反馈相关
				vh.tv_feedback.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ProtectBusinessActivity.this,ComFeedbackActivity.class);
						intent.putExtra("eid", p.getEnterprise_id());
						ProtectBusinessActivity.this.startActivity(intent);
					}
				});
		}
	}
	
	/**
	 * Caches the card's child views once per inflated layout, so that rebinding a recycled card
	 * does not repeat the findViewById lookups.
	 */
	public static class ViewHolder {
		private TextView tv_position;
		private TextView tv_name;
		private TextView tv_phone;
		private TextView tv_trade;
		private TextView tv_num;
		private TextView tv_address;
		private TextView tv_replay;
		private TextView tv_feedback;
		private TextView tv_remove;
		private ImageView iv_pass;
		private ImageView iv_pass_name;
		private ImageView iv_pass_phone;
		private ImageView iv_pass_trade;
		private ImageView iv_pass_num;
		private ImageView iv_pass_address;
		private TextView tv_protect_day;
		private TextView tv_protect_day_day;
		public ViewHolder(View v) {
			tv_position = (TextView) v.findViewById(R.id.tv_position);
			tv_name = (TextView) v.findViewById(R.id.tv_name);
			tv_phone = (TextView) v.findViewById(R.id.tv_phone);
			tv_trade = (TextView) v.findViewById(R.id.tv_trade);
			tv_num = (TextView) v.findViewById(R.id.tv_num);
			tv_address = (TextView) v.findViewById(R.id.tv_address);
			
			tv_replay = (TextView) v.findViewById(R.id.tv_replay);
			tv_feedback = (TextView) v.findViewById(R.id.tv_feedback);
			tv_remove = (TextView) v.findViewById(R.id.tv_remove);
			iv_pass = (ImageView) v.findViewById(R.id.iv_pass);
			
			iv_pass_name = (ImageView) v.findViewById(R.id.iv_pass_name);
			iv_pass_phone = (ImageView) v.findViewById(R.id.iv_pass_phone);
			iv_pass_trade = (ImageView) v.findViewById(R.id.iv_pass_trade);
			iv_pass_num = (ImageView) v.findViewById(R.id.iv_pass_num);
			iv_pass_address = (ImageView) v.findViewById(R.id.iv_pass_address);
			
			tv_protect_day = (TextView) v.findViewById(R.id.tv_protect_day);
			tv_protect_day_day = (TextView) v.findViewById(R.id.tv_protect_day_day);
			v.setTag(this);
		}
	}
	
	
	
	class CardViewFrament extends Fragment {
		private View view;

		@Override
		public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
			view = inflater.inflate(R.layout.fragment_card_view, null);		
			return view;
		}

	}

	
	
	/** 移除弹出框  */
	public void removeDialog(final String eid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("确认将该企业移除保护库?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startProgressDialog();
				api.removePartner(eid);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();				
			}
		});
		builder.create().show();
	}
	
	
	
	
	
	
	
	private class MyHandler extends Handler {
		private final WeakReference<Activity> mActivity;

		public MyHandler(ProtectBusinessActivity mActivity) {
			this.mActivity = new WeakReference<Activity>(mActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			// The activity is read from the weak reference once, and every case then works through
			// that instance.
			final ProtectBusinessActivity ac = (ProtectBusinessActivity) mActivity.get();
			super.handleMessage(msg);
			if (mActivity != null) {
				switch (msg.what) {
				case 2:   //获取数据成功
					
					ll.setVisibility(View.VISIBLE);
					ll.removeAllViews();
					// A new swipe view and adapter are built on each successful load, so the deck
					// always starts again from the first card of the new list.
					swipeView = (SwipeFlingAdapterView) LayoutInflater.from(ac).inflate(R.layout.lv, null);
					
					swipeView.setFlingListener(ac);
					
					ll.addView(swipeView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
					
					ac.list.clear();
					// The list is cleared and refilled in place rather than replaced, because the
					// adapter and the activity share this one list object.
					ac.list.addAll((List<Protected>)msg.obj);
					
					ac.adapter = null;
					ac.adapter = new InnerAdapter(ac.list);
					ac.swipeView.setAdapter(adapter);
					
					
					if(ac.list.size()>0) {
						ac.swipeView.setVisibility(View.VISIBLE);
						ac.tv_noprotect.setVisibility(View.GONE);
					} else {
						ac.tv_noprotect.setVisibility(View.VISIBLE);
						ll.removeAllViews();
						ll.setVisibility(View.GONE);
					}
					
					ac.tv_protect_num.setText(ac.list.size()+"");
					break;
					
				case 3:  //无数据
					ac.tv_noprotect.setVisibility(View.VISIBLE);
					ll.removeAllViews();
					ll.setVisibility(View.GONE);
					// The message object's text is shown as a toast, and the count is reset to
					// zero.
					ac.showToast(msg.obj.toString());
					ac.tv_protect_num.setText("0");
					break;
					
				case 4:  //重新请求数据
					// Requests the list again without starting a new progress dialog.
					ac.api.protectBusiness();
					break;
					
				case 100:
					ac.showToast("网络错误，请重试");
					break;
				default:
					break;
				}
						
				// The progress dialog is stopped after every message, whatever its code.
				ac.stopProgressDialog();
			}
		}
	}




	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request 101 finishing with result code 100 triggers a reload; a cancelled or other
		// result keeps the current cards.
		if(requestCode == 101 && resultCode == 100) {
			requestData();
		}
	}
}
