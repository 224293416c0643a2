/*
 * Records a thread id, an int length and a path through plain accessors.
 */
package com.renrorio.tqw.bean;

public class DownloadingInfo {

    private int threadId;
    /**
     * downLength is an int, so it can't exceed 2147483647 and would overflow past that.
     */
    private int downLength;
    private String downPath;

    public int getThreadId() {
        return threadId;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    public int getDownLength() {
        return downLength;
    }

    public void setDownLength(int downLength) {
        this.downLength = downLength;
    }

    public String getDownPath() {
        return downPath;
    }

    public void setDownPath(String downPath) {
        this.downPath = downPath;
    }
}
