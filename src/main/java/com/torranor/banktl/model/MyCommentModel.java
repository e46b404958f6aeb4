/*
 * Holds ten string fields for one comment message, each with a plain getter and setter; nothing
 * links or checks them, so the pairs u_userid with myUname and toUserId with toUser match only if
 * callers set both halves together.
 */
package com.torranor.banktl.model;

/** A course comment in the user's messages: who wrote it, to whom, and on which course. */
public class MyCommentModel {
    private String id;
    private String myIcon;
    private String u_userid;
    private String myUname;
    private String toUserId;
    private String toUser;
    /**
     * replyTime is kept as given text and never parsed here, so ordering messages by it compares
     * strings.
     */
    private String replyTime;
    private String commentContent;
    /**
     * commentTitle and commentContent are independent strings; either stays null if its setter was
     * not called.
     */
    private String commentTitle;
    /**
     * keChengId and id are separate fields; setting one never changes the other, so a caller must
     * fill both.
     */
    private String keChengId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMyIcon() {
        return myIcon;
    }

    public void setMyIcon(String myIcon) {
        this.myIcon = myIcon;
    }

    public String getU_userid() {
        return u_userid;
    }

    public void setU_userid(String u_userid) {
        this.u_userid = u_userid;
    }

    public String getMyUname() {
        return myUname;
    }

    public void setMyUname(String myUname) {
        this.myUname = myUname;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getCommentTitle() {
        return commentTitle;
    }

    public void setCommentTitle(String commentTitle) {
        this.commentTitle = commentTitle;
    }

    public String getKeChengId() {
        return keChengId;
    }

    public void setKeChengId(String keChengId) {
        this.keChengId = keChengId;
    }
}
