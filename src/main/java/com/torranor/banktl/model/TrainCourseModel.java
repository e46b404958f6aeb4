/*
 * Holds a training course's id, title, picture, subtitle, content and learned flag, all as strings
 * with plain getters and setters.
 */
package com.torranor.banktl.model;

/** A course of a training; is_xuexiover "1" means learned. */
public class TrainCourseModel {
    private String id;
    private String title;
    private String pic;
    private String subtitle;
    private String content;
    /**
     * is_xuexiover stays a String here, unlike CourseXilieModel, which turns an int into a
     * boolean, so callers test it by string comparison, and null fails a "1".equals test.
     */
    private String is_xuexiover;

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

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIs_xuexiover() {
        return is_xuexiover;
    }

    public void setIs_xuexiover(String is_xuexiover) {
        this.is_xuexiover = is_xuexiover;
    }
}
