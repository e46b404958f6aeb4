/*
 * Holds the fields of one answer through plain getters and setters, except the new-comment flag,
 * which is set from an int and read as a boolean.
 */
package com.torranor.banktl.model;

/** An answer the user gave; is_have_new_comment (int, non-0) flags unread replies. */
public class CircleMyAnswerM {
    private String questionId;
    private String questionTitle;
    private String answerId;
    private String content;
    private String praiseNum;
    /**
     * False until setHaveNewComment is called.
     */
    private boolean haveNewComment;
    private String addTime;
    private String commentNum;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public void setQuestionTitle(String questionTitle) {
        this.questionTitle = questionTitle;
    }

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(String praiseNum) {
        this.praiseNum = praiseNum;
    }

    public boolean isHaveNewComment() {
        return haveNewComment;
    }

    /**
     * Any non-zero value counts: 2 and -1 give true, only 0 gives false.
     */
    public void setHaveNewComment(int haveNewComment) {
        this.haveNewComment = haveNewComment != 0;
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
}
