/*
 * Shows a rating dialog with two rating bars: one displays an overall score and how many people
 * have scored, the other takes or shows the current user's own score along with a matching text
 * line. Callers pass data in through setMark and setHadMark before the dialog is first shown,
 * because initEvent reads those fields only once, after onCreate inflates the layout. Post and
 * cancel taps are handed to listener interfaces the caller supplies, and the dialog sends nothing
 * itself. The content view bounces in when attached to its window and zooms out on dismiss before
 * the real dismissal runs.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.view.dialog.animatorSet.BaseAnimatorSet;
import com.torranor.banktl.view.dialog.animatorSet.BounceEnter;
import com.torranor.banktl.view.dialog.animatorSet.ZoomOutExit;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class MarkDialog extends Dialog {
    private MaterialRatingBar ratingbar_mark;
    private MaterialRatingBar ratingbar_to_mark;
    private TextView tv_mark_num;
    private TextView tv_mark_content;
    private TextView tv_mark;
    private View main_view;
    private ImageView iv_cancle;
    private TextView btn_post;
    private Context context;

    /**
     * -1 means no overall score has been given, in which case initEvent leaves the score text and
     * bar as the layout defines them.
     */
    private float rate = -1;
    /**
     * Also -1 when unset; initEvent then resets the user's bar to 0 and chooses no message.
     */
    private float my_rate = -1;
    /**
     * When true, initEvent hides the post button and makes the user's bar read-only.
     */
    private boolean hadMark = false;
    private String mark_num;
    private BaseAnimatorSet mShowSet;
    private BaseAnimatorSet mHideSet;

    /**
     * The window theme is applied in the constructor because requestWindowFeature must run before
     * setContentView, which only happens later in onCreate.
     */
    public MarkDialog(Context context) {
        super(context);
        setDialogTheme();
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The inflated root is kept in main_view because both the enter and exit animations play
        // on it.
        main_view = LayoutInflater.from(context).inflate(R.layout.dialog_mark_layout, null);
        setContentView(main_view);

        // initView must come first: initEvent dereferences the views it finds, and it also creates
        // the animation sets that onAttachedToWindow needs.
        initView();
        initEvent();
    }

    private void setDialogTheme() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private void initView(){
        mShowSet = new BounceEnter();
        mHideSet = new ZoomOutExit();

        tv_mark = findViewById(R.id.tv_mark);
        ratingbar_mark = findViewById(R.id.ratingbar_mark);
        ratingbar_to_mark = findViewById(R.id.ratingbar_to_mark);
        tv_mark_num = findViewById(R.id.tv_mark_num);
        iv_cancle = findViewById(R.id.iv_cancle);
        tv_mark_content = findViewById(R.id.tv_mark_content);
        btn_post = findViewById(R.id.btn_post);
    }

    /**
     * Copies the stored fields into the views and wires up the listeners. It runs once per
     * onCreate, so setMark or setHadMark calls made after the first show never reach the views.
     */
    private void initEvent(){
        if (rate != -1) {
            // Appending "" formats the float the Java way, so 4.5 shows as "4.5" and 4 shows as
            // "4.0".
            tv_mark.setText(rate+"");
            ratingbar_mark.setRating(rate);
        }

        if (my_rate != -1){
            ratingbar_to_mark.setRating(my_rate);
            // Picks one of five fixed messages by which band of width 1 the score falls in: up to
            // 1, (1,2], (2,3], (3,4] or above 4. For example, 2.5 fails the first two tests and
            // gets the third message. The change listener below repeats the same ladder, so the
            // two must be edited together.
            if (my_rate <= 1){
                tv_mark_content.setText("欠佳，还需改进！");
            }else if (1 < my_rate && my_rate <= 2){
                tv_mark_content.setText("一般，差强人意！");
            }else if (2 < my_rate && my_rate <= 3){
                tv_mark_content.setText("还行，中规中矩！");
            }else if (3 < my_rate && my_rate <= 4){
                tv_mark_content.setText("不错，值得一学！");
            }else if (my_rate > 4){
                tv_mark_content.setText("力荐！超赞好课！");
            }
        }else{
            ratingbar_to_mark.setRating(0);
        }

        // A null count leaves the count text as laid out.
        if (mark_num != null) {
            tv_mark_num.setText("已有" + mark_num + "人打分");
        }
        // Keeps the message in step with the bar each time the library reports a new rating, using
        // the same five bands as above.
        ratingbar_to_mark.setOnRatingChangeListener(new MaterialRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(MaterialRatingBar ratingBar, float rating) {
                if (rating <= 1){
                    tv_mark_content.setText("欠佳，还需改进！");
                }else if (1 < rating && rating <= 2){
                    tv_mark_content.setText("一般，差强人意！");
                }else if (2 < rating && rating <= 3){
                    tv_mark_content.setText("还行，中规中矩！");
                }else if (3 < rating && rating <= 4){
                    tv_mark_content.setText("不错，值得一学！");
                }else if (rating > 4){
                    tv_mark_content.setText("力荐！超赞好课！");
                }
            }
        });


        // This handler only notifies the caller. The caller reads the chosen score through
        // getRating and must dismiss the dialog itself if it should close.
        btn_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onPostOnclickListener!=null){
                    onPostOnclickListener.onPostClick();
                }
            }
        });

        // Cancel does not close the dialog on its own; the registered listener has to call
        // dismiss.
        iv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onCancleDialogOnclickListener!=null){
                    onCancleDialogOnclickListener.onCancleClick();
                }
            }
        });

        // A user who has already rated sees the stored score but can neither change it nor post
        // again.
        if (hadMark) {
            btn_post.setVisibility(View.GONE);
            ratingbar_to_mark.setIsIndicator(true);
        }else {
            ratingbar_to_mark.setIsIndicator(false);
            btn_post.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Must be called before the first show. A my_rate of -1 keeps the bar at 0 with no message.
     */
    public void setHadMark(boolean is_had_mark,float my_rate){
        this.hadMark = is_had_mark;
        this.my_rate = my_rate;
    }

    private onCancleDialogOnclickListener onCancleDialogOnclickListener;
    public interface onCancleDialogOnclickListener{
        public void onCancleClick();
    }
    public void setCancleListener(onCancleDialogOnclickListener onCancleDialogOnclickListener){
        this.onCancleDialogOnclickListener=onCancleDialogOnclickListener;
    }


    private onPostOnclickListener onPostOnclickListener;
    public interface onPostOnclickListener{
        public void onPostClick();
    }
    public void setOnPostListener(onPostOnclickListener onPostListener){
        this.onPostOnclickListener=onPostListener;
    }

    //设置评分和有多少学生评分
    public void setMark(float rate,String num){
        // Both values are read only in initEvent, so this must be called before show.
        this.rate = rate;
        mark_num = num;
    }



    /**
     * Returns false for a null context and for an Activity that is finishing; any other context
     * counts as valid. Callers can test this before showing the dialog.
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

    /**
     * Reads the live bar value, so it reflects the user's latest change. It needs onCreate to have
     * run, because the bar is only looked up in initView.
     */
    public float getRating(){
        return ratingbar_to_mark.getRating();
    }

    /**
     * Plays the bounce-in on the content view each time the window is attached; the listener
     * ignores every event.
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
     * Defers the real dismissal: the zoom-out plays first, and superDismiss is only called from
     * onAnimationEnd.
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
     * Closes at once through Dialog.dismiss and skips the exit animation that the overridden
     * dismiss plays.
     */
    public void superDismiss() {
        super.dismiss();
    }
}
