// Stand-in for the project's customised RxDownload2 library (DownloadRecord), written for this project's callers.
package zlc.season.rxdownload2.entity;

/** A stored download: the mission's fields, its DownloadFlag and sizes. */
public class DownloadRecord {
    private final String url;
    private final String saveName;
    private final String savePath;
    private final String title;
    private final String picUrl;
    private final String courseid;
    private final String coursejson;
    private final int flag;
    private final DownloadStatus status;

    public DownloadRecord(String url, String saveName, String savePath, String title, String picUrl,
                          String courseid, String coursejson, int flag, DownloadStatus status) {
        this.url = url;
        this.saveName = saveName;
        this.savePath = savePath;
        this.title = title;
        this.picUrl = picUrl;
        this.courseid = courseid;
        this.coursejson = coursejson;
        this.flag = flag;
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public String getSaveName() {
        return saveName;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getTitle() {
        return title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getCourseid() {
        return courseid;
    }

    public String getCoursejson() {
        return coursejson;
    }

    public int getFlag() {
        return flag;
    }

    public DownloadStatus getStatus() {
        return status;
    }
}
