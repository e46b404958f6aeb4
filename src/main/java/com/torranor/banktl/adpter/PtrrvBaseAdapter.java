package com.torranor.banktl.adpter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

/**
 * Base of the app's RecyclerView adapters: gives subclasses an inflater for their item layouts.
 */
public abstract class PtrrvBaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Built from the constructor's context; subclasses inflate their item views with it.
     */
    protected LayoutInflater mInflater;

    public PtrrvBaseAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }
}
