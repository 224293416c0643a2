/*
 * Holds one app version record as plain strings: an id, the version, a download path, a size, the
 * update text and a state, each with a getter and a setter. Nothing checks or converts the values,
 * so a setter keeps null or any text as given, and the matching getter returns it unchanged.
 */
package com.renrorio.tqw.bean;

public class VersionBean {

    private String id;
    private String version;
    private String downPath;
    private String size;
    private String updateContent;
    private String state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDownPath() {
        return downPath;
    }

    public void setDownPath(String downPath) {
        this.downPath = downPath;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public void setUpdateContent(String updateContent) {
        this.updateContent = updateContent;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
