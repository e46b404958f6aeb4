package com.torranor.banktl.view.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog in the given style showing the given layout; the content is set in the constructor so
 * the caller can look up its views straight away.
 */
public class BaseDialog extends Dialog {

    /**
     * themeResId 0 gives the context's default dialog theme.
     */
    public BaseDialog(Context context, int themeResId, int layoutResId) {
        super(context, themeResId);
        setContentView(layoutResId);
    }
}
