/*
 * Carries one reply as eight string fields that are set one at a time; every field, addtime
 * included, keeps the text it was given and is never parsed or checked in this class.
 */
package com.torranor.banktl.model;

/** A reply under an answer on the question detail screen. */
public class CircleQuestionDetailCommentItem {
    private String u_avater;
    /**
     * addtime stays a String, so ordering replies by it compares text, which matches time order
     * only when every value has the same fixed-width format.
     */
    private String addtime;
    private String content;
    private String u_nickname;
    private String u_userid;
    private String id;
    private String touserid;
    private String tousername;

    public String getU_avater() {
        return u_avater;
    }

    public void setU_avater(String u_avater) {
        this.u_avater = u_avater;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getU_nickname() {
        return u_nickname;
    }

    public void setU_nickname(String u_nickname) {
        this.u_nickname = u_nickname;
    }

    public String getU_userid() {
        return u_userid;
    }

    public void setU_userid(String u_userid) {
        this.u_userid = u_userid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTouserid(String touserid) {
        this.touserid = touserid;
    }

    public void setTousername(String tousername) {
        this.tousername = tousername;
    }
}
