/*
 * A RelativeLayout that inflates an ad pager layout, fills its ViewPager with advertisements
 * through setImgList, and can draw a row of colored dots that marks the current page. The pager
 * field stays null until setImgList runs init, which sets the adapter, the touch listener and the
 * dots, and starts auto-scroll if asked. Auto-scroll runs on a background thread that posts a
 * message every adChangeTime milliseconds to a Handler, which advances one page. The touch
 * listener sets isTouched so those posts are skipped while a finger is down, and onPageSelected
 * recolors the dots.
 */
package com.renrorio.tqw.ui.mall.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renrorio.tqw.R;
import com.renrorio.tqw.ui.mall.adapter.CommonAdAdapter;
import com.renrorio.tqw.ui.mall.bean.Advertisement;
import com.renrorio.tqw.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义轮播广告控件
 */
public class AutoViewPagerPointRelative extends RelativeLayout implements ViewPager.OnPageChangeListener {

	private Context context;
	private View view;
	private List<Advertisement> imgList;
	private ViewPager vp;
	private boolean isStart=false;
	private boolean isTouched=false;
	private Thread thread;
	/**
	 * Delay in milliseconds between automatic page advances: 6000 means one step every six
	 * seconds.
	 */
	private int adChangeTime = 6000;
	private LinearLayout lt;
	/** 上一个页面使能的位置. */
	private int previousEnabledPosition = 0;
	/**
	 * Whether the dot row is built; forced to false when the list has one item or none.
	 */
	private boolean isShowPoint = false;
	/**
	 * Read only when init builds the adapter, so setClick takes effect only if it is called before
	 * setImgList.
	 */
	private boolean isClick = true;
	/**
	 * Color strings parsed by Color.parseColor; setImgList replaces them only with non-empty
	 * values.
	 */
	private String normalColor = "#FFFFFF";
	private String choosedColor = "#FF0000";

	public AutoViewPagerPointRelative(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		imgList = new ArrayList<Advertisement>();
		view = LayoutInflater.from(context).inflate(R.layout.public_ad, null);
		addView(view);
	}
	
	public void setClick(boolean isClick) {
		this.isClick = isClick;
	}

	public void setImgList(List<Advertisement> imgList,boolean isShowPoint,String normalColor,String choosedColor, boolean isAutoReclcye) {
		// Reset to 0 so that it matches the first dot, which init colors as selected.
		previousEnabledPosition = 0;
		this.imgList.clear();
		// A null list leaves the pager empty instead of failing.
		if (null != imgList) {
			this.imgList.addAll(imgList);
		}
		
		this.isShowPoint = isShowPoint;
		if(!TextUtils.isEmpty(normalColor)) this.normalColor = normalColor;
		if(!TextUtils.isEmpty(choosedColor)) this.choosedColor = choosedColor;
		// With zero or one item the dots are suppressed, and init then neither builds them nor
		// registers the page listener.
		if(this.imgList.size()<=1){
			this.isShowPoint = false;
		}
		init(context, isAutoReclcye);
	}

	private void init(Context context, boolean isAutoReclcye) {
		vp = (ViewPager) view.findViewById(R.id.pager_ad);
		vp.setAdapter(new CommonAdAdapter(context,imgList,isClick));
		vp.setOnTouchListener(new AdPagerTouchListener());
		// 按钮组
		if(isShowPoint){
			lt = (LinearLayout) view.findViewById(R.id.ll_point);
			// Clears dots left from an earlier setImgList call before adding one dot per image.
			lt.removeAllViews();
			for (int i = 0; i < imgList.size(); i++) {
				ImageView points = new ImageView(context);
				// Each dot is 7dp square with a 10dp left margin, converted to pixels for the
				// device density.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 7), DensityUtil.dip2px(context, 7));
				params.setMargins(DensityUtil.dip2px(context, 10), 0, 0, 0);
				points.setLayoutParams(params);
				points.setBackgroundResource(R.drawable.shape_point_circle);
				// The cast requires the shape_point_circle background to be a GradientDrawable, so
				// that each dot's fill color can be set.
				GradientDrawable bgShape = (GradientDrawable) points.getBackground();
				bgShape.setColor(Color.parseColor(normalColor));
				lt.addView(points);
			}

			vp.setOnPageChangeListener(this);
			// Marks the first dot as selected, in line with previousEnabledPosition being reset to
			// 0.
			GradientDrawable bgShape = (GradientDrawable) lt.getChildAt(0).getBackground();
			bgShape.setColor(Color.parseColor(choosedColor));
		}
		//是否需要自动滚动
		if(isAutoReclcye){
			startAuto();
		}
	}

	
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case 0:
					// Runs on the thread that built this view, because the Handler is bound to
					// that thread's looper.
					vp.setCurrentItem(vp.getCurrentItem()+1);
				break;
			}
			return true;
		}
	});
	
	
	
	/**
	 * 开启自动滚屏
	 */
	public void startAuto(){
		// Guard so that repeated calls start only one worker.
		if(!isStart && thread==null){
			isStart=true;
			thread =  new Thread(new Runnable() {
				@Override
				public void run() {
					// The identity check lets stopAuto end the loop by nulling thread; an older
					// worker sees a different reference and exits even if a newer one has started.
					while(isStart && thread == Thread.currentThread()){
						try {
							// Sleeps first, so the first advance comes adChangeTime after the
							// start.
							Thread.sleep(adChangeTime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Skips this tick while the user is touching; the loop keeps running and
						// tries again after the next sleep.
						if(!isTouched){
							handler.sendEmptyMessage(0);
						}
					}
				}
			});
			thread.start();
		}
	}
	
	/**
	 * 停止自动滚屏
	 */
	public void stopAuto(){
		// Does not interrupt the worker, which exits only after its current sleep ends.
		isStart=false;
		thread=null;
	}
	

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// 改变小圆点的可用状态
		final int enabledPosition = position % imgList.size();

		// 先将上一个位置位置的可用状态置为不可用
		GradientDrawable bgShape = (GradientDrawable) lt.getChildAt(previousEnabledPosition).getBackground();
		bgShape.setColor(Color.parseColor(normalColor));

		// 然后将当前位置置为可用
		GradientDrawable bgShape2 = (GradientDrawable) lt.getChildAt(enabledPosition).getBackground();
		bgShape2.setColor(Color.parseColor(choosedColor));

		// Remembered so the next selection can reset this dot to normalColor.
		previousEnabledPosition = enabledPosition;
	}
	
	final class AdPagerTouchListener implements OnTouchListener{
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Stops parent containers from taking over swipes that start on the pager.
			v.getParent().requestDisallowInterceptTouchEvent(true);
			
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isTouched=true;
					break;
				case MotionEvent.ACTION_MOVE:
					isTouched=true;
					break;
				case MotionEvent.ACTION_UP:
					isTouched=false;
					break;
			}
			// Returning false lets the ViewPager still receive and handle the event.
			return false;
		}
		
	}


}
