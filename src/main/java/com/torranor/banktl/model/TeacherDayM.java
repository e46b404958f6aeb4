/*
 * Holds one wall message and turns its is_love and is_delete strings into booleans as they are
 * set, with opposite defaults: an unknown like state reads as liked, an unknown delete state as
 * not deletable. The counts are ints that start at 0, and the video flag is set directly as a
 * boolean.
 */
package com.torranor.banktl.model;

/** A teacher-day wall message; is_love "0" means not liked, is_delete "1" means this user may delete it. */
public class TeacherDayM {
    private String id;
    private String u_avater;
    private String u_userid;
    private String u_nickname;
    private String addtime;
    private String title;
    private String pic;
    private String content;
    private boolean video;
    private String videoUrl;
    /**
     * love_num and comment_num are primitive ints, so they read 0 until set and then hold whatever
     * value is passed in.
     */
    private int love_num;
    private int comment_num;
    private boolean is_love;
    private boolean is_delete;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getU_avater() {
        return u_avater;
    }

    public void setU_avater(String u_avater) {
        this.u_avater = u_avater;
    }

    public String getU_userid() {
        return u_userid;
    }

    public void setU_userid(String u_userid) {
        this.u_userid = u_userid;
    }

    public String getU_nickname() {
        return u_nickname;
    }

    public void setU_nickname(String u_nickname) {
        this.u_nickname = u_nickname;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public int getLove_num() {
        return love_num;
    }

    public void setLove_num(int love_num) {
        this.love_num = love_num;
    }

    public int getComment_num() {
        return comment_num;
    }

    public void setComment_num(int comment_num) {
        this.comment_num = comment_num;
    }

    public boolean getIs_love() {
        return is_love;
    }

    public void setIs_love(String is_love) {
        // Only "0" gives false; null, "" and "1" all give true because the test is negated.
        this.is_love = !"0".equals(is_love);
    }

    /**
     * The getter is named is_delete(), the same as the field, not isIs_delete().
     */
    public boolean is_delete() {
        return is_delete;
    }

    public void setIs_delete(String is_delete) {
        // Only "1" gives true; null, "", "0" and "2" all give false, the reverse default of
        // setIs_love.
        this.is_delete = "1".equals(is_delete);
    }
}
