/*
 * One product in a list, holding the picture headpic, the name and product_id. It also holds the
 * current and old prices pricex and pricey as strings, and the stock count and sale figure as
 * ints.
 */
package com.renrorio.tqw.ui.mall.bean;

/**
 * 列表中的商品
 */
public class ProductLevel2 {

	/**
	 * int fields default to 0, so a count or sale that was never set reads as zero, not as
	 * missing.
	 */
	private int count;
	private String headpic;
	private String name;
	private String pricex;
	private String pricey;
	private String product_id;
	private int sale;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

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

	public String getPricex() {
		return pricex;
	}

	public void setPricex(String pricex) {
		this.pricex = pricex;
	}

	public String getPricey() {
		return pricey;
	}

	public void setPricey(String pricey) {
		this.pricey = pricey;
	}

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public int getSale() {
		return sale;
	}

	public void setSale(int sale) {
		this.sale = sale;
	}
}
