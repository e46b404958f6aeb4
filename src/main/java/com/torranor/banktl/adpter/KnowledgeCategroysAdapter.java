/*
 * Shows CategoryModel titles as grid items and reports taps on them, with their position, to the
 * MyItemClickListener given at construction. The list is kept by reference and read directly for
 * the count and for each bind.
 */
package com.torranor.banktl.adpter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.torranor.banktl.R;
import com.torranor.banktl.listener.MyItemClickListener;
import com.torranor.banktl.model.CategoryModel;

import java.util.List;

public class KnowledgeCategroysAdapter extends BaseRecyclerAdapter<KnowledgeCategroysAdapter.KnowledgeCategroysViewHolder> {

    private List<CategoryModel> list;
    private Context context;
    MyItemClickListener myItemClickListener;

    /**
     * There is no setter, so the listener passed here is the one every holder receives.
     */
    public KnowledgeCategroysAdapter(MyItemClickListener myItemClickListener, List<CategoryModel> list, Context context) {
        this.myItemClickListener = myItemClickListener;
        this.list = list;
        this.context = context;
    }

    /**
     * Holders built with isItem false get no title view and no click handler.
     */
    @Override
    public KnowledgeCategroysViewHolder getViewHolder(View view) {
        return new KnowledgeCategroysViewHolder(view, false, myItemClickListener);
    }


    @Override
    public KnowledgeCategroysViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tl_konwledge_categroys_gvitem, parent, false);
        return new KnowledgeCategroysViewHolder(v, true, myItemClickListener);
    }


    @Override
    public void onBindViewHolder(KnowledgeCategroysViewHolder holder, int position, boolean isItem) {
        // Only the title is bound, into the layout's tv view.
        CategoryModel model = list.get(position);
        holder.name.setText(model.getTitle());
    }

    @Override
    public int getAdapterItemCount() {
        return list.size();
    }


    public class KnowledgeCategroysViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;

        private MyItemClickListener myItemClickListener;

        public KnowledgeCategroysViewHolder(View itemView, boolean isItem, MyItemClickListener myItemClickListener) {
            super(itemView);
            // The title lookup and the click wiring both happen only for real item views.
            if (isItem) {
                name = itemView.findViewById(R.id.tv);
                this.myItemClickListener = myItemClickListener;
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            // Covers a null listener passed to the constructor.
            if (myItemClickListener != null)
                myItemClickListener.onItemClick(view, getPosition());
        }

    }
}
