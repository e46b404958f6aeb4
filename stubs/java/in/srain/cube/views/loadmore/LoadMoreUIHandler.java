// Stand-in for cube-sdk's loadmore package (in.srain.cube.views.loadmore), written for this app's LoadMoreFooterView.
package in.srain.cube.views.loadmore;

/**
 * Shows the state of loading more, usually as the list's footer.
 */
public interface LoadMoreUIHandler {

    void onLoading(LoadMoreContainer container);

    void onLoadFinish(LoadMoreContainer container, boolean empty, boolean hasMore);

    /**
     * The list reached its end with auto load-more off: a click on the footer loads.
     */
    void onWaitToLoadMore(LoadMoreContainer container);

    void onLoadError(LoadMoreContainer container, int errorCode, String errorMessage);
}
