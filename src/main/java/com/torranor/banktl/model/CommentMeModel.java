/*
 * Holds one comment entry with its reply as nine strings, all set and read through plain accessors
 * with no checks.
 */
package com.torranor.banktl.model;

public class CommentMeModel {
    private String id;
    /**
     * The name stands as given, and the value is an id stored as text.
     */
    private String keChengId;
    private String userHeadUrl;
    private String commentUid;
    private String commentUserName;
    /**
     * Kept as text in whatever form the caller sets, and never parsed here.
     */
    private String replyTime;
    /**
     * meComment and replyContent are separate fields, and setting one leaves the other unchanged.
     */
    private String replyContent;
    private String meComment;
    private String commentTitle;

    public String getKeChengId() {
        return keChengId;
    }

    public void setKeChengId(String keChengId) {
        this.keChengId = keChengId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCommentUid() {
        return commentUid;
    }

    public void setCommentUid(String commentUid) {
        this.commentUid = commentUid;
    }

    public String getUserHeadUrl() {
        return userHeadUrl;
    }

    public void setUserHeadUrl(String userHeadUrl) {
        this.userHeadUrl = userHeadUrl;
    }

    public String getCommentUserName() {
        return commentUserName;
    }

    public void setCommentUserName(String commentUserName) {
        this.commentUserName = commentUserName;
    }

    public String getReplyTime() {
        return replyTime;
    }

    public void setReplyTime(String replyTime) {
        this.replyTime = replyTime;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public String getMeComment() {
        return meComment;
    }

    public void setMeComment(String meComment) {
        this.meComment = meComment;
    }

    public String getCommentTitle() {
        return commentTitle;
    }

    public void setCommentTitle(String commentTitle) {
        this.commentTitle = commentTitle;
    }
}
