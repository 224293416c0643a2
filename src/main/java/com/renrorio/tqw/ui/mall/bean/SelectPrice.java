/*
 * One price filter option, held as an id string and a value string.
 */
package com.renrorio.tqw.ui.mall.bean;

/**
 * 价格筛选项
 */
public class SelectPrice {

	private String id;
	private String value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
