/*
 * Builds a tree: each node has an id, name, icon and look count as text, plus a subList of child
 * IndustryBean nodes.
 */
package com.renrorio.tqw.bean;

import java.io.Serializable;
import java.util.List;

public class IndustryBean implements Serializable {

    private String id;
    private String name;
    private String icon;
    private String lookNum;
    /**
     * List itself isn't Serializable, so the list given to setSubList must be a serializable kind
     * such as ArrayList; it stays null until set.
     */
    private List<IndustryBean> subList;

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

    public String getLookNum() {
        return lookNum;
    }

    public void setLookNum(String lookNum) {
        this.lookNum = lookNum;
    }

    public List<IndustryBean> getSubList() {
        return subList;
    }

    public void setSubList(List<IndustryBean> subList) {
        this.subList = subList;
    }
}
