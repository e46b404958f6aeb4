/*
 * Pull-to-refresh header for XRefreshView. It inflates a layout with a title, an arrow image and a
 * progress bar, and each state callback switches between arrow and spinner and sets the title.
 * Normal and ready show the arrow with different images, refreshing swaps in the spinner, and
 * finish hides both so only a result message is left. Drag movement and refresh time are ignored.
 */
package com.torranor.banktl.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.andview.refreshview.callback.IHeaderCallBack;
import com.torranor.banktl.R;

/**
 * 下拉刷新的头部视图
 */

public class RefreshHeadview extends LinearLayout implements IHeaderCallBack {

    /**
     * Assigned in initView; each id must exist in refresh_headview, or findViewById gives null and
     * the state methods fail.
     */
    ProgressBar ptr_classic_header_rotate_view_progressbar;
    TextView ptr_classic_header_rotate_view_header_title;
    ImageView ptr_classic_header_rotate_view;

    public RefreshHeadview(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RefreshHeadview(Context context) {
        super(context);
        // Only this code-only constructor forces a white background; the XML constructor leaves it
        // to layout attributes.
        setBackgroundColor(Color.parseColor("#FFFFFF"));
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.refresh_headview, this);
        ptr_classic_header_rotate_view_progressbar = findViewById(R.id.ptr_classic_header_rotate_view_progressbar);
        ptr_classic_header_rotate_view_header_title = findViewById(R.id.ptr_classic_header_rotate_view_header_title);
        ptr_classic_header_rotate_view = findViewById(R.id.ptr_classic_header_rotate_view);
    }

    @Override
    public void onStateNormal() {

        ptr_classic_header_rotate_view_header_title.setText("下拉");
        ptr_classic_header_rotate_view.setVisibility(View.VISIBLE);
        ptr_classic_header_rotate_view.setImageResource(R.mipmap.refresh_xia);
        ptr_classic_header_rotate_view_progressbar.setVisibility(View.GONE);
    }

    @Override
    public void onStateReady() {
        ptr_classic_header_rotate_view_header_title.setText("释放刷新");
        ptr_classic_header_rotate_view.setVisibility(View.VISIBLE);
        // The ready state swaps the arrow image to show that releasing now will refresh.
        ptr_classic_header_rotate_view.setImageResource(R.mipmap.refresh_shang);
        ptr_classic_header_rotate_view_progressbar.setVisibility(View.GONE);
    }


    @Override
    public void onStateRefreshing() {
        ptr_classic_header_rotate_view_header_title.setText("加载中...");
        ptr_classic_header_rotate_view.setVisibility(View.GONE);
        ptr_classic_header_rotate_view.setImageResource(R.mipmap.refresh_shang);
        ptr_classic_header_rotate_view_progressbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStateFinish(boolean success) {
        // Both branches hide the arrow and the spinner; only the title text differs.
        if (success) {
            ptr_classic_header_rotate_view_header_title.setText("更新完成");
            ptr_classic_header_rotate_view.setVisibility(View.GONE);
            ptr_classic_header_rotate_view_progressbar.setVisibility(View.GONE);

        } else {
            ptr_classic_header_rotate_view_header_title.setText("更新失败");
            ptr_classic_header_rotate_view.setVisibility(View.GONE);
            ptr_classic_header_rotate_view_progressbar.setVisibility(View.GONE);
        }
    }

    /**
     * Left empty, so the header does not react to drag distance.
     */
    @Override
    public void onHeaderMove(double headerMovePercent, int offsetY, int deltaY) {

    }

    @Override
    public void setRefreshTime(long lastRefreshTime) {

    }

    @Override
    public void hide() {
        this.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        this.setVisibility(View.VISIBLE);
    }

    @Override
    public int getHeaderHeight() {
        // Measured height, so this is 0 until the view has been measured.
        return getMeasuredHeight();
    }
}
