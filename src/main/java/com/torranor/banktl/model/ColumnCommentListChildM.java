/*
 * Holds one reply under a column comment, with every field a string that is set and read without
 * checks. Links to other records are by id: belongCommentid, parentCommentid and articleId name
 * the comment, the parent and the article by value, not by reference, so callers must look them
 * up. It has the same fields as ColumnCommentListM minus the childs list, so replies held in this
 * type cannot nest further.
 */
package com.torranor.banktl.model;

public class ColumnCommentListChildM {
    /**
     * Id of the comment this reply belongs to. It is only stored, and nothing here checks that it
     * matches a real comment.
     */
    private String belongCommentid;
    private String commentContent;
    /**
     * Kept apart from belongCommentid, and setting one leaves the other unchanged.
     */
    private String parentCommentid;
    private String belongUser;//上级用户id
    /**
     * Two separate time strings are held, addtime and commentDate, and neither is derived from the
     * other.
     */
    private String addtime;   //添加时间
    private String articleId;//所属文章Id
    private String commentId;    //当前评论id
    private String commentUid;  //评论用户id
    private String commentUname;//评论用户昵称
    private String commentUavatar;  //评论用户头像
    private String commentDate;  //评论时间

    public String getBelongCommentid() {
        return belongCommentid;
    }

    public void setBelongCommentid(String belongCommentid) {
        this.belongCommentid = belongCommentid;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getParentCommentid() {
        return parentCommentid;
    }

    public void setParentCommentid(String parentCommentid) {
        this.parentCommentid = parentCommentid;
    }

    public String getBelongUser() {
        return belongUser;
    }

    public void setBelongUser(String belongUser) {
        this.belongUser = belongUser;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getCommentUid() {
        return commentUid;
    }

    public void setCommentUid(String commentUid) {
        this.commentUid = commentUid;
    }

    public String getCommentUname() {
        return commentUname;
    }

    public void setCommentUname(String commentUname) {
        this.commentUname = commentUname;
    }

    public String getCommentUavatar() {
        return commentUavatar;
    }

    public void setCommentUavatar(String commentUavatar) {
        this.commentUavatar = commentUavatar;
    }

    public String getCommentDate() {
        return commentDate;
    }

    public void setCommentDate(String commentDate) {
        this.commentDate = commentDate;
    }
}
