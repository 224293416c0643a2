/*
 * A selectable product attribute with id, name, title and value strings; this class only stores
 * value and does no splitting of it.
 */
package com.renrorio.tqw.ui.mall.bean;

/**
 * 商品属性，value为以逗号分隔的可选值
 */
public class Property {

	private String id;
	private String name;
	private String title;
	private String value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
