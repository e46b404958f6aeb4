/*
 * Holds one received item as five strings; the field here is spelled u_avatar, unlike u_avater in
 * the other models, so code copying between them must map the name by hand.
 */
package com.torranor.banktl.model;

/** A like or comment the user received in the circle. */
public class PraiseAndComment {
    /**
     * addtime is stored as text and never converted, so formatting it for display is left to the
     * caller.
     */
    private String addtime;
    private String u_avatar;
    private String content;
    private String u_nickname;
    private String u_userid;

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getU_avatar() {
        return u_avatar;
    }

    public void setU_avatar(String u_avatar) {
        this.u_avatar = u_avatar;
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

    public void setU_userid(String u_userid) {
        this.u_userid = u_userid;
    }
}
