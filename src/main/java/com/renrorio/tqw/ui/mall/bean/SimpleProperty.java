/*
 * One chosen attribute, holding its id, title and the chosen values string. Because it is
 * Serializable, ProductDetailActivity can put an ArrayList of these into an Intent extra.
 */
package com.renrorio.tqw.ui.mall.bean;

import java.io.Serializable;

/**
 * 选定的一个属性值
 */
public class SimpleProperty implements Serializable {

	private String id;
	private String title;
	private String values;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getValues() {
		return values;
	}

	public void setValues(String values) {
		this.values = values;
	}
}
