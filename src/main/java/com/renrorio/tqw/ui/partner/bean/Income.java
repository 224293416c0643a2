/*
 * Holds one income entry as plain strings, with its amount in profit and its date split into
 * separate year, month and day fields; each field is read and written only through its getter and
 * setter, with no checks or conversion.
 */
package com.renrorio.tqw.ui.partner.bean;

/** One income record of the paged income list; type 1 is direct, 2 indirect. */
public class Income {

	/**
	 * The date comes in three parts that nothing here joins or checks, so a caller that shows a
	 * date must combine year, month and day itself.
	 */
	private String day;
	private String id;
	private String month;
	/**
	 * The amount is kept as text, so parse it before doing any arithmetic.
	 */
	private String profit;
	private String project;
	private String type;
	private String year;

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getProfit() {
		return profit;
	}

	public void setProfit(String profit) {
		this.profit = profit;
	}

	public String getProject() {
		return project;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}
}
