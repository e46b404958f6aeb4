/*
 * Holds three strings, an id, a name and a date, each set and read through plain accessors.
 */
package com.torranor.banktl.model;

public class PeixunrateM {
    private String peixunrate_id;
    private String peixun_name;
    /**
     * The date is kept as text in whatever form the caller sets, and it is never parsed here.
     */
    private String peixun_date;

    public String getPeixunrate_id() {
        return peixunrate_id;
    }

    public void setPeixunrate_id(String peixunrate_id) {
        this.peixunrate_id = peixunrate_id;
    }

    public String getPeixun_name() {
        return peixun_name;
    }

    public void setPeixun_name(String peixun_name) {
        this.peixun_name = peixun_name;
    }

    public String getPeixun_date() {
        return peixun_date;
    }

    public void setPeixun_date(String peixun_date) {
        this.peixun_date = peixun_date;
    }
}
