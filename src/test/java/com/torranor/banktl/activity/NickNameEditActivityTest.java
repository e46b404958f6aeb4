/*
 * Covers the nickname screen and the Me tab that opens it for a result. The first test passes the
 * edit screen's result back to the Me tab by hand, then restarts the tab to confirm the server
 * keeps the name. The second test fails one submit with the server down, then checks that the next
 * request carries only the new name. The third checks that an empty name is refused by the screen
 * and a blank one by the server.
 */
package com.torranor.banktl.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.util.SP;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.http.RequestParams;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class NickNameEditActivityTest extends ScreenBase {

    @Test
    public void aNewNicknameIsKeptAndShownOnTheMeTab() throws Exception {
        loginAs("10001", "123456");
        ActivityController<UserActivity> c = open(UserActivity.class, new Intent());
        UserActivity me = c.get();
        TextView name = me.findViewById(R.id.tv_user_username);
        waitFor("the profile", () -> name.length() > 0);
        tap(me.findViewById(R.id.rl_user_name_edit));
        // The intent started for a result is captured here, because receiveResult needs it later
        // to route the edit screen's answer back.
        Intent asked = shadowOf(me).peekNextStartedActivityForResult().intent;
        NickNameEditActivity edit = openNext(NickNameEditActivity.class);
        ((EditText) edit.findViewById(R.id.et_nick_name_input)).setText("林林");
        tap(edit.findViewById(R.id.btn_nick_name_submit));
        waitFor("the answer", edit::isFinishing);
        assertEquals("设置成功\n", lastDialogText());
        // Hands the edit screen's result code and intent to the Me tab, which must then show the
        // new name without a reload.
        shadowOf(me).receiveResult(asked, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("林林", name.getText().toString());

        // Blanking the name and cycling the controller through restart proves that the name shown
        // next comes from a fresh server load.
        name.setText("");
        settle();
        c.pause().stop().restart().start().resume();
        waitFor("the profile from the server", () -> name.length() > 0);
        assertEquals("林林", name.getText().toString());
    }

    /** A submit the server does not answer closes its loading; the next one carries its own name alone. */
    @Test
    public void aFailedSubmitClosesItsLoadingAndTheNextSendsOnlyItsName() throws Exception {
        loginAs("10001", "123456");
        NickNameEditActivity edit = open(NickNameEditActivity.class, new Intent()).get();
        EditText input = edit.findViewById(R.id.et_nick_name_input);
        input.setText("林林");
        StubServer.down = true;
        tap(edit.findViewById(R.id.btn_nick_name_submit));
        // The latest dialog right after the tap is the loading dialog. With no answer it must
        // close while the screen stays open.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("the loading to close", () -> !loading.isShowing());
        assertFalse(edit.isFinishing());

        StubServer.down = false;
        input.setText("阿林");
        tap(edit.findViewById(R.id.btn_nick_name_submit));
        waitFor("the answer", edit::isFinishing);
        // "nickname" must be the second name only.
        assertEquals("阿林", ((RequestParams) ReflectionHelpers.getField(edit, "params")).getStringParameter("nickname"));
    }

    @Test
    public void anEmptyNicknameIsRefusedByTheScreenOrByTheServer() throws Exception {
        loginAs("10001", "123456");
        NickNameEditActivity edit = open(NickNameEditActivity.class, new Intent()).get();
        tap(edit.findViewById(R.id.btn_nick_name_submit));
        // The empty case is refused before any request is sent. Two spaces get past the screen,
        // the server refuses them with the same text, and the wait tells the two dialogs apart by
        // instance.
        assertEquals("昵称不能为空\n", lastDialogText());
        Dialog first = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.et_nick_name_input)).setText("  ");
        tap(edit.findViewById(R.id.btn_nick_name_submit));
        waitFor("the server's answer",
                () -> ShadowDialog.getLatestDialog() != first && lastDialogText().equals("昵称不能为空\n"));
        assertFalse(edit.isFinishing());
        // The server must still hold the nickname it had before both attempts.
        assertEquals("小林", post("User/indexAction", "token=" + SP.getParam(edit, "user_token", ""))
                .getJSONObject("data").getString("nickname"));
    }
}
