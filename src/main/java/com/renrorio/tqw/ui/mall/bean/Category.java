/*
 * Plain holder for one product category: its name, category_id and pic, all strings, each with a
 * getter and setter.
 */
package com.renrorio.tqw.ui.mall.bean;

/**
 * 商品类别
 */
public class Category {

	private String name;
	private String category_id;
	private String pic;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
