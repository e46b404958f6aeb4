// Stand-in for the project's customised RxDownload2 library (RxDownload), written for this project's callers.
package zlc.season.rxdownload2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Function;
import zlc.season.rxdownload2.db.DataBaseHelper;
import zlc.season.rxdownload2.entity.DownloadEvent;
import zlc.season.rxdownload2.entity.DownloadFlag;
import zlc.season.rxdownload2.entity.DownloadMission;
import zlc.season.rxdownload2.entity.DownloadRecord;
import zlc.season.rxdownload2.entity.DownloadStatus;

/**
 * Process-wide download service: HTTP GETs into savePath/saveName, two at a time on background
 * threads, with a record per url in DataBaseHelper. Bytes arrive in saveName + ".tmp", which a
 * paused download resumes with a Range request, and which is renamed when complete. Events reach
 * subscribers on the main thread; the maps below are only touched there.
 */
public class RxDownload {
    private static final String TEMP_SUFFIX = ".tmp";
    private static final long PROGRESS_INTERVAL_MS = 250;
    private static final RxDownload INSTANCE = new RxDownload();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Transfers run on this in-process pool of two daemon threads, one connection per download,
     * unlike RxDownload2, which runs its missions through an Android Service of its own.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "RxDownload");
            t.setDaemon(true);
            return t;
        }
    });
    private final Map<String, Task> tasks = new HashMap<>();
    private final Map<String, DownloadEvent> current = new HashMap<>();
    private final Map<String, List<ObservableEmitter<DownloadEvent>>> listeners = new HashMap<>();
    private DataBaseHelper db;

    private RxDownload() {
    }

    public static RxDownload getInstance() {
        return INSTANCE;
    }

    /** Binds to the application's records; a new application (a new process) starts with no transfers. */
    public RxDownload context(Context context) {
        DataBaseHelper helper = DataBaseHelper.getSingleton(context);
        if (helper != db) {
            for (Task task : tasks.values()) {
                task.stop();
            }
            tasks.clear();
            current.clear();
            listeners.clear();
            db = helper;
        }
        return this;
    }

    /** When the upstream emits true, queues the mission and emits it downstream. */
    public <Upstream> ObservableTransformer<Upstream, Object> transformService(final DownloadMission mission) {
        return new ObservableTransformer<Upstream, Object>() {
            @Override
            public ObservableSource<Object> apply(Observable<Upstream> upstream) {
                return upstream.flatMap(new Function<Upstream, ObservableSource<Object>>() {
                    @Override
                    public ObservableSource<Object> apply(Upstream granted) {
                        if (!Boolean.TRUE.equals(granted)) {
                            return Observable.empty();
                        }
                        queue(mission);
                        return Observable.<Object>just(mission);
                    }
                });
            }
        };
    }

    /** The url's current state first, then each change. */
    public Observable<DownloadEvent> receiveDownloadStatus(final String url) {
        return Observable.create(new ObservableOnSubscribe<DownloadEvent>() {
            @Override
            public void subscribe(final ObservableEmitter<DownloadEvent> emitter) {
                DownloadEvent event = current.get(url);
                if (event == null) {
                    DownloadRecord r = db.readSingleRecord(url);
                    event = r == null ? new DownloadEvent(DownloadFlag.NORMAL, new DownloadStatus(0, 0), null)
                            : new DownloadEvent(r.getFlag(), r.getStatus(), null);
                }
                List<ObservableEmitter<DownloadEvent>> list = listeners.get(url);
                if (list == null) {
                    list = new ArrayList<>();
                    listeners.put(url, list);
                }
                list.add(emitter);
                emitter.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() {
                        List<ObservableEmitter<DownloadEvent>> l = listeners.get(url);
                        if (l != null) {
                            l.remove(emitter);
                        }
                    }
                });
                emitter.onNext(event);
            }
        });
    }

    /** Stops the transfer and keeps the record as PAUSED. */
    public Observable<Object> pauseServiceDownload(final String url) {
        return Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() {
                Task task = tasks.get(url);
                if (task != null && task.stop()) {
                    tasks.remove(url);
                    db.updateFlag(url, DownloadFlag.PAUSED);
                    DownloadEvent last = current.get(url);
                    deliver(url, new DownloadEvent(DownloadFlag.PAUSED, last.getDownloadStatus(), null));
                }
                return url;
            }
        });
    }

    /** Stops the transfer and removes the record and its partial file. */
    public Observable<Object> cancelServiceDownload(final String url) {
        return remove(url, DownloadFlag.CANCELED, false);
    }

    /** Stops the transfer and removes the record; deleteFile also removes the downloaded file. */
    public Observable<Object> deleteServiceDownload(final String url, final boolean deleteFile) {
        return remove(url, DownloadFlag.DELETED, deleteFile);
    }

    public Observable<List<DownloadRecord>> getTotalDownloadRecords() {
        return Observable.fromCallable(new Callable<List<DownloadRecord>>() {
            @Override
            public List<DownloadRecord> call() {
                return db.readAllRecords();
            }
        });
    }

    /** The downloaded file, then the partial file kept beside it while bytes arrive. */
    public File[] getRealFiles(String saveName, String savePath) {
        return new File[]{new File(savePath, saveName), new File(savePath, saveName + TEMP_SUFFIX)};
    }

    private Observable<Object> remove(final String url, final int flag, final boolean deleteFile) {
        return Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() {
                Task task = tasks.remove(url);
                if (task != null) {
                    task.stop();
                }
                DownloadRecord r = db.readSingleRecord(url);
                if (r != null) {
                    File[] files = getRealFiles(r.getSaveName(), r.getSavePath());
                    files[1].delete();
                    if (deleteFile) {
                        files[0].delete();
                    }
                    db.deleteRecord(url);
                }
                deliver(url, new DownloadEvent(flag, new DownloadStatus(0, 0), null));
                current.remove(url);
                return url;
            }
        });
    }

    /** Records the mission as WAITING and hands it to the executor, unless running or already complete. */
    private void queue(DownloadMission mission) {
        String url = mission.getUrl();
        if (tasks.containsKey(url)) {
            return;
        }
        DownloadRecord r = db.readSingleRecord(url);
        if (r != null && r.getFlag() == DownloadFlag.COMPLETED
                && getRealFiles(r.getSaveName(), r.getSavePath())[0].exists()) {
            return;
        }
        db.insertOrUpdate(mission, DownloadFlag.WAITING);
        Task task = new Task(mission);
        tasks.put(url, task);
        deliver(url, new DownloadEvent(DownloadFlag.WAITING,
                r == null ? new DownloadStatus(0, 0) : r.getStatus(), null));
        executor.execute(task);
    }

    private void deliver(String url, DownloadEvent event) {
        current.put(url, event);
        List<ObservableEmitter<DownloadEvent>> list = listeners.get(url);
        if (list != null) {
            for (ObservableEmitter<DownloadEvent> e : new ArrayList<>(list)) {
                e.onNext(event);
            }
        }
    }

    /** Posts an event of task to the main thread; it is dropped if the task was paused or removed meanwhile. */
    private void publish(final Task task, final int flag, long done, long total, Throwable error) {
        final String url = task.mission.getUrl();
        final DownloadEvent event = new DownloadEvent(flag, new DownloadStatus(done, total), error);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (tasks.get(url) != task) {
                    return;
                }
                if (flag == DownloadFlag.COMPLETED || flag == DownloadFlag.FAILED) {
                    tasks.remove(url);
                }
                deliver(url, event);
            }
        });
    }

    private final class Task implements Runnable {
        final DownloadMission mission;
        final DataBaseHelper db = RxDownload.this.db;
        private boolean stopped;
        private boolean finished;

        Task(DownloadMission mission) {
            this.mission = mission;
        }

        /** False when the transfer already ended by itself. */
        synchronized boolean stop() {
            if (!finished) {
                stopped = true;
            }
            return stopped;
        }

        synchronized boolean isStopped() {
            return stopped;
        }

        @Override
        public void run() {
            if (isStopped()) {
                return;
            }
            String url = mission.getUrl();
            File[] files = getRealFiles(mission.getSaveName(), mission.getSavePath());
            long done = files[1].length();
            long total = 0;
            HttpURLConnection conn = null;
            try {
                new File(mission.getSavePath()).mkdirs();
                publish(this, DownloadFlag.STARTED, done, total, null);
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                if (done > 0) {
                    conn.setRequestProperty("Range", "bytes=" + done + "-");
                }
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code + " for " + url);
                }
                if (code == HttpURLConnection.HTTP_OK) {
                    done = 0;
                }
                long length = conn.getContentLengthLong();
                total = length < 0 ? 0 : done + length;
                try (InputStream in = conn.getInputStream();
                     OutputStream out = new FileOutputStream(files[1], done > 0)) {
                    byte[] buf = new byte[8192];
                    long last = 0;
                    int n;
                    while (!isStopped() && (n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        long now = System.currentTimeMillis();
                        if (now - last >= PROGRESS_INTERVAL_MS) {
                            last = now;
                            db.updateStatus(url, DownloadFlag.STARTED, done, total);
                            publish(this, DownloadFlag.STARTED, done, total, null);
                        }
                    }
                }
                synchronized (this) {
                    if (stopped) {
                        db.updateStatus(url, DownloadFlag.PAUSED, done, total);
                        return;
                    }
                    finished = true;
                    if (total == 0) {
                        total = done;
                    }
                    files[0].delete();
                    files[1].renameTo(files[0]);
                    db.updateStatus(url, DownloadFlag.COMPLETED, done, total);
                }
                publish(this, DownloadFlag.COMPLETED, done, total, null);
            } catch (IOException e) {
                synchronized (this) {
                    if (stopped) {
                        return;
                    }
                    finished = true;
                    db.updateStatus(url, DownloadFlag.FAILED, done, total);
                }
                publish(this, DownloadFlag.FAILED, done, total, e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
}
