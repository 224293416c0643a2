package com.renrorio.tqw.ui.partner.bean;

/** One withdrawal record: its state (1 in progress, 2 done, 3 failed), amount and time. */
public class Cash {

	/**
	 * Kept as text, so the state is the string "1", "2" or "3", not a number.
	 */
	private String state;
	private String money;
	private String time;

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
