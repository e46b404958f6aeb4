// Stand-in for cube-sdk's loadmore package (in.srain.cube.views.loadmore), written for this app's list screens.
package in.srain.cube.views.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;

/**
 * Watches the list it wraps: when the last item of a list with rows of its own shows and more may follow, it
 * loads more (auto) or waits for a click on the footer. A click on the footer also retries after an error.
 */
public abstract class LoadMoreContainerBase extends LinearLayout implements LoadMoreContainer {

    private AbsListView mAbsListView;
    private LoadMoreUIHandler mLoadMoreUIHandler;
    private LoadMoreHandler mLoadMoreHandler;

    private boolean mAutoLoadMore = true;
    private boolean mLoading;
    private boolean mLoadError;
    /** False until the first loadMoreFinish, so an empty list loads nothing before its first page. */
    private boolean mHasMore;

    public LoadMoreContainerBase(Context context) {
        super(context);
    }

    public LoadMoreContainerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The list this container wraps.
     */
    protected abstract AbsListView retrieveAbsListView();

    protected abstract void addFooterView(View view);

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mAbsListView = retrieveAbsListView();
        mAbsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (hasRows(view) && firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
                    onReachBottom();
                }
            }
        });
    }

    /** Whether the list holds rows of its own, besides its header and footer views. */
    private static boolean hasRows(AbsListView view) {
        Adapter adapter = view.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter != null && adapter.getCount() > 0;
    }

    private void onReachBottom() {
        if (mLoading || mLoadError || !mHasMore) {
            return;
        }
        if (mAutoLoadMore) {
            performLoadMore();
        } else if (mLoadMoreUIHandler != null) {
            mLoadMoreUIHandler.onWaitToLoadMore(this);
        }
    }

    private void performLoadMore() {
        mLoading = true;
        mLoadError = false;
        if (mLoadMoreUIHandler != null) {
            mLoadMoreUIHandler.onLoading(this);
        }
        if (mLoadMoreHandler != null) {
            mLoadMoreHandler.onLoadMore(this);
        }
    }

    @Override
    public void setAutoLoadMore(boolean autoLoadMore) {
        mAutoLoadMore = autoLoadMore;
    }

    /**
     * Adds the view as the list's footer.
     */
    @Override
    public void setLoadMoreView(View view) {
        addFooterView(view);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mLoading && (mLoadError || (!mAutoLoadMore && mHasMore))) {
                    performLoadMore();
                }
            }
        });
    }

    @Override
    public void setLoadMoreUIHandler(LoadMoreUIHandler handler) {
        mLoadMoreUIHandler = handler;
    }

    @Override
    public void setLoadMoreHandler(LoadMoreHandler handler) {
        mLoadMoreHandler = handler;
    }

    @Override
    public void loadMoreFinish(boolean emptyResult, boolean hasMore) {
        mLoading = false;
        mLoadError = false;
        mHasMore = hasMore;
        if (mLoadMoreUIHandler != null) {
            mLoadMoreUIHandler.onLoadFinish(this, emptyResult, hasMore);
        }
    }

    @Override
    public void loadMoreError(int errorCode, String errorMessage) {
        mLoading = false;
        mLoadError = true;
        if (mLoadMoreUIHandler != null) {
            mLoadMoreUIHandler.onLoadError(this, errorCode, errorMessage);
        }
    }
}
