package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.torranor.banktl.AppTest;
import com.torranor.banktl.R;
import com.torranor.banktl.util.SP;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import zxing.activity.CaptureActivity;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the teacher-day, rating and training tests; a tall screen lays every row of a list out. */
@Config(qualifiers = "w360dp-h2000dp")
abstract class TeacherBase extends AppTest {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void freshWall() {
        TeacherExpressWallActivity.isNeedRefresh = true; // as after the last wall was closed
    }

    /** Closes the screens a test opened, so that none stays registered for events in the next test. */
    @After
    public void closeScreens() throws Exception {
        settle();
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    /**
     * Lets running animations end: a screen's start or stop runs the main looper without moving its clock, and
     * a pull-to-refresh frame still scrolling would then re-post itself for ever.
     */
    static void settle() throws Exception {
        waitFor("the screens to settle", () -> shadowOf(Looper.getMainLooper()).isIdle());
    }

    <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) throws Exception {
        settle();
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c;
    }

    /** Opens the screen that the app asked to start last, checking its class. */
    <T extends Activity> T openNext(Class<T> cls) throws Exception {
        Intent i = nextStarted();
        org.junit.Assert.assertEquals(cls.getName(), i.getComponent().getClassName());
        return open(cls, i).get();
    }

    /** Leaves a screen for another one and comes back to it. */
    static void comeBack(ActivityController<?> c) throws Exception {
        settle();
        c.pause().stop().restart().start().resume();
        runFor(100);
    }


    /** What a user does through the server's endpoint "C/a" (name, value, ...); the app's token stays. */
    static JSONObject as(String card, String password, String ca, String... kv) throws Exception {
        Object mine = SP.getParam(RuntimeEnvironment.getApplication(), "user_token", "");
        Object uid = SP.getParam(RuntimeEnvironment.getApplication(), "userid", "");
        loginAs(card, password);
        StringBuilder b = new StringBuilder("token=" + SP.getParam(RuntimeEnvironment.getApplication(), "user_token", ""));
        for (int i = 0; i < kv.length; i += 2) {
            b.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        SP.setParam(RuntimeEnvironment.getApplication(), "user_token", mine);
        SP.setParam(RuntimeEnvironment.getApplication(), "userid", uid);
        String[] c = ca.split("/");
        HttpURLConnection h = (HttpURLConnection) new URL(
                "http://api.example/app/index.php?c=" + c[0] + "&a=" + c[1]).openConnection();
        h.setDoOutput(true);
        try (OutputStream out = h.getOutputStream()) {
            out.write(b.toString().getBytes("UTF-8"));
        }
        try (Scanner s = new Scanner(h.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(s.next());
        }
    }

    /** A table of the server's data, to read what the app stored. */
    static JSONArray table(String name) throws Exception {
        Class<?> db = Class.forName("stubserver.Db");
        Field data = db.getDeclaredField("data");
        data.setAccessible(true);
        synchronized (db) {
            return new JSONArray(((JSONObject) data.get(null)).getJSONArray(name).toString());
        }
    }

    static int rows(ListView lv) {
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** The laid-out view of data row i (0-based). */
    static View row(ListView lv, int i) {
        return lv.getChildAt(lv.getHeaderViewsCount() + i - lv.getFirstVisiblePosition());
    }

    /** Taps the list's QR button, "scans" the code with the scanner and hands its result back to the list. */
    static void scan(Activity list, String code) throws Exception {
        tap(list.findViewById(R.id.go_capture));
        Intent toScan = shadowOf(list).getNextStartedActivityForResult().intent;
        nextStarted();
        settle();
        CaptureActivity cap = Robolectric.buildActivity(CaptureActivity.class, toScan).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) cap.findViewById(android.R.id.content)).getChildAt(0);
        if (code == null) {
            cap.onBackPressed();
        } else {
            ((EditText) form.getChildAt(0)).setText(code);
            form.getChildAt(1).performClick();
        }
        shadowOf(list).receiveResult(toScan, shadowOf(cap).getResultCode(), shadowOf(cap).getResultIntent());
    }

    /** On the rating form: the given option of every choice question, and text typed into every written one. */
    static void answer(ListView questions, int option, String text) {
        for (int i = 0; i < questions.getChildCount(); i++) {
            View q = questions.getChildAt(i);
            RadioGroup g = q.findViewById(R.id.rg_teacher_options);
            if (g.getVisibility() == View.VISIBLE) {
                g.getChildAt(option).performClick();
            } else {
                EditText e = q.findViewById(R.id.et_score_answer);
                e.requestFocus();
                e.setText(text);
            }
        }
    }
}
