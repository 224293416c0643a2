/*
 * Pairs a list of ProductLevel2 products with a list of SelectPrice options, exposed through plain
 * getters and setters.
 */
package com.renrorio.tqw.ui.mall.bean;

import java.util.List;

public class SelectAndProduct {

	private List<ProductLevel2> product;
	private List<SelectPrice> select;
	
	public List<ProductLevel2> getProduct() {
		return product;
	}

	public void setProduct(List<ProductLevel2> product) {
		this.product = product;
	}

	public List<SelectPrice> getSelect() {
		return select;
	}

	public void setSelect(List<SelectPrice> select) {
		this.select = select;
	}
	
}
