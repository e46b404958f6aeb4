/*
 * Holds a topic's strings and turns an is_voted string into a boolean when it is set, so readers
 * test isVoted() instead of comparing text.
 */
package com.torranor.banktl.model;

/** A circle topic; typeValue is "看法" (opinion) or "投票" (vote), is_voted "0" means not voted yet. */
public class CircleTopicM {
    private String id;
    private String pic;
    private String subtitle;
    private String title;
    private String people_num;
    private String typeValue;
    private String typeKey;
    /**
     * voted is a primitive and reads false until setVoted runs.
     */
    private boolean voted;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPeople_num() {
        return people_num;
    }

    public void setPeople_num(String people_num) {
        this.people_num = people_num;
    }

    public String getTypeValue() {
        return typeValue;
    }

    public void setTypeValue(String typeValue) {
        this.typeValue = typeValue;
    }

    public void setTypeKey(String typeKey) {
        this.typeKey = typeKey;
    }

    public boolean isVoted() {
        return voted;
    }

    public void setVoted(String is_voted) {
        // Only the exact text "0" gives false: setVoted("0") leaves voted false, while "1", "" or
        // null all make it true, because "0".equals(null) is false and the result is negated.
        this.voted = !"0".equals(is_voted);
    }
}
