/*
 * Holds a sub-category's id and title as unchecked strings; both read as null until set.
 */
package com.torranor.banktl.model;

/** A sub-category of a post category. */
public class HomeGangweiChild {
    private String id;
    private String title;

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
}
