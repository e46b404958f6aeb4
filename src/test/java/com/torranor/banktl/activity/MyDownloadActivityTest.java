/*
 * Tests the downloads screen with its two fragment pages, downloaded (index 0) and downloading
 * (index 1), over RxDownload records and the files in Constant.Download_Path. Before each test the
 * download folder is emptied, write permission is granted, RxJava errors that no subscriber
 * handled are collected, and a user is logged in; after it, any collected error fails the test.
 * Courses are downloaded through the course detail's button or queued directly as
 * DownloadMissions. The SlowLink thread serves one file over a loopback socket in chunks the test
 * releases, so progress, speed, pause and resume can be checked at known byte counts.
 */
package com.torranor.banktl.activity;

import android.Manifest;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.torranor.banktl.AppTest;
import com.torranor.banktl.R;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.fragment.DownloadSuccessFragment;
import com.torranor.banktl.fragment.DownloadingFragment;
import com.torranor.banktl.util.AppUtil;
import com.torranor.banktl.util.SP;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import io.reactivex.plugins.RxJavaPlugins;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import zlc.season.rxdownload2.RxDownload;
import zlc.season.rxdownload2.entity.DownloadMission;
import zlc.season.rxdownload2.entity.DownloadRecord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyDownloadActivityTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the handler installed in storage() and required to be empty in noCrash().
     */
    private final List<Throwable> rxErrors = new ArrayList<>();
    /**
     * The folder every test empties first and then checks for saved files.
     */
    private final File dir = new File(Constant.Download_Path);

    @Before
    public void storage() throws Exception {
        // Constant fixed the download folder when it loaded; a phone's storage stays where it is.
        ShadowEnvironment.setExternalStorageDirectory(dir.getParentFile().getParentFile().toPath());
        // listFiles returns null when the folder does not exist yet, which the loop guards
        // against; File.delete fails on a non-empty subfolder, so only plain files and empty
        // folders go.
        File[] old = dir.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        // Granted here so permission requests succeed; one test denies it again partway through.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // On a phone an error no subscriber handles reaches the thread's uncaught handler and ends the app.
        RxJavaPlugins.setErrorHandler(rxErrors::add);
        loginAs("10001", "123456");
    }

    @After
    public void noCrash() {
        // The default handler is restored before asserting, so a failing check still leaves later
        // tests with the default.
        RxJavaPlugins.reset();
        assertTrue("the app would end: " + rxErrors, rxErrors.isEmpty());
    }

    /** Taps the download button on a course's detail and waits until its files are complete. */
    private void download(String id) throws Exception {
        CourseDetailActivity d = start(CourseDetailActivity.class, new Intent().putExtra("id", id));
        View button = d.findViewById(R.id.tv_course_detail_download);
        // The button is checked only once it is visible, since it shows only after the course has
        // loaded.
        waitFor("course " + id, () -> button.getVisibility() == View.VISIBLE);
        clickLater(button);
        // Counts this course's records and those with flag 9995, the flag this test treats as
        // complete; all > 0 keeps the wait from ending before any record exists, and for example a
        // two-file course ends at all = 2, done = 2.
        waitFor("its files", () -> {
            int all = 0;
            int done = 0;
            for (DownloadRecord r : records()) {
                all += id.equals(r.getCourseid()) ? 1 : 0;
                done += id.equals(r.getCourseid()) && r.getFlag() == 9995 ? 1 : 0;
            }
            return all > 0 && done == all;
        });
    }

    private List<DownloadRecord> records() {
        // blockingFirst takes the first list the stream emits, a snapshot of every record.
        return RxDownload.getInstance().context(app).getTotalDownloadRecords().blockingFirst();
    }

    /** Queues a course file as the course detail's download button does. */
    private void queue(String url, String courseId, String title) {
        DownloadMission m = new DownloadMission();
        m.setUrl(url);
        // The save name is derived from the URL, so the lesson file later lands in the folder as
        // lesson.mp4.
        m.setSaveName(AppUtil.getSaveNameByUrl(url));
        m.setSavePath(Constant.Download_Path);
        m.setTitle(title);
        m.setPicUrl("http://api.example/files/img/thumb1.png");
        m.setCourseId(courseId);
        m.setCourseJson("{}");
        // The mission is handed to the download service only after the permission request emits,
        // and subscribe() without an error callback sends any failure to the RxJava error handler,
        // where noCrash() reports it.
        RxPermissions.getInstance(app).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .compose(RxDownload.getInstance().context(app).transformService(m)).subscribe();
    }

    private static View page(MyDownloadActivity a, int i) {
        // Fragments are indexed in the manager's order: 0 is the downloaded page and 1 the
        // downloading page in these tests.
        return a.getSupportFragmentManager().getFragments().get(i).getView();
    }

    private static RecyclerView list(MyDownloadActivity a, int i) {
        return (RecyclerView) page(a, i).findViewById(R.id.recycler);
    }

    /**
     * Only rows laid out as children are searched; a miss fails with the whole list's text to show
     * what was there.
     */
    private static View row(MyDownloadActivity a, int i, String title) {
        RecyclerView r = list(a, i);
        for (int k = 0; k < r.getChildCount(); k++) {
            if (textOf(r.getChildAt(k)).contains(title)) {
                return r.getChildAt(k);
            }
        }
        throw new AssertionError(title + " not in " + textOf(r));
    }

    /** xUtils drops a click that comes within 300 ms of its last one by the wall clock. */
    private static void clickLater(View v) throws Exception {
        runFor(1000);
        v.performClick();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void dlDownloadedCoursesShowTheirSizesAndOpenTheirStoredDetail() throws Exception {
        // Both courses are fully downloaded before the screen opens, so its downloaded page starts
        // with two rows.
        download("3");
        download("4");
        MyDownloadActivity a = start(MyDownloadActivity.class, new Intent());
        waitFor("the downloaded list", () -> list(a, 0).getChildCount() == 2);
        // Each row's size is its course's total: 1.07KB and 642.00B together give the 1.69KB cache
        // figure checked below.
        assertEquals("2/2\n基金定投实务\n1.07KB\n", textOf(row(a, 0, "基金定投实务")));
        assertEquals("公司信贷流程\n642.00B\n", textOf(row(a, 0, "公司信贷流程")));
        assertEquals(0, list(a, 1).getChildCount());
        // The screen stores the count of downloaded courses, two here, under download_size.
        assertEquals(2, SP.getParam(a, "download_size", 0));
        // The free-space figure depends on the host disk, so only its form is checked.
        assertTrue(text(a.getWindow().getDecorView(), R.id.tv_sd),
                text(a.getWindow().getDecorView(), R.id.tv_sd).matches("缓存占用1\\.69KB，剩余空间[0-9.]+[KMG]?B"));

        row(a, 0, "基金定投实务").performClick();
        Intent detail = nextStarted();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        // With the download flag set the detail shows the stored course, which the title wait
        // below confirms.
        assertTrue(detail.getBooleanExtra("download", false));
        assertEquals("3", detail.getStringExtra("id"));
        CourseDetailActivity d = start(CourseDetailActivity.class, detail);
        waitFor("the stored course", () -> text(d.getWindow().getDecorView(), R.id.tv_course_detail_title)
                .equals("基金定投实务"));
    }

    /** A slow link to a file of the stand-in server: it passes on only the bytes the test lets through. */
    private static final class SlowLink extends Thread {
        /**
         * Port 0 takes any free port, and binding to the loopback address keeps the link local.
         */
        final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        /**
         * Each entry is a byte count from send(); the serving loop blocks on take() until the test
         * lets more through.
         */
        final BlockingQueue<Integer> chunks = new LinkedBlockingQueue<>();
        final byte[] file;
        final String url;

        SlowLink(String path) throws Exception {
            // The whole file is fetched once up front, so the link serves the same bytes the test
            // later compares with the saved file.
            file = readAllBytes(new URL("http://api.example" + path));
            url = "http://127.0.0.1:" + server.getLocalPort() + path;
            // As a daemon thread, a link still blocked in accept() or take() does not keep the JVM
            // running.
            setDaemon(true);
            start();
        }

        private static byte[] readAllBytes(URL url) throws Exception {
            try (InputStream in = url.openStream()) {
                return in.readAllBytes();
            }
        }

        /** Lets n more bytes through; 0 drops the connection. */
        void send(int n) {
            chunks.add(n);
        }

        @Override
        public void run() {
            try {
                while (true) {
                    // Connections are served one at a time and each socket closes after its
                    // transfer, so a resumed download has to connect again.
                    try (Socket s = server.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
                        int from = 0;
                        // Headers are read up to the blank line and only the Range start is used:
                        // "Range: bytes=4024-" gives from = 4024.
                        for (String l; (l = in.readLine()) != null && !l.isEmpty(); ) {
                            if (l.regionMatches(true, 0, "Range: bytes=", 0, 13)) {
                                from = Integer.parseInt(l.substring(13, l.indexOf('-')));
                            }
                        }
                        OutputStream out = s.getOutputStream();
                        // A resume from an offset gets 206 and a Content-Length of only the bytes
                        // left, file.length − from.
                        out.write(((from > 0 ? "HTTP/1.1 206 Partial Content" : "HTTP/1.1 200 OK") + "\r\nContent-Length: "
                                + (file.length - from) + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
                        out.flush();
                        // The loop ends at the end of the file or when send(0) delivers a zero,
                        // and leaving the try closes the socket, dropping the connection.
                        for (int n; from < file.length && (n = chunks.take()) > 0; from += n) {
                            n = Math.min(n, file.length - from);
                            out.write(file, from, n);
                            out.flush();
                        }
                    }
                }
            } catch (Exception e) {
                // closed
            }
        }
    }

    @Test
    public void dlDownloadingShowsProgressAndSpeedPausesAllAndStartsAll() throws Exception {
        // The empty screen is checked first: no rows on either page and a cache of 0B, before any
        // transfer exists.
        MyDownloadActivity empty = start(MyDownloadActivity.class, new Intent());
        runFor(100);
        assertEquals(0, list(empty, 0).getChildCount() + list(empty, 1).getChildCount());
        assertTrue(text(empty.getWindow().getDecorView(), R.id.tv_sd).startsWith("缓存占用0B，剩余空间"));
        empty.finish();
        // The link holds a transfer open from here: a step of the test must not outlast its 30 s read timeout.
        SlowLink link = new SlowLink("/files/course/lesson.mp4");
        try {
            // Two files of one course: the first comes slowly through the link, the second
            // straight from the server.
            queue(link.url, "1", "个人理财产品入门");
            queue("http://api.example/files/img/long1.png", "1", "个人理财产品入门"); // a second file of the course
            link.send(1024);
            runFor(1000); // the stand-in reports progress at most every 250 ms
            MyDownloadActivity a = start(MyDownloadActivity.class, new Intent());
            // Switches to the downloading page.
            clickLater(a.findViewById(R.id.ll_btn_isdownloading));
            // 1024 bytes show as 1.00KB against the file's full size of 4.03KB.
            waitFor("the progress", () -> list(a, 1).getChildCount() == 1
                    && text(row(a, 1, "个人理财产品入门"), R.id.tv_size).equals("1.00KB/4.03KB"));
            View row = row(a, 1, "个人理财产品入门");
            assertEquals("下载中", text(row, R.id.tv_state));
            // The row is on the first of the course's two files.
            assertEquals("1/2", text(row, R.id.tv_index));
            // The progress bar counts bytes, so 1024 released bytes give 1024.
            assertEquals(1024, ((ProgressBar) row.findViewById(R.id.progressbar)).getProgress());
            link.send(3000);
            // 1024 + 3000 = 4024 bytes, which shows as 3.93KB.
            waitFor("the speed", () -> text(row, R.id.tv_size).equals("3.93KB/4.03KB"));
            assertTrue(text(row, R.id.tv_download_speed),
                    text(row, R.id.tv_download_speed).matches("[1-9][0-9.]*K?B/s"));
            // Nothing is complete yet, so the downloaded page stays empty.
            assertEquals(0, list(a, 0).getChildCount());

            page(a, 1).findViewById(R.id.tv_download_pause_download).performClick();
            waitFor("the pause", () -> text(row, R.id.tv_state).equals("已暂停"));
            // Once paused, a zero makes the link drop its connection; the size must stay at 3.93KB
            // through the next second.
            link.send(0);
            runFor(1000);
            assertEquals("3.93KB/4.03KB", text(row, R.id.tv_size));

            page(a, 1).findViewById(R.id.tv_download_start_download).performClick();
            // The resume connects again with a Range from the bytes already saved; 4128 covers the
            // rest, and the link cuts it down to what remains.
            link.send(4128);
            waitFor("the finished row to leave", () -> list(a, 1).getChildCount() == 0);
            // The saved file equals the served bytes exactly, so the resumed part was appended at
            // the right offset.
            assertArrayEquals(link.file, Files.readAllBytes(new File(dir, "lesson.mp4").toPath()));
            clickLater(a.findViewById(R.id.ll_btn_isdownloaded));
            waitFor("the downloaded list", () -> list(a, 0).getChildCount() == 1);
            // With both files done the row moves to the downloaded page, totalling 4.56KB.
            assertEquals("2/2\n个人理财产品入门\n4.56KB\n", textOf(row(a, 0, "个人理财产品入门")));
        } finally {
            // Closing the server socket makes accept() throw, which ends the link thread.
            link.server.close();
        }
    }

    @Test
    public void dlEditSelectsAndDeletesDownloadedCourses() throws Exception {
        download("3");
        download("4");
        MyDownloadActivity a = start(MyDownloadActivity.class, new Intent());
        waitFor("the downloaded list", () -> list(a, 0).getChildCount() == 2);
        View edit = a.findViewById(R.id.tv_download_edit);
        View all = a.findViewById(R.id.tv_btn_all);
        View delete = page(a, 0).findViewById(R.id.ll_delete_download);
        // Edit mode changes the edit label, shows select-all, delete and the row checkboxes, and
        // hides the storage text and the back button.
        clickLater(edit);
        runFor(100);
        assertEquals("取消", ((TextView) edit).getText().toString());
        assertEquals(View.VISIBLE, all.getVisibility());
        assertEquals(View.VISIBLE, delete.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_sd).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rl_title_back).getVisibility());
        assertEquals(View.VISIBLE, row(a, 0, "公司信贷流程").findViewById(R.id.rl_check).getVisibility());

        // Deleting only this course removes its file, handbook.pdf, while the other course's
        // long1.png stays.
        clickLater(row(a, 0, "公司信贷流程").findViewById(R.id.ck));
        delete.performClick();
        waitFor("the row to leave", () -> list(a, 0).getChildCount() == 1);
        assertEquals("删除成功", lastDialogText().trim());
        assertFalse(new File(dir, "handbook.pdf").exists());
        assertTrue(new File(dir, "long1.png").exists());
        // Edit mode stays on while rows remain.
        assertEquals("取消", ((TextView) edit).getText().toString());

        // Selecting all and deleting empties the list, which ends edit mode by itself and leaves
        // neither files nor records.
        clickLater(all);
        delete.performClick();
        waitFor("the list to empty", () -> list(a, 0).getChildCount() == 0);
        assertEquals("编辑", ((TextView) edit).getText().toString());
        assertEquals(View.GONE, all.getVisibility());
        assertEquals(View.GONE, delete.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_sd).getVisibility());
        assertEquals(0, dir.list().length);
        assertEquals(0, records().size());
    }

    @Test
    public void dlFailedDownloadStaysInDownloadingUntilDeleted() throws Exception {
        // The file cannot be fetched, so the record reaches flag 9996, the flag the test waits on
        // as the failure.
        queue("http://api.example/files/course/gone.mp4", "5", "普惠小微贷款政策解读");
        waitFor("the failure", () -> records().get(0).getFlag() == 9996);
        MyDownloadActivity a = start(MyDownloadActivity.class, new Intent());
        clickLater(a.findViewById(R.id.ll_btn_isdownloading));
        waitFor("the row", () -> list(a, 1).getChildCount() == 1);
        View row = row(a, 1, "普惠小微贷款政策解读");
        runFor(300);
        assertEquals("下载失败", text(row, R.id.tv_state));
        // Starting a failed row shows the start toast, but the transfer fails again within 600 ms.
        clickLater(row.findViewById(R.id.iv_start_btn));
        assertEquals("下载开始", ShadowToast.getTextOfLatestToast());
        runFor(600);
        assertEquals("下载失败", text(row, R.id.tv_state));

        clickLater(a.findViewById(R.id.tv_download_edit));
        runFor(100);
        // In edit mode the downloading page hides its start and pause bar; the bar returns once
        // the list is empty.
        assertEquals(View.GONE, page(a, 1).findViewById(R.id.ll_download_download).getVisibility());
        clickLater(a.findViewById(R.id.tv_btn_all));
        page(a, 1).findViewById(R.id.ll_delete_download).performClick();
        waitFor("the list to empty", () -> list(a, 1).getChildCount() == 0);
        assertEquals(View.VISIBLE, page(a, 1).findViewById(R.id.ll_download_download).getVisibility());
        assertEquals("编辑", text(a.getWindow().getDecorView(), R.id.tv_download_edit));
        // Deleting the row also removes its download record.
        assertEquals(0, records().size());
    }

    /** Opens the downloading page of a new downloads screen and waits for its rows. */
    private static void downloading(MyDownloadActivity a, int rows) throws Exception {
        clickLater(a.findViewById(R.id.ll_btn_isdownloading));
        waitFor("the rows", () -> list(a, 1).getChildCount() == rows);
    }

    @Test
    public void dlADeniedStoragePermissionSkipsTheDownloads() throws Exception {
        queue("http://api.example/files/course/gone.mp4", "5", "普惠小微贷款政策解读");
        waitFor("the failure", () -> records().get(0).getFlag() == 9996);
        MyDownloadActivity a = start(MyDownloadActivity.class, new Intent());
        downloading(a, 1);
        // Permission is denied only after the row is shown, so both the row's start button and
        // start-all must ask for it.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clickLater(row(a, 1, "普惠小微贷款政策解读").findViewById(R.id.iv_start_btn));
        page(a, 1).findViewById(R.id.tv_download_start_download).performClick();
        runFor(100);
        for (Fragment f : a.getFragmentManager().getFragments()) { // the person denies each request
            // Request code 1 with a denial is delivered to each framework fragment, as if the
            // person had refused it.
            f.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[] {PackageManager.PERMISSION_DENIED});
        }
        runFor(300);
        // The record keeps flag 9996, so neither start ran the transfer.
        assertEquals(9996, records().get(0).getFlag());
    }

    /** A row that moved on to a course's second file shows another course with one file after a deletion. */
    @Test
    public void dlDeletingACourseOfSeveralFilesLeavesTheOtherRowRight() throws Exception {
        // Course 5 has two files, of which the picture downloads and gone.mp4 fails; course 1 has
        // one failing file, so three records end with either flag.
        queue("http://api.example/files/img/long1.png", "5", "普惠小微贷款政策解读");
        queue("http://api.example/files/course/gone.mp4", "5", "普惠小微贷款政策解读");
        queue("http://api.example/files/course/gone2.mp4", "1", "个人理财产品入门");
        waitFor("the transfers to end", () -> {
            int ended = 0;
            for (DownloadRecord r : records()) {
                ended += r.getFlag() == 9995 || r.getFlag() == 9996 ? 1 : 0;
            }
            return ended == 3;
        });
        MyDownloadActivity a = start(MyDownloadActivity.class, new Intent());
        // Both courses have an unfinished file, so the downloading page shows two rows.
        downloading(a, 2);
        // The course-5 row must first move on to its second file before the deletion.
        waitFor("its second file", () -> text(row(a, 1, "普惠小微贷款政策解读"), R.id.tv_index).equals("2/2"));
        clickLater(a.findViewById(R.id.tv_download_edit));
        clickLater(row(a, 1, "普惠小微贷款政策解读").findViewById(R.id.ck));
        page(a, 1).findViewById(R.id.ll_delete_download).performClick();
        waitFor("the row to leave", () -> list(a, 1).getChildCount() == 1);
        runFor(300);
        // After course 5 is deleted the remaining row must show course 1's own title, not data
        // left from the deleted row.
        assertEquals("个人理财产品入门", text(row(a, 1, "个人理财产品入门"), R.id.tv_title));
    }

    private static Set<Thread> timerThreads() {
        // java.util.Timer names its threads "Timer-" followed by a number, so this collects every
        // live timer thread.
        Set<Thread> timers = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Timer-")) {
                timers.add(t);
            }
        }
        return timers;
    }

    @Test
    public void dlLeavingTheScreenStopsItsRowsAndLetsGoOfIt() throws Exception {
        queue("http://api.example/files/course/gone.mp4", "5", "普惠小微贷款政策解读");
        waitFor("the failure", () -> records().get(0).getFlag() == 9996);
        // Timers that were already running are recorded so that only the rows' new ones are
        // checked.
        Set<Thread> before = timerThreads();
        // setup() creates, starts and resumes the screen, and the controller is kept so it can be
        // destroyed later.
        ActivityController<MyDownloadActivity> c = Robolectric.buildActivity(MyDownloadActivity.class).setup();
        downloading(c.get(), 1);
        runFor(600);
        Set<Thread> rows = timerThreads();
        rows.removeAll(before);
        // The downloading rows must have started at least one timer.
        assertFalse(rows.isEmpty());
        // Destroying the screen must stop every one of those timers.
        c.pause().stop().destroy();
        waitFor("the rows' timers to end", () -> {
            for (Thread t : rows) {
                if (t.isAlive()) {
                    return false;
                }
            }
            return true;
        });
        // Both fragments' static mActivity fields must be cleared, read here through reflection.
        assertNull(ReflectionHelpers.getStaticField(DownloadingFragment.class, "mActivity"));
        assertNull(ReflectionHelpers.getStaticField(DownloadSuccessFragment.class, "mActivity"));
    }
}
