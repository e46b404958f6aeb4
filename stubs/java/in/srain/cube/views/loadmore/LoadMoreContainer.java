// Stand-in for cube-sdk's loadmore package (in.srain.cube.views.loadmore), written for this app's list screens.
package in.srain.cube.views.loadmore;

import android.view.View;

public interface LoadMoreContainer {

    void setAutoLoadMore(boolean autoLoadMore);

    void setLoadMoreView(View view);

    void setLoadMoreUIHandler(LoadMoreUIHandler handler);

    void setLoadMoreHandler(LoadMoreHandler handler);

    /**
     * Ends a load: emptyResult when the list has no data, hasMore when another page may follow.
     */
    void loadMoreFinish(boolean emptyResult, boolean hasMore);

    void loadMoreError(int errorCode, String errorMessage);
}
