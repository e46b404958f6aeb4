/*
 * Tests the Me tab screen and the red dots of the main screen against the stub server. Each test
 * logs in, or does not, opens the screen and waits for the server's answer to fill it. It then
 * checks the shown text, which screen each tap starts, and whether dots show as stored state
 * changes or push messages arrive. Lifecycle restarts through the controller are used to leave the
 * screen and return to it.
 */
package com.torranor.banktl.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.util.SP;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import zlc.season.rxdownload2.db.DataBaseHelper;
import zlc.season.rxdownload2.entity.DownloadFlag;
import zlc.season.rxdownload2.entity.DownloadMission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UserActivityTest extends ScreenBase {

    @Test
    public void meTabShowsTheProfileAndEachRowOpensItsScreen() throws Exception {
        loginAs("10001", "123456");
        UserActivity a = open(UserActivity.class, new Intent()).get();
        // The name field is filled only once the profile answer has arrived, so its length is the
        // signal to go on.
        waitFor("the profile", () -> ((TextView) a.findViewById(R.id.tv_user_username)).length() > 0);
        String shown = textOf(a.getWindow().getDecorView());
        // The user's points are 180 of 299 at level 2, and the same numbers are set as the
        // progress bar's progress and max.
        assertTrue(shown, shown.contains("小林\n总积分180点积分\n勤学学员\nLv.\n2\n积分规则 >\n180 / 299\n"
                + "4\n学习课程\n2\n收藏课程\n我的消息\n2\n"));
        ProgressBar bar = a.findViewById(R.id.pb_user_grade_progressbar);
        assertEquals(299, bar.getMax());
        assertEquals(180, bar.getProgress());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_main_user_train_remind).getVisibility());

        // The two arrays are paired by index: tapping the row at index i must start the screen at
        // index i.
        int[] rows = {R.id.ll_user_study_course, R.id.ll_user_collect_course, R.id.ll_grade_rules, R.id.rl_my_one_msg,
                R.id.rl_my_two_download, R.id.rl_my_three_train, R.id.rl_my_four_announcement, R.id.rl_my_five_more,
                R.id.rl_user_name_edit, R.id.iv_user_head};
        Class<?>[] screens = {MyUserStudyHistoryActivity.class, MyCollectCourseActivity.class,
                MyUserIntegralRulesActivity.class, MyMessageActivity.class, MyDownloadActivity.class,
                MyTrainActivity.class, MyCollegeAnnouncementActivity.class, MyMoreActivity.class,
                NickNameEditActivity.class, UserHeadImageLookActivity.class};
        // opened keeps the last started intent, from the avatar tap, so its avatar extra can be
        // checked after the loop.
        Intent opened = null;
        for (int i = 0; i < rows.length; i++) {
            tap(a.findViewById(rows[i]));
            opened = nextStarted();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
        }
        assertEquals("http://api.example/files/img/avatar1.png", opened.getStringExtra("avatar"));
    }

    @Test
    public void withoutAValidTokenTheMeTabOpensTheLogin() throws Exception {
        // With no login, the screen itself must start the login screen; waitForStarted waits until
        // some start happens.
        open(UserActivity.class, new Intent());
        assertEquals(LoginActivity.class.getName(), waitForStarted().getComponent().getClassName());
    }

    /** The downloads row has a dot while more courses are downloaded than the downloads screen has shown. */
    @Test
    public void aNewlyDownloadedCourseDotsTheDownloadsRow() throws Exception {
        loginAs("10001", "123456");
        // A completed download for course 3 is written straight into the download database after
        // the screen opened, so only a later resume can see it.
        DownloadMission lesson = new DownloadMission();
        lesson.setUrl("http://api.example/files/course/lesson.mp4");
        lesson.setCourseId("3");
        ActivityController<UserActivity> c = open(UserActivity.class, new Intent());
        DataBaseHelper.getSingleton(c.get()).insertOrUpdate(lesson, DownloadFlag.COMPLETED);
        View dot = c.get().findViewById(R.id.iv_main_user_download_remind);
        settle();
        // Restarting the activity makes it count the completed downloads again and compare that
        // count with the stored "download_size".
        c.pause().stop().restart().start().resume();
        waitFor("the dot", () -> dot.getVisibility() == View.VISIBLE);
        // Storing 1 as the count the downloads screen has shown makes the two equal, so after the
        // next resume the dot is gone.
        SP.setParam(c.get(), "download_size", 1);
        settle();
        c.pause().stop().restart().start().resume();
        waitFor("the dot to go", () -> dot.getVisibility() == View.GONE);
    }

    /** slips.md 20: a custom push message makes the Me and Circle tabs ask again for the red dots it names. */
    @Test
    public void pushMessagesRefreshTheRedDotsOfTheMeAndCircleTabs() throws Exception {
        loginAs("10004", "888888");
        TLMainActivity main = open(TLMainActivity.class, new Intent()).get();
        // The Circle tab is an embedded activity, found in the local activity manager by its tag.
        CircleActivity circle = (CircleActivity) main.getLocalActivityManager().getActivity("Circle");
        View meDot = main.findViewById(R.id.iv_user_red);
        View circleDot = main.findViewById(R.id.iv_circle_red);
        View circleHeadDot = circle.findViewById(R.id.iv_circle_head_red);
        runFor(1000); // the answers to the screens' own asks for the dots come first
        // shown by hand, so that their hiding proves the answers to a message naming both dots have come
        for (View dot : new View[] {meDot, circleDot, circleHeadDot}) {
            dot.setVisibility(View.VISIBLE);
        }
        // A push naming both dots with 0 must make the tabs ask the server again and hide all
        // three dots.
        JPushInterface.deliverMessage("", "{\"have_red_usercenter\":0,\"have_red_studycenter\":0}");
        waitFor("the dots hidden", () -> meDot.getVisibility() == View.GONE
                && circleDot.getVisibility() == View.GONE && circleHeadDot.getVisibility() == View.GONE);

        // someone replies to a course comment of this user and answers the user's question
        String other = token("10001", "123456");
        // Another user's reply and answer create new items on the server, but with no push the Me
        // dot stays hidden.
        post("KechengComment/addCommentAction", "token=" + other + "&kecheng_id=6&comment_id=5&content=同意");
        post("Question/addAnswerAction", "token=" + other + "&question_id=3&content=先看岗位说明书");
        runFor(500);
        assertEquals(View.GONE, meDot.getVisibility());

        // A push naming only the user-center dot shows only the Me dot, and the Circle dots change
        // only after a push naming the study-center dot.
        JPushInterface.deliverMessage("新消息", "{\"have_red_usercenter\":1}");
        waitFor("the Me tab's dot", () -> meDot.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, circleDot.getVisibility());
        JPushInterface.deliverMessage("新回答", "{\"have_red_studycenter\":1}");
        waitFor("the Circle dots", () -> circleDot.getVisibility() == View.VISIBLE
                && circleHeadDot.getVisibility() == View.VISIBLE);
    }
}
