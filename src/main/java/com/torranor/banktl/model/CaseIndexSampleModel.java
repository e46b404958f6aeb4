package com.torranor.banktl.model;

/** A course or case type shown in the case library's horizontal lists; showRank marks the popularity list. */
public class CaseIndexSampleModel {
    private String id;
    private String thumb;
    private String title;
    /**
     * false unless set, so items show no rank by default.
     */
    private boolean showRank;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isShowRank() {
        return showRank;
    }

    public void setShowRank(boolean showRank) {
        this.showRank = showRank;
    }
}
