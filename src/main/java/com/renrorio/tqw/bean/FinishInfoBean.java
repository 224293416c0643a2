/*
 * Collects ten text fields, from userId to thirdNum, through setters only. The class offers no way
 * to read them back, so they leave the object only through code that reads fields directly, such
 * as reflection.
 */
package com.renrorio.tqw.bean;

public class FinishInfoBean {

    private String userId;
    private String userName;
    private String phone;
    private String email;
    private String photo;
    private String sex;
    private String birthday;
    private String address;
    /**
     * age is stored as text, so a caller holding a number must convert it before calling setAge.
     */
    private String age;
    private String thirdNum;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setThirdNum(String thirdNum) {
        this.thirdNum = thirdNum;
    }
}
