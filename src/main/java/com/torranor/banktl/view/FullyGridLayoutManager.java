package com.torranor.banktl.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * GridLayoutManager for a RecyclerView inside a ScrollView. The support library's auto-measure
 * (on by default) lays out every row when the height is unbounded, so the list wraps its content.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    /**
     * Only forwards. spanCount counts rows or columns depending on the orientation.
     */
    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
