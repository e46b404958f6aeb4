/*
 * Exercises the user card dialog. Opened from the profile screen, it fills with the logged-in
 * user's fields from the server and closes on its close view. For an id the server does not know,
 * it shows the server's message. After superDismiss, no static field of the class holds a View.
 */
package com.torranor.banktl.view.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.activity.ScreenBase;
import com.torranor.banktl.activity.MyMoreActivity;
import com.torranor.banktl.activity.UserActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class UserInfoDialogTest extends ScreenBase {

    @Test
    public void theCardShowsThePersonFromTheServerAndCloses() throws Exception {
        loginAs("10001", "123456");
        UserActivity me = open(UserActivity.class, new Intent()).get();
        waitFor("the profile", () -> ((TextView) me.findViewById(R.id.tv_user_username)).length() > 0);
        tap(me.findViewById(R.id.iv_user_position));
        Dialog card = ShadowDialog.getLatestDialog();
        waitFor("the card", () -> ((TextView) card.findViewById(R.id.tv_user_info_userName)).length() > 0);
        // The whole window's text is compared, so this pins every filled field and the order they
        // appear in.
        assertEquals("小林\n林晓\n10001\n勤学学员\n180\n个人金融部\n城东支行\n", textOf(card.getWindow().getDecorView()));
        tap(card.findViewById(R.id.iv_user_info_cha));
        runFor(1000);
        assertFalse(card.isShowing());
    }

    @Test
    public void aPersonTheServerDoesNotKnowShowsItsMessage() throws Exception {
        loginAs("10001", "123456");
        // Id 99 is unknown to the stub server, and its reply message is the only text in the
        // latest dialog.
        new UserInfoDialog(open(MyMoreActivity.class, new Intent()).get(), "99").show();
        waitFor("the message", () -> lastDialogText().equals("用户不存在\n"));
    }

    @Test
    public void aClosedCardKeepsNoViewOfItsScreen() throws Exception {
        loginAs("10001", "123456");
        UserInfoDialog card = new UserInfoDialog(open(MyMoreActivity.class, new Intent()).get(), "1");
        card.show();
        // superDismiss is called directly; the loop then reads every static field of
        // UserInfoDialog, since one holding a View would keep a closed card's screen reachable.
        card.superDismiss();
        for (Field f : UserInfoDialog.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                assertFalse(f.getName(), f.get(null) instanceof View);
            }
        }
    }
}
