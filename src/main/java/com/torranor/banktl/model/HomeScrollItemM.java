/*
 * Holds one banner's fields as unchecked strings; bannerTypeId is text, so choosing how to handle
 * a banner means comparing strings, not ints.
 */
package com.torranor.banktl.model;

/** A home banner: its view type, course id, picture, video, h5 url and category. */
public class HomeScrollItemM {
    /**
     * bannerId is a String even when it holds a number, so comparing it with other ids must use
     * equals rather than ==.
     */
    private String bannerId;
    private String bannerTypeId;
    private String bannerPic;
    /**
     * video and bannerUrl are independent strings that stay null until set, so a caller must check
     * for null before using either one.
     */
    private String video;
    private String bannerUrl;
    private String ext_category_id;
    private String bannerThumb;

    public String getBannerId() {
        return bannerId;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public String getBannerTypeId() {
        return bannerTypeId;
    }

    public void setBannerTypeId(String bannerTypeId) {
        this.bannerTypeId = bannerTypeId;
    }

    public String getBannerPic() {
        return bannerPic;
    }

    public void setBannerPic(String bannerPic) {
        this.bannerPic = bannerPic;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getExt_category_id() {
        return ext_category_id;
    }

    public void setExt_category_id(String ext_category_id) {
        this.ext_category_id = ext_category_id;
    }

    public void setBannerThumb(String bannerThumb) {
        this.bannerThumb = bannerThumb;
    }
}
