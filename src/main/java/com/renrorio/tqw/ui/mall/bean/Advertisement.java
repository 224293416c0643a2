/*
 * Holds one banner or album picture as strings. ProductDetail keeps its album as a list of these,
 * and advertisement_id has a setter but no getter.
 */
package com.renrorio.tqw.ui.mall.bean;

/**
 * 广告（轮播图）；type1为"1"且productId不为"0"时链接到商品
 */
public class Advertisement {

	private String advertisement_id;
	private String name;
	private String pic;
	private String type1;
	private String productId;

	public void setAdvertisement_id(String advertisement_id) {
		this.advertisement_id = advertisement_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getType1() {
		return type1;
	}

	public void setType1(String type1) {
		this.type1 = type1;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}
}
