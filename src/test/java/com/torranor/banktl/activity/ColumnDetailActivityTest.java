/*
 * Tests the column article screen: its page load, like, share-link copy, the comment flow with
 * counts refreshed on return, a repeated like, an unknown article, a missing token and a share
 * result. finishPage reads the URL the WebView was asked for and fetches it over a plain stream to
 * check that the stub serves the article. It then calls the WebViewClient's onPageFinished by hand
 * so the screen's finished-page handling runs. The first test keeps an ActivityController so it
 * can stop and restart the article around the comment list.
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.torranor.banktl.R;
import com.torranor.banktl.util.SP;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ColumnDetailActivityTest extends TopicsBase {

    /** Waits for the article's page to be asked for, checks the server serves it, and lets the WebView finish it. */
    private static String finishPage(ColumnDetailActivity a) throws Exception {
        WebView web = a.findViewById(R.id.wv_column_detail);
        waitFor("the article's page", () -> shadowOf(web).getLastLoadedUrl() != null);
        String page = shadowOf(web).getLastLoadedUrl();
        // The \A delimiter makes Scanner return the whole stream as one token.
        try (InputStream in = new URL(page).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("专栏文章"));
        }
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        return page;
    }

    @Test
    public void articleLikeShareAndCommentsCountOnReturn() throws Exception {
        loginAs("10001", "123456");
        ActivityController<ColumnDetailActivity> c = Robolectric.buildActivity(ColumnDetailActivity.class,
                new Intent().putExtra("id", "1")).setup();
        ColumnDetailActivity a = c.get();
        assertEquals("http://api.example/files/course/article.html", finishPage(a));
        View bar = a.findViewById(R.id.ll_buttom_btn);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The bar reads the like count, the comment count and the share label.
        assertEquals("12个人点赞\n2\n分享\n", textOf(bar));

        tap(a.findViewById(R.id.ll_column_detail_zan));
        waitFor("the like", () -> ShadowToast.getLatestToast() != null);
        assertEquals("点赞成功", ShadowToast.getTextOfLatestToast());
        // The count goes from 12 to 13 and the text changes form after a like, so only its start
        // is checked.
        assertTrue(textOf(bar).startsWith("13人点赞\n"));

        runFor(350);
        assertEquals("http://portal.example/share/index.php?module=columndetail&id=1",
                copyLink(a, R.id.ll_column_detail_share));
        assertEquals("复制链接成功\n", lastDialogText());

        tap(a.findViewById(R.id.ll_column_detail_comment));
        Intent comments = nextStarted();
        assertEquals(ColumnCommentListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals("1", comments.getStringExtra("id"));
        // The article is paused and stopped as if covered by the comment list.
        c.pause().stop();
        ColumnCommentListActivity list = start(ColumnCommentListActivity.class, comments);
        waitFor("the comments", () -> textOf(list.findViewById(R.id.lv_column_comment)).contains("很受鼓舞"));
        list.<EditText>findViewById(R.id.et_column_comment_inputComment).setText("受教了");
        tap(list.findViewById(R.id.btn_column_comment_commentSubmit));
        waitFor("the comment", () -> lastDialogText().equals("评论成功\n"));
        runFor(2500); // the list's refresh header settles before the screen is left
        list.finish();

        // Back on the article only the counts are fetched again; the page is not reloaded.
        WebView web = a.findViewById(R.id.wv_column_detail);
        String last = shadowOf(web).getLastLoadedUrl();
        // Restarting brings back 13 likes and 3 comments, the new comment included.
        c.restart().resume();
        waitFor("the new count", () -> textOf(bar).equals("13个人点赞\n3\n分享\n"));
        assertEquals(last, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aRepeatLikeShowsTheServersMessageAndKeepsTheCount() throws Exception {
        // User 10003 has liked article 1 before, as the liked icon resource confirms.
        loginAs("10003", "pass03");
        ColumnDetailActivity a = start(ColumnDetailActivity.class, new Intent().putExtra("id", "1"));
        finishPage(a);
        assertEquals(R.mipmap.zan2, shadowOf(a.<ImageView>findViewById(R.id.iv_column_detail_zan)
                .getDrawable()).getCreatedFromResId());
        tap(a.findViewById(R.id.ll_column_detail_zan));
        waitFor("the answer", () -> lastDialogText().equals("您已经点过赞了\n"));
        assertTrue(textOf(a.findViewById(R.id.ll_buttom_btn)).startsWith("12个人点赞\n"));
        // A repeated like is reported only by dialog, with no toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void anUnknownArticleShowsTheMessageAndNoTokenOpensTheLogin() throws Exception {
        loginAs("10001", "123456");
        // Article 99 is unknown to the server, which answers with a message.
        start(ColumnDetailActivity.class, new Intent().putExtra("id", "99"));
        waitFor("the answer", () -> lastDialogText().equals("文章不存在\n"));

        // Clearing the stored token makes the next start go to the login.
        SP.setParam(RuntimeEnvironment.getApplication(), "user_token", "");
        start(ColumnDetailActivity.class, new Intent().putExtra("id", "1"));
        assertEquals(LoginActivity.class.getName(), waitForStarted().getComponent().getClassName());
    }

    @Test
    public void aQqShareReportsWhenQqReturns() throws Exception {
        loginAs("10001", "123456");
        ColumnDetailActivity a = start(ColumnDetailActivity.class, new Intent().putExtra("id", "1"));
        finishPage(a);
        tap(a.findViewById(R.id.ll_column_detail_share));
        Dialog share = ShadowDialog.getLatestDialog();
        // Delivers an activity result as the share app's return would; the screen answers with a
        // success dialog and closes the share dialog.
        shadowOf(a).callOnActivityResult(10103, Activity.RESULT_OK, new Intent());
        runFor(500);
        assertEquals("分享成功\n", lastDialogText());
        assertFalse(share.isShowing());
    }
}
