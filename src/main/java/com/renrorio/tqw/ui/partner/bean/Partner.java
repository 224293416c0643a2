/*
 * Carries one partner row as strings: identity (partner_id, name, phone, photo), two timestamps, a
 * count and a flag. Each field maps one to one onto a getter and setter, with the snake_case names
 * kept as they stand.
 */
package com.renrorio.tqw.ui.partner.bean;

/** A lower-level partner (ispartner 1) or a registration (ispartner 2). */
public class Partner {

	/**
	 * The count is held as a string like every other field, so sorting or adding must parse it
	 * first.
	 */
	private String count;
	/**
	 * join_time and register_time are separate fields that are filled independently, so a view may
	 * find either one null.
	 */
	private String join_time;
	private String name;
	private String partner_id;
	private String phone;
	private String photo;
	private String register_time;
	/**
	 * The flag is held as text, so compare it with equals against "1" or "2", not with ==.
	 */
	private String ispartner;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPartner_id() {
		return partner_id;
	}

	public void setPartner_id(String partner_id) {
		this.partner_id = partner_id;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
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

	public String getIspartner() {
		return ispartner;
	}

	public void setIspartner(String ispartner) {
		this.ispartner = ispartner;
	}
}
