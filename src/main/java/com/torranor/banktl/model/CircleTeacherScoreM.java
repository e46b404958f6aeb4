/*
 * Groups a question's id, title, type, answer and category strings with a list of
 * CircleTeacherScoreItemM choices, so one object carries both the question and every option shown
 * for it.
 */
package com.torranor.banktl.model;

import java.util.List;

/** A rating question with its options and the chosen answer. */
public class CircleTeacherScoreM {
    private String id;
    private String title;
    private String type;
    private String answer;
    private String category;
    /**
     * options is null until setOptions runs, and setOptions keeps the caller's list object itself,
     * so later changes to that list show through getOptions.
     */
    private List<CircleTeacherScoreItemM> options;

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

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public List<CircleTeacherScoreItemM> getOptions() {
        return options;
    }

    public void setOptions(List<CircleTeacherScoreItemM> options) {
        this.options = options;
    }
}
