/*
 * Holds a category's fields and the list of its children as plain getters and setters.
 */
package com.torranor.banktl.model;

import java.util.List;

/** A top-level course category with its child categories. */
public class CategoryModel {
    private String id;
    private String thumb;
    private String title;
    /**
     * parentid and sortid can be set but this class offers no getter for them.
     */
    private String parentid;
    private String sortid;
    /**
     * getChilds returns this same list, not a copy, and is null until setChilds is called.
     */
    private List<CategoryChildModel> childs;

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

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }

    public void setSortid(String sortid) {
        this.sortid = sortid;
    }

    public List<CategoryChildModel> getChilds() {
        return childs;
    }

    public void setChilds(List<CategoryChildModel> childs) {
        this.childs = childs;
    }
}
