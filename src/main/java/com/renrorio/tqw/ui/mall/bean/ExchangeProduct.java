/*
 * One exchange order, with its order number and the amounts money, total, tqb, claim and postage
 * all kept as strings. It carries two lists: goodList of Goods quantities and proList of Product
 * entries. order_id can be set but has no getter.
 */
package com.renrorio.tqw.ui.mall.bean;

import java.util.List;

/**
 * 一条兑换记录
 */
public class ExchangeProduct {

	private String order_id;
	private String order_no;
	/**
	 * The amount fields are stored exactly as received; nothing here parses, sums or checks them
	 * against each other, so any arithmetic must parse them first.
	 */
	private String money;
	private String total;
	private String tqb;
	private String claim;
	private String postage;
	private List<Goods> goodList;
	private List<Product> proList;

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getOrder_no() {
		return order_no;
	}

	public void setOrder_no(String order_no) {
		this.order_no = order_no;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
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

	public String getClaim() {
		return claim;
	}

	public void setClaim(String claim) {
		this.claim = claim;
	}

	public String getPostage() {
		return postage;
	}

	public void setPostage(String postage) {
		this.postage = postage;
	}

	public List<Goods> getGoodList() {
		return goodList;
	}

	public void setGoodList(List<Goods> goodList) {
		this.goodList = goodList;
	}

	public List<Product> getProList() {
		return proList;
	}

	public void setProList(List<Product> proList) {
		this.proList = proList;
	}
}
