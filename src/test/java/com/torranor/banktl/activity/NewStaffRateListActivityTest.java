/*
 * Tests the list of new-staff classes that still need a rating. A class is opened by a scanned
 * code and rated on CircleTeacherScoreActivity, after which the list falls back to its empty
 * state. The other tests cover a load with no login, which opens the login and reloads on return,
 * and a load while the server is down. Each path must end the pull-to-refresh.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewStaffRateListActivityTest extends TeacherBase {

    @Test
    public void classesToRateOpenTheirFormAndTheLastRatedOneLeavesTheEmptyState() throws Exception {
        // Rates class 2 through the server first, so that user 10001 starts with a single class
        // left to rate.
        as("10001", "123456", "Classrate/addResultAction", "classrate_id", "2",
                "json", "{\"1\":\"A\",\"2\":\"A\",\"3\":\"A\",\"4\":\"好\"}");
        loginAs("10001", "123456");
        MyTrainActivity m = open(MyTrainActivity.class, new Intent()).get();
        tap(m.findViewById(R.id.rl_newstaff));
        NewStaffRateListActivity n = openNext(NewStaffRateListActivity.class);
        ListView lv = n.findViewById(R.id.lv_circle_teacher);
        waitFor("the classes", () -> rows(lv) == 1);
        runFor(1200);
        assertTrue(textOf(row(lv, 0)).startsWith("2024年新员工入职培训\n银行职场礼仪\n王珊\n2024年新员工一班\n"));

        // The form is reached through a scanned code rather than a tap on the row. The code for
        // class 1 yields teacherrateId "1" and isNewStaff true.
        scan(n, "classrate-1");
        waitFor("the form", () -> shadowOf(n).peekNextStartedActivity() != null);
        Intent toForm = nextStarted();
        assertEquals("1", toForm.getStringExtra("teacherrateId"));
        assertTrue(toForm.getBooleanExtra("isNewStaff", false));
        CircleTeacherScoreActivity s = open(CircleTeacherScoreActivity.class, toForm).get();
        ListView q = s.findViewById(R.id.lv_circle_teacher_score);
        waitFor("the questions", () -> rows(q) == 4);
        runFor(300);
        assertTrue(textOf(s.getWindow().getDecorView()).startsWith("返回\n新员工班级评分\n"));
        answer(q, 2, "还可以");
        tap(s.findViewById(R.id.btn_teacher_score_submit));
        waitFor("the rating", s::isFinishing);
        // Rating the last class hides the list's frame and shows the second frame, which holds the
        // empty state.
        waitFor("the empty state", () -> n.findViewById(R.id.lv_circle_teacher_ptr_frame1).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, n.findViewById(R.id.lv_circle_teacher_ptr_frame).getVisibility());
    }

    /** An expired login ends the refresh and opens the login; back on the list it loads again (slips.md 19). */
    @Test
    public void anExpiredLoginOpensTheLoginAndTheListReloadsOnReturn() throws Exception {
        // No login happens before this screen opens, so its first load is refused and the login
        // screen is started.
        ActivityController<NewStaffRateListActivity> c = open(NewStaffRateListActivity.class, new Intent());
        PtrFrameLayout frame = c.get().findViewById(R.id.lv_circle_teacher_ptr_frame);
        waitFor("the login", () -> shadowOf(c.get()).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // After 1500 ms the refresh must still be off, so it neither stayed open nor started
        // again.
        runFor(1500);
        assertFalse(frame.isRefreshing());
        // User 10003 has two classes to rate; resuming the list through the controller loads it
        // again for this user.
        loginAs("10003", "pass03");
        comeBack(c);
        ListView lv = c.get().findViewById(R.id.lv_circle_teacher);
        waitFor("the list", () -> rows(lv) == 2);
    }

    /** Offline, the first load's refresh ends. */
    @Test
    public void aFailedLoadEndsTheRefresh() throws Exception {
        loginAs("10001", "123456");
        StubServer.down = true;
        PtrFrameLayout frame = open(NewStaffRateListActivity.class, new Intent()).get()
                .findViewById(R.id.lv_circle_teacher_ptr_frame);
        waitFor("the refresh", frame::isRefreshing);
        waitFor("the refresh to end", () -> !frame.isRefreshing());
    }
}
