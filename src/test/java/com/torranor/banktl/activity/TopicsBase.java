package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import com.torranor.banktl.AppTest;
import com.torranor.banktl.R;

import org.robolectric.shadows.ShadowDialog;

/** Base of the column, topic, vote and user-card tests. */
public abstract class TopicsBase extends AppTest {

    /** Taps the share button, then the share sheet's copy entry, and returns what is on the clipboard. */
    protected static String copyLink(Activity a, int shareId) throws Exception {
        clearClickGuard();
        a.findViewById(shareId).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_btn_share_copy).performClick();
        return ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
    }
}
