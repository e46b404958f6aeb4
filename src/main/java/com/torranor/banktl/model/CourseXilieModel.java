/*
 * Holds a lesson's id and title and converts an int learned flag into a boolean when it is set.
 */
package com.torranor.banktl.model;

/** A lesson of a course series (XilieKCDialog); is_xuexiover (int, non-0) means learned. */
public class CourseXilieModel {
    private String id;
    private String title;
    private boolean is_xuexiover;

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

    public boolean getIs_xuexiover() {
        return is_xuexiover;
    }

    public void setIs_xuexiover(int is_xuexiover) {
        // Any non-zero value counts as learned: 1, 2 and -1 all give true, and only 0 gives false.
        this.is_xuexiover = is_xuexiover != 0;
    }
}
