package com.torranor.banktl.activity;

import android.content.Intent;
import android.widget.EditText;

import com.torranor.banktl.AppTest;
import com.torranor.banktl.R;
import com.torranor.banktl.util.SP;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginActivityTest extends AppTest {

    private static void login(LoginActivity a, String card, String password) throws Exception {
        ((EditText) a.findViewById(R.id.login_username)).setText(card);
        ((EditText) a.findViewById(R.id.login_password)).setText(password);
        tap(a.findViewById(R.id.tv_login_login));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        LoginActivity a = start(LoginActivity.class, new Intent());
        login(a, "10001", "wrong");
        waitFor("the server's answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertNull(nextStarted());
        assertEquals("", SP.getParam(a, "user_token", ""));
    }

    @Test
    public void rightPasswordOpensTheTabsWithAToken() throws Exception {
        LoginActivity a = start(LoginActivity.class, new Intent());
        login(a, "10001", "123456");
        waitFor("the tabs", a::isFinishing);
        assertEquals(TLMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(SP.getParam(RuntimeEnvironment.getApplication(), "user_token", "").toString().length() > 0);
        assertEquals("1", SP.getParam(a, "userid", ""));
    }
}
