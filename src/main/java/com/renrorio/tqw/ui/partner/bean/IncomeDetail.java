/*
 * Holds one income record as nine String properties, each with a plain getter and setter that do
 * no checks or conversion. A new instance has every field null until its setter runs.
 */
package com.renrorio.tqw.ui.partner.bean;

public class IncomeDetail {

	/**
	 * Amounts such as money, my_profit and partner_profit, and both times, are kept as text, so a
	 * caller doing sums or date ordering must parse them first.
	 */
	private String enter_name;
	private String profit_time;
	private String partner_profit;
	private String project;
	private String money;
	private String my_profit;
	private String order_time;
	private String partner_name;
	private String partner_tel;

	/**
	 * Getter and setter names keep the field names with their underscores; renaming one pair
	 * changes the property name that any name-based binding sees.
	 */
	public String getEnter_name() {
		return enter_name;
	}

	public void setEnter_name(String enter_name) {
		this.enter_name = enter_name;
	}

	public String getProfit_time() {
		return profit_time;
	}

	public void setProfit_time(String profit_time) {
		this.profit_time = profit_time;
	}

	public String getPartner_profit() {
		return partner_profit;
	}

	public void setPartner_profit(String partner_profit) {
		this.partner_profit = partner_profit;
	}

	public String getProject() {
		return project;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getMy_profit() {
		return my_profit;
	}

	public void setMy_profit(String my_profit) {
		this.my_profit = my_profit;
	}

	public String getOrder_time() {
		return order_time;
	}

	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}

	public String getPartner_name() {
		return partner_name;
	}

	public void setPartner_name(String partner_name) {
		this.partner_name = partner_name;
	}

	public String getPartner_tel() {
		return partner_tel;
	}

	public void setPartner_tel(String partner_tel) {
		this.partner_tel = partner_tel;
	}

}
