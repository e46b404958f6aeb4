package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.torranor.banktl.AppTest;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the Me-tab tests; a tall screen lays every row of a list out. */
@Config(qualifiers = "w360dp-h2000dp")
public abstract class MeBase extends AppTest {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Closes the screens a test opened, once their server calls and animations are over. */
    @After
    public void closeScreens() throws Exception {
        settle();
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    /** Lets running animations end (starting a screen runs the looper without moving its clock). */
    public static void settle() throws Exception {
        waitFor("the screens to settle", () -> shadowOf(Looper.getMainLooper()).isIdle());
    }

    public <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) throws Exception {
        settle();
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c;
    }

    /** Opens the screen that the app asked to start last, checking its class. */
    public <T extends Activity> T openNext(Class<T> cls) throws Exception {
        Intent i = nextStarted();
        assertEquals(cls.getName(), i == null ? null : i.getComponent().getClassName());
        return open(cls, i).get();
    }


    /** Calls "C/a" of the stand-in server as another person's phone does ("token=...&..."). */
    public static JSONObject post(String ca, String body) throws Exception {
        String[] p = ca.split("/");
        HttpURLConnection c = (HttpURLConnection) new URL(
                "http://api.example/app/index.php?c=" + p[0] + "&a=" + p[1]).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next());
        }
    }

    /** Logs the card in on another phone and gives its token. */
    public static String token(String card, String password) throws Exception {
        return post("Public/loginAction", "usercard=" + card + "&password=" + password)
                .getJSONObject("data").getString("token");
    }

    public static int rows(ListView lv) {
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** The laid-out view of data row i (0-based). */
    public static View row(ListView lv, int i) {
        return lv.getChildAt(lv.getHeaderViewsCount() + i - lv.getFirstVisiblePosition());
    }

    /** Taps data row i. */
    public static void tapRow(ListView lv, int i) {
        int position = lv.getHeaderViewsCount() + i;
        lv.performItemClick(row(lv, i), position, lv.getItemIdAtPosition(position));
    }
}
