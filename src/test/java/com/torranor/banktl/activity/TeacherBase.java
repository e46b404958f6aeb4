package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.torranor.banktl.R;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import zxing.activity.CaptureActivity;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the teacher-day, rating and training tests. */
abstract class TeacherBase extends ScreenBase {

    @Before
    public void freshWall() {
        TeacherExpressWallActivity.isNeedRefresh = true; // as after the last wall was closed
    }

    /** Leaves a screen for another one and comes back to it. */
    static void comeBack(ActivityController<?> c) throws Exception {
        settle();
        c.pause().stop().restart().start().resume();
        runFor(100);
    }

    /** What a user does through the server's endpoint "C/a" (name, value, ...); the app's token stays. */
    static JSONObject as(String card, String password, String ca, String... kv) throws Exception {
        return post(ca, form(token(card, password), kv));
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
