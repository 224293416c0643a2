/*
 * Static string constants for an app ID, a merchant number and an API key, readable anywhere
 * without an instance.
 */
package com.renrorio.tqw.utils.wepay;

public class Constants {
	
	//APPID
	public static final String APP_ID="YOUR_APP_ID";
	
	//商户号
	public static final String MCH_ID="YOUR_MCH_ID";
	
	//API密钥，在商户平台设置
	public static final String API_KEY="YOUR_API_KEY";
	
}
