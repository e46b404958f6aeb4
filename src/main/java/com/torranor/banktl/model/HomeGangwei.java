package com.torranor.banktl.model;

import java.util.List;

/** A post (job) category row on the post screen (type 1; type 2 is a spacer); main renders it bold. */
public class HomeGangwei {
    private String title;
    private String id;
    private boolean main;
    /**
     * type 1 is a category row and 2 a spacer; an unset type reads as 0, which is neither.
     */
    private int type;
    /**
     * childList is held as passed, not copied, and is null until set.
     */
    private List<HomeGangweiChild> childList;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isMain() {
        return main;
    }

    public void setMain(boolean main) {
        this.main = main;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<HomeGangweiChild> getChildList() {
        return childList;
    }

    public void setChildList(List<HomeGangweiChild> childList) {
        this.childList = childList;
    }
}
