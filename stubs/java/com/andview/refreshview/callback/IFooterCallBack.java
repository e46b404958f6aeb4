// Stand-in for XRefreshView's footer callback (com.andview.refreshview), written for this app's RefreshLoadMoreFooter.
package com.andview.refreshview.callback;

import com.andview.refreshview.XRefreshView;

/**
 * A load-more footer, kept as the last row of a BaseRecyclerAdapter; XRefreshView tells it each
 * state of a load.
 */
public interface IFooterCallBack {

    /**
     * Called when the list reaches its end while auto load-more is off.
     */
    void callWhenNotAutoLoadMore(XRefreshView xRefreshView);

    void onStateReady();

    void onStateRefreshing();

    void onReleaseToLoadMore();

    /**
     * A load ended; hideFooter false means nothing more to load.
     */
    void onStateFinish(boolean hideFooter);

    void onStateComplete();

    void show(boolean show);

    boolean isShowing();

    int getFooterHeight();
}
