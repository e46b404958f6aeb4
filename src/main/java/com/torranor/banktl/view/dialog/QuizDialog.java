/*
 * Builds a dialog that adds one text row per model, in list order, into the layout's quiz_list
 * container. Each row shows the model's title and opens CourseDetailActivity with the model's
 * getKecheng_id as the "id" extra. An empty list gives a dialog with only the close button. Row
 * taps and the close button both just dismiss, and the single dismiss listener is where the
 * caller's OnCloseListener is called.
 */
package com.torranor.banktl.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.activity.CourseDetailActivity;
import com.torranor.banktl.model.QuizListModel;

import java.util.List;

/**
 * Lists the courses whose quiz is not yet at full score; a row opens that course. However the
 * dialog closes (button, row, back key), the listener is told once.
 */
public class QuizDialog extends Dialog {

    public interface OnCloseListener {
        void onClose();
    }

    public QuizDialog(final Context context, List<QuizListModel> list, final OnCloseListener listener) {
        super(context, R.style.BaseDialog);
        setContentView(R.layout.dialog_quiz);
        LinearLayout quiz_list = findViewById(R.id.quiz_list);
        // 10 dp in pixels; for example, density 3 gives 30 px of top and bottom padding on each
        // row.
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        for (final QuizListModel model : list) {
            TextView item = new TextView(context);
            item.setText(model.getTitle());
            // With one argument, setTextSize takes scaled pixels, so this is 15 sp.
            item.setTextSize(15);
            item.setTextColor(ContextCompat.getColor(context, R.color.black_45));
            item.setPadding(0, pad, 0, pad);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing here is what makes a row tap also reach the close listener.
                    dismiss();
                    Intent intent = new Intent(context, CourseDetailActivity.class);
                    intent.putExtra("id", model.getKecheng_id());
                    context.startActivity(intent);
                }
            });
            quiz_list.addView(item);
        }
        findViewById(R.id.quiz_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The listener must not be null, or this throws when the dialog closes.
                listener.onClose();
            }
        });
    }
}
