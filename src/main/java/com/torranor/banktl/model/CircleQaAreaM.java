/*
 * Holds one question entry as plain string fields, each with a getter and setter; nothing is
 * checked or converted, so every getter returns null until its setter has run.
 */
package com.torranor.banktl.model;

/** A question in one Q&A category. */
public class CircleQaAreaM {
    private String id;
    private String title;
    private String u_avater;
    /**
     * comment_num is kept as a String, not a number, so a caller that counts or compares it has to
     * parse it and handle null or non-numeric text itself.
     */
    private String comment_num;
    private String content;
    private String u_username;
    private String u_userid;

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

    public String getU_avater() {
        return u_avater;
    }

    public void setU_avater(String u_avater) {
        this.u_avater = u_avater;
    }

    public String getComment_num() {
        return comment_num;
    }

    public void setComment_num(String comment_num) {
        this.comment_num = comment_num;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getU_username() {
        return u_username;
    }

    public void setU_username(String u_username) {
        this.u_username = u_username;
    }

    public String getU_userid() {
        return u_userid;
    }

    public void setU_userid(String u_userid) {
        this.u_userid = u_userid;
    }
}
