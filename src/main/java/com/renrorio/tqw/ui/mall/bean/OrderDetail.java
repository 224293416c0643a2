/*
 * Data for one order's detail screen. It holds the recipient's name, tel and address, and the
 * order number, status and pay time. It also holds the claim, express, postage, total, tqb and
 * money fields, plus a remark, a pick-up address and the OrderDetailProduct lines. Every scalar
 * field is a String. type, payment, info and finish_time can be set but have no getter.
 */
package com.renrorio.tqw.ui.mall.bean;

import java.util.List;

/**
 * 订单详情
 */
public class OrderDetail {

	private String name;
	private String tel;
	private String address;
	private String order_no;
	private String type;
	private String status;
	private String pay_time;
	private String claim;
	private String payment;
	private String express;
	private String info;
	private String postage;
	/**
	 * total, tqb, money and postage are kept as received strings; no sum or consistency check
	 * happens here.
	 */
	private String total;
	private String tqb;
	private String money;
	private String finish_time;
	private String remark;
	/**
	 * The accessors follow this field's spelling, getTakeAdderss and setTakeAdderss, so renaming
	 * the field means changing every caller of them too.
	 */
	private String takeAdderss;
	/**
	 * Null until setList is called; any caller that iterates it must allow for that.
	 */
	private List<OrderDetailProduct> list;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getOrder_no() {
		return order_no;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPay_time() {
		return pay_time;
	}

	public void setPay_time(String pay_time) {
		this.pay_time = pay_time;
	}

	public String getClaim() {
		return claim;
	}

	public void setClaim(String claim) {
		this.claim = claim;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public String getExpress() {
		return express;
	}

	public void setExpress(String express) {
		this.express = express;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getPostage() {
		return postage;
	}

	public void setPostage(String postage) {
		this.postage = postage;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getTqb() {
		return tqb;
	}

	public void setTqb(String tqb) {
		this.tqb = tqb;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setFinish_time(String finish_time) {
		this.finish_time = finish_time;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTakeAdderss() {
		return takeAdderss;
	}

	public void setTakeAdderss(String takeAdderss) {
		this.takeAdderss = takeAdderss;
	}

	public List<OrderDetailProduct> getList() {
		return list;
	}

	public void setList(List<OrderDetailProduct> list) {
		this.list = list;
	}
}
