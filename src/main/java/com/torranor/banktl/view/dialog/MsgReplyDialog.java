/*
 * Shows a full-width reply bar at the bottom of the screen with the keyboard up and a hint naming
 * the user being answered. Send trims the text and, if any is left, posts a message with what 1
 * and the text under "content" to MyMessageActivity's static handler. The dialog does not dismiss
 * itself after sending.
 */
package com.torranor.banktl.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.torranor.banktl.R;
import com.torranor.banktl.activity.MyMessageActivity;

/**
 * Reply bar at the bottom of the message screen. Send hands the text to
 * MyMessageActivity.handler (what=1, "content"); the activity closes the dialog after a
 * successful reply.
 */
public class MsgReplyDialog extends Dialog {

    private EditText msg_reply_content;

    public MsgReplyDialog(Context context, String commentUser) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_msg_reply);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Asks for the soft keyboard as soon as the window shows, so typing can start at once.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        msg_reply_content = findViewById(R.id.msg_reply_content);
        msg_reply_content.setHint("回复" + commentUser + "：");
        findViewById(R.id.msg_reply_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = msg_reply_content.getText().toString().trim();
                // Text of only whitespace counts as empty; a toast asks for content and nothing is
                // sent.
                if (content.length() == 0) {
                    Toast.makeText(getContext(), "请输入回复内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                // obtainMessage binds the message to that handler, so sendToTarget delivers it on
                // the handler's own thread.
                Message msg = MyMessageActivity.handler.obtainMessage(1);
                Bundle data = new Bundle();
                data.putString("content", content);
                msg.setData(data);
                msg.sendToTarget();
            }
        });
    }
}
