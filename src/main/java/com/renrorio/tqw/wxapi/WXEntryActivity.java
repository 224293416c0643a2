/*
 * Entry point for WeChat share callbacks, handled by the Frontia share base class.
 */
package com.renrorio.tqw.wxapi;

import com.baidu.frontia.activity.share.FrontiaWeixinShareActivity;

public class WXEntryActivity extends FrontiaWeixinShareActivity {
	
	@Override
	protected boolean handleIntent() {
		return super.handleIntent();
	}

}
