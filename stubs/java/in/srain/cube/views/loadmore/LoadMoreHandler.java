// Stand-in for cube-sdk's loadmore package (in.srain.cube.views.loadmore), written for this app's list screens.
package in.srain.cube.views.loadmore;

public interface LoadMoreHandler {

    /**
     * Load the next page, then call loadMoreFinish or loadMoreError on the container.
     */
    void onLoadMore(LoadMoreContainer loadMoreContainer);
}
