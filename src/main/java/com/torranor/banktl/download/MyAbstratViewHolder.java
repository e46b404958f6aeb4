package com.torranor.banktl.download;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * RecyclerView holder that inflates its own row layout into the parent and is filled by setData.
 */
public abstract class MyAbstratViewHolder<T> extends RecyclerView.ViewHolder {

    public MyAbstratViewHolder(ViewGroup parent, int layoutRes) {
        // Not attached here: RecyclerView adds the row itself, and the parent only supplies the
        // layout params.
        super(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    public abstract void setData(T data);
}
