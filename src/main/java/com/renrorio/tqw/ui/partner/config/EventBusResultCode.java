/*
 * Int codes for event bus messages; the values 0, 1, 3, 4 and 5 are distinct, and none is 2.
 */
package com.renrorio.tqw.ui.partner.config;

public class EventBusResultCode {

	// 申请提现成功
	public static final int APPLY_CASH = 0;

	// 更新首页
	public static final int PARTNER_INDEX = 1;

	// 登陆成功
	public static final int LOGIN = 3;

	// 兑换礼品成功
	public static final int CHANGE_GIFT = 4;

	// 支付成功
	public static final int PAY_SUCCESS = 5;

}
