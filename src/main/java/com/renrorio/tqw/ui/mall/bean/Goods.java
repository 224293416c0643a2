/*
 * Quantity and options of one good in an exchange record; only num can be read back, and color,
 * gid and size have setters only.
 */
package com.renrorio.tqw.ui.mall.bean;

/**
 * 兑换记录中一种商品的数量和规格
 */
public class Goods {

	private String color;
	private String gid;
	private String num;
	private String size;

	public void setColor(String color) {
		this.color = color;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setSize(String size) {
		this.size = size;
	}
}
