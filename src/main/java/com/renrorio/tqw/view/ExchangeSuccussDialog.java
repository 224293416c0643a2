/*
 * A success notice with a single button. Pressing the button calls the callback registered through
 * OnSuccessListener(...) and then dismisses the dialog.
 */
package com.renrorio.tqw.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renrorio.tqw.R;

public class ExchangeSuccussDialog extends Dialog{

	private View				view;
	private Context			mCont;
	private TextView 		tv_tips_btn;
	OnSuccessListener onSuccess;
	
	public void OnSuccessListener(OnSuccessListener onSuccess) {
		
		this.onSuccess = onSuccess;
	}
	
	public ExchangeSuccussDialog(Context context) {
		
		super(context, R.style.my_dialog);
		this.mCont = context;
				
		init();
	}
	
	private void init() {

		// Back-key and outside-touch cancelling are turned off, so the button or a dismiss call
		// from code are the only ways to close the dialog.
		setCancelable(false);
		view 					=  LayoutInflater.from(mCont).inflate(R.layout.dialog_exchange_success, null);		
		tv_tips_btn				= (TextView) view.findViewById(R.id.tv_tips_btn);
		
		tv_tips_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// With no listener registered, the button does nothing and the dialog stays open.
				if(onSuccess != null){
					
					onSuccess.onSuccess();
					dismiss();
				}
			}
		});
		
		setContentView(view);
	}

	
	public interface OnSuccessListener{
		
		public void onSuccess();
	}
	
}
