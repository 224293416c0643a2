/*
 * A bottom-anchored, screen-wide dialog for picking one value per product property and a purchase
 * quantity. Property rows come from OutPropertyAdapter, and each row click puts the chosen
 * SimpleProperty into mList, removing an earlier choice with the same title. The add and reduce
 * buttons move count between 1 and the count limit and redraw the total as price times count.
 * Submit goes ahead only when mList holds as many entries as there are properties; it then passes
 * the choices, the count and the limit to the listener and dismisses.
 */
package com.renrorio.tqw.ui.mall.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrorio.tqw.R;
import com.renrorio.tqw.ui.mall.adapter.OutPropertyAdapter;
import com.renrorio.tqw.ui.mall.bean.Property;
import com.renrorio.tqw.ui.mall.bean.SimpleProperty;
import com.renrorio.tqw.utils.DensityUtil;
import com.renrorio.tqw.utils.ListViewUtil;
import com.renrorio.tqw.view.NoScrollListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ProductPropertyDialog extends Dialog  implements View.OnClickListener{
	
	private Context mCont;
	private NoScrollListView listview;
	private OnSubmitListener submit;
	private ImageView iv_cancel;
	private ImageView iv_reduce;
	private ImageView iv_add;
	private TextView tv_submit;
	private TextView tv_count;
	private TextView tv_exchange_price;
	private OutPropertyAdapter adapter;
	private List<SimpleProperty> mList;
	private List<Property> list;
	/**
	 * Unit price as a decimal string; it must parse as a BigDecimal for the quantity buttons to
	 * update the total.
	 */
	private String price;
	//购买数量
	private int count = 1;
	/**
	 * Upper bound for count; if it is 1 or less, the add button never raises count.
	 */
	private int mCountLimit;
	
	public  ProductPropertyDialog(Context context,List<Property> list,String price, int countLimit) {
		super(context,R.style.my_dialog);
		mCont = context;
		mList = new ArrayList<SimpleProperty>();
		this.list = list;
		this.price = price;
		mCountLimit = countLimit;
		// Pins the dialog to the bottom edge at full screen width.
		WindowManager.LayoutParams p = getWindow().getAttributes();p.gravity = Gravity.BOTTOM;p.width = DensityUtil.getScreenWidth(context); getWindow().setAttributes(p);
		adapter = new OutPropertyAdapter(list, context);
		init();
	}
	
	public void setOnSubmitListener (OnSubmitListener submit){
		
		this.submit = submit;
	}
	
	private void init(){
		View view = LayoutInflater.from(mCont).inflate(R.layout.dialog_product_property, null);
		iv_cancel = (ImageView) view.findViewById(R.id.iv_cancel);
		iv_reduce = (ImageView) view.findViewById(R.id.iv_reduce);
		iv_add = (ImageView) view.findViewById(R.id.iv_add);
		tv_count = (TextView) view.findViewById(R.id.tv_count);
		iv_cancel.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		iv_reduce.setOnClickListener(this);
		
		tv_exchange_price = (TextView) view.findViewById(R.id.tv_exchange_price);
		// Shows the unit price, which equals the total for the starting count of 1.
		tv_exchange_price.setText("¥"+ price);
		tv_submit = (TextView) view.findViewById(R.id.tv_submit);
		
		listview = (NoScrollListView) view.findViewById(R.id.listview);
		listview.setAdapter(adapter);
		ListViewUtil.updateListViewHeight(listview);
		adapter.OnItemClickListener(new OutPropertyAdapter.OnItemClickListener() {
			
			@Override
			public void onItemClick(SimpleProperty info){
				// An earlier choice with the same title is removed before the new one is added, so
				// mList follows the latest pick for each title.
				if(mList.size()!=0){
					for(int i=0;i<mList.size();i++){
						if(info.getTitle().equals(mList.get(i).getTitle())){
							mList.remove(i);
						}
					}
					mList.add(info);
				}else{
					mList.add(info);
				}
			}
		});
		tv_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Comparing the two sizes is the only check that every property has a choice;
				// otherwise a toast asks the user to select properties.
				if(mList.size()!=list.size()){
					Toast.makeText(mCont, "请选择相关属性", Toast.LENGTH_SHORT).show();
					return;
				}
				// Without a listener the click does nothing and the dialog stays open.
				if(submit!=null){
					
					// The third argument is the limit given to the constructor, not a computed
					// amount.
					submit.onSubmot(mList,count,mCountLimit);
					dismiss();
				}
			}
		});
		this.setContentView(view);
	}

	/**
	 * 提交事件
	 */
	public interface OnSubmitListener{
		
		void onSubmot(List<SimpleProperty> mList,int count,int amount);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_reduce:
			// Count never goes below 1.
			if(count>1){
				count--;
				// The total is recomputed from the unit price: with price "9.90" and count 2 it
				// shows ¥19.8, because doubleValue drops trailing zeros.
				tv_exchange_price.setText("¥"+new BigDecimal(price).multiply(BigDecimal.valueOf(count)).doubleValue());
				tv_count.setText(count+"");
			}else{
				return;
			}	
			break;

		case R.id.iv_add:
			// Count never goes above mCountLimit.
			if(count<mCountLimit){
				count++;
				tv_exchange_price.setText("¥"+new BigDecimal(price).multiply(BigDecimal.valueOf(count)).doubleValue());
				tv_count.setText(count+"");
			}else{
				return;
			}	
			break;
		case R.id.iv_cancel:
			dismiss();
			break;
		}
	}
}
