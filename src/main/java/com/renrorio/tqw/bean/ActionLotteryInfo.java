/*
 * Pairs a text id with an int state, which reads 0 until setState runs.
 */
package com.renrorio.tqw.bean;

public class ActionLotteryInfo {

    private String id;
    private int state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
