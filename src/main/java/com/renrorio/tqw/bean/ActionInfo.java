/*
 * Carries four text fields through plain accessors and can pass whole through Java serialization.
 */
package com.renrorio.tqw.bean;

import java.io.Serializable;

/**
 * Serialization walks every field, so a new field must be serializable too, or writing the object
 * throws NotSerializableException.
 */
public class ActionInfo implements Serializable {

    private String name;
    private String intro;
    private String url;
    private String img;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
