/*
 * Binds JiFen entries into ranking rows showing points, level, name, avatar and a rank number,
 * loading avatars through xUtils. The list is the caller's own, held by reference. Only a tap on
 * the avatar reaches the MyItemClickListener, with the row's position.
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
import com.torranor.banktl.model.JiFen;
import com.torranor.banktl.view.MyCircleImageView;

import java.util.List;

import org.xutils.x;

public class JifenAdapter extends BaseRecyclerAdapter<JifenAdapter.JiFenViewHolder> {

    private Context context;
    private MyItemClickListener myItemClickListener;

    private List<JiFen> list;

    public JifenAdapter(Context context, List<JiFen> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public JiFenViewHolder getViewHolder(View view) {
        return new JiFenViewHolder(view, false, myItemClickListener);
    }

    public void setMyItemClickListener(MyItemClickListener myItemClickListener) {
        this.myItemClickListener = myItemClickListener;
    }

    @Override
    public JiFenViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        // Inflated with no parent, so the root's layout params from the XML are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.tl_user_jifen_item, null);
        return new JiFenViewHolder(view, true, myItemClickListener);
    }

    @Override
    public void onBindViewHolder(JiFenViewHolder holder, int position, boolean isItem) {
        // The rank shown is position + 4: the first row reads 4 and the tenth reads 13.
        holder.bindData(list.get(position), position + 4);
    }

    @Override
    public int getAdapterItemCount() {
        return list.size();
    }


    public class JiFenViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView tv_num, tv_name, tv_level, tv_jifen;
        private MyCircleImageView iv_head;

        private MyItemClickListener myItemClickListener;

        public JiFenViewHolder(View itemView, boolean isItem, MyItemClickListener listener) {
            super(itemView);
            if (isItem) {
                tv_jifen = itemView.findViewById(R.id.tv_jifen);
                tv_level = itemView.findViewById(R.id.tv_level);
                tv_name = itemView.findViewById(R.id.tv_name);
                tv_num = itemView.findViewById(R.id.tv_num);
                iv_head = itemView.findViewById(R.id.iv_head);
                // Only the avatar gets a click handler, and only for real item views; tapping
                // elsewhere on the row does nothing.
                iv_head.setOnClickListener(this);
                myItemClickListener = listener;
            }
        }

        @Override
        public void onClick(View v) {
            if (myItemClickListener != null) {
                myItemClickListener.onItemClick(v, getPosition());
            }
        }

        public void bindData(JiFen jiFen, int num) {
            tv_jifen.setText(jiFen.getU_jifen());
            // Shows the level name, then "Lv." and the level number.
            tv_level.setText(jiFen.getU_level_name() + " Lv." + jiFen.getU_level_num());
            tv_name.setText(jiFen.getU_username());
            x.image().bind(iv_head, jiFen.getU_avatar(), Constant.ava_options);
            // Concatenation turns the int into text, because setText with a bare int would be read
            // as a string resource id.
            tv_num.setText(num + "");
        }
    }
}
