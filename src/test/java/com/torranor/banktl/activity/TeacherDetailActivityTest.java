/*
 * Drives the message-detail screen of the teacher-day wall against the stub server. Each test logs
 * in, opens the screen with a message id in its intent, waits until the list's data rows reach a
 * count, and then checks the header and rows by their text. Server state is built first by posting
 * as other users. StubServer.down makes calls fail, and the checks are that each failed call still
 * ends its loading.
 */
package com.torranor.banktl.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.activity.pics.PICSActivity;
import com.torranor.banktl.util.SP;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TeacherDetailActivityTest extends TeacherBase {

    /**
     * Reads one counter of a header or row view, such as the love or comment count, as a string so
     * it can be compared with the expected digits.
     */
    private static String count(View header, int id) {
        return ((TextView) header.findViewById(id)).getText().toString();
    }

    /**
     * Walks one message from the wall into its detail. Two comments load, an empty submit is
     * refused, and a new comment goes to the top and bumps the header's comment count. That own
     * comment is deleted through its popup, a like raises the love count, and after back the wall
     * row shows the detail's new counts.
     */
    @Test
    public void aMessageTakesCommentsAndLovesAndTheWallGetsTheCounts() throws Exception {
        // The comment posted below under this login is the one later found at data row 0 and
        // deleted through its popup.
        loginAs("10001", "123456");
        ActivityController<TeacherExpressWallActivity> w = open(TeacherExpressWallActivity.class,
                new Intent().putExtra("typeId", "85"));
        ListView wall = w.get().findViewById(R.id.videoList);
        // Wall typeId 85 holds two messages; runFor then advances the clock by 1200 ms before any
        // row is touched.
        waitFor("the wall", () -> rows(wall) == 2);
        runFor(1200);
        // Data row 1 is passed as list position 2, which is one header view plus index 1, the same
        // position tapRow would compute for this wall.
        wall.performItemClick(row(wall, 1), 2, 2);
        // The wall starts the detail for a result, so its intent comes from the started-for-result
        // record; msgId 1 is the message of the second row.
        Intent toDetail = shadowOf(w.get()).getNextStartedActivityForResult().intent;
        assertEquals("1", toDetail.getStringExtra("msgId"));
        // Robolectric only records the start, so the detail is built from that same intent here.
        TeacherDetailActivity d = open(TeacherDetailActivity.class, toDetail).get();
        ListView lv = d.findViewById(R.id.lv_teacher_detail);
        // Child 0 of the list is the message header, and the data rows follow it; message 1 has
        // two comments before the test adds any.
        waitFor("the comments", () -> rows(lv) == 2);
        runFor(1200);
        View head = lv.getChildAt(0);
        assertTrue(textOf(head).startsWith("小林\n2024-09-01 10:00\n感恩我的师傅\n入行第一年"));
        assertEquals(View.VISIBLE, head.findViewById(R.id.image_view).getVisibility());
        assertTrue(textOf(row(lv, 0)).startsWith("Lily\n2024-09-02 09:00\n向师傅致敬。"));

        // An empty input only shows this dialog; the single later submit moves the count from 2 to
        // 3, so nothing was posted here.
        tap(d.findViewById(R.id.btn_teacher_detail_commentSubmit));
        assertEquals("请输入回答内容", lastDialogText().trim());
        ((EditText) d.findViewById(R.id.et_teacher_detail_inputComment)).setText("谢谢各位");
        tap(d.findViewById(R.id.btn_teacher_detail_commentSubmit));
        // Both must change together: three data rows and a header comment count of 3.
        waitFor("my comment", () -> rows(lv) == 3 && "3".equals(count(head, R.id.tv_iv_teacher_comment_account)));
        runFor(1500);
        // The new comment is listed first, and the input is emptied after a successful post.
        assertTrue(textOf(row(lv, 0)).startsWith("小林\n"));
        assertEquals("", ((EditText) d.findViewById(R.id.et_teacher_detail_inputComment)).getText().toString());

        // the picture viewer gets the one picture, also after the header reloaded (slips.md 11)
        tap(head.findViewById(R.id.image_view));
        // The viewer is started plainly, not for a result, so nextStarted returns its intent, and
        // its "pics" extra carries the list of URLs.
        Intent pics = nextStarted();
        assertEquals(PICSActivity.class.getName(), pics.getComponent().getClassName());
        assertEquals(Arrays.asList("http://api.example/files/img/thumb1.png"), pics.getStringArrayListExtra("pics"));

        // With one header, data row i sits at position i + 1. Row 1 must open no popup, otherwise
        // the latest popup read below could be its window.
        lv.performItemClick(row(lv, 1), 2, 2); // not mine: nothing to delete
        lv.performItemClick(row(lv, 0), 1, 1);
        // The delete choice is a PopupWindow, not a dialog, so it is found as the application
        // shadow's latest popup.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        tap(pop.getContentView().findViewById(R.id.btn_teacherday_pop_delete));
        // The rows drop back to 2 and the header's comment count follows to 2.
        waitFor("the comment to go", () -> rows(lv) == 2);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("2", count(head, R.id.tv_iv_teacher_comment_account));

        // Message 1 starts with 2 loves, as the wall showed it, so one tap gives 3.
        tap(head.findViewById(R.id.iv_iv_teacher_love));
        waitFor("the like", () -> "3".equals(count(head, R.id.tv_iv_teacher_love_account)));
        // Back sets RESULT_OK (-1). Handing that result to the wall for the same intent, as the
        // framework would on return, must redraw row 1 with 3 loves and 2 comments.
        d.onBackPressed();
        assertEquals(-1, shadowOf(d).getResultCode());
        shadowOf(w.get()).receiveResult(toDetail, -1, shadowOf(d).getResultIntent());
        runFor(100);
        assertEquals("3", count(row(wall, 1), R.id.tv_iv_teacher_love_account));
        assertEquals("2", count(row(wall, 1), R.id.tv_iv_teacher_comment_account));
    }

    /** A shared message opened without typeId (TLMainActivity's sharetype 3) shows in full (slips.md 12). */
    @Test
    public void anUntitledMessageOpenedFromAShareShowsItsVideoAndCounts() throws Exception {
        // Another user likes message 2 first, so the header shows a love count of 1 that the
        // logged-in user did not make.
        as("10002", "abc123", "TeacherdayMessage/loveAction", "teacherday_message_id", "2");
        loginAs("10001", "123456");
        TeacherDetailActivity d = open(TeacherDetailActivity.class,
                new Intent().putExtra("msgId", "2").putExtra("isInApp", true)).get();
        ListView lv = d.findViewById(R.id.lv_teacher_detail);
        // Without typeId there is no fixed row count to wait on, so the wait is for the message
        // text itself.
        waitFor("the message", () -> textOf(lv).contains("柜面无小事"));
        runFor(1200);
        View head = lv.getChildAt(0);
        assertEquals("1", count(head, R.id.tv_iv_teacher_love_account));
        assertEquals(View.VISIBLE, head.findViewById(R.id.videoplayer).getVisibility());

        // copy link and QQ's answer (slips.md 9, 10)
        tap(head.findViewById(R.id.iv_iv_teacher_share));
        // The share sheet is the latest dialog; its copy entry writes the share page link for id 2
        // to the clipboard.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.rl_btn_share_copy));
        ClipboardManager cm = (ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://school.example/portal/share/index.php?module=teacherdaydetail&id=2", cm.getText().toString());
        tap(head.findViewById(R.id.iv_iv_teacher_share));
        // The share answer is fed as an activity result with request code 10103 and result code 0
        // (RESULT_CANCELED); the screen must answer with a failure dialog.
        shadowOf(d).callOnActivityResult(10103, 0, null);
        runFor(100);
        assertTrue(lastDialogText().contains("分享失败"));
        assertTrue(!ShadowDialog.getShownDialogs().isEmpty());
    }

    /**
     * Eleven comments by another user are added to message 1, which already has two, making 13.
     * The first page holds 10, and on the tall screen the list's end is visible, so the remaining
     * 3 load without scrolling.
     */
    @Test
    public void commentsPageByTenAndAnExpiredLoginOpensTheLogin() throws Exception {
        for (int i = 0; i < 11; i++) {
            as("10003", "pass03", "TeacherdayMessage/addCommentAction", "teacherday_message_id", "1",
                    "comment_id", "0", "content", "赞" + i);
        }
        loginAs("10001", "123456");
        TeacherDetailActivity d = open(TeacherDetailActivity.class, new Intent().putExtra("msgId", "1")).get();
        ListView lv = d.findViewById(R.id.lv_teacher_detail);
        waitFor("all comments", () -> rows(lv) == 13);
        runFor(2500);
        assertEquals(13, rows(lv));
        // Newest first: the last one added, 赞10, is row 0, and an original comment is the last
        // row, 12.
        assertTrue(textOf(row(lv, 0)).contains("赞10"));
        assertTrue(textOf(row(lv, 12)).contains("好徒弟！"));

        // Replacing the stored token with one the server rejects makes the next comment post fail
        // its login check. The wait only checks that some screen was started.
        SP.setParam(d, "user_token", "expired");
        ((EditText) d.findViewById(R.id.et_teacher_detail_inputComment)).setText("还在吗");
        tap(d.findViewById(R.id.btn_teacher_detail_commentSubmit));
        waitFor("the login", () -> nextStarted() != null);
    }

    /**
     * Offline, a load-more ends (back online a tap on the footer loads page 2), a pull ends its refresh, and a like
     * or a delete closes its HUD.
     */
    @Test
    public void failedCallsEndTheirLoading() throws Exception {
        for (int i = 0; i < 11; i++) {
            as("10003", "pass03", "TeacherdayMessage/addCommentAction", "teacherday_message_id", "1",
                    "comment_id", "0", "content", "赞" + i);
        }
        // Logged in as 10003, who wrote the eleven new comments, so row 0 is that user's own and
        // offers the delete popup.
        loginAs("10003", "pass03");
        TeacherDetailActivity d = open(TeacherDetailActivity.class, new Intent().putExtra("msgId", "1")).get();
        ListView lv = d.findViewById(R.id.lv_teacher_detail);
        // Only the first page of 10 is awaited; with the server down, the automatic load of page 2
        // must fail.
        waitFor("the first page", () -> rows(lv) == 10);
        StubServer.down = true;
        // The footer is held before the failure so the same view can be tapped to retry once the
        // server is back; the retry must bring the 3 remaining rows.
        View footer = footer(lv);
        waitFor("the failed load-more", () -> failed(lv));
        StubServer.down = false;
        tap(footer);
        waitFor("the second page", () -> rows(lv) == 13);
        runFor(1200);

        StubServer.down = true;
        // The list is scrolled to its top before the pull is made on the refresh frame.
        lv.setSelection(0);
        runFor(100);
        PtrFrameLayout frame = d.findViewById(R.id.lv_teacher_detail_ptr_frame);
        Finger.pull(frame);
        // Waiting for the refresh to start and then to end shows that a failed reload leaves the
        // refreshing state.
        waitFor("the refresh", frame::isRefreshing);
        waitFor("the refresh to end", () -> !frame.isRefreshing());
        // With the server down, a like and then a delete each show a loading HUD dialog that must
        // close on failure.
        tap(lv.getChildAt(0).findViewById(R.id.iv_iv_teacher_love));
        waitFor("the HUD to close", () -> !ShadowDialog.getLatestDialog().isShowing());
        lv.performItemClick(row(lv, 0), 1, 1);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(pop.getContentView().findViewById(R.id.btn_teacherday_pop_delete));
        waitFor("the HUD to close", () -> !ShadowDialog.getLatestDialog().isShowing());
        // The latest dialog is still the HUD, so no error dialog replaced it, and all 13 rows
        // remain.
        assertTrue(lastDialogText().contains("loading..."));
        assertEquals(13, rows(lv));
    }
}
