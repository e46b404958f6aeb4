// Stand-in for XRefreshView's BaseRecyclerAdapter (com.andview.refreshview), written for this app's adapters.
package com.andview.refreshview.recyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Adapter that puts an optional header row before the subclass's items and an optional load-more
 * footer row after them. Subclasses see item positions without the header.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = -1001;
    private static final int TYPE_FOOTER = -1002;

    private View mHeaderView;
    private View mFooterView;

    /**
     * Wraps the header or footer view.
     */
    public abstract VH getViewHolder(View view);

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem);

    public abstract void onBindViewHolder(VH holder, int position, boolean isItem);

    public abstract int getAdapterItemCount();

    public int getAdapterItemViewType(int position) {
        return 0;
    }

    /**
     * Inflates the layout as the header row and returns it; callers may do so before the RecyclerView has its
     * layout manager, so the layout's params are read against a plain FrameLayout.
     */
    public View setHeaderView(int id, RecyclerView recyclerView) {
        mHeaderView = LayoutInflater.from(recyclerView.getContext())
                .inflate(id, new FrameLayout(recyclerView.getContext()), false);
        notifyDataSetChanged();
        return mHeaderView;
    }

    public void setCustomLoadMoreView(View footerView) {
        mFooterView = footerView;
        notifyDataSetChanged();
    }

    public View getCustomLoadMoreView() {
        return mFooterView;
    }

    /**
     * 1 when there is a header row, else 0.
     */
    private int getStart() {
        return mHeaderView == null ? 0 : 1;
    }

    private boolean isItem(int position) {
        return position >= getStart() && position < getStart() + getAdapterItemCount();
    }

    @Override
    public int getItemCount() {
        return getStart() + getAdapterItemCount() + (mFooterView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (isItem(position)) {
            return getAdapterItemViewType(position - getStart());
        }
        return position < getStart() ? TYPE_HEADER : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return getViewHolder(mHeaderView);
        }
        if (viewType == TYPE_FOOTER) {
            return getViewHolder(mFooterView);
        }
        return onCreateViewHolder(parent, viewType, true);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isItem(position)) {
            onBindViewHolder((VH) holder, position - getStart(), true);
        }
    }

    /**
     * In a grid the header and footer rows take the whole width.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isItem(position) ? 1 : grid.getSpanCount();
                }
            });
        }
    }

    public <T> void insert(List<T> list, T object, int position) {
        list.add(position, object);
        notifyItemInserted(position + getStart());
    }

    public void remove(List<?> list, int position) {
        list.remove(position);
        notifyItemRemoved(position + getStart());
    }

    public void clear(List<?> list) {
        list.clear();
        notifyDataSetChanged();
    }
}
