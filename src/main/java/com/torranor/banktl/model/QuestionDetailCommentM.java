/*
 * Holds one comment with an int id and string fields for author, reply target, time and text.
 */
package com.torranor.banktl.model;

/** A comment under an answer or a vote topic. */
public class QuestionDetailCommentM {
    /**
     * id is a primitive int, unlike the String ids in most other models here, so an unset comment
     * reads 0 and text must be parsed before setId.
     */
    private int id;
    private String nickName;
    /**
     * toUserId and toUserName are set independently; nothing keeps them in step.
     */
    private String toUserId;
    private String toUserName;
    private String addTime;
    private String content;
    private String userId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
