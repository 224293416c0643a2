/*
 * Holds five text fields, each behind a plain getter and setter with no checks between them.
 */
package com.renrorio.tqw.bean;

public class AboutBean {

    /**
     * Every field starts null until its setter runs, so anything showing these values must allow
     * for a missing one.
     */
    private String intro;
    private String tel;
    private String hottel;
    private String web;
    private String address;

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getHottel() {
        return hottel;
    }

    public void setHottel(String hottel) {
        this.hottel = hottel;
    }

    public String getWeb() {
        return web;
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
