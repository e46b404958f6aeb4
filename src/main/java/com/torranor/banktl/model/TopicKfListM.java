/*
 * Holds one opinion with its author, text and praise count, and turns the is_praise string into a
 * boolean as it is set.
 */
package com.torranor.banktl.model;

/** An opinion posted on a circle topic; is_praise "1" means this user liked it. */
public class TopicKfListM {
    private String sayId;
    private String userId;
    private String avater;
    private String nickname;
    private String content;
    /**
     * praiseNum is an int that starts at 0 and is kept apart from praise, so a caller that flips
     * praise must change praiseNum itself to keep the two matching.
     */
    private int praiseNum;
    private boolean praise;

    public String getSayId() {
        return sayId;
    }

    public void setSayId(String sayId) {
        this.sayId = sayId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAvater() {
        return avater;
    }

    public void setAvater(String avater) {
        this.avater = avater;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public boolean isPraise() {
        return praise;
    }

    public void setPraise(String is_praise) {
        // Only "1" counts as liked; null and any other text give false.
        this.praise = "1".equals(is_praise);
    }
}
