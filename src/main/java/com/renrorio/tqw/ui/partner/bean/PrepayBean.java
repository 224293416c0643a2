/*
 * Holds a server-made payment order. The prepay fields appid, mch_id, nonce_str, prepay_id, sign
 * and timestamp only have setters, while orderNum and price can also be read back.
 */
package com.renrorio.tqw.ui.partner.bean;

/** The order the server makes for a payment, with the WeChat prepay fields. */
public class PrepayBean {

	private String appid;
	private String mch_id;
	private String nonce_str;
	private String prepay_id;
	private String sign;
	private String timestamp;
	/**
	 * orderNum and price are the only fields with getters, so they are the ones a caller can read
	 * back once the order is filled.
	 */
	private String orderNum;
	private String price;

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setMch_id(String mch_id) {
		this.mch_id = mch_id;
	}

	public void setNonce_str(String nonce_str) {
		this.nonce_str = nonce_str;
	}

	public void setPrepay_id(String prepay_id) {
		this.prepay_id = prepay_id;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
