/*
 * Holds one course item as five strings, each with a plain getter and setter that do no checks.
 */
package com.torranor.banktl.model;

public class HomeHotCourseModel {
    private String hotCourseId;
    private String hotCourseTitle;
    private String hotCourseThumb;
    /**
     * Holds short content text, and nothing here limits its length.
     */
    private String hotCourseContentshort;
    /**
     * The score is text, so callers must parse it before comparing or sorting.
     */
    private String hotCourseScore;

    public String getHotCourseScore() {
        return hotCourseScore;
    }

    public void setHotCourseScore(String hotCourseScore) {
        this.hotCourseScore = hotCourseScore;
    }

    public String getHotCourseId() {
        return hotCourseId;
    }

    public void setHotCourseId(String hotCourseId) {
        this.hotCourseId = hotCourseId;
    }

    public String getHotCourseTitle() {
        return hotCourseTitle;
    }

    public void setHotCourseTitle(String hotCourseTitle) {
        this.hotCourseTitle = hotCourseTitle;
    }

    public String getHotCourseThumb() {
        return hotCourseThumb;
    }

    public void setHotCourseThumb(String hotCourseThumb) {
        this.hotCourseThumb = hotCourseThumb;
    }

    public String getHotCourseContentshort() {
        return hotCourseContentshort;
    }

    public void setHotCourseContentshort(String hotCourseContentshort) {
        this.hotCourseContentshort = hotCourseContentshort;
    }
}
