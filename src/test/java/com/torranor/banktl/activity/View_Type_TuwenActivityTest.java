/*
 * Checks that with the stub server down, the picture screen's loading dialog is no longer showing
 * two simulated seconds after it starts fetching an image that cannot be loaded.
 */
package com.torranor.banktl.activity;

import android.app.Dialog;
import android.content.Intent;

import com.torranor.banktl.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertFalse;

public class View_Type_TuwenActivityTest extends AppTest {

    @Test
    public void aPictureThatCannotBeFetchedClosesTheLoadingHud() throws Exception {
        StubServer.down = true;
        start(View_Type_TuwenActivity.class, new Intent().putExtra("url", "http://api.example/files/img/none.png"));
        runFor(2000);
        // The latest dialog is taken to be the loading dialog the screen opened.
        Dialog hud = ShadowDialog.getLatestDialog();
        assertFalse(hud.isShowing());
    }
}
