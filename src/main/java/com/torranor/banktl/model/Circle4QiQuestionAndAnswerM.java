/*
 * Holds the fields of one question through plain getters and setters; each field's getter returns
 * exactly what its setter stored.
 */
package com.torranor.banktl.model;

/** A question in the circle's Q&A list; pics are its picture urls. */
public class Circle4QiQuestionAndAnswerM {
    private String id;
    private String title;
    private String uAvater;
    private String content;
    private String uUserid;
    private String uNickname;
    private String addTime;
    /**
     * commentNum is a String, so any number arithmetic needs parsing first.
     */
    private String commentNum;
    /**
     * getPics returns the stored array itself, so changing its elements changes this model; null
     * until setPics.
     */
    private String[] pics;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getuAvater() {
        return uAvater;
    }

    public void setuAvater(String uAvater) {
        this.uAvater = uAvater;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getuUserid() {
        return uUserid;
    }

    public void setuUserid(String uUserid) {
        this.uUserid = uUserid;
    }

    public String getuNickname() {
        return uNickname;
    }

    public void setuNickname(String uNickname) {
        this.uNickname = uNickname;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public String[] getPics() {
        return pics;
    }

    public void setPics(String[] pics) {
        this.pics = pics;
    }
}
