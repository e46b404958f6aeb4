package com.torranor.banktl.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the pushed activities so that they can all be closed at once (exit, logout, re-login).
 */
public class APPManager {

    private static final APPManager INSTANCE = new APPManager();

    /**
     * Only finishAllActivity empties this list; an activity that finishes by itself stays in it
     * until then.
     */
    private final List<Activity> activities = new ArrayList<>();

    private APPManager() {
    }

    public static APPManager getInstance() {
        return INSTANCE;
    }

    public void pushOneActivity(Activity activity) {
        activities.add(activity);
    }

    public void finishAllActivity() {
        for (Activity activity : activities) {
            // Activities already finishing are skipped, so finish() is not asked twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
