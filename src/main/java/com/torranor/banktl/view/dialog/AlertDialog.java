/*
 * Shows a confirm dialog with a message and positive and negative buttons, animating in and out.
 * Callers set the message and listeners, then show it. onCreate inflates the layout, finds the
 * views and builds the bounce-in and zoom-out animators, and onAttachedToWindow plays the entrance
 * on the inflated root. dismiss plays the exit animation, and the window closes only from that
 * animation's end callback, through superDismiss. The buttons only forward to their listeners, so
 * closing the dialog after a click is left to the listener.
 */
package com.torranor.banktl.view.dialog;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.view.dialog.animatorSet.BaseAnimatorSet;
import com.torranor.banktl.view.dialog.animatorSet.BounceEnter;
import com.torranor.banktl.view.dialog.animatorSet.ZoomOutExit;

/**
 * 警告弹窗
 */
public class AlertDialog extends Dialog {


    /**
     * Entrance and exit animators, created in initView; both stay null until the dialog has been
     * shown once.
     */
    private BaseAnimatorSet mShowSet;
    private BaseAnimatorSet mHideSet;

    /**
     * Root of the inflated layout, which both animators play on.
     */
    private View main_view;
    private Button negativeButton;

    private Button positiveButton;



    private TextView messageView;



    /**
     * Message text stored by setTitle and copied into messageView once, in initEvent.
     */
    private String title;



    /**
     * Both listeners are read at click time, so they may be set before or after show.
     */
    private onNegativeClickListener negativeClickListener;
    private onPositiveClickListener positiveClickListener;

    private Context context;

    public interface onNegativeClickListener {
        void onNegativeClick();
    }


    public interface onPositiveClickListener {
        void onPositiveClick();
    }



    /**
     * Applies the no-title, transparent-background setup in the constructor, because
     * requestWindowFeature has to run before any content is set.
     */
    public AlertDialog(Context context) {
        super(context);
        setDialogTheme();
        this.context = context;
    }

    /**
     * Unlike the one-argument constructor, this one skips setDialogTheme and leaves the window as
     * the given theme defines it.
     */
    public AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    private void setDialogTheme() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Color 0 is fully transparent, so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

        @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        main_view=LayoutInflater.from(context).inflate(
                R.layout.layout_alert_dialog, null);
        setContentView(main_view);
        // Touching outside cancels the dialog, and Dialog's cancel goes through the overridden
        // dismiss, so the exit animation still plays.
        setCanceledOnTouchOutside(true);
        // initEvent must follow initView because it uses the views found there.
        initView();
        initEvent();
    }




    private void initView() {


            messageView = findViewById(R.id.message);
            negativeButton = findViewById(R.id.negativeButton);

            positiveButton = findViewById(R.id.positiveButton);

            mShowSet = new BounceEnter();
            mHideSet = new ZoomOutExit();

    }

    private void initEvent() {

            // A null title keeps whatever text the layout defines.
            if (title != null) {
                messageView.setText(title);
            }

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (positiveClickListener != null) {
                        positiveClickListener.onPositiveClick();
                    }
                }
            });

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeClickListener != null) {
                        negativeClickListener.onNegativeClick();
                    }
                }
            });

    }

    /**
     * Returns true when context is non-null and is either not an Activity or an Activity that is
     * not finishing. For example, a finishing Activity gives false and an application Context
     * gives true.
     */
    public boolean isContextValid() {
        boolean flag = false;
        if (context != null) {
            if (context instanceof Activity) {
                Activity act = (Activity) context;
                if (act.isFinishing()) {

                } else {
                    flag = true;
                }
            } else {
                flag = true;
            }
        }
        return flag;
    }


    /**
     * Overload of Dialog.setTitle(CharSequence) that Java picks for String arguments. It only
     * takes effect if called before the first show, because the text is applied in onCreate.
     */
    public void setTitle(String title) {
        this.title = title;
    }


    public void setPositiveClickListener(onPositiveClickListener positiveClickListener) {
        this.positiveClickListener = positiveClickListener;
    }

    public void setNegativeClickListener(onNegativeClickListener negativeClickListener) {
        this.negativeClickListener = negativeClickListener;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mShowSet.listener(new BaseAnimatorSet.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {


            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).playOn(main_view);
    }

    @Override
    public void dismiss() {
        // A dialog never shown has not run onCreate: there is nothing to animate or close.
        if (mHideSet == null) {
            return;
        }
        mHideSet.listener(new BaseAnimatorSet.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                 // The window closes only here; without this call, dismiss would animate but leave
                 // the dialog open.
                 superDismiss();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        }).playOn(main_view);
    }

    /**
     * Bypasses the animated override to close the window at once.
     */
    public void superDismiss() {
        super.dismiss();
    }

}
