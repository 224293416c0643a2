/*
 * A named group of products for a listing: its id, its name, and the ProductLevel2 items in the
 * group.
 */
package com.renrorio.tqw.ui.mall.bean;

import java.util.List;

/**
 * 首页的商品分组：组名和组内商品
 */
public class ProductLevel1 {

	private String id;
	private String name;
	private List<ProductLevel2> product;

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

	public List<ProductLevel2> getProduct() {
		return product;
	}

	public void setProduct(List<ProductLevel2> product) {
		this.product = product;
	}
}
