package com.torranor.banktl.activity;

import android.widget.ListView;

import com.torranor.banktl.AppTest;
import com.torranor.banktl.model.CourseModel;
import com.torranor.banktl.util.SP;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** What the course lists under test show, and a course change made on the server as the detail screen does. */
final class CourseRows {
    private CourseRows() {
    }

    /** The course tab's shared state as at start: all courses, no pending refresh (other screens set it). */
    static void courseTabAtStart() {
        // These are static fields, so they outlive a test and must be reset before each one.
        CourseActivity.setNeedR(false, "0");
        CourseActivity.isHomeNewCourse = false;
        CourseActivity.isNeesShowClass = false;
    }

    /** The courses of a list, in order. */
    static List<CourseModel> rows(ListView lv) {
        List<CourseModel> l = new ArrayList<>();
        // A list with no adapter yet gives an empty result.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            // Entries that are not courses, such as headers or footers, are skipped.
            if (lv.getItemAtPosition(i) instanceof CourseModel) {
                l.add((CourseModel) lv.getItemAtPosition(i));
            }
        }
        return l;
    }

    static String titles(List<CourseModel> rows) {
        StringBuilder b = new StringBuilder();
        for (CourseModel m : rows) {
            // A comma goes between titles, none before the first.
            b.append(b.length() == 0 ? "" : ",").append(m.getTitle());
        }
        return b.toString();
    }

    static String titles(ListView lv) {
        return titles(rows(lv));
    }

    /** Favourites (favoriteAction) or likes (loveAction) the course for the logged-in user, as its detail screen does. */
    static void act(String action, String id) throws Exception {
        // Uses the logged-in user's token, so the change counts for that user.
        AppTest.post("Kecheng/" + action,
                AppTest.form(SP.getParam(RuntimeEnvironment.getApplication(), "user_token", "").toString(), "id", id));
    }
}
