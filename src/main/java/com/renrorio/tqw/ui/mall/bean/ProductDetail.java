/*
 * Holds what ProductDetailActivity shows and orders from. This is the name, the prices pricex and
 * pricey, the stock count, the plain detail text, the HTML teletext, an optional pick-up place and
 * time, the album list and propertyList. Only count is numeric; the prices stay strings and the
 * screen simply puts a currency sign in front of them.
 */
package com.renrorio.tqw.ui.mall.bean;

import java.util.List;

/**
 * 商品详情；list为相册图片，propertyList为可选属性
 */
public class ProductDetail {

	private String detail;
	private String name;
	private String pricex;
	private String pricey;
	private String product_id;
	/**
	 * When empty or null, the detail screen adds no pick-up line; when set, take_time is shown
	 * next to it.
	 */
	private String take_address;
	private String take_time;
	/**
	 * An HTML body that the detail screen loads into its WebView as text/html in utf-8.
	 */
	private String teletext;
	/**
	 * Shown as stock text and passed to ProductPropertyDialog together with propertyList and
	 * pricex.
	 */
	private int count;
	private List<Advertisement> list;
	private List<Property> propertyList;

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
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

	public String getTake_address() {
		return take_address;
	}

	public void setTake_address(String take_address) {
		this.take_address = take_address;
	}

	public String getTake_time() {
		return take_time;
	}

	public void setTake_time(String take_time) {
		this.take_time = take_time;
	}

	public String getTeletext() {
		return teletext;
	}

	public void setTeletext(String teletext) {
		this.teletext = teletext;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<Advertisement> getList() {
		return list;
	}

	public void setList(List<Advertisement> list) {
		this.list = list;
	}

	public List<Property> getPropertyList() {
		return propertyList;
	}

	public void setPropertyList(List<Property> propertyList) {
		this.propertyList = propertyList;
	}
}
