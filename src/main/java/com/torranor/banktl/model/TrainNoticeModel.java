/*
 * Holds a notice's id, title, picture, date and content as five strings with plain getters and
 * setters.
 */
package com.torranor.banktl.model;

/** A training notice. */
public class TrainNoticeModel {
    private String id;
    private String title;
    private String pic;
    /**
     * trainDate is stored as given text and never parsed, so any date formatting or comparison is
     * done by the caller.
     */
    private String trainDate;
    private String content;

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

    public String getTrainDate() {
        return trainDate;
    }

    public void setTrainDate(String trainDate) {
        this.trainDate = trainDate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
