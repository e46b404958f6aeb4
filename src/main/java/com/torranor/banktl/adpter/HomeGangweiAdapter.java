/*
 * Shows HomeGangwei rows in a RecyclerView, choosing between a titled row layout and a spacer
 * layout from each item's type. Rows are added by setData, insert and insertEmpty and taken away
 * by remove and clear, and every count, view type and bind reads that one list. insertEmpty and
 * remove(position, true) work as a pair: the first bolds the row before the spacer it adds, and
 * the second clears that bold when the spacer goes. Clicks on titled rows reach the registered
 * MyItemClickListener with the row's position.
 */
package com.torranor.banktl.adpter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.torranor.banktl.R;
import com.torranor.banktl.listener.MyItemClickListener;
import com.torranor.banktl.model.HomeGangwei;

import java.util.ArrayList;
import java.util.List;

public class HomeGangweiAdapter extends BaseRecyclerAdapter<HomeGangweiAdapter.GangweiViewHolder> {

    private MyItemClickListener myItemClickListener;
    private Context context;

    private List<HomeGangwei> list = new ArrayList<>();

    /**
     * Only stored and returned here; no method of this adapter reads it.
     */
    private int childListSize;

    public HomeGangweiAdapter(Context context) {
        this.context = context;
    }

    public void insert(HomeGangwei object, int position) {
        insert(list, object, position);
    }

    public int getChildListSize() {
        return childListSize;
    }

    public void setChildListSize(int childSize) {
        this.childListSize = childSize;
    }

    /**
     * Removes the row at position; with removeEmpty, the row now just above it loses its main
     * flag, so its title binds in normal weight again. Example: in [A, B, spacer, C], remove(2,
     * true) leaves [A, B, C] with B no longer bold.
     */
    public void remove(int position, boolean removeEmpty) {
        list.remove(position);
        notifyDataSetChanged();
        if (removeEmpty) {
            if (position >= 1) {
                list.get(position - 1).setMain(false);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * With insertEmpty, the row before position is marked main (bold), then a type-2 spacer is
     * inserted at position. Example: in [A, B, C], insertEmpty(2, true) bolds B and gives [A, B,
     * spacer, C]; at position 0 no row is marked.
     */
    public void insertEmpty(int position, boolean insertEmpty) {
        if (insertEmpty) {
            if (position >= 1) {
                list.get(position - 1).setMain(true);
            }
        }
        notifyDataSetChanged();
        HomeGangwei spacer = new HomeGangwei();
        spacer.setType(2);
        insert(spacer, position);
    }

    public void setMyItemClickListener(MyItemClickListener myItemClickListener) {
        this.myItemClickListener = myItemClickListener;
    }

    public void clear() {
        clear(list);
    }

    /**
     * Positions at or past the end yield null instead of throwing.
     */
    public HomeGangwei getItem(int position) {
        return position < list.size() ? list.get(position) : null;
    }

    /**
     * Appends to the current rows rather than replacing them, so a reload needs clear first.
     */
    public void setData(List<HomeGangwei> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public GangweiViewHolder getViewHolder(View view) {
        return new GangweiViewHolderNormal(view, false, myItemClickListener);
    }

    /**
     * The item's own type drives the layout choice in onCreateViewHolder.
     */
    @Override
    public int getAdapterItemViewType(int position) {
        return list.get(position).getType();
    }

    public GangweiViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean fullSpanType) {
        GangweiViewHolder viewHolder;
        // Only type 1 gets the titled layout; every other type, including the spacer's 2, gets the
        // empty layout.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_gangwei_list_item, parent, false);
            viewHolder = new GangweiViewHolderNormal(v, true, myItemClickListener);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_gangwei_list_empty_item, parent, false);
            viewHolder = new GangweiViewHolderEmpty(v, true, myItemClickListener);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(GangweiViewHolder holder, int position, boolean isItem) {
        HomeGangwei gangwei = list.get(position);
        holder.bindHolder(gangwei);
    }

    @Override
    public int getAdapterItemCount() {
        return list.size();
    }

    public abstract class GangweiViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_title;

        public MyItemClickListener myItemClickListener;

        /**
         * isItem and listener are ignored here; each subclass decides which views to look up and
         * what to keep.
         */
        public GangweiViewHolder(View itemView, boolean isItem, MyItemClickListener listener) {
            super(itemView);
        }

        public abstract void bindHolder(HomeGangwei gangwei);
    }

    class GangweiViewHolderNormal extends GangweiViewHolder implements View.OnClickListener {
        public GangweiViewHolderNormal(View itemView, boolean isItem, MyItemClickListener listener) {
            super(itemView, isItem, listener);
            if (isItem) {
                tv_title = itemView.findViewById(R.id.tv_title);
            }
            myItemClickListener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindHolder(HomeGangwei gangwei) {
            tv_title.setText(gangwei.getTitle());
            // The main flag, set by insertEmpty and cleared by remove, picks bold over normal
            // weight.
            if (gangwei.isMain()) {
                tv_title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                tv_title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }

        @Override
        public void onClick(View v) {
            if (myItemClickListener != null) {
                myItemClickListener.onItemClick(v, getPosition());
            }
        }
    }

    class GangweiViewHolderEmpty extends GangweiViewHolder {

        LinearLayout ll_ganwei_empty;

        public GangweiViewHolderEmpty(View itemView, boolean isItem, MyItemClickListener listener) {
            super(itemView, isItem, listener);
            if (isItem) {
                ll_ganwei_empty = itemView.findViewById(R.id.ll_ganwei_empty);
            }
        }

        @Override
        public void bindHolder(HomeGangwei gangwei) {
        }
    }

}
