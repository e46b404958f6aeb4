/*
 * Covers the training hub and the screens it opens: notices, timetable and finished trainings,
 * plus the hub's red reminder dots. The timetable helper waits for either rows or the empty view,
 * so the same helper serves a person with no training. Tests move between screens by tapping or
 * clicking rows and then take the next started activity. The offline test sets the static
 * StubServer.down flag, so every later request in that test fails.
 */
package com.torranor.banktl.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.torranor.banktl.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MyTrainActivityTest extends TeacherBase {

    /**
     * Waiting for rows alone would never end for a person in no training, hence the second
     * condition on tv_empty. The 1200 ms run lets late updates land before the whole screen's text
     * is read.
     */
    private static String timetable(MyTrainCourseActivity t) throws Exception {
        ListView lv = t.findViewById(R.id.lv_train_course);
        waitFor("the timetable", () -> rows(lv) > 0 || t.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
        runFor(1200);
        return textOf(t.getWindow().getDecorView());
    }

    @Test
    public void theNoticesOpenTheCurrentTimetableAndTheDotsClear() throws Exception {
        loginAs("10001", "123456");
        ActivityController<MyTrainActivity> c = open(MyTrainActivity.class, new Intent());
        MyTrainActivity m = c.get();
        // Both dots must first be seen visible, so that the final wait proves that viewing the
        // notices and the timetable is what hid them.
        waitFor("the dots", () -> m.findViewById(R.id.iv_user_train_notice_remind).getVisibility() == View.VISIBLE
                && m.findViewById(R.id.iv_user_train_course_remind).getVisibility() == View.VISIBLE);

        tap(m.findViewById(R.id.rl_my_train_notice));
        MyTrainNoticeActivity n = openNext(MyTrainNoticeActivity.class);
        ListView notices = n.findViewById(R.id.lv_train_notice);
        waitFor("the notices", () -> rows(notices) == 2);
        runFor(1200);
        assertTrue(textOf(notices).startsWith("课程表调整\n2024-06-19\n6月21日下午课程调整为反洗钱基础知识。\n开班通知\n"));
        notices.performItemClick(row(notices, 1), 2, 2);
        MyTrainCourseActivity t = openNext(MyTrainCourseActivity.class);
        // The notice clicked at row 1 leads to the timetable of training "1".
        assertEquals("1", t.getIntent().getStringExtra("trainId"));
        assertTrue(timetable(t).contains("2024年新员工入职培训\n2024-06-17 至 2024-06-28\n"));
        ListView courses = t.findViewById(R.id.lv_train_course);
        assertEquals(4, rows(courses));
        assertTrue(textOf(row(courses, 0)).startsWith("个人理财产品入门\n"));
        // Row 0 (06-17 morning) is followed by "已" and row 2 (06-21 afternoon) by "未", so each
        // course row carries a state after its time slot.
        assertTrue(textOf(row(courses, 0)).contains("06-17 09:00-11:00\n已"));
        assertTrue(textOf(row(courses, 2)).contains("06-21 14:00-16:00\n未"));

        courses.performItemClick(row(courses, 2), 3, 3);
        Intent detail = nextStarted();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The third course row opens course "7" with "in" set to true.
        assertEquals("7", detail.getStringExtra("id"));
        assertTrue(detail.getBooleanExtra("in", false));

        // Resuming the hub through its controller makes it show the dots again; they are expected
        // as INVISIBLE, not GONE.
        comeBack(c);
        waitFor("the dots to clear", () -> m.findViewById(R.id.iv_user_train_notice_remind).getVisibility() == View.INVISIBLE
                && m.findViewById(R.id.iv_user_train_course_remind).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void aFinishedTrainingOpensItsTimetable() throws Exception {
        loginAs("10001", "123456");
        MyTrainActivity m = open(MyTrainActivity.class, new Intent()).get();
        tap(m.findViewById(R.id.rl_my_train_already));
        MyAlreadyTrainActivity a = openNext(MyAlreadyTrainActivity.class);
        ListView done = a.findViewById(R.id.lv_already_train);
        waitFor("the finished trainings", () -> rows(done) == 1);
        runFor(1200);
        // The only finished training for this user; clicking it opens its own timetable rather
        // than the current one.
        assertTrue(textOf(row(done, 0)).contains("2023年理财经理专项培训"));
        done.performItemClick(row(done, 0), 1, 1);
        MyTrainCourseActivity t = openNext(MyTrainCourseActivity.class);
        assertTrue(timetable(t).contains("2023年理财经理专项培训\n2023-11-06 至 2023-11-10\n个人理财产品入门\n"));
        assertEquals(4, rows((ListView) t.findViewById(R.id.lv_train_course)));
    }

    /** "" asks for the current training; a person in none gets data as an array, shown as empty. */
    @Test
    public void theTimetableOfSomeoneInNoTrainingIsEmpty() throws Exception {
        // User 10004 is in no training, so after 500 ms the notice dot is still hidden.
        loginAs("10004", "888888");
        MyTrainActivity m = open(MyTrainActivity.class, new Intent()).get();
        runFor(500);
        assertEquals(View.INVISIBLE, m.findViewById(R.id.iv_user_train_notice_remind).getVisibility());
        tap(m.findViewById(R.id.rl_my_train_course));
        MyTrainCourseActivity t = openNext(MyTrainCourseActivity.class);
        // The course entry on the hub asks for the current training by passing an empty trainId.
        assertEquals("", t.getIntent().getStringExtra("trainId"));
        timetable(t);
        assertEquals(View.VISIBLE, t.findViewById(R.id.tv_empty).getVisibility());
        // With no training the refresh frame is GONE and the empty view takes its place.
        assertEquals(View.GONE, t.findViewById(R.id.lv_train_course_ptr_frame).getVisibility());
    }

    /**
     * Both waits are needed: a check only for "not refreshing" could pass before the load has even
     * begun.
     */
    private static void refreshEnds(PtrFrameLayout frame) throws Exception {
        waitFor("the refresh", frame::isRefreshing);
        waitFor("the refresh to end", () -> !frame.isRefreshing());
    }

    /** Offline, the refresh ends: a pull on a loaded timetable, the first load of the notices and finished trainings. */
    @Test
    public void aFailedLoadEndsTheRefresh() throws Exception {
        loginAs("10001", "123456");
        MyTrainCourseActivity t = open(MyTrainCourseActivity.class, new Intent().putExtra("trainId", "1")).get();
        timetable(t);
        // From here on every request fails. This covers a pull on the already loaded timetable and
        // then the first loads of two other screens, each of which must still end its refresh.
        StubServer.down = true;
        PtrFrameLayout frame = t.findViewById(R.id.lv_train_course_ptr_frame);
        Finger.pull(frame);
        refreshEnds(frame);
        refreshEnds(open(MyTrainNoticeActivity.class, new Intent()).get().findViewById(R.id.lv_train_notice_ptr_frame));
        refreshEnds(open(MyAlreadyTrainActivity.class, new Intent()).get().findViewById(R.id.lv_already_train_ptr_frame));
    }
}
