/*
 * Drives the login screen under Robolectric. Each test starts LoginActivity, types a card number
 * and password, taps the login button and waits for the asynchronous answer, using the start, tap,
 * waitFor, nextStarted and runFor helpers inherited from AppTest. A rejected password must leave
 * the screen open with no stored token. A correct one must finish it, start TLMainActivity and
 * save a token and a user id. The last test sends every xUtils request through a recording proxy
 * and checks that each server call uses https.
 */
package com.torranor.banktl.activity;

import android.content.Intent;
import android.widget.EditText;

import com.torranor.banktl.AppTest;
import com.torranor.banktl.R;
import com.torranor.banktl.util.SP;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.xutils.HttpManager;
import org.xutils.http.RequestParams;
import org.xutils.x;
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
        // The toast appears only once the request has answered, so the test polls for it instead
        // of asserting at once.
        waitFor("the server's answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertNull(nextStarted());
        // The empty default comes back only when no token was saved by the failed attempt.
        assertEquals("", SP.getParam(a, "user_token", ""));
    }

    @Test
    public void rightPasswordOpensTheTabsWithAToken() throws Exception {
        LoginActivity a = start(LoginActivity.class, new Intent());
        login(a, "10001", "123456");
        waitFor("the tabs", a::isFinishing);
        assertEquals(TLMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // A non-empty token read through the application context shows the successful login stored
        // it app-wide.
        assertTrue(SP.getParam(RuntimeEnvironment.getApplication(), "user_token", "").toString().length() > 0);
        assertEquals("1", SP.getParam(a, "userid", ""));
    }

    @Test
    public void theLoginAndTheTabsCallTheServerOverHttpsOnly() throws Exception { // pictures are not the server's calls
        List<String> calls = new ArrayList<>();
        // The real manager is kept so the proxy can forward to it and the finally block can put it
        // back for later tests.
        HttpManager real = x.http();
        x.Ext.setHttpManager((HttpManager) Proxy.newProxyInstance(HttpManager.class.getClassLoader(),
                new Class<?>[] {HttpManager.class}, (proxy, m, args) -> {
                    for (Object arg : args) {
                        // Only URIs containing "index.php" are recorded as server calls.
                        if (arg instanceof RequestParams && ((RequestParams) arg).getUri().contains("index.php")) {
                            calls.add(((RequestParams) arg).getUri());
                        }
                    }
                    // Forwarding with the original arguments lets each request still reach the
                    // server while it is being recorded.
                    return m.invoke(real, args);
                }));
        try {
            LoginActivity a = start(LoginActivity.class, new Intent());
            login(a, "10001", "123456");
            waitFor("the tabs", a::isFinishing);
            start(TLMainActivity.class, nextStarted());
            // More than five calls means the tab screen's own requests have been made, not just
            // the login; the extra second lets late ones be recorded too.
            waitFor("the tabs' calls", () -> calls.size() > 5);
            runFor(1000);
        } finally {
            x.Ext.setHttpManager(real);
        }
        for (String uri : calls) {
            assertTrue(uri, uri.startsWith("https://"));
        }
    }
}
