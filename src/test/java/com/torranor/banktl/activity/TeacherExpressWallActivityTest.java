/*
 * Tests the teacher-day message wall against the stub server. The wall helper opens it and waits
 * until rows with text are laid out; the tests then check the header, rows and counts, post a
 * story through the two-step title and content screens, and like, share, delete and page. Results
 * between screens are passed by hand: the test reads the started-for-result intent, opens the next
 * screen from it and feeds its result back through the shadow. StubServer.down makes calls fail
 * for the last test.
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

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TeacherExpressWallActivityTest extends TeacherBase {

    /**
     * Returns once the list has at least one data row and its text is not empty; a further 1200 ms
     * passes before the tests read rows.
     */
    private ActivityController<TeacherExpressWallActivity> wall(Intent intent) throws Exception {
        ActivityController<TeacherExpressWallActivity> c = open(TeacherExpressWallActivity.class, intent);
        ListView lv = c.get().findViewById(R.id.videoList);
        waitFor("the messages", () -> rows(lv) > 0 && !textOf(lv).isEmpty());
        runFor(1200);
        return c;
    }

    private static ListView list(TeacherExpressWallActivity a) {
        return a.findViewById(R.id.videoList);
    }

    @Test
    public void aStoryIsPostedInTwoStepsAndTheWallReloads() throws Exception {
        loginAs("10001", "123456");
        ActivityController<TeacherExpressWallActivity> c = wall(new Intent().putExtra("typeId", "85"));
        TeacherExpressWallActivity a = c.get();
        ListView lv = list(a);
        // The header's text comes first, so data rows follow one header view, and with typeId 85
        // the header's video player is visible.
        assertTrue(textOf(lv).startsWith("三誉三感\n讲述身边的好师傅\n"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.teacherday_videoplayer).getVisibility());
        assertEquals(2, rows(lv));
        // Newest first. Row 0 shows a video thumbnail, and row 1 is the logged-in user's own
        // message, whose text includes the delete label.
        assertTrue(textOf(row(lv, 0)).startsWith("阿杰\n2024-09-02 10:00\n师傅说"));
        assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.image_video).getVisibility());
        assertTrue(textOf(row(lv, 1)).startsWith("小林\n2024-09-01 10:00\n删除\n感恩我的师傅\n"));

        tap(a.findViewById(R.id.iv_add));
        // openNext checks that the wall asked to start the title screen and opens that screen from
        // its intent.
        TeacherDayMsgAddTitleActivity title = openNext(TeacherDayMsgAddTitleActivity.class);
        EditText name = title.findViewById(R.id.et_teacher_day_input_title);
        assertEquals("请给你的故事取个名字...", name.getHint().toString());
        // An empty title is refused with a toast whose text equals the field's hint.
        tap(title.findViewById(R.id.btn_teacher_day_title_submit));
        assertEquals("请给你的故事取个名字...", ShadowToast.getTextOfLatestToast());
        name.setText("我的第一位师傅");
        tap(title.findViewById(R.id.btn_teacher_day_title_submit));
        // The title screen starts the content screen for a result, and the test opens that screen
        // from the intent.
        Intent step2 = shadowOf(title).getNextStartedActivityForResult().intent;
        TeacherDayMsgAddActivity add = open(TeacherDayMsgAddActivity.class, step2).get();
        // An empty content is refused with a dialog before anything is posted.
        tap(add.findViewById(R.id.btn_teacher_day_content_submit));
        assertEquals("请输入留言内容", lastDialogText().trim());
        ((EditText) add.findViewById(R.id.et_teacher_day_input_content)).setText("她教会我耐心。");
        tap(add.findViewById(R.id.btn_teacher_day_content_submit));
        // A successful post finishes the content screen. Its result is handed to the title screen,
        // which must finish as well, so both steps close together.
        waitFor("the post", add::isFinishing);
        shadowOf(title).receiveResult(step2, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertTrue(title.isFinishing());

        // comeBack leaves the wall and resumes it; the resume must reload the list, which then
        // holds a third row.
        comeBack(c);
        waitFor("the wall again", () -> rows(lv) == 3);
        runFor(1200);
        // The new message is first, under the user's name, with its title and text and zero loves
        // and comments.
        assertTrue(textOf(row(lv, 0)).startsWith("小林\n"));
        assertTrue(textOf(row(lv, 0)).contains("我的第一位师傅\n她教会我耐心。\n0\n评论\n0"));
    }

    @Test
    public void loveShareAndDeleteOnTheWall() throws Exception {
        loginAs("10001", "123456");
        TeacherExpressWallActivity a = wall(new Intent().putExtra("typeId", "85")).get();
        ListView lv = list(a);
        // Row 1's love counter starts at 2; each tap toggles the like, so two taps go 2, 3, 2.
        TextView loves = row(lv, 1).findViewById(R.id.tv_iv_teacher_love_account);
        assertEquals("2", loves.getText().toString());
        // Row 0 belongs to another user, so its delete label is hidden.
        assertEquals(View.GONE, row(lv, 0).findViewById(R.id.tv_iv_teacherday_delete).getVisibility());
        tap(row(lv, 1).findViewById(R.id.iv_iv_teacher_love));
        waitFor("the like", () -> "3".equals(((TextView) row(lv, 1).findViewById(R.id.tv_iv_teacher_love_account)).getText().toString()));
        tap(row(lv, 1).findViewById(R.id.iv_iv_teacher_love));
        waitFor("the unlike", () -> "2".equals(((TextView) row(lv, 1).findViewById(R.id.tv_iv_teacher_love_account)).getText().toString()));

        // copy link: the message's share page (slips.md 9)
        tap(row(lv, 1).findViewById(R.id.iv_iv_teacher_share));
        // Copy puts the share page link for message id 1 on the clipboard and confirms it with a
        // dialog.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.rl_btn_share_copy));
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://api.wall.example/campus/share/index.php?module=teacherdaydetail&id=1", cm.getText().toString());
        assertTrue(lastDialogText().contains("复制链接成功"));

        // QQ's answer comes back as an activity result (slips.md 10)
        tap(row(lv, 0).findViewById(R.id.iv_iv_teacher_share));
        // The share answer arrives with request code 10103 and RESULT_OK (-1); the wall must show
        // a success dialog.
        shadowOf(a).callOnActivityResult(10103, -1, new Intent());
        runFor(100);
        assertTrue(lastDialogText().contains("分享成功"));

        // Delete goes through a confirmation popup. After it, one row is left and the popup is
        // closed.
        tap(row(lv, 1).findViewById(R.id.tv_iv_teacherday_delete));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        tap(pop.getContentView().findViewById(R.id.btn_teacherday_pop_delete));
        waitFor("the row to go", () -> rows(lv) == 1);
        assertFalse(pop.isShowing());
        // The stub server's message table is read directly and holds 2 entries after the delete.
        assertEquals(2, table("teacherday_messages").length());
    }

    /** Home's shortcut gives no typeId: the story wall opens, and sharing or posting works (slips.md 12). */
    @Test
    public void theHomeShortcutOpensTheStoryWall() throws Exception {
        // Without typeId the wall still loads the same 2 rows. Row 0's message has no title, yet
        // its share sheet opens, and posting starts with the title screen.
        loginAs("10001", "123456");
        TeacherExpressWallActivity a = wall(new Intent()).get();
        ListView lv = list(a);
        assertEquals(2, rows(lv));
        tap(row(lv, 0).findViewById(R.id.iv_iv_teacher_share)); // an untitled message
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tap(a.findViewById(R.id.iv_add));
        TeacherDayMsgAddTitleActivity title = openNext(TeacherDayMsgAddTitleActivity.class);
        assertEquals("请给你的故事取个名字...",
                ((EditText) title.findViewById(R.id.et_teacher_day_input_title)).getHint().toString());
    }

    @Test
    public void theWallPagesByTen() throws Exception {
        // Ten messages of type 86 are added by another user; with 11 rows in the end, one was
        // already there. The first page of 10 is then followed by an automatic second page of 1.
        for (int i = 0; i < 10; i++) {
            as("10002", "abc123", "TeacherdayMessage/addTeacherdayMessageAction", "typeid", "86", "title", "",
                    "content", "祝福" + i);
        }
        loginAs("10001", "123456");
        TeacherExpressWallActivity a = wall(new Intent().putExtra("typeId", "86")).get();
        ListView lv = list(a);
        // Type 86 shows an image header instead of the video player.
        assertEquals(View.GONE, a.findViewById(R.id.teacherday_videoplayer).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_teacherday_img).getVisibility());
        // Newest first: 祝福9, the last one added, is in row 0.
        assertTrue(textOf(row(lv, 0)).contains("祝福9"));
        waitFor("the second page", () -> rows(lv) == 11); // the tall screen shows the list's end at once
        runFor(2500);
        assertEquals(11, rows(lv));
        // The whole window's text is searched, header included, not only the list.
        assertTrue(textOf(a.getWindow().getDecorView()).contains("教师节快乐"));
    }

    /** Offline, a load-more ends (back online a tap on the footer loads page 2), and a like or delete closes its HUD. */
    @Test
    public void failedCallsEndTheirLoading() throws Exception {
        for (int i = 0; i < 10; i++) {
            as("10002", "abc123", "TeacherdayMessage/addTeacherdayMessageAction", "typeid", "86", "title", "",
                    "content", "祝福" + i);
        }
        // Logged in as 10002, who posted the ten messages, so row 0 shows its delete label.
        loginAs("10002", "abc123");
        // Only the first page of 10 is awaited; taking the server down next makes the automatic
        // load-more fail.
        ListView lv = list(open(TeacherExpressWallActivity.class, new Intent().putExtra("typeId", "86")).get());
        waitFor("the first page", () -> rows(lv) == 10);
        StubServer.down = true;
        // The footer is kept so the same view can be tapped once the server is back, which loads
        // the 11th row.
        View footer = footer(lv);
        waitFor("the failed load-more", () -> failed(lv));
        StubServer.down = false;
        tap(footer);
        waitFor("the second page", () -> rows(lv) == 11);
        runFor(1200);

        StubServer.down = true;
        // With the server down, a like and then a delete each show a loading HUD that must close
        // after the failure.
        tap(row(lv, 0).findViewById(R.id.iv_iv_teacher_love));
        waitFor("the HUD to close", () -> !ShadowDialog.getLatestDialog().isShowing());
        tap(row(lv, 0).findViewById(R.id.tv_iv_teacherday_delete));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(pop.getContentView().findViewById(R.id.btn_teacherday_pop_delete));
        waitFor("the HUD to close", () -> !ShadowDialog.getLatestDialog().isShowing());
        // The latest dialog is still the HUD, and all 11 rows remain.
        assertTrue(lastDialogText().contains("loading..."));
        assertEquals(11, rows(lv));
    }
}
