package com.torranor.banktl.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/** A search keyword kept in the local database; isCase separates case-library searches from course searches. */
@Table(name = "search_history")
public class SearchHistory {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "key")
    private String key;
    @Column(name = "isCase")
    private boolean isCase;

    /**
     * The empty constructor lets the database library create objects when reading rows back.
     */
    public SearchHistory() {
    }

    public SearchHistory(String key, boolean isCase) {
        this.key = key;
        this.isCase = isCase;
    }

    public String getKey() {
        return key;
    }
}
