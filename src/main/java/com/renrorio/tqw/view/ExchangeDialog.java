/*
 * A dialog for choosing how many units of a WomenGift to exchange. It shows the gift's name, info,
 * a price made of tqb plus cash, and its image. The +/- icons step defualtnum between minnum (1)
 * and gift.getNumber(), and they swap between red and grey images to show whether each direction
 * can still move. The caller supplies the commit action through setCommitBtn and can read the
 * chosen quantity with getGiftCount.
 */
package com.renrorio.tqw.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.tqw.R;
import com.renrorio.tqw.ui.womenday.WomenGift;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ExchangeDialog extends Dialog implements View.OnClickListener {

	private View view;
	private TextView tv_num;
	private ImageView iv_count_reduce;
	private ImageView iv_count_add;
	private ImageView iv_cancel;
	private CircleImageView civ_gift_icon;
	private TextView tv_gift_name;
	private TextView tv_gift_detail;
	private TextView tv_gift_price;
	private TextView tv_btn_commit;
	
	/**
	 * The selected quantity. The +/- handlers keep it between minnum and gift.getNumber(), and
	 * getGiftCount returns it.
	 */
	private int defualtnum = 1;
	private int maxnum = 0;
	private final int minnum = 1;
	private WomenGift gift;
	private Context mContext;

	/**
	 * gift must be non-null, because init and initDatas dereference it.
	 */
	public ExchangeDialog( Context context, WomenGift gift) {
		super(context, R.style.my_dialog);
		this.mContext = context;
		this.gift = gift;
		init();
	}

	private void init() {
		view = LayoutInflater.from(mContext).inflate(R.layout.dialog_exchange, null);
		civ_gift_icon		= (CircleImageView) view.findViewById(R.id.civ_gift_icon);
		tv_gift_name		= (TextView) view.findViewById(R.id.tv_gift_name);
		tv_gift_detail		= (TextView) view.findViewById(R.id.tv_gift_detail);
		tv_gift_price		= (TextView) view.findViewById(R.id.tv_gift_price);
		
		tv_num			= (TextView) view.findViewById(R.id.tv_num);
		iv_count_reduce = (ImageView) view.findViewById(R.id.iv_count_reduce);
		iv_count_add 	= (ImageView) view.findViewById(R.id.iv_count_add);
		tv_btn_commit	= (TextView) view.findViewById(R.id.tv_btn_commit);
		iv_cancel 		= (ImageView) view.findViewById(R.id.iv_cancel);
		
		iv_count_reduce.setOnClickListener(this);
		iv_count_add.setOnClickListener(this);
		iv_cancel.setOnClickListener(this);
		setContentView(view);

		initDatas();
		
		// The count starts at the minimum of 1, so reduce starts disabled. setOnClickListener
		// makes a view clickable, so these setClickable(false) calls only take effect because they
		// come after the listeners are set above.
		iv_count_reduce.setImageResource(R.drawable.women_minus_greyic);
		iv_count_reduce.setClickable(false);
		
		// Add is enabled only when more than one unit exists. For example, getNumber() == 1 leaves
		// both icons grey and the count fixed at 1.
		if(gift.getNumber() > 1){
			
			iv_count_add.setImageResource(R.drawable.women_plus_redic);
			iv_count_add.setClickable(true);
			
		}else{
			
			iv_count_add.setImageResource(R.drawable.womenplus_greyic);
			iv_count_add.setClickable(false);
		}		
	}
	
	/**
	 * Without this call, commit has no listener. This class never dismisses on commit, so the
	 * supplied listener must do so if that is wanted.
	 */
	public void setCommitBtn(View.OnClickListener click) {
		
		tv_btn_commit.setOnClickListener(click);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		case R.id.iv_cancel:
			
			dismiss();
			break;
			
		case R.id.iv_count_reduce:

			// Steps down only above the minimum. For example, going from 2 to 1 re-enables add and
			// greys out reduce.
			if(defualtnum > minnum){
				
				defualtnum--;
				
				tv_num.setText(defualtnum+"");
				
				// Any decrement leaves room below the maximum, so add is re-enabled without a
				// check.
				iv_count_add.setImageResource(R.drawable.women_plus_redic);
				iv_count_add.setClickable(true);				
				
				if(defualtnum == minnum){
					
					iv_count_reduce.setImageResource(R.drawable.women_minus_greyic);
					iv_count_reduce.setClickable(false);
				}
			}
			
			break;
			
		case R.id.iv_count_add:

			// Compares with gift.getNumber() on each press. With a number of 3, the count goes
			// 1→2→3, and at 3 add greys out while reduce stays red.
			if(defualtnum < gift.getNumber()){
				
				defualtnum++;			
				tv_num.setText(defualtnum+"");
				iv_count_reduce.setImageResource(R.drawable.women_minus_redic);
				iv_count_reduce.setClickable(true);
				
				if(defualtnum == gift.getNumber()){
					
					iv_count_add.setImageResource(R.drawable.womenplus_greyic);
					iv_count_add.setClickable(false);
				}
			}
			
			break;
		}
	}
	
	private int setCount(int key) {
		
		int count = Integer.parseInt(tv_num.getText().toString());
		
		setBtnBackgroud(count);

		if (count < gift.getNumber() && key == R.id.iv_count_add) {
			
			count++;
			tv_num.setText(count + "");
		}

		if (key == R.id.iv_count_reduce && count > minnum) {
			
			count--;			
			tv_num.setText(count + "");
		}

		return count;
	}

	public int getGiftCount(){
		
		return defualtnum;
	}
	
	private void initDatas() {

		tv_gift_name.setText(gift.getName());
		tv_gift_detail.setText(gift.getInfo());
		// Shows tqb followed by 淘企币+, then cash followed by 现金. ImageLoader then loads the image
		// into the circle view asynchronously.
		tv_gift_price.setText(gift.getTqb() + "淘企币+"+gift.getCash()+"现金");

        ImageLoader.getInstance().displayImage(gift.getInfo_pic(), civ_gift_icon);
	}

	private void setBtnBackgroud(int count) {

        if (count == minnum){
			iv_count_reduce.setImageResource(R.drawable.women_minus_greyic);
		}
		if (count > minnum){
			iv_count_reduce.setImageResource(R.drawable.women_minus_redic);
		}

        if(count < gift.getNumber()){
            iv_count_add.setImageResource(R.drawable.women_plus_redic);
        }else{
            iv_count_add.setImageResource(R.drawable.womenplus_greyic);
        }
	}
}
