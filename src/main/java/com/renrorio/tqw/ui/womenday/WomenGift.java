/*
 * Describes one gift: its cost split into a coin amount (tqb) and cash, a separate price, its
 * stock count, claim mode, text and two picture addresses. It is Serializable so it can ride in an
 * Intent, and Comparable so Collections.sort can put a list of gifts in id order.
 */
package com.renrorio.tqw.ui.womenday;

import java.io.Serializable;

/**
 * A women's-day gift: its price in coins (tqb) plus cash, its stock (number) and how it is
 * claimed (1 = sent to an address, 2 = ordered at once). The list shows gifts by id.
 */
public class WomenGift implements Serializable, Comparable<WomenGift> {

	/**
	 * A fixed serial id keeps serialized gifts readable after the class gains or loses fields, as
	 * long as the changes stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private double cash;
	private int claim;
	private int id;
	private String info;
	private String name;
	private int number;
	/**
	 * price is kept apart from tqb and cash, and this class does not tie the three together.
	 */
	private double price;
	private int tqb;
	private String list_pic;
	private String info_pic;

	/**
	 * Orders gifts by id alone, ascending: comparing id 3 with id 7 gives a negative result, so 3
	 * sorts first.
	 */
	@Override
	public int compareTo(WomenGift another) {
		// Integer.compare is used rather than id - another.id, which could overflow when the ids
		// are far apart.
		return Integer.compare(id, another.id);
	}

	public double getCash() {
		return cash;
	}

	public void setCash(double cash) {
		this.cash = cash;
	}

	public int getClaim() {
		return claim;
	}

	public void setClaim(int claim) {
		this.claim = claim;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getTqb() {
		return tqb;
	}

	public void setTqb(int tqb) {
		this.tqb = tqb;
	}

	public String getList_pic() {
		return list_pic;
	}

	public void setList_pic(String list_pic) {
		this.list_pic = list_pic;
	}

	public String getInfo_pic() {
		return info_pic;
	}

	public void setInfo_pic(String info_pic) {
		this.info_pic = info_pic;
	}
}
