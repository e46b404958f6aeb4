/*
 * Drives the vote-topic comment screen under Robolectric against the stub server. The tests open
 * vote 2's comments, post top-level comments and replies, check that an empty comment is refused,
 * and check that the cover view cancels a pending reply. The last test checks that failed loads
 * and sends end cleanly and that the footer fetches the page that was missed. The helpers read the
 * whole list as text and tap rows by adapter position. StubServer.down is a static switch shared
 * by the whole run, so each failure test turns it on and off in a set order around the calls it
 * wants to fail.
 */
package com.torranor.banktl.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.torranor.banktl.R;
import com.torranor.banktl.util.SP;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CircleTopicVoteCommentListActivityTest extends TopicsBase {

    private static CircleTopicVoteCommentListActivity open() throws Exception {
        // The "vote_id" extra picks whose comments load; waiting for a known seeded comment means
        // later assertions never see a half-loaded list.
        CircleTopicVoteCommentListActivity a = start(CircleTopicVoteCommentListActivity.class,
                new Intent().putExtra("vote_id", "2"));
        waitFor("the comments", () -> rows(a).contains("营销技巧永远不嫌多。"));
        return a;
    }

    private static String rows(CircleTopicVoteCommentListActivity a) {
        return textOf(a.findViewById(R.id.lv_question_detail_comment_list));
    }

    /** Taps the list row at position (0 is the list's empty header). */
    private static void tapRow(CircleTopicVoteCommentListActivity a, int position) {
        ListView lv = a.findViewById(R.id.lv_question_detail_comment_list);
        // getChildAt counts only on-screen children, so the adapter position is shifted by the
        // first visible one; with nothing scrolled, position 3 taps child 3, past the header at 0.
        lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position, 0);
    }

    private static EditText input(CircleTopicVoteCommentListActivity a) {
        return a.findViewById(R.id.et_question_detail_comment_list_inputComment);
    }

    /** Types and sends, after the list's refresh header has settled (as a person takes a while to type). */
    private static void send(CircleTopicVoteCommentListActivity a, String text) throws Exception {
        // Advances the simulated clock by 2500 ms so the send does not race the header animation.
        runFor(2500);
        input(a).setText(text);
        tap(a.findViewById(R.id.btn_question_detail_comment_list_commentSubmit));
        waitFor("the comment in the list", () -> rows(a).contains(text));
        // The hint going back to the plain prompt shows that a reply target, if one was set, was
        // cleared by the send.
        assertEquals("在这里输入添加回复...", input(a).getHint().toString());
    }

    @Test
    public void commentAndReplyToAComment() throws Exception {
        loginAs("10001", "123456");
        CircleTopicVoteCommentListActivity a = open();
        // Rows come newest first, and a reply row shows the replier, a reply marker and the
        // target's name before its text, so the seeded reply sits above the comment it answers.
        assertTrue(rows(a).startsWith("Lily\n回复\n阿杰\n同意，尤其是电话营销。\n2024-06-07 12:00\n"
                + "阿杰\n营销技巧永远不嫌多。\n2024-06-06 12:00\n"));

        send(a, "我选营销");
        // The new comment heads the list under the logged-in user's name.
        assertTrue(rows(a).startsWith("小林\n我选营销\n"));

        // With the new comment at 1 and the seeded reply at 2, position 3 is the seeded comment,
        // so the next send is a reply to its author.
        tapRow(a, 3);
        assertEquals("@阿杰：", input(a).getHint().toString());
        send(a, "同感");
        assertTrue(rows(a).startsWith("小林\n回复\n阿杰\n同感\n"));
        // The cover is hidden again once the reply has been sent.
        assertEquals(View.GONE, a.findViewById(R.id.v_cover).getVisibility());
    }

    @Test
    public void anEmptyCommentIsRefusedAndTheCoverCancelsAReply() throws Exception {
        loginAs("10001", "123456");
        CircleTopicVoteCommentListActivity a = open();
        String before = rows(a);
        tap(a.findViewById(R.id.btn_question_detail_comment_list_commentSubmit));
        assertEquals("请输入评论内容\n", lastDialogText());
        // Lets the clock run before comparing, so a post that arrived late would still show up as
        // a changed list.
        runFor(1100);
        assertEquals(before, rows(a));

        // Tapping a row starts a reply and raises the cover; tapping the cover drops the reply, so
        // the following send is a top-level comment.
        tapRow(a, 2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.v_cover).getVisibility());
        tap(a.findViewById(R.id.v_cover));
        assertEquals(View.GONE, a.findViewById(R.id.v_cover).getVisibility());
        send(a, "再说一句");
        assertTrue(rows(a).startsWith("小林\n再说一句\n"));
    }

    @Test
    public void aFailedLoadOrCommentEndsItsSpinnerAndATapOnTheFooterGetsTheMissedPage() throws Exception {
        loginAs("10001", "123456");
        // Reads the token stored at login so comments can be posted straight to the stub server.
        String token = SP.getParam(RuntimeEnvironment.getApplication(), "user_token", "").toString();
        // Ten extra comments plus the two seeded rows make twelve, so a first page of ten leaves
        // two rows for the second page.
        for (int i = 1; i <= 10; i++) {
            post("VoteTopicComment/addVoteTopicCommentAction", form(token, "vote_topic_id", "2", "content", "评论" + i));
        }
        // The server is down before the screen starts, so its first refresh fails.
        StubServer.down = true;
        CircleTopicVoteCommentListActivity a = start(CircleTopicVoteCommentListActivity.class,
                new Intent().putExtra("vote_id", "2"));
        PtrFrameLayout ptr = a.findViewById(R.id.lv_question_detail_comment_list_ptr_frame);
        ListView lv = a.findViewById(R.id.lv_question_detail_comment_list);
        View footer = footer(lv);
        waitFor("the refresh", ptr::isRefreshing);
        waitFor("the failed refresh to end", () -> !ptr.isRefreshing());
        runFor(2500); // the refresh header closes
        input(a).setText("我选营销");
        tap(a.findViewById(R.id.btn_question_detail_comment_list_commentSubmit));
        // The HUD is taken right after the failing send so the wait checks that very dialog.
        Dialog hud = ShadowDialog.getLatestDialog();
        waitFor("the failed comment's HUD to close", () -> !hud.isShowing());

        StubServer.down = false;
        // Refreshes again now that the server answers, filling the first page of ten.
        ptr.autoRefresh(false);
        waitFor("the first page", () -> ScreenBase.rows(lv) == 10);
        runFor(2500);
        StubServer.down = true;
        // Scrolling to the last row starts a load of the next page, which fails while the server
        // is down.
        lv.setSelection(lv.getCount() - 1);
        waitFor("the load", () -> footer.getVisibility() == View.VISIBLE);
        waitFor("the failed load to end", () -> failed(lv));

        StubServer.down = false;
        // With the server back, tapping the footer of the failed load fetches the two missing
        // rows.
        tap(footer);
        waitFor("the second page", () -> ScreenBase.rows(lv) == 12);
    }
}
