// Stand-in for the project's customised RxDownload2 library (DownloadFlag), written for this project's callers.
package zlc.season.rxdownload2.entity;

/** States of a download; callers compare with the numbers 9993 (paused), 9995 (completed), 9996 (failed). */
public final class DownloadFlag {
    public static final int NORMAL = 9990;
    public static final int WAITING = 9991;
    public static final int STARTED = 9992;
    public static final int PAUSED = 9993;
    public static final int CANCELED = 9994;
    public static final int COMPLETED = 9995;
    public static final int FAILED = 9996;
    public static final int DELETED = 9998;

    private DownloadFlag() {
    }
}
