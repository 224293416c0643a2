/*
 * Holds a user id, name, phone and photo, all text, through plain accessors.
 */
package com.renrorio.tqw.bean;

public class InviteCode {

    /**
     * Every field stays null until its setter runs, so a screen showing phone or photo must allow
     * for null.
     */
    private String user_id;
    private String user_name;
    private String phone;
    private String photo;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
