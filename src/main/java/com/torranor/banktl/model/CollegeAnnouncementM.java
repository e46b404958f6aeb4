package com.torranor.banktl.model;

import android.content.Context;

/** A college announcement card; it carries the context its holder measures the screen with. */
public class CollegeAnnouncementM {
    private String thumb;
    private String pic;
    /**
     * context stays null until setContext; a holder that measures the screen with it needs it set
     * first.
     */
    private Context context;

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
