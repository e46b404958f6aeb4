package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.torranor.banktl.AppTest;
import com.torranor.banktl.util.SP;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** Helpers of the Circle Q&A tests; a tall screen lays every row of a list out. */
@Config(qualifiers = "w360dp-h2000dp")
abstract class QaBase extends AppTest {

    /** What another user does through the server's endpoint "C/a" (name, value, ...); 小林 is logged in after. */
    static void as(String card, String password, String ca, String... kv) throws Exception {
        loginAs(card, password);
        StringBuilder b = new StringBuilder("token=" + SP.getParam(RuntimeEnvironment.getApplication(), "user_token", ""));
        for (int i = 0; i < kv.length; i += 2) {
            b.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        String[] c = ca.split("/");
        HttpURLConnection h = (HttpURLConnection) new URL(
                "http://api.example/app/index.php?c=" + c[0] + "&a=" + c[1]).openConnection();
        h.setDoOutput(true);
        try (OutputStream out = h.getOutputStream()) {
            out.write(b.toString().getBytes("UTF-8"));
        }
        JSONObject r;
        try (Scanner s = new Scanner(h.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            r = new JSONObject(s.next());
        }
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

    /** The number of data rows in the list. */
    static int rows(ListView lv) {
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** The row view of data row i (0-based), laid out. */
    static View row(ListView lv, int i) {
        return lv.getChildAt(lv.getHeaderViewsCount() + i - lv.getFirstVisiblePosition());
    }

    static void tapRow(ListView lv, int i) {
        int p = lv.getHeaderViewsCount() + i;
        lv.performItemClick(row(lv, i), p, lv.getItemIdAtPosition(p));
    }
}
