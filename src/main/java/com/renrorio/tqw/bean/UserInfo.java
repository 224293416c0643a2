/*
 * Holds eighteen text fields, an int, two booleans and a nested ResultBean, each behind a plain
 * getter and setter with no checks. Until a setter runs, each String and the ResultBean read null,
 * cash reads 0 and both booleans read false.
 */
package com.renrorio.tqw.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {

    /**
     * id is what MoreApi, PartnerApi and UserApi send as uid when they read it from the stored
     * user.
     */
    private String id;
    private String name;
    private String headImg;
    private String email;
    /**
     * money is text while cash is an int, so the two can't be compared or added without parsing
     * money first.
     */
    private String money;
    private String dayOfSign;
    /**
     * isSign is a String, not a boolean, so a test on it must compare text with equals; dayOfSign
     * is text too and needs parsing before any counting.
     */
    private String isSign;
    private String inviteCode;
    private String integral;
    private String sex;
    private String birthday;
    private String address;
    private String nowAddress;
    private String industry;
    private String tag;
    private String hobby;
    private String doubling;
    private String type;
    /**
     * cash defaults to 0, so an unset value reads the same as a real zero.
     */
    private int cash;
    /**
     * prize and show default to false, so an instance built without them reads as neither.
     */
    private boolean prize;
    private boolean show;
    /**
     * result stays null unless setResult runs, so read its code only after a null check.
     */
    private ResultBean result;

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

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getDayOfSign() {
        return dayOfSign;
    }

    public void setDayOfSign(String dayOfSign) {
        this.dayOfSign = dayOfSign;
    }

    public String getIsSign() {
        return isSign;
    }

    public void setIsSign(String isSign) {
        this.isSign = isSign;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getNowAddress() {
        return nowAddress;
    }

    public void setNowAddress(String nowAddress) {
        this.nowAddress = nowAddress;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getHobby() {
        return hobby;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    public String getDoubling() {
        return doubling;
    }

    public void setDoubling(String doubling) {
        this.doubling = doubling;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCash() {
        return cash;
    }

    public void setCash(int cash) {
        this.cash = cash;
    }

    /**
     * Boolean getters use the is prefix, the form bean-style reflection looks for on boolean
     * properties.
     */
    public boolean isPrize() {
        return prize;
    }

    public void setPrize(boolean prize) {
        this.prize = prize;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }
}
