/*
 * Holds one set of index figures, with money and partner counts as int fields and several values
 * as text. It has only plain getters and setters. The class is Serializable, so a whole instance
 * can go through Java serialization, and every field is an int or a String, which can be
 * serialized too.
 */
package com.renrorio.tqw.ui.partner.bean;

import java.io.Serializable;

public class PartnerIndexInfo implements Serializable {

	/**
	 * Profit and cash figures are int, so only whole values fit; an unset one reads as 0 rather
	 * than null, so a caller cannot tell an unset figure from a real zero.
	 */
	private int cash;
	private int all_profit;
	private int month_profit;
	private int wait_grant;
	private int jj_profit;
	private int zj_profit;

	/**
	 * remain, most and truename are String and start null, unlike the int fields around them.
	 */
	private String remain;
	private String most;
	private String truename;
	private int profit_ranking;
	private int all_partner;
	private int month_partner;
	/**
	 * new_partner and new_enterprise are String while the matching totals all_partner and
	 * all_enterprise are int, so they need parsing before any arithmetic with those totals.
	 */
	private String new_partner;
	private int all_enterprise;
	private String new_enterprise;

	public int getCash() {
		return cash;
	}

	public int getAll_profit() {
		return all_profit;
	}

	public int getMonth_profit() {
		return month_profit;
	}

	public int getWait_grant() {
		return wait_grant;
	}

	public int getZj_profit() {
		return zj_profit;
	}

	public void setZj_profit(int zj_profit) {
		this.zj_profit = zj_profit;
	}

	public int getJj_profit() {
		return jj_profit;
	}

	public void setJj_profit(int jj_profit) {
		this.jj_profit = jj_profit;
	}

	public void setCash(int cash) {
		this.cash = cash;
	}

	public void setAll_profit(int all_profit) {
		this.all_profit = all_profit;
	}

	public void setMonth_profit(int month_profit) {
		this.month_profit = month_profit;
	}

	public void setWait_grant(int wait_grant) {
		this.wait_grant = wait_grant;
	}

	public String getRemain() {
		return remain;
	}

	public void setRemain(String remain) {
		this.remain = remain;
	}

	public String getMost() {
		return most;
	}

	public void setMost(String most) {
		this.most = most;
	}

	public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public int getProfit_ranking() {
		return profit_ranking;
	}

	public void setProfit_ranking(int profit_ranking) {
		this.profit_ranking = profit_ranking;
	}

	public int getAll_partner() {
		return all_partner;
	}

	public void setAll_partner(int all_partner) {
		this.all_partner = all_partner;
	}

	public int getMonth_partner() {
		return month_partner;
	}

	public void setMonth_partner(int month_partner) {
		this.month_partner = month_partner;
	}

	public String getNew_partner() {
		return new_partner;
	}

	public void setNew_partner(String new_partner) {
		this.new_partner = new_partner;
	}

	public int getAll_enterprise() {
		return all_enterprise;
	}

	public void setAll_enterprise(int all_enterprise) {
		this.all_enterprise = all_enterprise;
	}

	public String getNew_enterprise() {
		return new_enterprise;
	}

	public void setNew_enterprise(String new_enterprise) {
		this.new_enterprise = new_enterprise;
	}
}
