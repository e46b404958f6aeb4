/*
 * Holds one study-history row: course id, title and thumbnail, year and month strings, and
 * booleans that say what to show. Most setters store their value as given, but setShowButtom maps
 * an int to the showButtom flag. Nothing links the flags to the strings, so callers set each one.
 */
package com.torranor.banktl.model;

public class StudyHistoryModel {
    private String studyCourseId;
    private String studyCourseTitle;
    private String studyCourseThumb;
    private boolean hasStudyHistory;
    /**
     * hasMonth and hasYear are set apart from studyMonth and studyYear, and nothing here keeps
     * them consistent.
     */
    private boolean hasMonth;
    private boolean hasYear;
    private String studyYear;
    private String studyMonth;
    /**
     * Defaults to false until setShowButtom runs.
     */
    private boolean showButtom;

    public boolean isShowButtom() {
        return showButtom;
    }

    /**
     * Only 1 sets showButtom to true; 0, 2, -1 or any other value sets it to false. isShowButtom
     * returns the resulting boolean, not the int passed in.
     */
    public void setShowButtom(int isShow) {

        if(isShow == 1){
            this.showButtom = true;
        }
        else {
            this.showButtom = false;
        }
    }

    public String getStudyCourseId() {
        return studyCourseId;
    }

    public void setStudyCourseId(String studyCourseId) {
        this.studyCourseId = studyCourseId;
    }

    public String getStudyYear() {
        return studyYear;
    }

    public void setStudyYear(String studyYear) {
        this.studyYear = studyYear;
    }

    public String getStudyMonth() {
        return studyMonth;
    }

    public void setStudyMonth(String studyMonth) {
        this.studyMonth = studyMonth;
    }

    public boolean isHasYear() {
        return hasYear;
    }

    public void setHasYear(boolean hasYear) {
        this.hasYear = hasYear;
    }

    public boolean isHasMonth() {
        return hasMonth;
    }

    public void setHasMonth(boolean hasMonth) {
        this.hasMonth = hasMonth;
    }

    public boolean isHasStudyHistory() {
        return hasStudyHistory;
    }

    public void setHasStudyHistory(boolean hasStudyHistory) {
        this.hasStudyHistory = hasStudyHistory;
    }

    public String getStudyCourseThumb() {
        return studyCourseThumb;
    }

    public void setStudyCourseThumb(String studyCourseThumb) {
        this.studyCourseThumb = studyCourseThumb;
    }

    public String getStudyCourseTitle() {
        return studyCourseTitle;
    }

    public void setStudyCourseTitle(String studyCourseTitle) {
        this.studyCourseTitle = studyCourseTitle;
    }
}
