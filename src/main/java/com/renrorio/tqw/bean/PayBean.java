/*
 * Holds a name, order number and price, all text, through plain accessors.
 */
package com.renrorio.tqw.bean;

public class PayBean {

    private String name;
    private String orderNum;
    /**
     * price is a String, so any sum or comparison must parse it first.
     */
    private String price;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
