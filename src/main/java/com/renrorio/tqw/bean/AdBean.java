/*
 * Holds an id, an apk id, a name, two paths and an int type through plain accessors, and can pass
 * whole through Java serialization.
 */
package com.renrorio.tqw.bean;

import java.io.Serializable;

public class AdBean implements Serializable {

    private String id;
    private String apkId;
    private String name;
    private String path;
    private String linkPath;
    /**
     * type is the only number here; it reads 0 until set, so an unset type can't be told apart
     * from 0.
     */
    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApkId() {
        return apkId;
    }

    public void setApkId(String apkId) {
        this.apkId = apkId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getLinkPath() {
        return linkPath;
    }

    public void setLinkPath(String linkPath) {
        this.linkPath = linkPath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
