/*
 * Lists HomeGangweiChild titles in a RecyclerView with one row layout and forwards row clicks,
 * with their position, to a MyItemClickListener. Rows accumulate through setData and leave through
 * remove or clear, both passed to the base adapter with the same list the binder reads.
 */
package com.torranor.banktl.adpter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.torranor.banktl.R;
import com.torranor.banktl.listener.MyItemClickListener;
import com.torranor.banktl.model.HomeGangweiChild;

import java.util.ArrayList;
import java.util.List;

public class HomeGangweiChildAdapter extends BaseRecyclerAdapter<HomeGangweiChildAdapter.GangweiViewHolder> {

    private MyItemClickListener myItemClickListener;
    private Context context;

    private List<HomeGangweiChild> list = new ArrayList<>();

    public HomeGangweiChildAdapter(Context context) {
        this.context = context;
    }

    public void remove(int position) {
        remove(list, position);
    }

    public void setMyItemClickListener(MyItemClickListener myItemClickListener) {
        this.myItemClickListener = myItemClickListener;
    }

    public void clear() {
        clear(list);
    }

    public HomeGangweiChild getItem(int position) {
        return position < list.size() ? list.get(position) : null;
    }

    /**
     * Appends rather than replaces, then logs the incoming count and the new total; for example, 3
     * rows held plus 2 passed logs 2 and then 5.
     */
    public void setData(List<HomeGangweiChild> list) {
        this.list.addAll(list);
        Log.e("----", "---11--->"+list.size());
        Log.e("----", "--22---->"+this.list.size());
        notifyDataSetChanged();
    }

    /**
     * Built with isItem false, so tv_title stays unset and only the click listener is attached.
     */
    @Override
    public GangweiViewHolder getViewHolder(View view) {
        return new GangweiViewHolder(view, false, myItemClickListener);
    }

    /**
     * Every view type gets the same item layout, with isItem true so the title view is found.
     */
    public GangweiViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean fullSpanType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_gangwei_child_list_item, parent, false);
        return new GangweiViewHolder(v, true, myItemClickListener);
    }

    @Override
    public void onBindViewHolder(GangweiViewHolder holder, int position, boolean isItem) {
        HomeGangweiChild child = list.get(position);
        holder.tv_title.setText(child.getTitle());
    }

    @Override
    public int getAdapterItemCount() {
        return list.size();
    }

    class GangweiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tv_title;

        private MyItemClickListener myItemClickListener;

        public GangweiViewHolder(View itemView, boolean isItem, MyItemClickListener listener) {
            super(itemView);
            if (isItem) {
                tv_title = itemView.findViewById(R.id.tv_title);
            }
            // The listener is captured at construction, so setMyItemClickListener only affects
            // holders created afterwards.
            myItemClickListener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks do nothing when no listener was set at the time the holder was built.
            if (myItemClickListener != null) {
                myItemClickListener.onItemClick(v, getPosition());
            }
        }
    }
}
