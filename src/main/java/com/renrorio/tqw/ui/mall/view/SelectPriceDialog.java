/*
 * A bottom-anchored, full-width dialog that shows the given price strings in a wheel with three
 * visible rows. Pressing submit calls the registered listener with no arguments and dismisses the
 * dialog. The listener reads the choice through getSelectItem, which gives an index into the
 * prices array.
 */
package com.renrorio.tqw.ui.mall.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.utils.DensityUtil;
import com.renrorio.wheelview.adapter.ArrayWheelAdapter;
import com.renrorio.wheelview.widget.WheelView;

/**
 * 选择竞拍价格
 *
 */
public class SelectPriceDialog extends Dialog  implements View.OnClickListener{
	
	private Context context;
	private TextView tv_submit;
	private String[] prices;
	private WheelView wheel_price;
	
	// 用于设置dialog的点击回调函数
	private OnSubmitListener onSubmit;

	/**
	 * Registers the submit callback; until one is set, submit does nothing and the dialog stays
	 * open.
	 */
	public void OnSubmitListener(OnSubmitListener onSubmit) {
		this.onSubmit = onSubmit;
	}
	
	public  SelectPriceDialog(Context context,String[] prices) {
		super(context,R.style.my_dialog);
		this.context=context;
		this.prices=prices;
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.gravity = Gravity.BOTTOM;
		p.width = DensityUtil.getScreenWidth(context);
		getWindow().setAttributes(p);
		init();
	}
	
	private void init(){
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_select_price, null);
		tv_submit = (TextView) view.findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onSubmit!=null){
					onSubmit.onsubmit();
					dismiss();
				}
			}
		});
		wheel_price=(WheelView) view.findViewById(R.id.price);
		wheel_price.setViewAdapter(new ArrayWheelAdapter<String>(context,R.layout.wheelview_item,R.id.wheelview_item_text,prices));
		wheel_price.setVisibleItems(3);
		this.setContentView(view);
	}

	/**
	 * Empty; the submit button has its own listener.
	 */
	@Override
	public void onClick(View v) {
	}
	
	
	/**
	 * Returns the wheel's current index, which maps to prices[index] in the array passed to the
	 * constructor.
	 */
	public int getSelectItem(){
		return wheel_price.getCurrentItem();
	}

	/**
	 * 当点击submit时的回调函数
	 */
	public interface OnSubmitListener{
		void onsubmit();
	}
}
