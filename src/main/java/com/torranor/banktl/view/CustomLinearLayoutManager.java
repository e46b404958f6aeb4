/*
 * A LinearLayoutManager whose vertical scrolling a caller can turn off with
 * setScrollEnabled(false) and back on; it starts on.
 */
package com.torranor.banktl.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical LinearLayoutManager whose scrolling can be switched off.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    private boolean isScrollEnabled = true;

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean flag) {
        this.isScrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        // Both must allow it, so a horizontal orientation still refuses vertical scrolling.
        return isScrollEnabled && super.canScrollVertically();
    }
}
