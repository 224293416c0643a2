/*
 * Holds one gift order for the exchange history. Ids, times and the address are strings, and two
 * int codes, claim and send, together pick the order's status.
 */
package com.renrorio.tqw.ui.womenday;

/**
 * One gift order in the exchange history. claim 1 = sent by express (send 1 sent, 2 not sent, else
 * done); otherwise picked up at address (send 3 = picked up).
 */
public class ExchangeHistory {

	/**
	 * orderNum has a setter but no getter, so it can be filled but not read back through this
	 * class.
	 */
	private String orderNum;
	/**
	 * Both codes are ints, so a missing value defaults to 0. By the class comment's rules, claim 0
	 * then reads as a pickup, and with claim 1 a send of 0 reads as done.
	 */
	private int send;
	/**
	 * express and tracking_num only concern orders sent by express (claim 1).
	 */
	private String express;
	private String tracking_num;
	private String info;
	private int claim;
	/**
	 * Both times are kept as unparsed text.
	 */
	private String createTime;
	private String finishTime;
	private String address;

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public int getSend() {
		return send;
	}

	public void setSend(int send) {
		this.send = send;
	}

	public String getExpress() {
		return express;
	}

	public void setExpress(String express) {
		this.express = express;
	}

	public String getTracking_num() {
		return tracking_num;
	}

	public void setTracking_num(String tracking_num) {
		this.tracking_num = tracking_num;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public int getClaim() {
		return claim;
	}

	public void setClaim(int claim) {
		this.claim = claim;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
