/*
 * Tests the teacher score form. form opens it for a rating id, waits for its three questions and
 * runs 300 ms more, and question returns a question row by child index. The tests check that
 * submit stays disabled until both choice questions are answered. They check that the answers
 * reach the stub server's rate_results table as JSON keyed by question id. They also check that
 * the server refuses an empty opinion and a second rating, and that offline loads and submits
 * close the HUD.
 */
package com.torranor.banktl.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.torranor.banktl.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CircleTeacherScoreActivityTest extends TeacherBase {

    private CircleTeacherScoreActivity form(String id) throws Exception {
        CircleTeacherScoreActivity s = open(CircleTeacherScoreActivity.class, new Intent().putExtra("teacherrateId", id)).get();
        ListView q = s.findViewById(R.id.lv_circle_teacher_score);
        waitFor("the questions", () -> rows(q) == 3);
        runFor(300);
        return s;
    }

    /**
     * getChildAt counts only laid-out children, so index i matches question i only while all three
     * rows are on screen.
     */
    private static View question(CircleTeacherScoreActivity s, int i) {
        return ((ListView) s.findViewById(R.id.lv_circle_teacher_score)).getChildAt(i);
    }

    /**
     * Submit opens once every choice question has its option (slips.md 13), and the answer still being typed
     * is sent with them (slips.md 13).
     */
    @Test
    public void theAnswersGoAsJsonOnceEveryChoiceIsMade() throws Exception {
        loginAs("10001", "123456");
        CircleTeacherScoreActivity s = form("2");
        assertTrue(textOf(s.getWindow().getDecorView()).startsWith(
                "返回\n老师评分\n1\n课程内容是否实用  [课程内容]\n非常满意\n满意\n一般\n不满意\n2\n讲师表达是否清晰  [授课技巧]\n"));
        View submit = s.findViewById(R.id.btn_teacher_score_submit);
        ((RadioGroup) question(s, 0).findViewById(R.id.rg_teacher_options)).getChildAt(1).performClick();
        assertFalse(submit.isEnabled());
        ((RadioGroup) question(s, 1).findViewById(R.id.rg_teacher_options)).getChildAt(3).performClick();
        assertTrue(submit.isEnabled());
        EditText opinion = question(s, 2).findViewById(R.id.et_score_answer);
        opinion.requestFocus();
        opinion.setText("多讲案例");
        tap(submit);
        waitFor("the rating", s::isFinishing);
        assertEquals("评分成功", ShadowToast.getTextOfLatestToast());
        // The submission is read back from the rate_results row at index 1 of the stub table.
        JSONObject sent = new JSONObject(table("rate_results").getJSONObject(1).getString("json"));
        // The typed opinion is sent under key 4, its question id, not under its row index 2.
        assertEquals("{\"1\":\"B\",\"2\":\"D\",\"4\":\"多讲案例\"}", sent.toString());
    }

    @Test
    public void theServerRefusesAnEmptyOpinionAndASecondRating() throws Exception {
        loginAs("10001", "123456");
        CircleTeacherScoreActivity s = form("2");
        // An empty opinion passes the client, which sends it; the server's refusal keeps the form
        // open.
        answer((ListView) s.findViewById(R.id.lv_circle_teacher_score), 0, "");
        tap(s.findViewById(R.id.btn_teacher_score_submit));
        waitFor("the answer", () -> lastDialogText().contains("请完成所有评分项"));
        assertFalse(s.isFinishing());

        // A different user rating id 1 is refused as already rated, and that form also stays open.
        loginAs("10002", "abc123");
        CircleTeacherScoreActivity again = form("1");
        answer((ListView) again.findViewById(R.id.lv_circle_teacher_score), 0, "好");
        tap(again.findViewById(R.id.btn_teacher_score_submit));
        waitFor("the answer", () -> lastDialogText().contains("您已经评过分了"));
        assertFalse(again.isFinishing());
    }

    /** Offline, loading the form and submitting it each close their loading HUD; the form stays. */
    @Test
    public void aFailedLoadOrSubmitClosesTheHud() throws Exception {
        loginAs("10001", "123456");
        StubServer.down = true;
        // Opened offline, the form never gets its questions, yet the HUD must still close.
        open(CircleTeacherScoreActivity.class, new Intent().putExtra("teacherrateId", "2"));
        waitFor("the HUD to close", () -> !ShadowDialog.getLatestDialog().isShowing());
        StubServer.down = false;
        CircleTeacherScoreActivity s = form("2");
        answer((ListView) s.findViewById(R.id.lv_circle_teacher_score), 0, "好");
        StubServer.down = true;
        tap(s.findViewById(R.id.btn_teacher_score_submit));
        waitFor("the HUD to close", () -> !ShadowDialog.getLatestDialog().isShowing());
        // The latest dialog is still the loading HUD, now closed, and the form has not finished.
        assertTrue(lastDialogText().contains("loading..."));
        assertFalse(s.isFinishing());
    }
}
