/*
 * Feeds a RecyclerView from a LocalMedia list: getItemCount and getItemViewType append one add
 * cell at index list.size() while the list is under selectMax, and onBindViewHolder turns each
 * holder from the one shared layout into either that cell or a picture cell. Deleting edits the
 * list in place and rebinds everything. Picture taps go to the optional item listener, add-cell
 * taps to the listener passed to the constructor.
 */
package com.torranor.banktl.adpter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.luck.picture.lib.entity.LocalMedia;
import com.torranor.banktl.R;
import com.torranor.banktl.base.Constant;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * Grid of the pictures picked for a question: one thumbnail per picture, each with a "×" that
 * removes it from the list, and while fewer than selectMax are picked, a trailing "+" cell that
 * asks for more pictures.
 */
public class QuestionDetailGridImageAdapter extends RecyclerView.Adapter<QuestionDetailGridImageAdapter.ViewHolder> {

    /**
     * Both types inflate the same layout; binding only changes which child views show.
     */
    private static final int TYPE_PICTURE = 1;
    private static final int TYPE_ADD = 2;

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    private final LayoutInflater mInflater;
    private final onAddPicClickListener mOnAddPicClickListener;
    private OnItemClickListener mItemClickListener;
    private List<LocalMedia> list = new ArrayList<>();
    /**
     * Once the list reaches this count the add cell disappears.
     */
    private int selectMax = 9;

    public QuestionDetailGridImageAdapter(Context context, onAddPicClickListener onAddPicClickListener) {
        mInflater = LayoutInflater.from(context);
        mOnAddPicClickListener = onAddPicClickListener;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    /** Keeps the caller's list, so removing a picture here removes it from that list too. */
    public void setList(List<LocalMedia> list) {
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // Example: selectMax 9 with 3 pictures gives 4 items, the fourth being the add cell; with
        // 9 pictures it gives 9 and no add cell.
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position list.size() exists only when getItemCount added the add cell.
        return position == list.size() ? TYPE_ADD : TYPE_PICTURE;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.tl_question_detail_grid_image_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            holder.add.setVisibility(View.VISIBLE);
            holder.del.setVisibility(View.GONE);
            // A recycled picture holder would otherwise keep showing its old thumbnail.
            holder.pic.setImageDrawable(null);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Not null-checked, so the constructor's listener must be non-null once an add
                    // cell can be tapped.
                    mOnAddPicClickListener.onAddPicClick();
                }
            });
            return;
        }
        holder.add.setVisibility(View.GONE);
        holder.del.setVisibility(View.VISIBLE);
        x.image().bind(holder.pic, list.get(position).getPath(), Constant.thumb_options);
        holder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time because the bound position goes stale after earlier removals;
                // NO_POSITION means the holder is leaving, and the tap is dropped.
                int index = holder.getAdapterPosition();
                if (index != RecyclerView.NO_POSITION) {
                    list.remove(index);
                    // A full refresh, since a removal shifts every later index and can bring back
                    // the add cell, e.g. going from 9 of 9 to 8.
                    notifyDataSetChanged();
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    // Passes the position at tap time, which is NO_POSITION (-1) while the holder
                    // is being removed.
                    mItemClickListener.onItemClick(holder.getAdapterPosition(), v);
                }
            }
        });
    }

    /**
     * Views are looked up once per inflated row and reused on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView pic;
        View add;
        View del;

        ViewHolder(View itemView) {
            super(itemView);
            pic = itemView.findViewById(R.id.grid_image_pic);
            add = itemView.findViewById(R.id.grid_image_add);
            del = itemView.findViewById(R.id.grid_image_del);
        }
    }
}
