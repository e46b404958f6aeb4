// Stand-in for the project's customised RxDownload2 library (DownloadStatus), written for this project's callers.
package zlc.season.rxdownload2.entity;

/** Bytes received so far and the file's full size (0 while unknown). */
public class DownloadStatus {
    private final long downloadSize;
    private final long totalSize;

    public DownloadStatus(long downloadSize, long totalSize) {
        this.downloadSize = downloadSize;
        this.totalSize = totalSize;
    }

    public long getDownloadSize() {
        return downloadSize;
    }

    public long getTotalSize() {
        return totalSize;
    }
}
