package com.torranor.banktl.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * Horizontal grid shown a page at a time: pages of ROWS x COLUMNS cells, filled column by column,
 * each page as wide as the view. A PagingAdapter is padded with empty cells up to a whole page, and
 * if it also implements OnItemClickListener it gets the cell clicks.
 */
public class PageGridView extends RecyclerView {

    private static final int ROWS = 2;
    private static final int COLUMNS = 5;

    public interface OnItemClickListener {
        void onItemClick(PageGridView pageGridView, int position);
    }

    /**
     * Adapter of a PageGridView: getData() is its live item list and getEmpty() makes a blank cell.
     */
    public static abstract class PagingAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
        public abstract List getData();

        public abstract Object getEmpty();
    }

    private OnItemClickListener mOnItemClickListener;

    public PageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With ROWS spans on a horizontal grid, cells fill top to bottom, then move to the next
        // column.
        setLayoutManager(new GridLayoutManager(context, ROWS, GridLayoutManager.HORIZONTAL, false));
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mOnItemClickListener = null;
        if (adapter instanceof PagingAdapter) {
            List data = ((PagingAdapter) adapter).getData();
            // Pads the adapter's own list in place, so getData must return a mutable list.
            // Example: 13 items become 20, two full pages; an empty list stays empty.
            while (data.size() % (ROWS * COLUMNS) != 0) {
                data.add(((PagingAdapter) adapter).getEmpty());
            }
        }
        if (adapter instanceof OnItemClickListener) {
            mOnItemClickListener = (OnItemClickListener) adapter;
        }
        super.setAdapter(adapter);
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        // Each cell takes a fifth of the width, so five columns make one page.
        child.getLayoutParams().width = getLayoutManager().getWidth() / COLUMNS;
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_POSITION while the cell is being removed or before the layout catches up with
                // changed data.
                int position = getChildAdapterPosition(v);
                if (mOnItemClickListener != null && position != NO_POSITION) {
                    mOnItemClickListener.onItemClick(PageGridView.this, position);
                }
            }
        });
    }

    /** A fling turns one page in its direction. */
    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Aims at the page edge in the fling's direction; zero velocity counts as backward.
        // Example: width 1000 and offset 1300 give dx 700 forward or -300 backward.
        int page = computeHorizontalScrollOffset() / getWidth() + (velocityX > 0 ? 1 : 0);
        int dx = page * getWidth() - computeHorizontalScrollOffset();
        // Already on a page edge: nothing to scroll, and no normal fling is run either.
        if (dx == 0) {
            return false;
        }
        smoothScrollBy(dx, 0);
        return true;
    }

    /** A drag that ends without a fling settles on the nearest page. */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Offset within the current page. Example: width 1000 and offset 1300 leave 300, which is
        // under 500, so the list scrolls back 300.
        int offset = computeHorizontalScrollOffset() % getWidth();
        if (state == SCROLL_STATE_IDLE && offset != 0) {
            smoothScrollBy(offset < getWidth() / 2 ? -offset : getWidth() - offset, 0);
        }
    }
}
