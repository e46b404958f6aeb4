package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import static org.junit.Assert.assertEquals;

/** Helpers of the Circle Q&A tests. */
abstract class QaBase extends ScreenBase {

    /** What another user does through the server's endpoint "C/a" (name, value, ...); 小林 is logged in after. */
    static void as(String card, String password, String ca, String... kv) throws Exception {
        JSONObject r = post(ca, form(token(card, password), kv));
        assertEquals(r.toString(), "0", r.getString("code"));
        loginAs("10001", "123456");
    }

    /**
     * Starts a screen once the pull-to-refresh headers of the screens open have closed: starting idles the looper,
     * which a closing header keeps busy for ever.
     */
    static <T extends Activity> T settleAndStart(Class<T> cls, Intent intent) throws Exception {
        runFor(2500);
        return start(cls, intent);
    }
}
