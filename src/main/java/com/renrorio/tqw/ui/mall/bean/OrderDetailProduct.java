/*
 * One product line of an order detail. It holds the picture headpic, name, quantity num, unit
 * price pricex and product_id, plus the SimpleProperty values chosen for that line.
 */
package com.renrorio.tqw.ui.mall.bean;

import java.util.List;

/**
 * 订单中的商品
 */
public class OrderDetailProduct {

	private String headpic;
	private String name;
	private String num;
	private String pricex;
	private String product_id;
	/**
	 * The chosen property values for this line; null unless setList was called.
	 */
	private List<SimpleProperty> list;

	public String getHeadpic() {
		return headpic;
	}

	public void setHeadpic(String headpic) {
		this.headpic = headpic;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getPricex() {
		return pricex;
	}

	public void setPricex(String pricex) {
		this.pricex = pricex;
	}

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public List<SimpleProperty> getList() {
		return list;
	}

	public void setList(List<SimpleProperty> list) {
		this.list = list;
	}
}
