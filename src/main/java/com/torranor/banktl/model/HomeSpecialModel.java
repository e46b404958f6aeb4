/*
 * Holds a special topic's category id, title, picture, open and type strings together with a
 * Context reference kept for whoever displays it.
 */
package com.torranor.banktl.model;

import android.content.Context;

/** A home special topic; open "1" shows it, type picks the screen it opens. */
public class HomeSpecialModel {
    private String jobcategory_id;
    private String title;
    private String pic;
    private String open;
    private String type;
    /**
     * context holds the reference passed in, so the model keeps that Context reachable for as long
     * as the model itself is held.
     */
    private Context context;

    public String getJobcategory_id() {
        return jobcategory_id;
    }

    public void setJobcategory_id(String jobcategory_id) {
        this.jobcategory_id = jobcategory_id;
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

    public String getOpen() {
        return open;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
