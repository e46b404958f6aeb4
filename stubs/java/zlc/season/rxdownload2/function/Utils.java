// Stand-in for the project's customised RxDownload2 library (function.Utils), written for this project's callers.
package zlc.season.rxdownload2.function;

import java.util.Locale;

import io.reactivex.disposables.Disposable;

public class Utils {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /** For example 1536 gives "1.50KB". */
    public static String formatSize(long size) {
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f%s", value, UNITS[unit]);
    }

    /** Bytes per second, for example 2048 gives "2.00KB/s". */
    public static String formatSpeed(long speed) {
        return formatSize(speed) + "/s";
    }

    public static void dispose(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}
