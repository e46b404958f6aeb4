package com.torranor.banktl.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/** The playback position (ms) last reached in a video, kept in the local database by url. */
@Table(name = "video_history")
public class VideoHistory {
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "url")
    private String url;
    /**
     * Milliseconds; an int holds up to about 596 hours.
     */
    @Column(name = "time")
    private int time;

    /**
     * The empty constructor lets the database library build objects when reading rows.
     */
    public VideoHistory() {
    }

    public VideoHistory(String url) {
        this.url = url;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
