/*
 * Holds shared integer codes: three fixed payment-password states (locked, not set, set) and ten
 * general result codes whose values equal their numeric suffixes.
 */
package com.renrorio.tqw.ui.mall.utils;

public class ConstantUtils {

	public static final int PASSWORD_IS_LOCK = 2;//支付密码已经锁住
	
	public static final int PASSWORD_IS_NOT_SET = 3;//未设任何支付密码
	
	public static final int PASSWORD_IS_SET = 4;//支付密码已设置
	
	//通用result
	public static int RESULT_1 = 1;
	public static int RESULT_2 = 2;
	public static int RESULT_3 = 3;
	public static int RESULT_4 = 4;
	public static int RESULT_5 = 5;
	public static int RESULT_6 = 6;
	public static int RESULT_7 = 7;
	public static int RESULT_8 = 8;
	public static int RESULT_9 = 9;
	public static int RESULT_10 = 10;
	
	
}
