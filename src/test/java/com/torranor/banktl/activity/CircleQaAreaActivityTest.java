/*
 * Seeds ten questions in category 2 as another user, opens that category's list with the stub
 * server down, and hands the activity, its pull-to-refresh frame and its list to the shared check
 * in CircleAnswerAndQuestionActivityTest with 10 and 11 as row counts.
 */
package com.torranor.banktl.activity;

import android.content.Intent;

import com.torranor.banktl.R;

import org.junit.Test;

import stubserver.StubServer;

public class CircleQaAreaActivityTest extends QaBase {

    @Test
    public void aCategoryEndsAFailedLoadAndAsksThatPageAgain() throws Exception {
        for (int i = 0; i < 10; i++) {
            as("10002", "abc123", "Question/addQuestionAction", "category_id", "2", "title", "问题" + i, "content", "内容" + i);
        }
        StubServer.down = true;
        CircleQaAreaActivity a = open(CircleQaAreaActivity.class,
                new Intent().putExtra("category_id", "2").putExtra("category_name", "系统操作")).get();
        CircleAnswerAndQuestionActivityTest.endsFailedLoadsAndRetriesThePage(a, R.id.lv_circle_qa_area_ptr_frame,
                a.findViewById(R.id.lv_circle_qa_area), 10, 11);
    }
}
