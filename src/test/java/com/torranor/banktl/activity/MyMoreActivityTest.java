/*
 * Drives the "more" screen of the app and the screens it leads to: feedback, about and log-out.
 * Each test logs in first, opens a screen through its controller and taps views. Replies come
 * later, so the tests then wait on dialog text, view text or started intents. The two feedback
 * tests also read the screen's private "params" field by reflection, to see what the last request
 * really carried. The log-out test reads the shared preferences after the screen has finished.
 */
package com.torranor.banktl.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.util.SP;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.http.RequestParams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MyMoreActivityTest extends ScreenBase {

    @Test
    public void feedbackIsSentAndAnEmptyOneIsRefused() throws Exception {
        loginAs("10001", "123456");
        tap(open(MyMoreActivity.class, new Intent()).get().findViewById(R.id.tv_user_more_opinion));
        MyMoreOpinionActivity o = openNext(MyMoreOpinionActivity.class);
        tap(o.findViewById(R.id.btn_help_feedback));
        // The empty-text check shows its dialog at once, before any request is made, so it is
        // asserted without a wait.
        assertEquals("意见不能为空\n", lastDialogText());
        EditText text = o.findViewById(R.id.tl_user_feedback);
        text.setText("希望课程能调节播放速度");
        tap(o.findViewById(R.id.btn_help_feedback));
        waitFor("the answer", () -> lastDialogText().equals("提交成功!\n"));
        // A successful send keeps the screen open and leaves the typed text in the box, which this
        // and the next assert pin down.
        assertFalse(o.isFinishing());
        assertEquals("希望课程能调节播放速度", text.getText().toString());
    }

    @Test
    public void aSecondFeedbackCarriesOnlyItsOwnText() throws Exception {
        loginAs("10001", "123456");
        MyMoreOpinionActivity o = open(MyMoreOpinionActivity.class, new Intent()).get();
        EditText text = o.findViewById(R.id.tl_user_feedback);
        text.setText("希望课程能调节播放速度");
        tap(o.findViewById(R.id.btn_help_feedback));
        waitFor("the first answer", () -> lastDialogText().equals("提交成功!\n"));
        // Kept so that the second wait can tell the new success dialog from the first one, since
        // both show the same text.
        Dialog first = ShadowDialog.getLatestDialog();
        text.setText("希望增加离线字幕");
        tap(o.findViewById(R.id.btn_help_feedback));
        waitFor("the second answer", () -> ShadowDialog.getLatestDialog() != first && lastDialogText().equals("提交成功!\n"));
        // "content" must hold only the second text, neither joined to the first nor left over from
        // it.
        assertEquals("希望增加离线字幕",
                ((RequestParams) ReflectionHelpers.getField(o, "params")).getStringParameter("content"));
    }

    @Test
    public void aboutShowsTheVersionAndTheServersText() throws Exception {
        loginAs("10001", "123456");
        tap(open(MyMoreActivity.class, new Intent()).get().findViewById(R.id.tv_user_more_about_us));
        MyMoreAboutUsActivity about = openNext(MyMoreAboutUsActivity.class);
        TextView content = about.findViewById(R.id.tv_about_us_content);
        // The about text comes from the server, so the wait only asks for any text before the
        // content is checked.
        waitFor("the text", () -> content.length() > 0);
        assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_about_us_appVersion)).getText().toString());
        assertTrue(content.getText().toString().startsWith("本应用是银行员工培训学习平台"));
    }

    @Test
    public void logOutClearsTheTokenAndOpensTheLogin() throws Exception {
        loginAs("10001", "123456");
        UserActivity me = open(UserActivity.class, new Intent()).get();
        waitFor("the profile", () -> ((TextView) me.findViewById(R.id.tv_user_username)).length() > 0);
        tap(me.findViewById(R.id.rl_my_five_more));
        MyMoreActivity more = openNext(MyMoreActivity.class);
        tap(more.findViewById(R.id.tv_user_more_logout));
        // Log-out finishes the screen at once and starts the login with type 1. Both keys must
        // read back as "", not as the default "x", so they are stored as empty rather than left
        // missing.
        assertTrue(more.isFinishing());
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("type", 0));
        assertEquals("", SP.getParam(more, "user_token", "x"));
        assertEquals("", SP.getParam(more, "userid", "x"));
    }
}
