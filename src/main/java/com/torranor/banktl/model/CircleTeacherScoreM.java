package com.torranor.banktl.model;

import java.util.List;

/** A rating question with its options (positionS) and the chosen answer (selectPositon). */
public class CircleTeacherScoreM {
    private String id;
    private String title;
    private String type;
    private String selectPositon;
    private String category;
    private List<CircleTeacherScoreItemM> positionS;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSelectPositon() {
        return selectPositon;
    }

    public void setSelectPositon(String selectPositon) {
        this.selectPositon = selectPositon;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public List<CircleTeacherScoreItemM> getPositionS() {
        return positionS;
    }

    public void setPositionS(List<CircleTeacherScoreItemM> positionS) {
        this.positionS = positionS;
    }
}
