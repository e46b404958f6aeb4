/*
 * Holds one rating entry as seven string fields with plain getters and setters; the course date
 * and time are two separate strings, so showing or sorting by one moment means joining them.
 */
package com.torranor.banktl.model;

/** A teacher rating entry: training, course, teacher, class, date and time. */
public class CircleTeacherM {
    private String id;
    private String title;
    private String teacher;
    /**
     * className is an ordinary field name here and has no tie to Java's Class type.
     */
    private String className;
    /**
     * kechengDate and kechengTime are stored as given and never checked, so an empty or null value
     * reaches whatever reads them unchanged.
     */
    private String kechengDate;
    private String kechengTime;
    private String peixunName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getKechengDate() {
        return kechengDate;
    }

    public void setKechengDate(String kechengDate) {
        this.kechengDate = kechengDate;
    }

    public String getKechengTime() {
        return kechengTime;
    }

    public void setKechengTime(String kechengTime) {
        this.kechengTime = kechengTime;
    }

    public String getPeixunName() {
        return peixunName;
    }

    public void setPeixunName(String peixunName) {
        this.peixunName = peixunName;
    }
}
