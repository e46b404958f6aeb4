// Stand-in for CheckVersionLib v2's CustomVersionDialogListener: supplies the app's own update dialog.
package com.allenliu.versionchecklib.v2.callback;

import android.app.Dialog;
import android.content.Context;

import com.allenliu.versionchecklib.v2.builder.UIData;

public interface CustomVersionDialogListener {

    /**
     * Returns the dialog to show for the update; its views with the ids versionchecklib_version_dialog_commit
     * and versionchecklib_version_dialog_cancel start the download and decline it.
     */
    Dialog getCustomVersionDialog(Context context, UIData versionBundle);
}
