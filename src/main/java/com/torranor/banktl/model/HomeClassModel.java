/*
 * Holds the id, title and thumb strings of one category cell, each with a plain getter and setter
 * and no checks, so unset fields read as null.
 */
package com.torranor.banktl.model;

/** A course category cell on the home screen. */
public class HomeClassModel {
    private String id;
    private String title;
    private String thumb;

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

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
