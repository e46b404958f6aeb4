/*
 * Footer shown under a cube-views load-more list. It inflates a layout holding one TextView, then
 * rewrites that text and its own visibility on the container's loading, finish, wait and error
 * callbacks. setLoadStr lets the caller replace the default no-more-data message.
 */
package com.torranor.banktl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torranor.banktl.R;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreUIHandler;

public class LoadMoreFooterView extends RelativeLayout implements LoadMoreUIHandler {

    private TextView tv;
    /**
     * Custom end-of-list text; null keeps the built-in message in onLoadFinish.
     */
    private String loadString;

    public LoadMoreFooterView(Context context) {
        this(context, null);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation runs in the constructor, so tv is set before any callback arrives.
        initview();
    }

    public void setLoadStr(String loadStr) {
        this.loadString = loadStr;
    }

    private void initview() {
        LayoutInflater.from(getContext()).inflate(R.layout.loadmore_footerview, this);
        tv = findViewById(R.id.tv);
    }

    @Override
    public void onLoading(LoadMoreContainer container) {
        setVisibility(View.VISIBLE);
        tv.setText("加载中...");
    }


    @Override
    public void onLoadFinish(LoadMoreContainer container, boolean empty, boolean hasMore) {
        // While more pages remain, the footer is only made invisible, not gone, so it keeps its
        // space. Only when nothing more can load does it show a final message, and an empty list
        // wins over the end text.
        if (!hasMore) {
            setVisibility(View.VISIBLE);
            if (empty) {
                tv.setText("数据为空");
            } else {
                if (loadString == null)
                    tv.setText("暂无更多数据");
                else
                    tv.setText(loadString);
            }

        } else {
            setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onWaitToLoadMore(LoadMoreContainer container) {
        setVisibility(View.VISIBLE);
        tv.setText("加载中...");
    }

    @Override
    public void onLoadError(LoadMoreContainer container, int errorCode, String errorMessage) {
        // Visibility is left unchanged here, so the error text is seen only if the footer is
        // already visible.
        tv.setText("加载出错!点击重试");
    }
}
