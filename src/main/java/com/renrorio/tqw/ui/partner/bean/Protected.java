/*
 * Holds one company record of the protection library as strings, and is Serializable so it can be
 * put in an Intent extra and handed to another screen. Its fields cover the company's identity and
 * industry, its contact details, an address held both as one line and as province, city, country
 * and detail parts, and a review state with its fail reason and remaining days. Each field has a
 * plain getter and setter. No serialVersionUID is declared, so the JVM derives one from the
 * class's shape, and adding or removing fields changes it.
 */
package com.renrorio.tqw.ui.partner.bean;

import java.io.Serializable;

/** A company in the partner's protection library; passed to AddNewComActivity for a resubmit. */
public class Protected implements Serializable {

	private String enterprise_id;
	private String name;
	private String indus_name;
	private String contact;
	/**
	 * The address is held twice: as one string here and split into province, city, country and
	 * detail below. Setting one form does not update the other.
	 */
	private String address;
	private String indus_id;
	/**
	 * State is a string with no values fixed here, and fail_reason and days_remaining sit beside
	 * it without being checked against it.
	 */
	private String state;
	private String fail_reason;
	private String province;
	private String city;
	private String country;
	private String detail;
	private String tel;
	private String days_remaining;
	private String position;

	public String getEnterprise_id() {
		return enterprise_id;
	}

	public void setEnterprise_id(String enterprise_id) {
		this.enterprise_id = enterprise_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIndus_name() {
		return indus_name;
	}

	public void setIndus_name(String indus_name) {
		this.indus_name = indus_name;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIndus_id() {
		return indus_id;
	}

	public void setIndus_id(String indus_id) {
		this.indus_id = indus_id;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getFail_reason() {
		return fail_reason;
	}

	public void setFail_reason(String fail_reason) {
		this.fail_reason = fail_reason;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getDays_remaining() {
		return days_remaining;
	}

	public void setDays_remaining(String days_remaining) {
		this.days_remaining = days_remaining;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}
}
