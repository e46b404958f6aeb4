package com.torranor.banktl.model;

/** A course whose quiz the user has not yet passed with full marks. */
public class QuizListModel {
    private String kecheng_id;
    private String title;

    /**
     * Both values are set only here; the class has no setters.
     */
    public QuizListModel(String kecheng_id, String title) {
        this.kecheng_id = kecheng_id;
        this.title = title;
    }

    public String getKecheng_id() {
        return kecheng_id;
    }

    public String getTitle() {
        return title;
    }
}
