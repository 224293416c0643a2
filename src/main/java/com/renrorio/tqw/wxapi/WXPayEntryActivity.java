/*
 * Receives WeChat Pay results. onCreate and onNewIntent hand the incoming intent to the WeChat
 * API, which calls back onResp. A successful payment posts an EventCenter event on the default
 * EventBus, and a failure or cancellation shows a toast. The activity finishes after every
 * response.
 */
package com.renrorio.tqw.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.renrorio.tqw.api.RequestConstant;
import com.renrorio.tqw.observer.EventCenter;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private IWXAPI api;
	private int command = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Updates getIntent so it returns the newest intent rather than the one that first
		// launched the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	/**
	 * Incoming requests are ignored.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {

        
        if(resp.getType()==ConstantsAPI.COMMAND_PAY_BY_WX){
            Log.i("info", "$$$$$$$$$$$$$$$$$$$$$$$$$$" + resp.errStr);
            Log.i("info", "$$$$$$$$$$$$$$$$$$$$$$$$$$" + resp.errCode);
        	// The WeChat SDK reports 0 for success, −1 for an error and −2 for a user cancel; any
        	// other code shows nothing.
        	if(resp.errCode == 0){
        		EventBus.getDefault().post(new EventCenter<Integer>(RequestConstant.ISCHARGER, 5));
        	}else if(resp.errCode == -1){
        		Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
        	}else if(resp.errCode == -2){
        		Toast.makeText(this, "取消支付", Toast.LENGTH_SHORT).show();
        	}
        	if(RequestConstant.ISCHARGER) // every answer ends the top-up
        		RequestConstant.ISCHARGER = false;
        }
        
        // Runs for every response type, not only payments, so the activity never stays on screen.
        finish();
	}

}
