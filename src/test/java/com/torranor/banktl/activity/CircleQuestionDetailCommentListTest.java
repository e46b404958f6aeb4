/*
 * Covers the reply list for one answer. The first test opens it from the question detail list,
 * checks the header, refuses an empty reply and likes the answer. It then replies to the answer
 * and to a reply, with the input hint switching between an @-mention and the default. After
 * copying and sharing the link, it goes back with result code 4 so the detail list updates that
 * answer's counts. The second test seeds ten replies, checks that a failed page load ends and is
 * asked for again, and checks that a reply sent offline closes its loading dialog.
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torranor.banktl.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CircleQuestionDetailCommentListTest extends QaBase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void repliesToAnAnswerAndToAReplyAndTheCountsGoBackToTheQuestion() throws Exception {
        loginAs("10001", "123456");
        CircleQuestionsDetailActivity detail = CircleQuestionsDetailActivityTest.open("1");
        ListView answers = detail.findViewById(R.id.lv_circle_my_question_detail);
        waitFor("the answers", () -> rows(answers) == 4);
        tap(row(answers, 3).findViewById(R.id.tv_circle_question_detail_item_commentNum));
        // The detail list passes the answer id and its row index 3; the same row is checked again
        // once the replies screen returns its result.
        Intent open = nextStarted();
        assertEquals("2", open.getStringExtra("answerId"));
        assertEquals(3, open.getIntExtra("position", 0));

        CircleQuestionDetailCommentList a = settleAndStart(CircleQuestionDetailCommentList.class, open);
        ListView lv = a.findViewById(R.id.lv_question_detail_comment_list);
        waitFor("the replies", () -> rows(lv) == 1 && a.findViewById(R.id.ll_comment_head).isShown());
        runFor(2500);
        assertEquals("理财产品风险等级怎么向客户解释？", text(a, R.id.iv_question_commentList_title));
        assertEquals("2个回答 >", text(a, R.id.iv_question_commentList_commentNum));
        assertEquals("1条回复", text(a, R.id.tv_circle_question_comment_commentNum));
        assertTrue(textOf(row(lv, 0)).startsWith("阿杰\n这个对比的方法好。"));

        tap(a.findViewById(R.id.btn_question_detail_comment_list_commentSubmit));
        assertTrue(lastDialogText().contains("请输入评论内容"));
        // Liking the answer in the header must bring its count to 2 and show the like-success
        // dialog.
        tap(a.findViewById(R.id.ll_comment_zan));
        waitFor("the like", () -> "2".equals(text(a, R.id.tv_circle_question_comment_zanNum)));
        assertTrue(lastDialogText().contains("点赞成功"));

        EditText input = a.findViewById(R.id.et_question_detail_comment_list_inputComment);
        // Tapping a reply row puts an @-mention of its author into the hint, so the next submit
        // answers that reply; tapping the cover view cancels this and restores the default hint,
        // so the following reply goes to the answer itself.
        tapRow(lv, 0);
        assertEquals("@阿杰：", input.getHint().toString());
        tap(a.findViewById(R.id.v_cover));
        assertEquals("在这里输入添加回复...", input.getHint().toString());
        input.setText("补充一点：收益也不同。");
        tap(a.findViewById(R.id.btn_question_detail_comment_list_commentSubmit));
        waitFor("the reply", () -> rows(lv) == 2);
        runFor(2500);
        // New replies go in at row 0; a direct reply to the answer keeps its reply-target view
        // hidden.
        assertEquals(View.GONE, row(lv, 0).findViewById(R.id.tv_question_comment_reply).getVisibility());

        // Row 1 is now the first reply; answering it adds a row 0 that names both authors, raises
        // the header count to 3 and resets the hint.
        tapRow(lv, 1);
        input.setText("谢谢！");
        tap(a.findViewById(R.id.btn_question_detail_comment_list_commentSubmit));
        waitFor("the reply to a reply", () -> rows(lv) == 3 && "3条回复".equals(text(a, R.id.tv_circle_question_comment_commentNum)));
        assertTrue(textOf(row(lv, 0)).startsWith("小林\n回复\n阿杰\n谢谢！"));
        assertEquals("在这里输入添加回复...", input.getHint().toString());

        tap(a.findViewById(R.id.iv_question_commentList_share));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.rl_btn_share_copy));
        assertEquals("http://school.example/portal/share/index.php?module=wendadetail&id=1",
                ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        tap(a.findViewById(R.id.iv_question_commentList_share));
        Dialog share = ShadowDialog.getLatestDialog();
        // Request code 10103 is fed straight into onActivityResult with OK; the screen must show
        // the share-success dialog and close the share dialog.
        shadowOf(a).callOnActivityResult(10103, Activity.RESULT_OK, new Intent());
        runFor(500);
        assertTrue(lastDialogText().contains("分享成功"));
        assertFalse(share.isShowing());

        // Back finishes with result code 4, and its result intent is delivered to the detail
        // screen. Row 3 must then show 2 likes, and the model at list position 4 (positions run
        // one ahead of row indexes) must hold 3 replies.
        tap(a.findViewById(R.id.rl_question_detail_comment_list_title_back));
        assertTrue(a.isFinishing());
        assertEquals(4, shadowOf(a).getResultCode());
        shadowOf(detail).receiveResult(open, 4, shadowOf(a).getResultIntent());
        runFor(100);
        assertEquals("2", ((TextView) row(answers, 3).findViewById(R.id.tv_circle_question_detail_item_zanNum)).getText().toString());
        assertEquals(3, ((com.torranor.banktl.model.CircleQuestionDetailCommentM) answers.getItemAtPosition(4)).getCommentNum());
    }

    @Test
    public void repliesEndAFailedLoadAndAskThatPageAgainAndAReplyNotSentClosesItsLoading() throws Exception {
        for (int i = 0; i < 10; i++) {
            // Ten replies by another user on answer 2 give the list enough rows for a second page.
            as("10002", "abc123", "Question/addCommentAction", "answer_id", "2", "comment_id", "0", "content", "回复" + i);
        }
        StubServer.down = true;
        CircleQuestionDetailCommentList a = open(CircleQuestionDetailCommentList.class,
                new Intent().putExtra("questionId", "1").putExtra("answerId", "2")).get();
        CircleAnswerAndQuestionActivityTest.endsFailedLoadsAndRetriesThePage(a, R.id.lv_question_detail_comment_list_ptr_frame,
                a.findViewById(R.id.lv_question_detail_comment_list), 10, 11);
        // The server is marked down again here, so this submit fails whatever state the shared
        // check left it in; the loading dialog must still close.
        StubServer.down = true;
        ((EditText) a.findViewById(R.id.et_question_detail_comment_list_inputComment)).setText("谢谢！");
        tap(a.findViewById(R.id.btn_question_detail_comment_list_commentSubmit));
        waitFor("the loading to close", () -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
