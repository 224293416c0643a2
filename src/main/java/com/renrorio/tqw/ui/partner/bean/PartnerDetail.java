/*
 * Holds one partner's details as nine String properties with plain getters and setters; nothing is
 * validated or converted, and every field starts null.
 */
package com.renrorio.tqw.ui.partner.bean;

public class PartnerDetail {

	private String user_id;

	private String truename;

	/**
	 * count is text rather than a number, so comparing or adding it needs parsing first; for
	 * example "10" sorts before "9" when compared as strings.
	 */
	private String count;

	/**
	 * join_time and register_time are plain strings, kept in whatever format was set.
	 */
	private String join_time;

	private String photo;

	private String register_time;

	/**
	 * partner_profit and parent_profit are stored separately; neither is derived from the other
	 * here.
	 */
	private String partner_profit;

	private String parent_profit;

	private String phone;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getJoin_time() {
		return join_time;
	}

	public void setJoin_time(String join_time) {
		this.join_time = join_time;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getRegister_time() {
		return register_time;
	}

	public void setRegister_time(String register_time) {
		this.register_time = register_time;
	}

	public String getPartner_profit() {
		return partner_profit;
	}

	public void setPartner_profit(String partner_profit) {
		this.partner_profit = partner_profit;
	}

	public String getParent_profit() {
		return parent_profit;
	}

	public void setParent_profit(String parent_profit) {
		this.parent_profit = parent_profit;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
