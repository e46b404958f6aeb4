/*
 * Holds one course's entry for the download list: its download records, course id, whether it is
 * finished, its total size, and its edit, check and position state. Its item type is 0, and two
 * entries are equal when their course ids match.
 */
package com.torranor.banktl.download;

import java.util.List;

import zlc.season.rxdownload2.entity.DownloadRecord;

public class DownloadBean implements MyItemType {
    List<DownloadRecord> downloadRecords;
    String c_id;
    /**
     * Starts true. The row shows a finished course's total size, and shows live progress only when
     * this flag is false.
     */
    boolean isDownload = true;
    long totalsize;
    boolean isEdit = false;
    boolean isChecked = false;
    int position;

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public long getTotalsize() {
        return totalsize;
    }

    public void setTotalsize(long totalsize) {
        this.totalsize = totalsize;
    }

    public String getC_id() {
        return c_id;
    }

    public void setC_id(String c_id) {
        this.c_id = c_id;
    }

    public List<DownloadRecord> getDownloadRecords() {
        return downloadRecords;
    }

    public void setDownloadRecords(List<DownloadRecord> downloadRecords) {
        this.downloadRecords = downloadRecords;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean download) {
        isDownload = download;
    }

    @Override
    public int itemType() {
        // Every DownloadBean reports item type 0.
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        boolean flag;
        if (!(obj instanceof DownloadBean)) {
            flag = false;
        } else {
            DownloadBean other = (DownloadBean) obj;
            // Only the course id is compared, so the other entry's getC_id() must not be null.
            flag = other.getC_id().equals(this.c_id);
        }
        return flag;
    }
}
