/*
 * Holds an option's content, option and score strings plus a boolean select flag, each with a
 * plain setter.
 */
package com.torranor.banktl.model;

/** One answer option of a rating question; select marks the chosen one. */
public class CircleTeacherScoreItemM {
    private String content;
    private String option;
    private String score;
    /**
     * select is a primitive, so a new item is unselected until setSelect(true) runs; keeping only
     * one item selected per question is left to the caller.
     */
    private boolean select;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
