/*
 * Robolectric tests for the course detail screen, run against the stub server. Before each test
 * user 10001 is logged in and storage permission is granted. Each test opens a course by id
 * through open(), which waits for the title to load, and then reads labels through text(). The
 * tests check the shown fields, favourite, like and rating as the server keeps them across
 * reopening, sharing, the series list and the comments link. They also check studying each kind of
 * course, downloading a series and reading it back from the stored record, and an expired login.
 * leaveWhenLearned is a static helper that takes any lesson activity and the action that leaves
 * it.
 */
package com.torranor.banktl.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torranor.banktl.AppTest;
import com.torranor.banktl.R;
import com.torranor.banktl.base.TLApi;
import com.torranor.banktl.util.SP;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;
import zlc.season.rxdownload2.RxDownload;
import zlc.season.rxdownload2.db.DataBaseHelper;
import zlc.season.rxdownload2.entity.DownloadFlag;
import zlc.season.rxdownload2.entity.DownloadRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CourseDetailActivityTest extends AppTest {

    @Before
    public void login() throws Exception {
        loginAs("10001", "123456");
        // Granted before every test, so the screen runs as if the user had allowed storage access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static CourseDetailActivity open(Intent intent) throws Exception {
        final CourseDetailActivity a = start(CourseDetailActivity.class, intent);
        // The course loads in the background, so an empty title means it is still loading.
        waitFor("the course", () -> text(a, R.id.tv_course_detail_title).length() > 0);
        return a;
    }

    public static CourseDetailActivity open(String id) throws Exception {
        // Besides the id, adds "in" set to true; the downloads test passes "download" instead.
        return open(new Intent().putExtra("id", id).putExtra("in", true));
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }


    /** Leaves a lesson as a person would once its study time is up: asked to confirm, cancels and tries again. */
    public static void leaveWhenLearned(final Activity lesson, final Runnable leave) throws Exception {
        // Each round runs leave, and if a confirmation dialog shows instead of the lesson closing,
        // it cancels it; the rounds repeat until leaving finishes the activity.
        waitFor("the lesson marked learned", () -> {
            leave.run();
            Dialog d = ShadowDialog.getLatestDialog();
            if (!lesson.isFinishing() && d != null && d.isShowing()) {
                d.findViewById(R.id.negativeButton).performClick();
            }
            return lesson.isFinishing();
        });
    }

    private static int loveIcon(Activity a) {
        // Gives the resource the heart drawable came from, so the test can tell the like and
        // unlike icons apart.
        return shadowOf(((ImageView) a.findViewById(R.id.iv_course_detail_love)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheCourseAndKeepsFavouriteLikeAndRating() throws Exception {
        final CourseDetailActivity a = open("3");
        // Fields are joined with "|" in order: title, type, score, learners, state and comment
        // count.
        assertEquals("基金定投实务|图文  个人金融|4.8分  9人评分|151人学习  学完可得3积分|未学完|评论 1", text(a,
                R.id.tv_course_detail_title) + "|" + text(a, R.id.tv_course_detail_type) + "|" + text(a,
                R.id.tv_course_detail_score) + "|" + text(a, R.id.tv_course_detail_nums) + "|" + text(a,
                R.id.tv_course_detail_state) + "|" + text(a, R.id.tv_course_detail_comment));
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.ll_course_detail_pics)).getChildCount());

        // Course 3 starts favourited and liked, so each tap here reverses a state.
        assertEquals("已收藏", text(a, R.id.tv_course_detail_favorite));
        tap(a.findViewById(R.id.tv_course_detail_favorite));
        waitFor("unfavourited", () -> text(a, R.id.tv_course_detail_favorite).equals("收藏"));
        assertTrue(lastDialogText().contains("已取消收藏"));
        assertEquals(R.mipmap.course_detail_like, loveIcon(a));
        tap(a.findViewById(R.id.ll_course_detail_love));
        // Un-liking lowers the like count to 11 and swaps the icon.
        waitFor("unliked", () -> text(a, R.id.tv_course_detail_love).equals("11"));
        assertEquals(R.mipmap.course_detail_unlike, loveIcon(a));

        tap(a.findViewById(R.id.ll_course_detail_mark));
        Dialog mark = ShadowDialog.getLatestDialog();
        assertTrue(textOf(mark.getWindow().getDecorView()).contains("已有9人打分"));
        tap(mark.findViewById(R.id.btn_post));
        // Posting with no rating chosen gets the server's refusal.
        waitFor("the server's answer", () -> lastDialogText().contains("请先选择评分"));
        ((MaterialRatingBar) mark.findViewById(R.id.ratingbar_to_mark)).setRating(2f);
        tap(mark.findViewById(R.id.btn_post));
        // Rating 2 with 9 earlier ratings at 4.8 gives (4.8 × 9 + 2) / 10 = 4.52, shown as 4.5
        // from 10.
        waitFor("the new score", () -> text(a, R.id.tv_course_detail_score).equals("4.5分  10人评分"));
        runFor(1000);
        // A second later the rating dialog has closed itself.
        assertFalse(mark.isShowing());

        // All of it is kept, and a second rating is not offered.
        CourseDetailActivity again = open("3");
        assertEquals("收藏|11|4.5分  10人评分", text(again, R.id.tv_course_detail_favorite) + "|"
                + text(again, R.id.tv_course_detail_love) + "|" + text(again, R.id.tv_course_detail_score));
        tap(again.findViewById(R.id.ll_course_detail_mark));
        // The user has already rated, so the reopened dialog hides its post button.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_post).getVisibility());
    }

    @Test
    public void sharesTheLinkAndOpensTheSeriesAndComments() throws Exception {
        final CourseDetailActivity a = open("3");
        tap(a.findViewById(R.id.rl_course_detail_share));
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_btn_share_copy).performClick();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the share prefix followed by the course id.
        assertEquals(TLApi.SHARE_CourseDetail + "3", cm.getText().toString());
        runFor(1000);
        tap(a.findViewById(R.id.rl_course_detail_share));
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_btn_share_qq).performClick();
        // With no QQ installed the share attempt ends in a failure message.
        waitFor("QQ's answer", () -> lastDialogText().contains("分享失败")); // no QQ on this device

        tap(a.findViewById(R.id.rl_course_detail_xilie));
        Dialog series = ShadowDialog.getLatestDialog();
        assertTrue(textOf(series.getWindow().getDecorView()).startsWith("课程列表（3）\n关闭\n个人理财产品入门\n个人理财产品进阶\n"));
        ListView rows = series.findViewById(R.id.listview);
        // Position 1 in the series is the second lesson, which replaces the course in the same
        // activity.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        waitFor("the second lesson", () -> text(a, R.id.tv_course_detail_title).equals("个人理财产品进阶"));

        tap(a.findViewById(R.id.tv_course_detail_comment));
        Intent comments = nextStarted();
        assertEquals(CourseCommentActivity.class.getName(), comments.getComponent().getClassName());
        // The comments screen is opened for the lesson now shown, 2, not the original 3.
        assertEquals("2", comments.getStringExtra("id"));
    }

    @Test
    public void studiesPicturesTextH5AndDocuments() throws Exception {
        // Pictures: the viewer marks the lesson after its study time and hands that back.
        final CourseDetailActivity pics = open("8");
        tap(pics.findViewById(R.id.tv_course_detail_study));
        Intent picture = nextStarted();
        assertEquals("http://api.example/files/img/long1-8.png", picture.getStringExtra("url"));
        final View_Type_TuwenActivity viewer = start(View_Type_TuwenActivity.class, picture);
        // Ten seconds are run so that the viewer's study time has passed before leaving.
        runFor(10000);
        leaveWhenLearned(viewer, () -> viewer.findViewById(R.id.scale_imageview).performClick());
        // The viewer's result is handed back to the detail screen by hand, and that result is what
        // marks it learned.
        shadowOf(pics).receiveResult(picture, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        assertEquals("已学完", text(pics, R.id.tv_course_detail_state));
        // Reopening shows that the server has kept the learned state.
        assertEquals("已学完", text(open("8"), R.id.tv_course_detail_state));

        // Text is shown and marked at once; H5 is loaded and marked.
        final CourseDetailActivity txt = open("5");
        // A text course shows its body in the screen and is marked learned without any wait.
        tap(txt.findViewById(R.id.tv_course_detail_study));
        waitFor("marked", () -> text(txt, R.id.tv_course_detail_state).equals("已学完"));
        assertTrue(text(txt, R.id.tv_course_detail_text).startsWith("普惠小微贷款政策解读\n\n一、学习目标"));
        final CourseDetailActivity h5 = open("18");
        tap(h5.findViewById(R.id.tv_course_detail_study));
        waitFor("marked", () -> text(h5, R.id.tv_course_detail_state).equals("已学完"));
        // An H5 course is loaded into the WebView from its file URL.
        assertEquals("http://api.example/files/course/lesson.html",
                shadowOf((WebView) h5.findViewById(R.id.wv_course_detail)).getLastLoadedUrl());
        assertEquals("已学完", text(open("5"), R.id.tv_course_detail_state));

        // A document is fetched and shown in the reader; nothing marks it learned.
        final CourseDetailActivity doc = open("4");
        tap(doc.findViewById(R.id.tv_course_detail_study));
        // A document opens in a dialog fragment tagged "pdf" that shows the file name.
        waitFor("the reader", () -> doc.getFragmentManager().findFragmentByTag("pdf") != null);
        DialogFragment reader = (DialogFragment) doc.getFragmentManager().findFragmentByTag("pdf");
        assertEquals("handbook.pdf\n", textOf(reader.getDialog().getWindow().getDecorView()));
        // Reading a document does not count as learning it.
        assertEquals("未学完", text(open("4"), R.id.tv_course_detail_state));
    }

    @Test
    public void downloadsEachCourseOfASeriesAndShowsItFromTheRecord() throws Exception {
        tap(open("1").findViewById(R.id.tv_course_detail_download));
        CourseDetailActivity second = open("2");
        assertEquals("211人学习  学完可得5积分", text(second, R.id.tv_course_detail_nums));
        tap(second.findViewById(R.id.tv_course_detail_download));
        final DataBaseHelper db = DataBaseHelper.getSingleton(second);
        // Both downloads must be recorded and completed before the records are read.
        waitFor("both files", () -> db.readAllRecords().size() == 2
                && db.readAllRecords().get(0).getFlag() == DownloadFlag.COMPLETED
                && db.readAllRecords().get(1).getFlag() == DownloadFlag.COMPLETED);
        List<DownloadRecord> records = db.readAllRecords();
        // Each record stores the course id along with the title, picture and file URL.
        assertEquals("1|个人理财产品入门|http://api.example/files/img/thumb1.png", records.get(0).getCourseid() + "|"
                + records.get(0).getTitle() + "|" + records.get(0).getPicUrl());
        assertEquals("2|http://api.example/files/course/lesson-2.mp4", records.get(1).getCourseid() + "|"
                + records.get(1).getUrl());
        for (DownloadRecord r : records) {
            // Every record points to a file that exists on disk.
            assertTrue(RxDownload.getInstance().getRealFiles(r.getSaveName(), r.getSavePath())[0].isFile());
        }

        // Opened from the downloads, the course is the one stored with its file, not a new visit.
        CourseDetailActivity offline = open(new Intent().putExtra("download", true).putExtra("id", "2"));
        assertEquals("个人理财产品进阶", text(offline, R.id.tv_course_detail_title));
        // Opened from the download, the screen shows the 211 learners stored with the file, while
        // an online open reads 212 because the earlier online visit was counted.
        assertEquals("211人学习  学完可得5积分", text(offline, R.id.tv_course_detail_nums));
        assertEquals("212人学习  学完可得5积分", text(open("2"), R.id.tv_course_detail_nums));
    }

    @Test
    public void anExpiredLoginOpensTheLoginAndReloadsOnReturn() throws Exception {
        // The stored token is replaced by one the server rejects, which must send the user to the
        // login screen.
        SP.setParam(RuntimeEnvironment.getApplication(), "user_token", "expired");
        ActivityController<CourseDetailActivity> c = Robolectric.buildActivity(CourseDetailActivity.class,
                new Intent().putExtra("id", "6")).setup();
        assertEquals(LoginActivity.class.getName(), waitForStarted().getComponent().getClassName());
        loginAs("10001", "123456");
        // Resuming after the login reloads course 6.
        c.pause().resume();
        waitFor("the course", () -> text(c.get(), R.id.tv_course_detail_title).equals("合规操作十条"));
    }
}
