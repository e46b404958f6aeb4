package com.torranor.banktl.model;

/** A child course category; it is selected when its id is the category id the dialog was opened with. */
public class CategoryChildModel {
    private String id;
    private String title;
    /**
     * parentid and sortid can be set but not read.
     */
    private String parentid;
    private String sortid;
    private boolean select;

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

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public void setSortid(String sortid) {
        this.sortid = sortid;
    }

    public boolean isSelect() {
        return select;
    }

    /** Takes the selected category id; call after setId. */
    public void setSelect(String typeid) {
        // Throws NullPointerException while id is still null, hence the order; a null typeid
        // leaves the item unselected.
        this.select = id.equals(typeid);
    }
}
