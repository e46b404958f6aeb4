/*
 * Tests the list of trainings that still need a training rating. A row's button or a scanned code
 * opens the rating form, and a rated training drops off the list. A second scan of a rated code
 * only shows a dialog. The expired-login and offline tests check that the refresh ends in each
 * case.
 */
package com.torranor.banktl.activity;

import android.content.Intent;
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

public class PeixunrateListActivityTest extends TeacherBase {

    @Test
    public void trainingsToRateOpenTheirFormAndARatedOneLeaves() throws Exception {
        loginAs("10001", "123456");
        MyTrainActivity m = open(MyTrainActivity.class, new Intent()).get();
        tap(m.findViewById(R.id.rl_my_peixunrate));
        PeixunrateListActivity p = openNext(PeixunrateListActivity.class);
        ListView lv = p.findViewById(R.id.lv_circle_teacher);
        waitFor("the trainings", () -> rows(lv) == 2);
        runFor(1200);
        // Child 0 is a header holding the two rating notes; the training rows begin after it.
        assertEquals("    请在培训结束后三天内完成评分。\n    评分结果仅用于改进培训质量。\n", textOf(lv.getChildAt(0)));
        assertTrue(textOf(row(lv, 0)).startsWith("2023年理财经理专项培训\n2023-11-06 至 2023-11-10\n"));
        // The row's own button opens the form for training "2" with isPeixun true.
        tap(row(lv, 0).findViewById(R.id.btn_peixunrate));
        Intent toForm = nextStarted();
        assertEquals("2", toForm.getStringExtra("teacherrateId"));
        assertTrue(toForm.getBooleanExtra("isPeixun", false));

        CircleTeacherScoreActivity s = open(CircleTeacherScoreActivity.class, toForm).get();
        ListView q = s.findViewById(R.id.lv_circle_teacher_score);
        waitFor("the questions", () -> rows(q) == 3);
        runFor(300);
        // The form shows three questions, each with its number, its wording and its topic in
        // brackets, followed by the answer choices.
        assertTrue(textOf(s.getWindow().getDecorView()).startsWith("返回\n培训评分\n1\n课程内容是否实用  [课程内容]\n非常满意\n"));
        answer(q, 1, "组织得很好");
        tap(s.findViewById(R.id.btn_teacher_score_submit));
        waitFor("the rating", s::isFinishing);
        // After the rating the list reloads with only the other training left.
        waitFor("the list to refresh", () -> rows(lv) == 1);
        assertTrue(textOf(row(lv, 0)).startsWith("2024年新员工入职培训\n"));

        // Scanning code "peixunrate-1" opens the form for training "1". Code "peixunrate-2" is for
        // the training already rated, so it only brings up the already-rated message.
        scan(p, "peixunrate-1");
        waitFor("the form", () -> shadowOf(p).peekNextStartedActivity() != null);
        toForm = nextStarted();
        assertEquals("1", toForm.getStringExtra("teacherrateId"));
        assertTrue(toForm.getBooleanExtra("isPeixun", false));
        scan(p, "peixunrate-2");
        waitFor("the answer", () -> lastDialogText().contains("您已经评过分了"));
    }

    /** An expired login ends the refresh and opens the login; back on the list it loads again (slips.md 19). */
    @Test
    public void anExpiredLoginOpensTheLoginAndTheListReloadsOnReturn() throws Exception {
        // No login happens before this screen opens, so the login screen is started; user 10002
        // then has one training to rate.
        ActivityController<PeixunrateListActivity> c = open(PeixunrateListActivity.class, new Intent());
        PtrFrameLayout frame = c.get().findViewById(R.id.lv_circle_teacher_ptr_frame);
        waitFor("the login", () -> shadowOf(c.get()).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        runFor(1500);
        assertFalse(frame.isRefreshing());
        loginAs("10002", "abc123");
        comeBack(c);
        ListView lv = c.get().findViewById(R.id.lv_circle_teacher);
        waitFor("the list", () -> rows(lv) == 1);
    }

    /** Offline, the first load's refresh ends. */
    @Test
    public void aFailedLoadEndsTheRefresh() throws Exception {
        loginAs("10001", "123456");
        // The server is down before the screen opens, so its first load fails and must still close
        // its refresh.
        StubServer.down = true;
        PtrFrameLayout frame = open(PeixunrateListActivity.class, new Intent()).get()
                .findViewById(R.id.lv_circle_teacher_ptr_frame);
        waitFor("the refresh", frame::isRefreshing);
        waitFor("the refresh to end", () -> !frame.isRefreshing());
    }
}
