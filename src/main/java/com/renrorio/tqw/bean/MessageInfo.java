/*
 * Holds a message's id, name, intro, time and url as text plus two int codes, type and state;
 * being Serializable, it can pass whole through Java serialization.
 */
package com.renrorio.tqw.bean;

import java.io.Serializable;

public class MessageInfo implements Serializable {

    /**
     * id is text, the same type UserApi.alertMsgState takes for the id it posts.
     */
    private String id;
    private String name;
    private String intro;
    private String time;
    private String url;
    /**
     * type and state both read 0 until set, and nothing here limits them to any range.
     */
    private int type;
    private int state;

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

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
