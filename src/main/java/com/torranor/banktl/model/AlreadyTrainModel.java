/*
 * Holds the fields of one attended training through plain getters and setters.
 */
package com.torranor.banktl.model;

/** A training the user has already attended (thumbe holds the picture url). */
public class AlreadyTrainModel {
    /**
     * All four fields are Strings, null until set; time is stored as given and nothing here parses
     * it.
     */
    private String id;
    private String thumbe;
    private String title;
    private String time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getThumbe() {
        return thumbe;
    }

    public void setThumbe(String thumbe) {
        this.thumbe = thumbe;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
