/*
 * Carries three String values, money, charges and surplus, with plain accessors; no relation
 * between them is computed or checked here, so each must be set on its own.
 */
package com.renrorio.tqw.ui.partner.bean;

public class PreCash {

	private String money;

	private String charges;

	private String surplus;

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getCharges() {
		return charges;
	}

	public void setCharges(String charges) {
		this.charges = charges;
	}

	public String getSurplus() {
		return surplus;
	}

	public void setSurplus(String surplus) {
		this.surplus = surplus;
	}
}
