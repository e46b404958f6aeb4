/*
 * Keeps the single HUD in static fields: dialog is the one showing, and loadingShown says whether
 * it is the loading kind. Each show call first closes whatever is up, builds a rounded dark panel
 * with an optional spinner above the text, shows it and records it. A message HUD schedules its
 * own close on the main looper, which acts only if that HUD is still the current one. The error,
 * success, info and plain message methods behave the same. None of the state is synchronized.
 */
package com.torranor.banktl.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * One small HUD dialog at a time: a loading one that stays until {@link #dismiss()}, and message ones
 * that close themselves after about a second.
 */
public class SimpleHUD {

    /**
     * How long, in milliseconds, a message HUD stays before its timer closes it.
     */
    private static final long MESSAGE_MS = 1000;

    private static Dialog dialog;
    private static boolean loadingShown;

    public static void showLoadingMessage(Context context, String msg, boolean cancelable) {
        show(context, msg, true, cancelable);
    }

    public static void showErrorMessage(Context context, String msg) {
        show(context, msg, false, true);
    }

    public static void showSuccessMessage(Context context, String msg) {
        show(context, msg, false, true);
    }

    public static void showInfoMessage(Context context, String msg) {
        show(context, msg, false, true);
    }

    public static void showMessage(Context context, String msg) {
        show(context, msg, false, true);
    }

    /** Closes a loading HUD; a message HUD closes itself. */
    public static void dismiss() {
        // A message HUD is left alone here, so a dismiss from a finished load does not cut short
        // an error shown after it.
        if (loadingShown) {
            close();
        }
    }

    private static void close() {
        if (dialog != null) {
            Activity owner = dialog.getOwnerActivity();
            // A finishing activity takes its windows with it; dismissing then would fail.
            if (dialog.isShowing() && (owner == null || !owner.isFinishing())) {
                dialog.dismiss();
            }
            // Cleared even when the window was not dismissed, so later calls never act on an old
            // dialog.
            dialog = null;
        }
    }

    private static void show(Context context, String msg, boolean loading, boolean cancelable) {
        // For a finishing activity nothing happens at all, and any HUD already up is left as it
        // is.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        close();
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        panel.setPadding(pad, pad, pad, pad);
        panel.setMinimumWidth((int) (100 * density));
        GradientDrawable bg = new GradientDrawable();
        // ARGB colour: black with alpha 0xCC out of 0xFF, about 80% opaque.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * density);
        panel.setBackground(bg);
        if (loading) {
            panel.addView(new ProgressBar(context));
        }
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, loading ? pad / 2 : 0, 0, 0);
        text.setText(msg);
        panel.addView(text);

        final Dialog hud = new Dialog(context);
        if (context instanceof Activity) {
            // Recording the owner lets close() skip dismissing once that activity is finishing.
            hud.setOwnerActivity((Activity) context);
        }
        hud.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hud.setContentView(panel);
        hud.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Removes the dimming a dialog normally puts behind itself, so only the panel shows.
        hud.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        hud.setCancelable(cancelable);
        hud.show();
        dialog = hud;
        // A loading call sets this to true so dismiss() will close it; a later message call sets
        // it back to false.
        loadingShown = loading;
        if (!loading) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Compared by identity, so a timer whose HUD was already replaced does
                    // nothing. For example, an error at 0 ms followed by loading at 400 ms leaves
                    // the 1000 ms timer without effect.
                    if (dialog == hud) {
                        close();
                    }
                }
            }, MESSAGE_MS);
        }
    }
}
