/*
 * Tests the column article comment screen. It covers top-level comments, replies to a comment and
 * to a reply, the toast for empty input, and the cover cancelling a reply. It also checks that
 * reply state does not leak to the next article, that paging recovers after a failure, and that a
 * late answer to a closed screen leaves a newer one untouched. send waits out the refresh header,
 * submits, then waits for the text and checks the success dialog and the reset hint. The last test
 * synchronizes on the stubserver.Db class so that the pending comment stays unanswered while the
 * second screen opens.
 */
package com.torranor.banktl.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.torranor.banktl.R;
import com.torranor.banktl.util.SP;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ColumnCommentListActivityTest extends TopicsBase {

    private static ColumnCommentListActivity open(String article, String shows) throws Exception {
        // "id" is the article id; shows is text known to appear in that article's comments, so
        // each call waits for the right list.
        ColumnCommentListActivity a = start(ColumnCommentListActivity.class, new Intent().putExtra("id", article));
        waitFor("the comments", () -> rows(a).contains(shows));
        return a;
    }

    private static String rows(ColumnCommentListActivity a) {
        return textOf(a.findViewById(R.id.lv_column_comment));
    }

    /** The list row at position (0 is the list's empty header). */
    private static View row(ColumnCommentListActivity a, int position) {
        ListView lv = a.findViewById(R.id.lv_column_comment);
        // Visible children are indexed from the first visible position, so the adapter position is
        // shifted by it.
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    private static void tapRow(ColumnCommentListActivity a, int position) {
        ((ListView) a.findViewById(R.id.lv_column_comment)).performItemClick(row(a, position), position, 0);
    }

    private static EditText input(ColumnCommentListActivity a) {
        return a.findViewById(R.id.et_column_comment_inputComment);
    }

    /** Types and sends, after the list's refresh header has settled (as a person takes a while to type). */
    private static void send(ColumnCommentListActivity a, String text) throws Exception {
        runFor(2500);
        input(a).setText(text);
        tap(a.findViewById(R.id.btn_column_comment_commentSubmit));
        waitFor("the comment in the list", () -> rows(a).contains(text));
        assertEquals("评论成功\n", lastDialogText());
        assertEquals("在这里输入添加评论...", input(a).getHint().toString());
    }

    @Test
    public void commentReplyAndReplyToAReply() throws Exception {
        loginAs("10001", "123456");
        ColumnCommentListActivity a = open("1", "很受鼓舞");
        // Each comment row shows author, time and text, and its replies follow beneath it.
        assertTrue(rows(a).startsWith("小林\n2024-06-02 10:00\n很受鼓舞，谢谢王老师！\n王老师\n2024-06-02 11:00\n加油，有问题随时问。\n"));

        send(a, "受教了");
        assertTrue(rows(a).startsWith("小林\n"));
        // A new top-level comment lands above the older ones.
        assertTrue(rows(a).indexOf("受教了") < rows(a).indexOf("很受鼓舞"));

        // The new comment took position 1, so position 2 is now the seeded comment.
        tapRow(a, 2);
        assertEquals("@小林：", input(a).getHint().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.v_coul_cover).getVisibility());
        send(a, "一起加油");
        assertEquals(View.GONE, a.findViewById(R.id.v_coul_cover).getVisibility());

        ((ViewGroup) row(a, 2).findViewById(R.id.ll_commentList_item_child)).getChildAt(0).performClick();
        runFor(16);
        assertEquals("@王老师：", input(a).getHint().toString());
        send(a, "收到");
        String shown = rows(a);
        // Replies stay under their comment, oldest first.
        assertTrue(shown.indexOf("很受鼓舞") < shown.indexOf("加油，有问题随时问。"));
        assertTrue(shown.indexOf("加油，有问题随时问。") < shown.indexOf("一起加油"));
        assertTrue(shown.indexOf("一起加油") < shown.indexOf("收到"));
    }

    @Test
    public void anEmptyCommentIsRefusedAndTheCoverCancelsAReply() throws Exception {
        loginAs("10001", "123456");
        ColumnCommentListActivity a = open("1", "很受鼓舞");
        tap(a.findViewById(R.id.btn_column_comment_commentSubmit));
        // Here an empty comment is refused with a toast rather than a dialog.
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

        // No comment has been added yet, so position 1 is the seeded comment.
        tapRow(a, 1);
        a.findViewById(R.id.v_coul_cover).performClick();
        assertEquals("在这里输入添加评论...", input(a).getHint().toString());
        send(a, "我也来说两句");
        assertTrue(rows(a).startsWith("小林\n"));
        assertTrue(rows(a).indexOf("我也来说两句") < rows(a).indexOf("很受鼓舞"));
    }

    @Test
    public void aReplyLeftUnsentDoesNotCarryOverToTheNextArticle() throws Exception {
        loginAs("10001", "123456");
        ColumnCommentListActivity first = open("1", "很受鼓舞");
        // A reply is started on article 1 and left unsent; the next article must still post a
        // top-level comment.
        tapRow(first, 1);
        runFor(2500); // the list's refresh header settles before the screen is left
        first.finish();

        ColumnCommentListActivity a = open("2", "第二个信号");
        send(a, "记下了");
        assertTrue(rows(a).startsWith("小林\n"));
    }

    @Test
    public void aFailedLoadEndsAndATapOnTheFooterGetsTheMissedPage() throws Exception {
        loginAs("10001", "123456");
        String token = SP.getParam(RuntimeEnvironment.getApplication(), "user_token", "").toString();
        // Ten comments plus the one seeded comment row make eleven, so after a page of ten the
        // second page holds one.
        for (int i = 1; i <= 10; i++) {
            post("Special/commentAction", form(token, "article_id", "1", "comment_content", "评论" + i));
        }
        StubServer.down = true;
        ColumnCommentListActivity a = start(ColumnCommentListActivity.class, new Intent().putExtra("id", "1"));
        PtrFrameLayout ptr = a.findViewById(R.id.lv_column_comment_ptr_frame);
        ListView lv = a.findViewById(R.id.lv_column_comment);
        View footer = footer(lv);
        waitFor("the refresh", ptr::isRefreshing);
        waitFor("the failed refresh to end", () -> !ptr.isRefreshing());
        runFor(2500); // the refresh header closes

        StubServer.down = false;
        ptr.autoRefresh(false);
        waitFor("the first page", () -> ScreenBase.rows(lv) == 10);
        runFor(2500);
        StubServer.down = true;
        // Scrolling to the end loads the next page, which fails while the server is down.
        lv.setSelection(lv.getCount() - 1);
        waitFor("the load", () -> footer.getVisibility() == View.VISIBLE);
        waitFor("the failed load to end", () -> failed(lv));

        StubServer.down = false;
        // The retry from the footer brings in the single missing row.
        tap(footer);
        waitFor("the second page", () -> ScreenBase.rows(lv) == 11);
    }

    @Test
    public void aCommentAnsweredAfterItsScreenClosedLeavesTheNextScreenAlone() throws Exception {
        loginAs("10001", "123456");
        String token = SP.getParam(RuntimeEnvironment.getApplication(), "user_token", "").toString();
        // A controller is used so the first screen can be taken through pause, stop and destroy by
        // hand.
        ActivityController<ColumnCommentListActivity> first = Robolectric.buildActivity(ColumnCommentListActivity.class,
                new Intent().putExtra("id", "1")).setup();
        waitFor("the comments", () -> rows(first.get()).contains("很受鼓舞"));
        runFor(2500);
        ColumnCommentListActivity a;
        // Holding this class's monitor keeps the stub server from answering until the block ends.
        synchronized (Class.forName("stubserver.Db")) { // the server answers once the next screen is open
            input(first.get()).setText("受教了");
            tap(first.get().findViewById(R.id.btn_column_comment_commentSubmit));
            first.get().finish();
            // The first screen is fully destroyed before the second one starts.
            first.pause().stop().destroy();
            a = start(ColumnCommentListActivity.class, new Intent().putExtra("id", "2"));
            // Unsent text on the new screen must survive the late answer.
            input(a).setText("还没写完");
        }
        // Polls the server directly until the first screen's comment has been stored.
        waitFor("the comment at the server", () -> post("Special/getCommentAction",
                form(token, "article_id", "1")).toString().contains("受教了"));
        // Gives the late answer's callbacks time to run before the check.
        runFor(500);
        // The typed text is untouched, so the answer for the closed screen did not reset the open
        // one.
        assertEquals("还没写完", input(a).getText().toString());
    }
}
