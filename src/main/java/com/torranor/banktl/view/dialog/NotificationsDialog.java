/*
 * A dialog with two buttons: cancel just closes it, and settings closes it and opens the system's
 * details screen for this app's package, where notifications can be switched on.
 */
package com.torranor.banktl.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.torranor.banktl.R;

/**
 * Tells the person that notifications are off and offers the app's system settings page.
 */
public class NotificationsDialog extends Dialog {

    public NotificationsDialog(final Context context) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_notifications);
        findViewById(R.id.notifications_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.notifications_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the start, so the dialog is not still up when the person comes
                // back.
                dismiss();
                // Uri.fromParts builds a package-scheme URI with this app's package name, which is
                // the form this settings action expects.
                context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", context.getPackageName(), null)));
            }
        });
    }
}
