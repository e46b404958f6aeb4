/*
 * Checks that dismissing an AlertDialog that was never shown throws nothing and leaves it not
 * showing; the dialog is built on a MyMoreActivity opened through ScreenBase.
 */
package com.torranor.banktl.view.dialog;

import android.content.Intent;

import com.torranor.banktl.activity.MyMoreActivity;
import com.torranor.banktl.activity.ScreenBase;

import org.junit.Test;

import static org.junit.Assert.assertFalse;

public class AlertDialogTest extends ScreenBase {

    @Test
    public void aDialogNeverShownIsDismissedQuietly() throws Exception {
        AlertDialog d = new AlertDialog(open(MyMoreActivity.class, new Intent()).get());
        d.dismiss();
        assertFalse(d.isShowing());
    }
}
