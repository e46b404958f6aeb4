/*
 * Holds the fields of one asked question through plain getters and setters.
 */
package com.torranor.banktl.model;

/** A question the user asked, with its count of unread answers. */
public class CircleMyQuestionsM {
    private String questionId;
    private String title;
    private String content;
    private String addTime;
    /**
     * answerNum is kept as a String while newAnswerNum is an int, so only the latter can be
     * compared or summed directly.
     */
    private String answerNum;
    /**
     * Reads 0 until set.
     */
    private int newAnswerNum;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getAnswerNum() {
        return answerNum;
    }

    public void setAnswerNum(String answerNum) {
        this.answerNum = answerNum;
    }

    public int getNewAnswerNum() {
        return newAnswerNum;
    }

    public void setNewAnswerNum(int newAnswerNum) {
        this.newAnswerNum = newAnswerNum;
    }
}
