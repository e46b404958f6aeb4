// Stand-in for XRefreshView (com.andview.refreshview), written for this app's callers: a pull-to-refresh
// and load-more container for one RecyclerView.
package com.andview.refreshview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.andview.refreshview.callback.IFooterCallBack;
import com.andview.refreshview.callback.IHeaderCallBack;
import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;

/**
 * Holds one content view (declared in XML) at index 1 under a custom header at index 0. The header
 * sits above the top edge and comes into view as the content is pulled down; releasing past its
 * height refreshes. Load-more starts when the RecyclerView reaches its end (its adapter's footer
 * row shows), or on notifyLoadMore when auto load-more is off.
 */
public class XRefreshView extends FrameLayout {

    private View mContent;
    private View mHeaderView;
    private IHeaderCallBack mHeader;
    private XRefreshViewListener mListener;

    private boolean mPullRefreshEnable = true;
    private boolean mPullLoadEnable;
    private boolean mAutoLoadMore = true;
    private boolean mMoveForHorizontal;
    private boolean mReleaseToLoadMore;
    private int mPinnedTime = 1000;

    private boolean mRefreshing;
    private boolean mLoading;
    /** Set by stopLoadMore(false): no load-more until the next refresh or stopLoadMore(true). */
    private boolean mNoMore;

    private final int mTouchSlop;
    private float mDownX, mDownY;
    private boolean mDragging, mReady, mReleaseReady;
    private ValueAnimator mAnimator;

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = getChildAt(0);
        if (mContent instanceof RecyclerView) {
            ((RecyclerView) mContent).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    onContentScrolled(recyclerView);
                }
            });
        }
    }

    public void setCustomHeaderView(View header) {
        if (mHeaderView != null) {
            removeView(mHeaderView);
        }
        mHeaderView = header;
        mHeader = (IHeaderCallBack) header;
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mHeader.onStateNormal();
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
        if (mHeader != null) {
            if (enable) {
                mHeader.show();
            } else {
                mHeader.hide();
            }
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        mAutoLoadMore = autoLoadMore;
    }

    /**
     * When true, a mostly horizontal move is left to the children and never starts a pull.
     */
    public void setMoveForHorizontal(boolean moveForHorizontal) {
        mMoveForHorizontal = moveForHorizontal;
    }

    /**
     * How long, in ms, the header stays showing its finished state before it slides away.
     */
    public void setPinnedTime(int pinnedTime) {
        mPinnedTime = pinnedTime;
    }

    /**
     * With auto load-more off: whether pulling up at the end and releasing loads more.
     */
    public void enableReleaseToLoadMore(boolean enable) {
        mReleaseToLoadMore = enable;
    }

    public void startRefresh() {
        if (!mRefreshing) {
            refresh(false);
        }
    }

    public void stopRefresh() {
        if (!mRefreshing) {
            return;
        }
        mRefreshing = false;
        if (mHeader != null) {
            mHeader.onStateFinish(true);
            mHeader.setRefreshTime(System.currentTimeMillis());
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mRefreshing && !mDragging) {
                    moveTo(0);
                }
            }
        }, mPinnedTime);
    }

    /**
     * Loads more now, if a load may start.
     */
    public void notifyLoadMore() {
        if (canLoadMore()) {
            loadMore(false);
        }
    }

    public void stopLoadMore() {
        stopLoadMore(true);
    }

    /**
     * Ends a load. hideFooter false leaves the footer's "no more" state and stops further loads.
     */
    public void stopLoadMore(boolean hideFooter) {
        mLoading = false;
        mNoMore = !hideFooter;
        IFooterCallBack footer = footer();
        if (footer != null) {
            footer.onStateFinish(hideFooter);
        }
    }

    private void refresh(boolean isPullDown) {
        mRefreshing = true;
        mNoMore = false;
        mReady = false;
        if (mHeader != null) {
            mHeader.onStateRefreshing();
            // Before the first layout the height is 0 and onLayout shows the header instead.
            if (mHeader.getHeaderHeight() > 0) {
                moveTo(-mHeader.getHeaderHeight());
            }
        }
        if (mListener != null) {
            mListener.onRefresh(isPullDown);
        }
    }

    private boolean canLoadMore() {
        return mPullLoadEnable && !mLoading && !mRefreshing && !mNoMore && mListener != null;
    }

    private void loadMore(boolean isSilence) {
        mLoading = true;
        mReleaseReady = false;
        IFooterCallBack footer = footer();
        if (footer != null) {
            footer.onStateRefreshing();
        }
        mListener.onLoadMore(isSilence);
    }

    private void onContentScrolled(RecyclerView recyclerView) {
        if (!canLoadMore() || recyclerView.canScrollVertically(1)) {
            return;
        }
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (!(adapter instanceof BaseRecyclerAdapter) || ((BaseRecyclerAdapter) adapter).getAdapterItemCount() == 0) {
            return;
        }
        if (mAutoLoadMore) {
            loadMore(true);
        } else {
            IFooterCallBack footer = footer();
            if (footer != null) {
                footer.callWhenNotAutoLoadMore(this);
            }
        }
    }

    /**
     * The footer row of the content's BaseRecyclerAdapter, when it is a footer callback.
     */
    private IFooterCallBack footer() {
        if (mContent instanceof RecyclerView) {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) mContent).getAdapter();
            if (adapter instanceof BaseRecyclerAdapter) {
                View view = ((BaseRecyclerAdapter) adapter).getCustomLoadMoreView();
                if (view instanceof IFooterCallBack) {
                    return (IFooterCallBack) view;
                }
            }
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mHeaderView != null) {
            int height = mHeaderView.getMeasuredHeight();
            mHeaderView.layout(mHeaderView.getLeft(), -height, mHeaderView.getRight(), 0);
            if (mRefreshing && !mDragging && (mAnimator == null || !mAnimator.isRunning())) {
                scrollTo(0, -height);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mReleaseReady = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mReleaseReady && !mAutoLoadMore && mReleaseToLoadMore && mDownY - ev.getY() > mTouchSlop
                        && canLoadMore() && mContent != null && !mContent.canScrollVertically(1)) {
                    IFooterCallBack footer = footer();
                    if (footer != null) {
                        mReleaseReady = true;
                        footer.onReleaseToLoadMore();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mReleaseReady) {
                    notifyLoadMore();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging) {
            checkDrag(ev);
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    checkDrag(ev);
                }
                if (mDragging) {
                    dragTo((int) Math.max(0, (ev.getY() - mDownY) / 2));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (mReady) {
                        refresh(true);
                    } else {
                        moveTo(0);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Starts a pull when the move goes down past the touch slop with the content at its top.
     */
    private void checkDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (mMoveForHorizontal && Math.abs(dx) > Math.abs(dy)) {
            return;
        }
        // With no custom header no pull starts here; XRefreshView adds its own default header.
        if (dy > mTouchSlop && mPullRefreshEnable && mHeader != null && !mRefreshing && !mLoading
                && mContent != null && !mContent.canScrollVertically(-1)) {
            mDragging = true;
            mReady = false;
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            mDownY += mTouchSlop;
            mHeader.onStateNormal();
        }
    }

    private void dragTo(int offset) {
        int delta = offset + getScrollY();
        scrollTo(0, -offset);
        int height = mHeader.getHeaderHeight();
        mHeader.onHeaderMove(height > 0 ? (double) offset / height : 0, offset, delta);
        boolean ready = height > 0 && offset >= height;
        if (ready != mReady) {
            mReady = ready;
            if (ready) {
                mHeader.onStateReady();
            } else {
                mHeader.onStateNormal();
            }
        }
    }

    /**
     * Slides to the given scroll position; back at 0 the header returns to its normal state.
     */
    private void moveTo(final int scrollY) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(getScrollY(), scrollY).setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (scrollY == 0 && !mRefreshing && !mDragging && mHeader != null) {
                    mHeader.onStateNormal();
                }
            }
        });
        mAnimator.start();
    }

    public interface XRefreshViewListener {

        void onRefresh(boolean isPullDown);

        /**
         * isSilence is true for a load started by reaching the end with auto load-more on.
         */
        void onLoadMore(boolean isSilence);
    }

    public static class SimpleXRefreshListener implements XRefreshViewListener {

        @Override
        public void onRefresh(boolean isPullDown) {
        }

        @Override
        public void onLoadMore(boolean isSilence) {
        }
    }
}
