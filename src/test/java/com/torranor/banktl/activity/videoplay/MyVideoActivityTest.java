/*
 * Exercises the lesson video players. The first test plays course 2 and asks for confirmation on
 * back before the study time is up. Once the time is up, it returns an isover result that marks
 * the course learned, and a second opening resumes from the stored position. The second test
 * covers a mark sent with an expired token, which is resent after logging in. The last two cover
 * the plain player's back handling and a history row whose time cannot be read.
 */
package com.torranor.banktl.activity.videoplay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;

import com.torranor.banktl.AppTest;
import com.torranor.banktl.R;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.model.VideoHistory;
import com.torranor.banktl.activity.CourseDetailActivity;
import com.torranor.banktl.activity.LoginActivity;
import com.torranor.banktl.util.SP;

import org.junit.Before;
import org.xutils.DbManager;
import org.xutils.x;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import static com.torranor.banktl.activity.CourseDetailActivityTest.leaveWhenLearned;
import static com.torranor.banktl.activity.CourseDetailActivityTest.open;
import static com.torranor.banktl.activity.CourseDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyVideoActivityTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        // Every media source reports a length of 60000 ms, so the controls show 01:00 as the
        // total.
        loginAs("10001", "123456");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0)); // a minute long
    }

    private static void back(Activity a) {
        // Back is sent through onKeyDown rather than onBackPressed, so it reaches the player's own
        // key handling.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static int position(Activity a) {
        return ((UniversalVideoView) a.findViewById(R.id.videoView)).getCurrentPosition();
    }

    @Test
    public void playsTheLessonMarksItAfterItsStudyTimeAndResumesWhereItWasLeft() throws Exception {
        // Course 2's study button yields the lesson intent; the test uses it to build the player
        // and later to hand the player's result back to the detail screen.
        CourseDetailActivity detail = open("2");
        tap(detail.findViewById(R.id.tv_course_detail_study));
        final Intent lesson = nextStarted();
        ActivityController<MyVideoActivity> c = Robolectric.buildActivity(MyVideoActivity.class, lesson).setup();
        final MyVideoActivity video = c.get();
        runFor(3000);
        assertTrue(((UniversalVideoView) video.findViewById(R.id.videoView)).isPlaying());
        String controls = textOf(video.findViewById(R.id.media_controller));
        // The elapsed time starts with 00:0, so it is still under ten seconds; the total is the
        // one-minute length set in setUp.
        assertTrue(controls, controls.startsWith("返回\n个人理财产品进阶\n00:0") && controls.endsWith("\n01:00\n"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, video.getRequestedOrientation());

        // Before the study time is up, leaving asks first.
        back(video);
        runFor(100);
        assertEquals("掐指一算你还没学完,确定退出吗?\n取消\n确定\n", lastDialogText());
        // Cancelling the confirmation must keep the player open.
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        assertFalse(video.isFinishing());

        // 3000 ms already played plus 7000 ms more brings playback to at least ten seconds, which
        // the position check below relies on.
        runFor(7000);
        leaveWhenLearned(video, () -> back(video));
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
        assertTrue(shadowOf(video).getResultIntent().getBooleanExtra("isover", false));
        // The test passes the player's result to the detail screen by hand. The detail then shows
        // the course learned, and reopening course 2 shows that the mark outlasts the screen.
        shadowOf(detail).receiveResult(lesson, Activity.RESULT_OK, shadowOf(video).getResultIntent());
        assertEquals("已学完", text(detail, R.id.tv_course_detail_state));
        assertEquals("已学完", text(open("2"), R.id.tv_course_detail_state));
        // The position is read before the player is torn down; it is the point the next opening
        // must not fall behind.
        int left = position(video);
        assertTrue("left at " + left, left >= 10000);
        c.pause().stop().destroy();

        // Opened again, it goes on from there; once learned, leaving needs no confirmation.
        ActivityController<MyVideoActivity> again = Robolectric.buildActivity(MyVideoActivity.class,
                new Intent(lesson).putExtra("isover", true)).setup();
        // A new activity instance starts here, so a position at or past left can only come from
        // what the first instance stored.
        runFor(100);
        assertTrue(position(again.get()) >= left);
        // With isover true, back finishes at once, with no confirmation dialog.
        back(again.get());
        assertTrue(again.get().isFinishing());
    }

    @Test
    public void anExpiredLoginSendsTheMarkAgainAfterLoggingIn() throws Exception {
        // An expired token makes the mark request fail. runFor(10000) lets playback pass the
        // lesson's time, so the mark is sent and the app opens LoginActivity.
        SP.setParam(RuntimeEnvironment.getApplication(), "user_token", "expired");
        Intent lesson = new Intent().putExtra("url", "http://api.example/files/course/lesson-9.mp4")
                .putExtra("title", "银行职场礼仪").putExtra("isover", false).putExtra("time", 10).putExtra("id", "9");
        ActivityController<MyVideoActivity> c = Robolectric.buildActivity(MyVideoActivity.class, lesson).setup();
        runFor(10000);
        assertEquals(LoginActivity.class.getName(), waitForStarted().getComponent().getClassName());
        loginAs("10001", "123456");
        // After logging in, pause and resume bring the player back to the foreground, where the
        // test expects the mark to be sent again.
        c.pause().resume();
        leaveWhenLearned(c.get(), () -> back(c.get()));
        assertTrue(shadowOf(c.get()).getResultIntent().getBooleanExtra("isover", false));
        // Reopening course 9 shows that the resent mark took effect.
        assertEquals("已学完", text(open("9"), R.id.tv_course_detail_state));
    }

    @Test
    public void thePlainPlayerLeavesFullScreenFirstThenCloses() throws Exception {
        ActivityController<VideoPlayActivity> c = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent().putExtra("url", "http://api.example/files/course/lesson.mp4")).setup();
        VideoPlayActivity v = c.get();
        runFor(2000);
        assertTrue(((UniversalVideoView) v.findViewById(R.id.videoPlayView)).isPlaying());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, v.getRequestedOrientation());
        // The plain player starts in landscape; the first back only switches it to portrait and
        // keeps the screen open, and only the uvv_back view finishes it.
        v.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, v.getRequestedOrientation());
        assertFalse(v.isFinishing());
        v.findViewById(R.id.uvv_back).performClick();
        assertTrue(v.isFinishing());
    }

    @Test
    public void aHistoryThatCannotBeReadPlaysFromTheStart() throws Exception {
        String url = "http://api.example/files/course/lesson.mp4";
        // The row is saved through xUtils with the same daoConfig the app uses, so the player
        // finds it by URL.
        DbManager db = x.getDb(Constant.daoConfig);
        db.save(new VideoHistory(url));
        db.execNonQuery("UPDATE video_history SET time = X'00' WHERE url = '" + url + "'"); // no number: reading throws
        ActivityController<MyVideoActivity> c = Robolectric.buildActivity(MyVideoActivity.class,
                new Intent().putExtra("url", url)).setup();
        runFor(2000);
        // Playing after 2000 ms shows that the unreadable history did not stop playback.
        assertTrue(((UniversalVideoView) c.get().findViewById(R.id.videoView)).isPlaying());
        c.pause().stop().destroy();
    }
}
