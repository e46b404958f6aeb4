/*
 * Load-more footer for XRefreshView that moves one TextView through the footer states: tap-to-load
 * when auto load is off, then loading, release-to-load, finished and complete. The showing flag is
 * only stored by show and read back by isShowing; it never changes the view's own visibility.
 * setLoad_nomore overrides the text shown when loading finishes and the footer stays.
 */
package com.torranor.banktl.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.callback.IFooterCallBack;
import com.andview.refreshview.utils.Utils;
import com.torranor.banktl.R;

/**
 * 上拉加载更多的底部视图
 */

public class RefreshLoadMoreFooter extends LinearLayout implements IFooterCallBack {

    private Context mContext;
    private TextView tv;
    /**
     * Starts true, so the footer reports itself as shown before any show call.
     */
    private boolean showing = true;
    private String load_nomore;

    public void setLoad_nomore(String loadNomore) {
        this.load_nomore = loadNomore;
    }

    public RefreshLoadMoreFooter(Context context) {
        super(context);
        initView(context);
    }

    public RefreshLoadMoreFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        ViewGroup moreView = (ViewGroup) LayoutInflater.from(mContext).inflate(
                R.layout.refresh_loadmore_layout, this);
        // inflate with this as root returns the footer itself, so these params apply to the
        // footer.
        moreView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tv = moreView.findViewById(R.id.tv);
    }

    @Override
    public void callWhenNotAutoLoadMore(final XRefreshView xRefreshView) {
        // Child 1 is checked as the content. Only when it is a RecyclerView are showing and
        // release-to-load tied to whether the list fills the screen, so a short list turns both
        // off.
        View childView = xRefreshView.getChildAt(1);
        if (childView != null && childView instanceof RecyclerView) {
            show(Utils.isRecyclerViewFullscreen((RecyclerView) childView));
            xRefreshView.enableReleaseToLoadMore(Utils.isRecyclerViewFullscreen((RecyclerView) childView));
        }
        tv.setText("点击加载更多");
        tv.setVisibility(View.VISIBLE);
        // Tapping the text asks XRefreshView to start a load, in place of the automatic trigger.
        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                xRefreshView.notifyLoadMore();
            }
        });
    }


    @Override
    public void onStateReady() {
    }

    @Override
    public void onStateRefreshing() {
        tv.setVisibility(View.VISIBLE);
        tv.setText("加载中...");
        show(true);
    }

    @Override
    public void onReleaseToLoadMore() {
        tv.setText(R.string.xrefreshview_footer_hint_release);
        tv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStateFinish(boolean hidefooter) {
        // The text is hidden first and shown again only when the footer stays, so hidefooter true
        // leaves it gone.
        tv.setVisibility(View.GONE);
        if (!hidefooter) {
            if (load_nomore == null) {
                tv.setText("暂无更多数据");
            } else {
                tv.setText(this.load_nomore);
            }
            tv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStateComplete() {
        tv.setText("~没有更多宝贝了哦~");
        tv.setVisibility(View.VISIBLE);
    }

    @Override
    public void show(boolean show) {
        // Only records the flag; no view is shown or hidden here.
        if (show != showing) {
            showing = show;
        }
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public int getFooterHeight() {
        // Measured height, so this is 0 until the view has been measured.
        return getMeasuredHeight();
    }

}
