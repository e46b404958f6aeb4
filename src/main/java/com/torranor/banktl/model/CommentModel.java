/*
 * Holds one comment with its author, praise and reply-target fields; the int fields type,
 * u_userid, is_praise and praise_count default to 0, so an unset comment counts as a newest one
 * with no praise. isfirst and last are flags the caller sets to mark group ends; nothing here
 * works them out from type.
 */
package com.torranor.banktl.model;

/** A course comment; type 1 is a hot comment, 0 a newest one; isfirst/last mark the ends of each group. */
public class CommentModel {
    private int type;
    private boolean isfirst;
    private boolean last;
    private String id;
    private int u_userid;
    private String u_avater;
    private String u_username;
    private String addtime;
    /**
     * is_praise stays an int rather than a boolean, so the caller decides which values mean
     * praised; 0 is only the default.
     */
    private int is_praise;
    private int praise_count;
    private String content;
    /**
     * is_my is a String, unlike the int flags around it, so checks against it must compare text.
     */
    private String is_my;
    private String touserid;
    private String tousername;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setIsfirst(boolean isfirst) {
        this.isfirst = isfirst;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getU_userid() {
        return u_userid;
    }

    public void setU_userid(int u_userid) {
        this.u_userid = u_userid;
    }

    public String getU_avater() {
        return u_avater;
    }

    public void setU_avater(String u_avater) {
        this.u_avater = u_avater;
    }

    public String getU_username() {
        return u_username;
    }

    public void setU_username(String u_username) {
        this.u_username = u_username;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public int getIs_praise() {
        return is_praise;
    }

    public void setIs_praise(int is_praise) {
        this.is_praise = is_praise;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIs_my() {
        return is_my;
    }

    public void setIs_my(String is_my) {
        this.is_my = is_my;
    }

    public String getTouserid() {
        return touserid;
    }

    public void setTouserid(String touserid) {
        this.touserid = touserid;
    }

    public String getTousername() {
        return tousername;
    }

    public void setTousername(String tousername) {
        this.tousername = tousername;
    }

    /**
     * The getter for isfirst is named isfirst() rather than isIsfirst(), so code that looks for
     * bean-style names will not pair it with setIsfirst.
     */
    public boolean isfirst() {
        return isfirst;
    }
}
