/*
 * Holds one course entry as strings plus a read flag, filled and read through accessors. Counts
 * and the score are stored as strings, so callers must parse them before doing arithmetic. No
 * setter checks or converts its input.
 */
package com.torranor.banktl.model;

public class CollectCourseModel {
    private String courseId;
    /**
     * Uses an underscore name, unlike the other fields, so its accessors are getClick_num and
     * setClick_num.
     */
    private String click_num;
    private String courseTypeid;
    private String courseName;
    private String courseClassify;
    /**
     * Stored as text and never parsed here, so a value like "4.5" stays exactly as given.
     */
    private String courseScore;
    private String commentNum;
    private String loveNum;
    private String thumbUrl;
    /**
     * Starts false. setRead stores the flag and isRead returns it.
     */
    private boolean isRead;
    private String typeName;
    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }


    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseTypeid() {
        return courseTypeid;
    }

    public void setCourseTypeid(String courseTypeid) {
        this.courseTypeid = courseTypeid;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCourseScore() {
        return courseScore;
    }

    public void setCourseScore(String courseScore) {
        this.courseScore = courseScore;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public String getLoveNum() {
        return loveNum;
    }

    public void setLoveNum(String loveNum) {
        this.loveNum = loveNum;
    }

    public boolean isRead() {
        return isRead;
    }

    /**
     * The parameter is named read, so the field can be assigned without this.
     */
    public void setRead(boolean read) {
        isRead = read;
    }

    public String getCourseClassify() {
        return courseClassify;
    }

    public void setCourseClassify(String courseClassify) {
        this.courseClassify = courseClassify;
    }

    public String getClick_num() {
        return click_num;
    }

    public void setClick_num(String click_num) {
        this.click_num = click_num;
    }
}
