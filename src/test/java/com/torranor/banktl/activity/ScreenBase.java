package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.torranor.banktl.AppTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the tests of list screens (Me tab, teacher day, Q&A); a tall screen lays every row of a list out. */
@Config(qualifiers = "w360dp-h2000dp")
public abstract class ScreenBase extends AppTest {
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
