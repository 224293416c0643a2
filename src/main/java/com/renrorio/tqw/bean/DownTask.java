/*
 * Describes one download by id, name, icon, size, version, url and state, all text through plain
 * accessors; as a Serializable class it can pass whole through Java serialization.
 */
package com.renrorio.tqw.bean;

import java.io.Serializable;

public class DownTask implements Serializable {

    private String id;
    private String name;
    private String icon;
    private String size;
    private String version;
    private String url;
    /**
     * state is a String, so checks on it must use equals rather than ==, and it reads null until
     * setState runs.
     */
    private String state;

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
