/*
 * Robolectric tests for the course comment screen, run against the stub server. Before each test
 * the user 10001 is logged in. open() starts the activity for a course id and stores the activity
 * and its ListView in fields that rows(), row() and post() read, so open() must run first. rows()
 * turns the laid-out list into text that is compared directly, while taps drive the post button,
 * the row menus and the dialogs. The tests cover posting and its checks, replies, likes, reports,
 * deleting, pages of ten, a failed refresh and an expired login.
 */
package com.torranor.banktl.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.torranor.banktl.AppTest;
import com.torranor.banktl.R;
import com.torranor.banktl.util.SP;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import in.srain.cube.views.ptr.PtrFrameLayout;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * rows() reads only the ListView children that are laid out, so a tall screen is needed to see a
 * whole page; two tests switch to h470dp so that page 2 loads only after a scroll.
 */
@Config(qualifiers = "h2000dp") // room for every row of a page
public class CourseCommentActivityTest extends AppTest {

    /**
     * Set by open(), or by hand in the expired-login test, which builds its own controller.
     */
    private CourseCommentActivity a;
    private ListView list;

    @Before
    public void login() throws Exception {
        // Comments by this user appear under the name 小林 and are the only ones with a delete
        // action.
        loginAs("10001", "123456");
    }

    private void open(String id) throws Exception {
        a = start(CourseCommentActivity.class, new Intent().putExtra("id", id));
        list = a.findViewById(R.id.load_more_list_view);
        // The test stops waiting when either a count row or the empty frame appears, so course 5,
        // which has no comments, also finishes opening.
        waitFor("the comments", () -> rows().contains("条评论")
                || a.findViewById(R.id.empty_frame).getVisibility() == View.VISIBLE);
    }

    /** The rows shown, one line each, fields joined by "|". */
    private String rows() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Folding each row's lines into "|" keeps one row per output line, so whole screens
            // compare as a single string.
            b.append(textOf(list.getChildAt(i)).replace('\n', '|')).append('\n');
        }
        return b.toString();
    }

    private View row(String text) {
        // The search starts from the bottom because some comments appear under both the hot and
        // the latest heading, and the lower copy in the latest section is the one the tests act
        // on.
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            if (textOf(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text + " in\n" + rows());
    }

    /**
     * This post(String) is separate from the two-argument post(path, form) used to send straight
     * to the server.
     */
    private void post(final String text) throws Exception {
        ((EditText) a.findViewById(R.id.et_comment)).setText(text);
        tap(a.findViewById(R.id.btn_post));
    }

    @Test
    public void showsHotAndLatestCommentsAndPostsOne() throws Exception {
        open("1");
        // Two hot comments come first, then the latest header with 4 comments, newest first, with
        // 删除 only on the user's own row, then the end-of-data footer.
        assertEquals("热门评论|王老师|3|讲得很清楚，案例也贴近柜面实际。|2024-06-01 10:00|\n"
                + "小林|1|第三节的风险测评能再详细一点吗？|2024-06-02 10:00|\n"
                + "最新评论|4条评论|阿杰|0|收藏了，回头再看一遍。|2024-06-04 10:00|\n"
                + "王老师|0|回复 @|小林|下一期会补充风险测评的案例。|2024-06-03 10:00|\n"
                + "小林|1|第三节的风险测评能再详细一点吗？|2024-06-02 10:00|删除|\n"
                + "王老师|3|讲得很清楚，案例也贴近柜面实际。|2024-06-01 10:00|\n"
                + "暂无更多数据|\n", rows());

        // Empty input is refused in a dialog before any request is sent.
        post("");
        assertTrue(lastDialogText().contains("评论不能为空"));
        post("好课，收藏了");
        // The count goes from 4 to 5 and the new comment heads the latest section.
        waitFor("the new comment", () -> rows().contains("最新评论|5条评论|小林|0|好课，收藏了|"));
        assertTrue(rows(), row("好课").findViewById(R.id.tv_delete).getVisibility() == View.VISIBLE);
        assertEquals("", ((EditText) a.findViewById(R.id.et_comment)).getText().toString());
    }

    @Test
    public void aBlankCommentShowsTheServersMessageAndKeepsTheLogin() throws Exception {
        open("1");
        // Spaces pass the local empty check, so the rejection here comes from the server as a
        // toast.
        post("   ");
        waitFor("the server's answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
        // The server's refusal must not be taken for an expired login: no screen is started, the
        // token stays and the button is enabled again.
        assertNull(nextStarted());
        assertTrue(SP.getParam(a, "user_token", "").toString().length() > 0);
        assertTrue(a.findViewById(R.id.btn_post).isEnabled());
        assertTrue(rows().contains("4条评论"));
    }

    @Test
    public void repliesLikesReportsAndDeletesOnlyOwnComments() throws Exception {
        open("1");
        // A reply is addressed to the author of the comment tapped.
        row("讲得很清楚").findViewById(R.id.ll_content).performClick();
        runFor(100);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(textOf(menu.getWindow().getDecorView()).startsWith("王老师:讲得很清楚，案例也贴近柜面实际。\n回复\n举报"));
        menu.findViewById(R.id.tv_reply).performClick();
        post("谢谢老师");
        // The reply carries the "回复 @" prefix with the tapped comment's author, and the count
        // rises to 5.
        waitFor("the reply", () -> rows().contains("最新评论|5条评论|小林|0|回复 @|王老师|谢谢老师|"));

        // One's own comment offers no menu.
        Dialog last = ShadowDialog.getLatestDialog();
        row("谢谢老师").findViewById(R.id.ll_content).performClick();
        runFor(100);
        // Comparing by identity shows that tapping one's own comment opened no new dialog.
        assertSame(last, ShadowDialog.getLatestDialog());

        // A like counts once; a liked comment cannot be liked again.
        row("收藏了").findViewById(R.id.ll_btn_zan).performClick();
        waitFor("the like", () -> textOf(row("收藏了")).contains("阿杰\n1\n"));
        row("收藏了").findViewById(R.id.ll_btn_zan).performClick();
        // After 500 ms the second like has had time to answer, and the count is still 1.
        runFor(500);
        assertTrue(textOf(row("收藏了")).contains("阿杰\n1\n"));

        // A report is confirmed first, and taken once.
        for (String answer : new String[]{"举报成功，我们会尽快处理", "您已经举报过该评论"}) {
            row("收藏了").findViewById(R.id.ll_content).performClick();
            runFor(100);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_report).performClick();
            runFor(100);
            assertTrue(lastDialogText().startsWith("确认举报该条不恰当言论?"));
            ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
            waitFor(answer, () -> lastDialogText().contains(answer));
        }

        // Only one's own comments can be deleted.
        assertEquals(View.GONE, row("收藏了").findViewById(R.id.tv_delete).getVisibility());
        row("谢谢老师").findViewById(R.id.tv_delete).performClick();
        // Deleting the reply brings the count back from 5 to 4.
        waitFor("the list without it", () -> !rows().contains("谢谢老师") && rows().contains("4条评论"));
        assertTrue(lastDialogText().contains("删除成功"));
    }

    @Test
    public void pagesTenCommentsAtATimeAndShowsTheEmptyState() throws Exception {
        open("5");
        assertTrue(textOf(a.findViewById(R.id.empty_frame)).contains("暂无评论"));
        // With no comments only the empty frame shows, and the list's pull frame is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.coursecomment_ptr_frame1).getVisibility());

        for (int i = 1; i <= 11; i++) {
            addComment("5", "第" + i + "条");
        }
        runFor(1500); // the pull-down header closes
        ((PtrFrameLayout) a.findViewById(R.id.empty_frame)).autoRefresh();
        // Eleven comments exceed one page of ten, so this count is reached only after page 2 is
        // appended.
        waitFor("the second page", () -> list.getAdapter().getCount() == 12);
        assertEquals(View.GONE, a.findViewById(R.id.empty_frame).getVisibility());
        String rows = rows();
        assertTrue(rows, rows.startsWith("最新评论|11条评论|小林|0|第11条|"));
        // The oldest comment and the end footer show that both pages are present; the last row is
        // the user's own.
        assertTrue(rows, rows.contains("|第1条|") && rows.endsWith("|删除|\n暂无更多数据|\n"));
    }

    @Test
    @Config(qualifiers = "h470dp") // page 1 fills the screen: page 2 waits for a scroll
    public void aPostOrReplyIntoTwoPagesPutsPageOneFirstAndKeepsItsMessage() throws Exception {
        String other = token("10002", "abc123");
        for (int i = 1; i <= 8; i++) {
            // Eight comments by user 10002 push course 1 past one page.
            post("KechengComment/addCommentAction", form(other, "kecheng_id", "1", "comment_id", "0",
                    "content", "柜台实操笔记第" + i + "则"));
        }
        open("1");
        // Scrolling to the last item loads page 2, which takes the adapter from 13 to 15 items.
        list.setSelection(list.getAdapter().getCount() - 1);
        waitFor("page 2", () -> list.getAdapter().getCount() == 15);
        list.setSelection(0);
        runFor(100);

        send("定投的止盈点怎么设比较稳妥？", "发表评论成功", "最新评论|13条评论|小林|0|定投的止盈点怎么设比较稳妥？|");
        row("讲得很清楚").findViewById(R.id.ll_content).performClick();
        runFor(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_reply).performClick();
        send("谢谢老师", "回复评论成功", "最新评论|14条评论|小林|0|回复 @|王老师|谢谢老师|");
    }

    @Test
    @Config(qualifiers = "h470dp")
    public void aFailedRefreshKeepsTheCommentsAndAFailedPageIsTriedAgain() throws Exception {
        String other = token("10002", "abc123");
        for (int i = 1; i <= 8; i++) {
            post("KechengComment/addCommentAction", form(other, "kecheng_id", "1", "comment_id", "0",
                    "content", "柜台实操笔记第" + i + "则"));
        }
        open("1");
        runFor(1500);
        // While the server is down the refresh fails; the 13 items already loaded must remain.
        StubServer.down = true;
        ((PtrFrameLayout) a.findViewById(R.id.coursecomment_ptr_frame1)).autoRefresh();
        runFor(1500);
        assertEquals(13, list.getAdapter().getCount());
        list.setSelection(list.getAdapter().getCount() - 1);
        runFor(500);
        View footer = list.getChildAt(list.getChildCount() - 1);
        // Scrolling to the end with the server down leaves an error footer, and tapping it retries
        // the page.
        assertEquals("加载出错!点击重试\n", textOf(footer));
        StubServer.down = false;
        footer.performClick();
        waitFor("page 2", () -> list.getAdapter().getCount() == 15);
    }

    /** Posts the text: its message still shows after the answer, and the list then holds page 1 alone, in order. */
    private void send(String text, String message, String latest) throws Exception {
        ((EditText) a.findViewById(R.id.et_comment)).setText(text);
        clearClickGuard();
        a.findViewById(R.id.btn_post).performClick();
        // One task at a time, so that the message is seen before its own second passes.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 3000 && !lastDialogText().contains(message); i++) {
            if (main.isIdle()) {
                Thread.sleep(5);
            } else {
                main.runOneTask();
            }
        }
        assertTrue(lastDialogText(), lastDialogText().contains(message) && ShadowDialog.getLatestDialog().isShowing());
        waitFor("page 1", () -> rows().contains(latest));
        runFor(500);
        // After the post the list is reloaded to page 1 only, so page 2's items are gone.
        assertEquals(13, list.getAdapter().getCount());
        assertTrue(rows(), rows().startsWith("热门评论|王老师|3|讲得很清楚，案例也贴近柜面实际。|2024-06-01 10:00|\n"
                + "小林|1|第三节的风险测评能再详细一点吗？|2024-06-02 10:00|\n" + latest));
    }

    @Test
    public void anExpiredLoginOpensTheLoginAndReloadsOnReturn() throws Exception {
        // The stored token is replaced by one the server rejects.
        SP.setParam(RuntimeEnvironment.getApplication(), "user_token", "expired");
        ActivityController<CourseCommentActivity> c = Robolectric.buildActivity(CourseCommentActivity.class,
                new Intent().putExtra("id", "6")).setup();
        assertEquals(LoginActivity.class.getName(), waitForStarted().getComponent().getClassName());
        loginAs("10001", "123456");
        runFor(1500);
        // Pausing and resuming after the login reloads course 6, which has 3 comments.
        c.pause().resume();
        a = c.get();
        list = a.findViewById(R.id.load_more_list_view);
        waitFor("the comments", () -> rows().contains("最新评论|3条评论|"));
    }

    /** Another comment by the logged-in user, straight through the server. */
    private static void addComment(String kechengId, String content) throws Exception {
        // Sends with the stored token, so the comment belongs to the logged-in user and gets a
        // delete action.
        post("KechengComment/addCommentAction", form(SP.getParam(RuntimeEnvironment.getApplication(), "user_token", "")
                .toString(), "kecheng_id", kechengId, "comment_id", "0", "content", content));
    }
}
