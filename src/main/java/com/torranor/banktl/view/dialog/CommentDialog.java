/*
 * Bottom sheet offering reply, report and cancel actions on a comment, under an optional title.
 * The caller sets the title and the three listeners, then shows the sheet. onCreate anchors the
 * window to the bottom at full width, finds the four text views and binds their clicks. Each
 * action only calls its listener, so closing the sheet is left to that listener.
 */
package com.torranor.banktl.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torranor.banktl.R;

/**
 * 帖子-评论弹窗
 */
public class CommentDialog extends Dialog {

    /**
     * Stored by setTitle and copied into tv_title only during onCreate.
     */
    private String title;
    private onCancleDialogOnclickListener cancleDialogOnclickListener;
    private onReplyCommentOnclickListener replyCommentOnclickListener;
    private onReportCommentOnclickListener reportCommentOnclickListener;
    private Context context;

    private TextView tv_title, tv_reply, tv_report, tv_cancle;


    public interface onReplyCommentOnclickListener {
        void onReplyClick();
    }


    public interface onCancleDialogOnclickListener {
        void onCancleClick();
    }


    public interface onReportCommentOnclickListener {
        void onReportClick();
    }


    /**
     * The window layout is applied in onCreate, after setContentView, rather than here.
     */
    public CommentDialog(Context context) {
        super(context, R.style.CommentDialoStyle);
        this.context = context;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_comment_layout);

        // Anchors the window to the bottom at full width, as tall as its content, with the
        // slide-up animation.
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialog_down_to_up);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        initView();
        initEvent();
    }

    private void initView() {
        tv_title = findViewById(R.id.tv_title);
        tv_reply = findViewById(R.id.tv_reply);
        tv_report = findViewById(R.id.tv_report);
        tv_cancle = findViewById(R.id.tv_cancle);

    }


    private void initEvent() {

        // Listeners are looked up at click time, so an action with no listener set does nothing.
        tv_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (replyCommentOnclickListener != null) {
                    replyCommentOnclickListener.onReplyClick();
                }
            }
        });

        tv_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reportCommentOnclickListener != null) {
                    reportCommentOnclickListener.onReportClick();
                }
            }
        });

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancleDialogOnclickListener != null) {
                    cancleDialogOnclickListener.onCancleClick();
                }
            }
        });

        // A null title keeps the layout's default text.
        if (title != null) {
            tv_title.setText(title);
        }
    }

    /**
     * Overload of Dialog.setTitle(CharSequence) that Java picks for String arguments. It must be
     * called before the first show to take effect.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setOnReplyCommentListener(onReplyCommentOnclickListener onReplyCommentListener) {
        this.replyCommentOnclickListener = onReplyCommentListener;
    }

    public void setOnReportCommentListener(onReportCommentOnclickListener reportCommentListener) {
        this.reportCommentOnclickListener = reportCommentListener;

    }

    public void setCancleDialogListener(onCancleDialogOnclickListener cancleDialogListener) {
        this.cancleDialogOnclickListener = cancleDialogListener;

    }

    /**
     * Returns true when context is non-null and is either not an Activity or an Activity that is
     * not finishing.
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

}
