/*
 * Checks that the result screen's "please wait" HUD closes when its fetch fails because the stub
 * server is marked down.
 */
package com.torranor.banktl.activity;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

public class CircleTopicVoteResultActivityTest extends TopicsBase {

    @Test
    public void aFailedLoadClosesTheLoadingHud() throws Exception {
        loginAs("10001", "123456");
        StubServer.down = true;
        start(CircleTopicVoteResultActivity.class, new Intent().putExtra("id", "2"));
        // Taken right after start, while the request is pending, so the wait targets that very
        // HUD.
        Dialog hud = ShadowDialog.getLatestDialog();
        assertEquals("请稍后...\n", lastDialogText());
        waitFor("the HUD to close", () -> !hud.isShowing());
    }
}
