/*
 * Checks the list of teachers still waiting to be rated. The first test reaches the list from the
 * My Training task row and checks a row's text. It then opens the score form from row 1's button,
 * answers one question and expects the list to shrink from 2 rows to 1 once the form finishes. The
 * second test feeds scanned codes to the list. A teacherrate code opens the form for its id, a
 * classrate code is refused as invalid, and a null scan starts nothing.
 */
package com.torranor.banktl.activity;

import android.content.Intent;
import android.widget.ListView;

import com.torranor.banktl.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CircleTeacherActivityTest extends TeacherBase {

    @Test
    public void myTrainingsTaskRowListsTheTeachersToRateAndARatedOneLeaves() throws Exception {
        loginAs("10001", "123456");
        MyTrainActivity m = open(MyTrainActivity.class, new Intent()).get();
        tap(m.findViewById(R.id.rl_my_train_task));
        CircleTeacherActivity c = openNext(CircleTeacherActivity.class);
        ListView lv = c.findViewById(R.id.lv_circle_teacher);
        waitFor("the teachers", () -> rows(lv) == 2);
        runFor(1200);
        assertEquals("2024年新员工入职培训\n反洗钱基础知识\n李莉\n2024年新员工一班\n2024-06-21\n14:00-16:00\n评分\n",
                textOf(row(lv, 0)));
        tap(row(lv, 1).findViewById(R.id.btn_teacher_kengcheng_score));
        Intent toForm = nextStarted();
        assertEquals("1", toForm.getStringExtra("teacherrateId"));
        // The form is opened only with teacherrateId, without the isPeixun or isNewStaff extras.
        assertFalse(toForm.hasExtra("isPeixun") || toForm.hasExtra("isNewStaff"));

        CircleTeacherScoreActivity s = open(CircleTeacherScoreActivity.class, toForm).get();
        ListView q = s.findViewById(R.id.lv_circle_teacher_score);
        waitFor("the questions", () -> rows(q) == 3);
        runFor(300);
        answer(q, 0, "讲得很清楚");
        tap(s.findViewById(R.id.btn_teacher_score_submit));
        waitFor("the rating", s::isFinishing);
        // When the form finishes, the list reloads and keeps only the course that was not rated.
        waitFor("the list to refresh", () -> rows(lv) == 1);
        assertTrue(textOf(row(lv, 0)).contains("反洗钱基础知识"));
    }

    @Test
    public void aScannedCodeOpensItsForm() throws Exception {
        loginAs("10001", "123456");
        CircleTeacherActivity c = open(CircleTeacherActivity.class, new Intent()).get();
        runFor(1500);
        scan(c, "teacherrate-2");
        waitFor("the form", () -> shadowOf(c).peekNextStartedActivity() != null);
        Intent toForm = nextStarted();
        assertEquals(CircleTeacherScoreActivity.class.getName(), toForm.getComponent().getClassName());
        assertEquals("2", toForm.getStringExtra("teacherrateId"));

        scan(c, "classrate-1");
        waitFor("the answer", () -> lastDialogText().contains("无效的二维码"));
        // A null scan result must be ignored, so no activity starts.
        scan(c, null);
        runFor(500);
        assertNull(nextStarted());
    }
}
