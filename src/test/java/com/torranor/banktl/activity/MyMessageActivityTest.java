/*
 * Tests the messages screen's two lists, replies to the user and the user's own comments, each in
 * its own pull-refresh frame and switched by two tabs. The tests answer a reply through a dialog
 * and check that the other account's message count rises. They also delete a comment and page the
 * comments list, with a failed page retried from the footer. Further tests check that loading
 * dialogs close when requests fail while StubServer.down is set, and that a row opens its course
 * and its writer's card.
 */
package com.torranor.banktl.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.util.SP;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MyMessageActivityTest extends ScreenBase {

    @Test
    public void aReplyToMeIsAnsweredAndMyCommentCanBeDeleted() throws Exception {
        loginAs("10001", "123456");
        MyMessageActivity a = open(MyMessageActivity.class, new Intent()).get();
        ListView toMe = a.findViewById(R.id.lv_my_message);
        ListView mine = a.findViewById(R.id.lv_my_message2);
        PtrFrameLayout mineFrame = a.findViewById(R.id.lv_my_message_ptr_frame2);
        // Waiting for the refresh to end as well as for two rows keeps the text checks from racing
        // a refresh that is still running.
        waitFor("the replies to me", () -> rows(toMe) == 2
                && !((PtrFrameLayout) a.findViewById(R.id.lv_my_message_ptr_frame)).isRefreshing());
        assertEquals("阿杰\n2024-05-12 10:00\n回复\n回复我:一起加油！\n我的评论:学习了，十条都记下了。\n合规操作十条\n",
                textOf(row(toMe, 0)));
        assertTrue(textOf(row(toMe, 1)).startsWith("王老师\n2024-06-03 10:00\n回复\n回复我:下一期会补充风险测评的案例。\n"));

        // The reply button opens a dialog, which getLatestDialog then picks up.
        tap(row(toMe, 0).findViewById(R.id.tv_msg_reply_reply));
        Dialog reply = ShadowDialog.getLatestDialog();
        EditText text = reply.findViewById(R.id.msg_reply_content);
        // The hint names the same writer shown first in row 0.
        assertEquals("回复阿杰：", text.getHint().toString());
        text.setText("谢谢，一起加油");
        tap(reply.findViewById(R.id.msg_reply_send));
        // The result dialog's text must appear, and the reply dialog must be closed by then.
        waitFor("the reply", () -> lastDialogText().equals("回复成功\n"));
        assertFalse(reply.isShowing());
        // Asking the server as the other account shows the reply raised its message count to 1.
        assertEquals(1, post("User/indexAction", "token=" + token("10003", "pass03"))
                .getJSONObject("data").getInt("message_num"));

        // The comments tab now lists three rows, the new reply among them.
        tap(a.findViewById(R.id.ll_msg_reply_myComment));
        waitFor("my comments", () -> rows(mine) == 3 && !mineFrame.isRefreshing());
        runFor(1200);
        String first = textOf(row(mine, 0));
        // The new reply comes first; only its start (names) and end (sent text, course and delete
        // button) are checked, not the part between.
        assertTrue(first, first.startsWith("小林\n回复\n阿杰\n") && first.endsWith("\n谢谢，一起加油\n合规操作十条\n删除\n"));
        assertEquals("小林\n2024-05-11 10:00\n学习了，十条都记下了。\n合规操作十条\n删除\n", textOf(row(mine, 1)));

        tap(row(mine, 0).findViewById(R.id.tv_msg_comment_delete));
        // After the deletion the list reloads with two rows, the original comment now first.
        waitFor("the deletion", () -> lastDialogText().equals("删除成功\n"));
        waitFor("my comments again", () -> rows(mine) == 2 && !mineFrame.isRefreshing());
        runFor(1200);
        assertTrue(textOf(row(mine, 0)).contains("学习了，十条都记下了。"));
    }

    /** An unreachable server ends the refresh of both lists, and a page of mine that failed comes on a tap on the footer. */
    @Test
    public void anUnreachableServerEndsBothRefreshesAndAFailedPageComesWhenTheFooterIsTapped() throws Exception {
        loginAs("10001", "123456");
        Object token = SP.getParam(org.robolectric.RuntimeEnvironment.getApplication(), "user_token", "");
        // Nine comments on course 1 plus the two seen in the first test make eleven: a first page
        // of ten and a second page of one.
        for (int i = 1; i <= 9; i++) {
            post("KechengComment/addCommentAction", form(token.toString(), "kecheng_id", "1", "content", "第" + i + "条"));
        }
        // Going down before the screen opens makes the first refresh of both lists fail.
        StubServer.down = true;
        MyMessageActivity a = open(MyMessageActivity.class, new Intent()).get();
        ListView mine = a.findViewById(R.id.lv_my_message2);
        PtrFrameLayout toMeFrame = a.findViewById(R.id.lv_my_message_ptr_frame);
        PtrFrameLayout mineFrame = a.findViewById(R.id.lv_my_message_ptr_frame2);
        waitFor("the refresh", toMeFrame::isRefreshing);
        waitFor("the refresh to end", () -> !toMeFrame.isRefreshing());
        // The comments list starts its own refresh only when its tab is first opened.
        tap(a.findViewById(R.id.ll_msg_reply_myComment));
        waitFor("the refresh of mine", mineFrame::isRefreshing);
        waitFor("the refresh of mine to end", () -> !mineFrame.isRefreshing());
        settle();

        StubServer.down = false;
        // The server is back, so this refresh fills the first page of ten.
        mineFrame.autoRefresh();
        waitFor("my first page", () -> rows(mine) == 10);
        // The server is down again before the footer shows, so only the second-page request fails.
        StubServer.down = true;
        View footer = footer(mine);
        waitFor("the next page", () -> footer.getVisibility() == View.VISIBLE);
        waitFor("its failure", () -> failed(mine));
        StubServer.down = false;
        tap(footer);
        waitFor("my second page", () -> rows(mine) == 11);
    }

    @Test
    public void aReplyOrADeletionTheServerDoesNotAnswerClosesItsLoading() throws Exception {
        loginAs("10001", "123456");
        MyMessageActivity a = open(MyMessageActivity.class, new Intent()).get();
        ListView toMe = a.findViewById(R.id.lv_my_message);
        ListView mine = a.findViewById(R.id.lv_my_message2);
        waitFor("the replies to me", () -> rows(toMe) == 2);
        tap(a.findViewById(R.id.ll_msg_reply_myComment));
        waitFor("my comments", () -> rows(mine) == 2);
        // Back on the replies tab, so its first row can be tapped below.
        tap(a.findViewById(R.id.ll_msg_reply_commentMe));
        settle();
        // Down before sending, so the reply request fails and its loading dialog is the latest
        // dialog.
        StubServer.down = true;
        tap(row(toMe, 0).findViewById(R.id.tv_msg_reply_reply));
        Dialog reply = ShadowDialog.getLatestDialog();
        ((EditText) reply.findViewById(R.id.msg_reply_content)).setText("谢谢");
        tap(reply.findViewById(R.id.msg_reply_send));
        Dialog replying = ShadowDialog.getLatestDialog();
        // The loading dialog must close even though the request got no answer.
        waitFor("the reply's loading to close", () -> !replying.isShowing());

        tap(a.findViewById(R.id.ll_msg_reply_myComment));
        settle();
        // The deletion runs with the server still down, and its loading dialog must also close.
        tap(row(mine, 0).findViewById(R.id.tv_msg_comment_delete));
        Dialog deleting = ShadowDialog.getLatestDialog();
        waitFor("the deletion's loading to close", () -> !deleting.isShowing());
    }

    @Test
    public void aRowOpensItsCourseAndItsWritersCard() throws Exception {
        loginAs("10001", "123456");
        MyMessageActivity a = open(MyMessageActivity.class, new Intent()).get();
        ListView toMe = a.findViewById(R.id.lv_my_message);
        waitFor("the replies to me", () -> rows(toMe) == 2);
        runFor(1200);
        // The title in row 1 opens the detail of course 1.
        tap(row(toMe, 1).findViewById(R.id.tv_msg_reply_replyTitle));
        Intent detail = nextStarted();
        assertEquals(CourseDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("id"));

        // The avatar opens a card dialog that fills in only after its request, so the test waits
        // for a non-empty name.
        tap(row(toMe, 1).findViewById(R.id.iv_msg_reply_userHead));
        Dialog card = ShadowDialog.getLatestDialog();
        waitFor("the card", () -> ((TextView) card.findViewById(R.id.tv_user_info_userName)).length() > 0);
        assertTrue(textOf(card.getWindow().getDecorView()).startsWith("王老师\n王珊\n10002\n"));
    }
}
