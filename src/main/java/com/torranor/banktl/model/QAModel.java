/*
 * Pairs a category id with its name as two unchecked strings; both stay null until their setters
 * run.
 */
package com.torranor.banktl.model;

/** A question category. */
public class QAModel {
    private String categoryId;
    private String categoryName;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
