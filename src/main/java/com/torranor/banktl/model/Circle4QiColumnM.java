/*
 * Holds the fields of one column article through plain getters and setters, with getter names that
 * mirror the underscored field names.
 */
package com.torranor.banktl.model;

/** A column article in the circle's column list. */
public class Circle4QiColumnM {
    /**
     * The text fields, including addtime, are Strings and read null until set.
     */
    private String id;
    private String thumb;
    private String author_name;
    private String autho_avatar;
    private String title;
    private String subtitle;
    private String appellation;
    private String addtime;
    /**
     * The two counts are ints, so they read 0 rather than null until set, unlike the String
     * fields.
     */
    private int comment_number;
    private int praise_number;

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

    public String getAuthor_name() {
        return author_name;
    }

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }

    public String getAutho_avatar() {
        return autho_avatar;
    }

    public void setAutho_avatar(String autho_avatar) {
        this.autho_avatar = autho_avatar;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getAppellation() {
        return appellation;
    }

    public void setAppellation(String appellation) {
        this.appellation = appellation;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public int getComment_number() {
        return comment_number;
    }

    public void setComment_number(int comment_number) {
        this.comment_number = comment_number;
    }

    public int getPraise_number() {
        return praise_number;
    }

    public void setPraise_number(int praise_number) {
        this.praise_number = praise_number;
    }
}
