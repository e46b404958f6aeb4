/*
 * Tests the question detail screen against the stub server. open starts it for a question id with
 * isInApp set, and floor and replies read a row's floor label and its nested reply block. With
 * these helpers the tests check that hot answers come first and the rest carry numbered floors.
 * The tests also cover the header, the picture viewer, the share links, a like and a new answer
 * reloading the list, paging after the hot rows, and offline loads and submits closing their
 * loading state.
 */
package com.torranor.banktl.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.activity.pics.PICSActivity;
import com.torranor.banktl.model.CircleQuestionDetailCommentM;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CircleQuestionsDetailActivityTest extends QaBase {

    /**
     * Also used by CircleQuestionDetailCommentListTest to reach the replies screen from a real
     * detail list.
     */
    static CircleQuestionsDetailActivity open(String questionId) {
        return start(CircleQuestionsDetailActivity.class, new Intent().putExtra("questionId", questionId)
                .putExtra("isInApp", true));
    }

    static String floor(ListView lv, int i) {
        return ((TextView) row(lv, i).findViewById(R.id.tv_circle_question_detail_item_floor)).getText().toString();
    }

    static View replies(ListView lv, int i) {
        return row(lv, i).findViewById(R.id.ll_qa_comment_item_child);
    }

    @Test
    public void showsTheQuestionItsPicturesAndItsHotAndNumberedAnswersAndSharesItsLink() throws Exception {
        loginAs("10001", "123456");
        CircleQuestionsDetailActivity a = open("1");
        ListView lv = a.findViewById(R.id.lv_circle_my_question_detail);
        waitFor("the answers", () -> rows(lv) == 4);
        String head = textOf(a.findViewById(R.id.ll_headView));
        assertTrue(head, head.contains("理财产品风险等级怎么向客户解释？\n阿杰 发表于 2024-06-10 09:30"));
        assertTrue(head, head.contains("2人回答了这个问题"));
        // Question 1 has two answers but four rows: both appear first as hot rows and then again
        // as floors 1 and 2.
        assertEquals("热门回答|热门回答|1楼|2楼", floor(lv, 0) + "|" + floor(lv, 1) + "|" + floor(lv, 2) + "|" + floor(lv, 3));
        assertTrue(textOf(row(lv, 0)).contains("2\n"));
        assertTrue(textOf(replies(lv, 2)).contains("不客气，多交流。"));
        assertTrue(textOf(row(lv, 2)).contains("查看全部回复"));

        ListView pics = a.findViewById(R.id.lv_circle_my_question_detail_imgList);
        // The question's single picture must open the viewer with just that URL, which then shows
        // page 1 of 1.
        assertEquals(1, pics.getCount());
        pics.performItemClick(pics.getChildAt(0), 0, 0);
        Intent viewer = nextStarted();
        assertEquals("[http://api.example/files/img/thumb3.png]", viewer.getStringArrayListExtra("pics").toString());
        PICSActivity p = settleAndStart(PICSActivity.class, viewer);
        assertEquals("1/1", ((TextView) p.findViewById(R.id.tv_pics_page)).getText().toString());

        tap(a.findViewById(R.id.iv_circle_my_question_detail_share));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.rl_btn_share_copy));
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // This link comes from the share dialog's copy button and carries module=wendadetail with
        // the question id 1.
        assertEquals("http://app.example/share/index.php?module=wendadetail&id=1", cm.getText().toString());
        tap(a.findViewById(R.id.iv_circle_my_question_detail_share));
        // Choosing WeChat closes the share dialog at once; the third dialog closes only through
        // the 10103 result.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.rl_btn_share_wechat));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        tap(a.findViewById(R.id.iv_circle_my_question_detail_share));
        android.app.Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        shadowOf(a).callOnActivityResult(10103, android.app.Activity.RESULT_OK, new Intent());
        runFor(500);
        assertTrue(lastDialogText().contains("分享成功"));
        assertFalse(share.isShowing());
    }

    @Test
    public void aLikeAndAnAnswerRefreshTheListAndAHotRowShowsNoReplies() throws Exception {
        // Another user answers question 3 and a third user replies to answer 4, so the list opens
        // with two floored rows and no hot row.
        as("10002", "abc123", "Question/addAnswerAction", "question_id", "3", "content", "先了解岗位的考核指标。");
        as("10003", "pass03", "Question/addCommentAction", "answer_id", "4", "comment_id", "0", "content", "说得对");
        loginAs("10001", "123456");
        CircleQuestionsDetailActivity a = open("3");
        ListView lv = a.findViewById(R.id.lv_circle_my_question_detail);
        waitFor("the answers", () -> rows(lv) == 2);
        assertEquals("1楼", floor(lv, 0));
        assertTrue(textOf(replies(lv, 0)).contains("说得对"));
        TextView likes = row(lv, 1).findViewById(R.id.tv_circle_question_detail_item_zanNum);
        assertEquals("0", likes.getText().toString());
        // Row 1 starts at 0 likes; one tap must make it 1 and show the like-success dialog.
        tap(row(lv, 1).findViewById(R.id.ll_question_detail_btn_zan));
        waitFor("the like", () -> "1".equals(likes.getText().toString()));
        assertTrue(lastDialogText().contains("点赞成功"));
        tap(row(lv, 1).findViewById(R.id.ll_question_detail_btn_zan));
        runFor(500);
        assertEquals("a second tap sends nothing", "1", likes.getText().toString());

        tap(a.findViewById(R.id.btn_circle_my_question_detail_commentSubmit));
        assertTrue(lastDialogText().contains("请输入回答内容"));
        EditText input = a.findViewById(R.id.et_circle_my_question_detail_inputComment);
        input.setText("谢谢大家");
        tap(a.findViewById(R.id.btn_circle_my_question_detail_commentSubmit));
        // After the answer is posted, the list reloads to four rows: the liked answer as a hot row
        // on top, then floors 1 to 3, with the new answer as floor 3. The header count rises to 3
        // and the input is cleared.
        waitFor("the list again", () -> rows(lv) == 4 && "热门回答".equals(floor(lv, 0)));
        assertEquals("", input.getText().toString());
        assertTrue(textOf(row(lv, 0)).contains("先了解岗位的考核指标。"));
        // The hot copy hides its replies, while the same answer's floor row below it still shows
        // them.
        assertFalse("a hot row shows no replies", replies(lv, 0).isShown());
        assertTrue(textOf(replies(lv, 1)).contains("说得对"));
        assertEquals("3楼", floor(lv, 3));
        assertTrue(textOf(row(lv, 3)).contains("谢谢大家"));
        assertTrue(textOf(a.findViewById(R.id.ll_headView)).contains("3人回答了这个问题"));
    }

    @Test
    public void theNextPageOfAnswersFollowsTheHotOnes() throws Exception {
        // Ten more answers bring question 1 to twelve.
        for (int i = 3; i <= 12; i++) {
            as("10002", "abc123", "Question/addAnswerAction", "question_id", "1", "content", "第" + i + "个回答");
        }
        loginAs("10001", "123456");
        ListView lv = open("1").findViewById(R.id.lv_circle_my_question_detail);
        waitFor("the first page", () -> rows(lv) == 12);
        // The first page holds 2 hot rows plus floors 1 to 10; selecting the last item loads
        // floors 11 and 12, making 14 rows.
        lv.setSelection(lv.getCount() - 1);
        waitFor("the second page", () -> rows(lv) == 14);
        // List positions run one ahead of row indexes: positions 1 and 2 are the hot rows, 3 is
        // floor 1 and 14 is floor 12.
        CircleQuestionDetailCommentM last = (CircleQuestionDetailCommentM) lv.getItemAtPosition(14);
        assertEquals("12", last.getFloor());
        assertEquals("第12个回答", last.getContent());
        assertEquals("1", ((CircleQuestionDetailCommentM) lv.getItemAtPosition(3)).getFloor());
    }

    @Test
    public void answersEndAFailedLoadAndAskThatPageAgainAndAnAnswerNotSentClosesItsLoading() throws Exception {
        for (int i = 3; i <= 12; i++) {
            as("10002", "abc123", "Question/addAnswerAction", "question_id", "1", "content", "第" + i + "个回答");
        }
        StubServer.down = true;
        CircleQuestionsDetailActivity a = open("1");
        // 12 and 14 are the same row counts as in the paging test above.
        CircleAnswerAndQuestionActivityTest.endsFailedLoadsAndRetriesThePage(a, R.id.lv_circle_my_question_detail_ptr_frame,
                a.findViewById(R.id.lv_circle_my_question_detail), 12, 14);
        // Marked down again so this answer fails; its loading dialog must still close.
        StubServer.down = true;
        ((EditText) a.findViewById(R.id.et_circle_my_question_detail_inputComment)).setText("谢谢大家");
        tap(a.findViewById(R.id.btn_circle_my_question_detail_commentSubmit));
        waitFor("the loading to close", () -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
