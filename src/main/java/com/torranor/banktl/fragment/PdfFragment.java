/*
 * Shows a document inside a full-width dialog with a TbsReaderView. onCreateDialog builds an
 * untitled dialog that outside touches do not close, then calls initView. initView reads the path
 * from the "name" argument, makes a tap on the container dismiss the dialog, and opens the file.
 * onDestroy stops the reader if it was created.
 */
package com.torranor.banktl.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.torranor.banktl.R;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

public class PdfFragment extends DialogFragment {

    TbsReaderView readerView;
    String pdf_name;
    FrameLayout frameLayout;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_pdf);

        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        // A transparent window background, so only the layout's own drawing shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full width, centered; the height stays at the window default.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        initView(dialog);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (readerView != null) {
            readerView.onStop();
        }
    }

    private void initView(Dialog dialog) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            pdf_name = bundle.getString("name");
        }
        frameLayout = dialog.findViewById(R.id.pdf);
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Without arguments the path is null, and getFileType then returns an empty type.
        openFile(pdf_name);
    }

    private void openFile(String path) {
        readerView = new TbsReaderView(getActivity(), new TbsReaderView.ReaderCallback() {
            @Override
            public void onCallBackAction(Integer integer, Object o, Object o1) {
            }
        });
        Bundle bundle = new Bundle();
        bundle.putString("filePath", path);
        // Besides the file path, the reader gets a temp directory under external storage.
        bundle.putString("tempPath", Environment.getExternalStorageDirectory() + "" + File.separator + "temp");
        // preOpen receives the extension before openFile, so the reader knows the type before
        // loading.
        readerView.preOpen(getFileType(path), false);
        readerView.openFile(bundle);
        frameLayout.addView(readerView);
    }

    /**
     * Returns the text after the last dot. For example, /a/b.report.pdf gives pdf, while an empty
     * path or one with no dot gives an empty type.
     */
    private String getFileType(String path) {
        String type = "";
        if (TextUtils.isEmpty(path))
            return type;
        int i = path.lastIndexOf('.');
        if (i > -1) {
            type = path.substring(i + 1);
        }
        return type;
    }
}
