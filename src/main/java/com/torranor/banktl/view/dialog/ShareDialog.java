/*
 * Presents a share menu of four share targets and a cancel row, each a tappable layout whose tap
 * is handed to a listener interface the caller supplies. The dialog does no sharing itself and
 * does not close on these taps, so callers decide what happens and call dismiss. Each click
 * handler reads its listener field at tap time, so listeners may be set either before or after
 * show. The content view bounces in when the window is attached and zooms out before the real
 * dismissal.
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
import android.widget.RelativeLayout;

import com.torranor.banktl.R;
import com.torranor.banktl.view.dialog.animatorSet.BaseAnimatorSet;
import com.torranor.banktl.view.dialog.animatorSet.BounceEnter;
import com.torranor.banktl.view.dialog.animatorSet.ZoomOutExit;

/**
 * Holds one optional listener per row; a tap on a row with no listener set does nothing.
 */
public class ShareDialog extends Dialog {
    private Context context;
    private RelativeLayout rl_btn_share_wechat;
    private RelativeLayout rl_btn_share_moment;
    private RelativeLayout rl_btn_share_qq;
    private RelativeLayout rl_btn_share_copy;
    private RelativeLayout rl_cancle;
    private View main_view;
    private BaseAnimatorSet mShowSet;
    private BaseAnimatorSet mHideSet;

    /**
     * The theme is set here because requestWindowFeature has to run before setContentView in
     * onCreate.
     */
    public ShareDialog(Context context) {
        super(context);
        setDialogTheme();
        this.context = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //view init
        main_view = LayoutInflater.from(context).inflate(R.layout.dialog_share_layout,null);
        // The root is kept in main_view as the target for both animation sets.
        setContentView(main_view);
        // A touch outside cancels the dialog. Dialog.cancel then calls the overridden dismiss, so
        // the exit animation plays, but the listener given to setCancleListener is not called on
        // that path.
        setCanceledOnTouchOutside(true);
        // initView must run before initEvent, which dereferences the views it looks up.
        initView();
        initEvent();
    }


    private void setDialogTheme() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Each listener field stays null until its setter is called, and a later setter call replaces
     * the earlier listener.
     */
    private onShareWechatOnclickListener onShareWechatOnclickListener;
    public interface onShareWechatOnclickListener{
        public void onWechatClick();
    }
    public void setShareWechatListener(onShareWechatOnclickListener onShareWechatOnclickListener){
        this.onShareWechatOnclickListener=onShareWechatOnclickListener;
    }


    private onShareMomentOnclickListener onShareMomentOnclickListener;
    public interface onShareMomentOnclickListener{
        public void onShareMomentClick();
    }
    public void setShareMomentListener(onShareMomentOnclickListener onShareMomentOnclickListener){
        this.onShareMomentOnclickListener=onShareMomentOnclickListener;
    }


    private onShareQQOnclickListener onShareQQOnclickListener;
    public interface onShareQQOnclickListener{
        public void onShareQQClick();
    }
    public void setShareQQListener(onShareQQOnclickListener onShareQQOnclickListener){
        this.onShareQQOnclickListener=onShareQQOnclickListener;
    }


    /**
     * The copy row follows the same pattern as the share rows: the caller supplies what copying
     * means.
     */
    private onShareCopyOnclickListener onShareCopyOnclickListener;
    public interface onShareCopyOnclickListener{
        public void onShareCopyClick();
    }
    public void setShareCopyListener(onShareCopyOnclickListener onShareCopyOnclickListener){
        this.onShareCopyOnclickListener=onShareCopyOnclickListener;
    }

    /**
     * Tied only to the cancel row, not to an outside touch or the back key.
     */
    private onCancleDialogOnclickListener onCancleDialogOnclickListener;
    public interface onCancleDialogOnclickListener{
        public void onCancleClick();
    }
    public void setCancleListener(onCancleDialogOnclickListener onCancleDialogOnclickListener){
        this.onCancleDialogOnclickListener=onCancleDialogOnclickListener;
    }

    /**
     * Plays the bounce-in on the content view whenever the window is attached; all animation
     * events are ignored.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mShowSet.listener(new BaseAnimatorSet.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).playOn(main_view);
    }

    /**
     * Starts the zoom-out instead of closing at once; Dialog.dismiss runs only when onAnimationEnd
     * calls superDismiss.
     */
    @Override
    public void dismiss() {
        mHideSet.listener(new BaseAnimatorSet.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                superDismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).playOn(main_view);

    }

    /**
     * Bypasses the exit animation and closes immediately.
     */
    public void superDismiss() {
        super.dismiss();
    }

    /**
     * Also creates the animation sets, so both onAttachedToWindow and dismiss depend on onCreate
     * having run first.
     */
    private void initView(){
        this.rl_btn_share_wechat = findViewById(R.id.rl_btn_share_wechat);
        this.rl_btn_share_moment = findViewById(R.id.rl_btn_share_moment);
        this.rl_btn_share_qq = findViewById(R.id.rl_btn_share_qq);
        this.rl_btn_share_copy = findViewById(R.id.rl_btn_share_copy);
        this.rl_cancle = findViewById(R.id.rl_cancle);

        mShowSet = new BounceEnter();
        mHideSet = new ZoomOutExit();

    }

    private void initEvent(){
        this.rl_btn_share_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onShareWechatOnclickListener!=null){
                    onShareWechatOnclickListener.onWechatClick();
                }
            }
        });

        this.rl_btn_share_moment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onShareMomentOnclickListener !=null){
                    onShareMomentOnclickListener.onShareMomentClick();
                }
            }
        });

        this.rl_btn_share_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onShareQQOnclickListener!=null){
                    onShareQQOnclickListener.onShareQQClick();
                }
            }
        });

        this.rl_btn_share_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onShareCopyOnclickListener!=null){
                    onShareCopyOnclickListener.onShareCopyClick();
                }
            }
        });

        // The cancel row only notifies its listener and leaves closing to the caller, unlike a
        // touch outside.
        this.rl_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onCancleDialogOnclickListener!=null){
                    onCancleDialogOnclickListener.onCancleClick();
                }
            }
        });
    }

    /**
     * False for a null context or a finishing Activity, true for any other context. It lets
     * callers check before calling show.
     */
    public boolean isContextValid() {
        if (context != null) {
            if (context instanceof Activity) {
                Activity act = (Activity) context;
                return !act.isFinishing();
            } else {
                return true;
            }
        } else {
            return false;
        }
    }
}
