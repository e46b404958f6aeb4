/*
 * Holds one comment's id, name, text, time and author strings plus a delete flag that is turned
 * from text into a boolean when set.
 */
package com.torranor.banktl.model;

/** A comment on a teacher-day wall message; is_delete "1" means this user may delete it. */
public class TeacherDetailCommentM {
    private String id;
    private String u_nickname;
    private String content;
    private String addtime;
    private String u_userid;
    private boolean delete;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getU_nickname() {
        return u_nickname;
    }

    public void setU_nickname(String u_nickname) {
        this.u_nickname = u_nickname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public void setU_userid(String u_userid) {
        this.u_userid = u_userid;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(String is_delete) {
        // Only the exact text "1" gives true; "0", "", "true" and null all leave delete false, so
        // any unknown value means not deletable.
        this.delete = "1".equals(is_delete);
    }
}
