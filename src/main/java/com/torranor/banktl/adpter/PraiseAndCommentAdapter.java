/*
 * Binds PraiseAndComment entries into rows with avatar, nickname, time and content, loading the
 * avatar through xUtils with the avatar options. The list is the caller's, held by reference. A
 * tap anywhere on a row goes to the MyItemClickListener with that row's position, if the listener
 * was set before the row's holder was created.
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
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.listener.MyItemClickListener;
import com.torranor.banktl.model.PraiseAndComment;
import com.torranor.banktl.view.MyCircleImageView;

import java.util.List;

import org.xutils.x;

public class PraiseAndCommentAdapter extends BaseRecyclerAdapter<PraiseAndCommentAdapter.PraiseAndCommentViewHolder> {

    private Context context;
    private MyItemClickListener myItemClickListener;

    private List<PraiseAndComment> list;

    public PraiseAndCommentAdapter(Context context, List<PraiseAndComment> list) {
        this.context = context;
        this.list = list;
    }

    public void setMyItemClickListener(MyItemClickListener myItemClickListener) {
        this.myItemClickListener = myItemClickListener;
    }

    /**
     * With isItem false, no child views are found and no click handler is set.
     */
    @Override
    public PraiseAndCommentViewHolder getViewHolder(View view) {
        return new PraiseAndCommentViewHolder(view, false, myItemClickListener);
    }

    @Override
    public PraiseAndCommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        // Inflated without a parent, so the row root's XML layout params are dropped; the
        // adapter's stored context is used, not the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.tl_circle_praiseandcomment_item, null);
        return new PraiseAndCommentViewHolder(view, true, myItemClickListener);
    }

    @Override
    public void onBindViewHolder(PraiseAndCommentViewHolder holder, int position, boolean isItem) {
        holder.bindData(list.get(position));
    }

    @Override
    public int getAdapterItemCount() {
        return list.size();
    }

    class PraiseAndCommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tv_name, tv_time, tv_content;
        private MyCircleImageView iv_head;

        private MyItemClickListener myItemClickListener;

        public PraiseAndCommentViewHolder(View itemView, boolean isItem, MyItemClickListener listener) {
            super(itemView);
            if (isItem) {
                iv_head = itemView.findViewById(R.id.iv_head);
                tv_name = itemView.findViewById(R.id.tv_name);
                tv_time = itemView.findViewById(R.id.tv_time);
                tv_content = itemView.findViewById(R.id.tv_content);
                // The listener is copied into the holder at construction, so later calls to
                // setMyItemClickListener do not reach existing holders.
                myItemClickListener = listener;
                itemView.setOnClickListener(this);
            }
        }


        @Override
        public void onClick(View v) {
            if (myItemClickListener != null) {
                myItemClickListener.onItemClick(v, getPosition());
            }
        }

        public void bindData(PraiseAndComment data) {
            // Text and image come straight from the model; addtime is shown as given, with no
            // formatting.
            x.image().bind(iv_head, data.getU_avatar(), Constant.ava_options);
            tv_content.setText(data.getContent());
            tv_name.setText(data.getU_nickname());
            tv_time.setText(data.getAddtime());
        }
    }
}
