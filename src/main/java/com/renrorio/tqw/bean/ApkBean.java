/*
 * Gathers twenty-two text fields and a list of picture strings for one entry, each set and read
 * through a plain accessor with nothing in between. Because the class implements Serializable, a
 * whole instance can pass through Java serialization.
 */
package com.renrorio.tqw.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serialization walks every field, so each must stay serializable; Strings and the ArrayList of
 * Strings in pics qualify, but a field of any other type that isn't serializable would make
 * writing the object throw NotSerializableException.
 */
public class ApkBean implements Serializable {

    private String id;
    private String name;
    private String icon;
    private String homePic;
    private String adPic;
    private String intro;
    /**
     * size, commentNum, score, downCount and lookCount are kept as text, so sorting or summing
     * them needs parsing first, and a non-numeric value makes that parse throw
     * NumberFormatException.
     */
    private String size;
    private String industryName;
    private String downPath;
    private String version;
    private String commentNum;
    private String score;
    private String downCount;
    private String lookCount;
    private String lookPath;
    /**
     * isBelieve and isCollect are Strings, not booleans, so a flag test means comparing text with
     * equals; like every field here they start null.
     */
    private String isBelieve;
    private String isCollect;
    private String uploadTime;
    private String publisher;
    private String packageName;
    private String savePath;
    /**
     * state is text as well, so a check against it must use equals, because == compares String
     * objects by identity.
     */
    private String state;
    /**
     * pics starts null, so code iterating it must handle the unset case.
     */
    private ArrayList<String> pics;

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

    public String getHomePic() {
        return homePic;
    }

    public void setHomePic(String homePic) {
        this.homePic = homePic;
    }

    public String getAdPic() {
        return adPic;
    }

    public void setAdPic(String adPic) {
        this.adPic = adPic;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getIndustryName() {
        return industryName;
    }

    public void setIndustryName(String industryName) {
        this.industryName = industryName;
    }

    public String getDownPath() {
        return downPath;
    }

    public void setDownPath(String downPath) {
        this.downPath = downPath;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getDownCount() {
        return downCount;
    }

    public void setDownCount(String downCount) {
        this.downCount = downCount;
    }

    public void setLookCount(String lookCount) {
        this.lookCount = lookCount;
    }

    public String getLookPath() {
        return lookPath;
    }

    public void setLookPath(String lookPath) {
        this.lookPath = lookPath;
    }

    public void setIsBelieve(String isBelieve) {
        this.isBelieve = isBelieve;
    }

    public String getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(String isCollect) {
        this.isCollect = isCollect;
    }

    public String getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Returns the stored list itself, the same one setPics was given, so changing it changes this
     * bean.
     */
    public ArrayList<String> getPics() {
        return pics;
    }

    public void setPics(ArrayList<String> pics) {
        this.pics = pics;
    }
}
