/*
 * Binds HomeNewCourseModel entries into two-column course cards, sizing each thumbnail from the
 * screen width and loading it with the xUtils image loader. The list is held by reference, from
 * the constructor or from setData, so the caller's list and this adapter's rows are the same
 * object. Each bind shows one of two side views, chosen by the parity of the model's own index.
 * Card clicks go to a NewCourseListener together with the thumbnail view.
 */
package com.torranor.banktl.adpter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.torranor.banktl.R;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.listener.NewCourseListener;
import com.torranor.banktl.model.HomeNewCourseModel;
import com.torranor.banktl.util.AppUtil;

import java.util.List;

import org.xutils.x;

public class HomeNewCourseAdapter extends BaseRecyclerAdapter<HomeNewCourseAdapter.HomeNewCourseAdapterViewHolder> {

    private List<HomeNewCourseModel> list;
    private Context context;
    private NewCourseListener newCourseListener;

    /**
     * Stores the list as given; every count and bind reads it, so it has to be non-null.
     */
    public HomeNewCourseAdapter(List<HomeNewCourseModel> list, Context context) {
        this.list = list;
        this.context = context;
    }

    public void setNewCourseListener(NewCourseListener newCourseListener) {
        this.newCourseListener = newCourseListener;
    }

    @Override
    public HomeNewCourseAdapterViewHolder getViewHolder(View view) {
        return new HomeNewCourseAdapterViewHolder(view, false, newCourseListener);
    }

    @Override
    public HomeNewCourseAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tl_home_activity_new_course_gvitem, parent, false);
        return new HomeNewCourseAdapterViewHolder(v, true, newCourseListener);
    }

    public void insert(HomeNewCourseModel object, int position) {
        insert(list, object, position);
    }

    public void remove(int position) {
        remove(list, position);
    }

    public void clear() {
        clear(list);
    }

    public HomeNewCourseModel getItem(int position) {
        return position < list.size() ? list.get(position) : null;
    }

    @Override
    public void onBindViewHolder(HomeNewCourseAdapterViewHolder holder, int position, boolean isItem) {


        HomeNewCourseModel model = list.get(position);

        // The cast means the thumbnail's parent in the item layout must be a LinearLayout.
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) holder.iv_home_new_course_thumb.getLayoutParams();
        int padding = model.getContext().getResources().getDimensionPixelSize(
                R.dimen.activity_horizontal_margin_10);

        // Width is half of the screen width after three margins are subtracted. Example: a 1080 px
        // screen with a 30 px margin gives (1080 - 90) / 2 = 495.
        p.width = (AppUtil.getDisplayMetrics(model.getContext()).widthPixels- padding * 3) / 2;
        // Height is two thirds of that width, evaluated left to right in integers: 495 * 2 = 990,
        // then 990 / 3 = 330.
        p.height = (AppUtil.getDisplayMetrics(model.getContext()).widthPixels- padding * 3) / 2 * 2/3;
        holder.iv_home_new_course_thumb.setLayoutParams(p);


        // Appending an empty string hands the loader a String whatever type the thumb value has.
        x.image().bind(holder.iv_home_new_course_thumb, model.getCourseThumb() + "", Constant.thumb_options);
        holder.tv_home_new_course_title.setText(model.getCourseTitle());
        holder.tv_home_new_course_read_account.setText(model.getCourseCommentNum());
        holder.tv_home_new_course_love_account.setText(model.getCourseLoveNum());

        holder.tv_home_new_course_click_num.setText(model.getClick_num());

        // Parity comes from the model's index, not the adapter position: an even index shows the
        // left view and hides the right, an odd index does the reverse.
        if (model.getIndex() % 2 == 0) {
            holder.left.setVisibility(View.VISIBLE);
            holder.right.setVisibility(View.GONE);
        } else {
            holder.left.setVisibility(View.GONE);
            holder.right.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getAdapterItemCount() {
        return list.size();
    }

    /**
     * Swaps in the given list instead of copying it, then redraws every row.
     */
    public void setData(List<HomeNewCourseModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public class HomeNewCourseAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv_home_new_course_click_num;
        ImageView iv_home_new_course_thumb;
        TextView tv_home_new_course_title;
        TextView tv_home_new_course_read_account;
        TextView tv_home_new_course_love_account;
        View left, right;

        private NewCourseListener newCourseListener;

        public HomeNewCourseAdapterViewHolder(View itemview, boolean isItem, NewCourseListener newCourseListener) {
            super(itemview);
            if (isItem) {
                tv_home_new_course_click_num = itemview.findViewById(R.id.tv_home_new_course_click_num);
                iv_home_new_course_thumb = itemview.findViewById(R.id.iv_home_new_course_thumb);
                tv_home_new_course_title = itemview.findViewById(R.id.tv_home_new_course_title);
                tv_home_new_course_read_account = itemview.findViewById(R.id.tv_home_new_course_read_account);
                tv_home_new_course_love_account = itemview.findViewById(R.id.tv_home_new_course_love_account);
                left = itemView.findViewById(R.id.left);
                right = itemView.findViewById(R.id.right);
            }
            this.newCourseListener = newCourseListener;
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // Reports the thumbnail view rather than the clicked card, with the holder's position;
            // the listener is called directly, so it must be set before holders are created.
            newCourseListener.onNewCourseItemClick(iv_home_new_course_thumb, getPosition());
        }
    }
}
