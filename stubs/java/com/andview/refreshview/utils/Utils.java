// Stand-in for XRefreshView's utils (com.andview.refreshview), written for this app's RefreshLoadMoreFooter.
package com.andview.refreshview.utils;

import android.support.v7.widget.RecyclerView;

public class Utils {

    /**
     * True when the list's content is taller than the list, so it can scroll.
     */
    public static boolean isRecyclerViewFullscreen(RecyclerView recyclerView) {
        return recyclerView.canScrollVertically(1) || recyclerView.canScrollVertically(-1);
    }
}
