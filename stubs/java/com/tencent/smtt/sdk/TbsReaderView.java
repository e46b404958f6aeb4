// Plain stand-in for the TBS document renderer: it renders no document, it shows the opened file's name.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TbsReaderView extends FrameLayout {

    private static final List<String> TYPES = Arrays.asList("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt");

    private final TextView nameView;
    private boolean typeKnown;

    /**
     * This stub never calls the callback, unlike the TBS reader, which reports its actions through
     * it.
     */
    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
        setBackgroundColor(Color.WHITE);
        nameView = new TextView(context);
        nameView.setGravity(Gravity.CENTER);
        addView(nameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Prepares for a file type (its extension); returns whether the type can be shown. */
    public boolean preOpen(String type, boolean download) {
        typeKnown = TYPES.contains(type.toLowerCase(Locale.ROOT));
        return typeKnown;
    }

    /** Opens the file under the "filePath" key, if preOpen accepted its type. */
    public void openFile(Bundle params) {
        if (typeKnown) {
            nameView.setText(new File(params.getString("filePath")).getName());
        }
    }

    /** Nothing is held. */
    public void onStop() {
    }

    public interface ReaderCallback {

        void onCallBackAction(Integer actionType, Object args, Object result);
    }
}
