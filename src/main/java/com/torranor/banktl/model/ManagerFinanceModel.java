/*
 * Holds a card's thumb, category id and title strings and the Context passed in, which the model
 * keeps referenced for as long as it lives.
 */
package com.torranor.banktl.model;

import android.content.Context;

/** A manager finance category card; it carries the context its holder measures the screen with. */
public class ManagerFinanceModel {
    private String thumb;
    /**
     * ext_category_id is text, so matching it against other ids needs equals, not ==.
     */
    private String ext_category_id;
    private String title;
    private Context context;

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getExt_category_id() {
        return ext_category_id;
    }

    public void setExt_category_id(String ext_category_id) {
        this.ext_category_id = ext_category_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
