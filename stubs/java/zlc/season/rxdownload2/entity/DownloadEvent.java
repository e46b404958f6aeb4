// Stand-in for the project's customised RxDownload2 library (DownloadEvent), written for this project's callers.
package zlc.season.rxdownload2.entity;

/** One state of a download: its DownloadFlag, sizes and, for FAILED, the cause. */
public class DownloadEvent {
    private final int flag;
    private final DownloadStatus downloadStatus;
    private final Throwable error;

    public DownloadEvent(int flag, DownloadStatus downloadStatus, Throwable error) {
        this.flag = flag;
        this.downloadStatus = downloadStatus;
        this.error = error;
    }

    public int getFlag() {
        return flag;
    }

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public Throwable getError() {
        return error;
    }
}
