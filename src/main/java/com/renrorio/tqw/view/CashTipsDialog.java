/*
 * A dialog that confirms a cash withdrawal. It shows a name, an account and three amounts, and
 * each amount gets a 元 suffix. The constructor stores the strings and then builds the view once in
 * init, so it shows the values passed at construction. The submit text calls the callback
 * registered through OnWithdrawCashListener(...) and then dismisses the dialog. The close icon
 * dismisses it through this class's own onClick.
 */
package com.renrorio.tqw.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.tqw.R;

@SuppressLint("CutPasteId") 
public class CashTipsDialog extends Dialog implements android.view.View.OnClickListener{

	private View				view;
	private Context			mCont;
	private TextView			tv_name;
	private TextView			tv_account;
	private TextView			tv_cash;
	private TextView			tv_trouble;
	private TextView			tv_realcash;
	private TextView			tv_submmit;
	private ImageView			iv_cancel;
	
	private OnWithdrawCashListener 		cashListener;
	private String 				name;
	private String 				account;
	private String 				applyCash;
	private String 				realCash;
	private String 				troubleCash;
	
	/**
	 * Registers the submit callback. If it is never called, pressing submit does nothing and the
	 * dialog stays open.
	 */
	public void OnWithdrawCashListener(OnWithdrawCashListener cashListener) {
		
		this.cashListener  = cashListener;
	}
	
	public CashTipsDialog(Context context, String name, String account,String applyCash, String realCash,String troubleCash) {
		
		super(context, R.style.my_dialog);
		this.mCont 		= context;
		this.account 	= account;
		this.name 		= name;
		this.applyCash	= applyCash;
		this.realCash	= realCash;
		this.troubleCash= troubleCash;
		
		// init reads the fields assigned above, so it must run after them.
		init();
	}
	
	private void init() {

		view 					=  LayoutInflater.from(mCont).inflate(R.layout.dialog_cashtips, null);		
		tv_name				= (TextView) view.findViewById(R.id.tv_name);
		tv_account		= (TextView) view.findViewById(R.id.tv_account);
		tv_cash				= (TextView) view.findViewById(R.id.tv_cash);
		tv_trouble			= (TextView) view.findViewById(R.id.tv_trouble);
		tv_realcash		= (TextView) view.findViewById(R.id.tv_realcash);
		tv_submmit			= (TextView) view.findViewById(R.id.tv_submmit);
		iv_cancel				= (ImageView) view.findViewById(R.id.iv_cancel);
		
		tv_name.setText(name);
		tv_account.setText(account);
		tv_cash.setText(applyCash+"元");
		tv_trouble.setText(troubleCash+"元");
		tv_realcash.setText(realCash+"元");
		
		iv_cancel.setOnClickListener(this);
		
		tv_submmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The dialog is dismissed only after a registered listener has run. Without one,
				// submit is ignored.
				if(cashListener != null){
					
					cashListener.onWithdrawCashListener();
					dismiss();
				}
			}
		});
		
		setContentView(view);
	}

	@Override
	public void onClick(View v) {

		// Only the close icon is routed to this handler, and any other id falls through and does
		// nothing.
		switch(v.getId()){
		
			case R.id.iv_cancel:
				
				dismiss();		
			
			break;
		}
		
	}
	
	public interface OnWithdrawCashListener{
		
		public void onWithdrawCashListener();
	}
	
}
