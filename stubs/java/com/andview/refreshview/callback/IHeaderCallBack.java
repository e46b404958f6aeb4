// Stand-in for XRefreshView's header callback (com.andview.refreshview), written for this app's RefreshHeadview.
package com.andview.refreshview.callback;

/**
 * A refresh header: XRefreshView tells it each state of the pull and reads its height.
 */
public interface IHeaderCallBack {

    void onStateNormal();

    void onStateReady();

    void onStateRefreshing();

    void onStateFinish(boolean success);

    void onHeaderMove(double headerMovePercent, int offsetY, int deltaY);

    void setRefreshTime(long lastRefreshTime);

    void hide();

    void show();

    int getHeaderHeight();
}
