/*
 * Binds a list of CourseModel items to RecyclerView rows through the BaseRecyclerAdapter base
 * class. Every item row inflates one layout that holds three view groups: a small card, a large
 * card and a ranking row. bindData shows one group and hides the others, so a recycled holder can
 * change its look without a separate view type. insert, remove and clear pass the adapter's own
 * list to the base helpers, and row clicks go to the registered MyItemClickListener with the row
 * position.
 */
package com.torranor.banktl.adpter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.torranor.banktl.R;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.listener.MyItemClickListener;
import com.torranor.banktl.model.CourseModel;
import com.torranor.banktl.util.AppUtil;

import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.xutils.x;

/**
 * Lists courses in one of three layouts per row: ranking rows when isRenqi is set, otherwise small
 * or large cards chosen by each course's isHorizontal.
 */
public class CourseListAdapter extends BaseRecyclerAdapter<CourseListAdapter.CourseListViewHolder> {

    /**
     * The constructor keeps the caller's list reference, so edits by the caller and through
     * insert, remove and clear act on the same list that rows are bound from.
     */
    private List<CourseModel> coursesList;
    private MyItemClickListener myItemClickListener;
    private Context context;
    /**
     * When true, every item is bound as a ranking row; rows already bound keep their look until
     * they are bound again.
     */
    private boolean isRenqi=false;

    public void setRenqi(boolean renqi){
        isRenqi=renqi;
    }

    public CourseListAdapter(Context context, List<CourseModel> coursesList) {
        this.coursesList=coursesList;
        this.context=context;
    }

    public void setMyItemClickListener(MyItemClickListener myItemClickListener) {
        this.myItemClickListener=myItemClickListener;
    }

    public void insert(CourseModel course, int position) {
        insert(coursesList, course, position);
    }
    public void remove(int position) {
        remove(coursesList, position);
    }
    public void clear(){
        clear(coursesList);
    }
    /**
     * Returns null for a position past the end instead of throwing; a negative position is passed
     * straight to List.get.
     */
    public CourseModel getItem(int position){
        return position < coursesList.size() ? coursesList.get(position) : null;
    }

    /**
     * Holders built here pass isItem false, so no child views are looked up and no click listener
     * is set; bindData must not be called on them.
     */
    @Override
    public CourseListViewHolder getViewHolder(View view) {
        return new CourseListViewHolder(view,false);
    }

    /**
     * Item rows always use the same layout whatever the viewType; the three variants live inside
     * it and are chosen at bind time.
     */
    @Override
    public CourseListViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tl_case_list_item_layout, parent, false);
        return new CourseListViewHolder(v,true);
    }

    /**
     * Binds by adapter position, which also supplies the rank number shown in ranking mode.
     */
    @Override
    public void onBindViewHolder(CourseListViewHolder holder, int position, boolean isItem) {
        holder.bindData(coursesList.get(position),position);
    }

    @Override
    public int getAdapterItemCount() {
        return coursesList.size();
    }

    /**
     * Holds the views of all three row groups at once; every field stays null for a holder built
     * with isItem false.
     */
    public class CourseListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        /**
         * Pixel value of activity_horizontal_margin_10, read again on every bind and used only to
         * size the large thumbnail.
         */
        private int horizontalMargin10;
        LinearLayout big_ll;
        ImageView big_iv_thumb;
        TextView big_tv_title;
        MaterialRatingBar big_ratingbar;
        TextView big_tv_mark;
        TextView big_tv_comments;
        TextView big_tv_zans;
        TextView big_tv_type;
        TextView big_tv_class;
        TextView big_tv_time;
        TextView big_tv_clicknum;
        TextView small_tv_clicknum;
        LinearLayout small_ll;
        ImageView small_iv_thumb;
        TextView small_tv_title;
        MaterialRatingBar small_ratingbar;
        TextView small_tv_mark;
        ImageView small_isfavor;
        ImageView big_isfavor;
        TextView small_tv_comments;
        TextView small_tv_zans;
        TextView small_tv_hasLearn;
        TextView big_tv_hasLearn;
        TextView small_tv_type;
        TextView small_tv_class;
        TextView small_tv_case_type;
        View small_line;
        View big_line;
        LinearLayout small2_ll;
        ImageView small2_iv_thumb;
        ImageView small2_isLove;
        TextView tv_rank;
        TextView small2_lovenum;
        TextView small2_tv_title;
        TextView small2_tv_case_type;

        /**
         * Looks up the child views only for real item rows, and registers the holder as the click
         * listener for the whole row.
         */
        public CourseListViewHolder(View itemView,boolean isItem) {
            super(itemView);
            if(isItem){
                big_ll = itemView.findViewById(R.id.big_ll);
                big_iv_thumb = itemView.findViewById(R.id.big_iv_thumb);
                big_tv_title = itemView.findViewById(R.id.big_tv_title);
                big_ratingbar = itemView.findViewById(R.id.big_ratingbar);
                big_tv_mark = itemView.findViewById(R.id.big_tv_mark);
                big_tv_comments = itemView.findViewById(R.id.big_tv_comments);
                big_tv_zans = itemView.findViewById(R.id.big_tv_zans);
                big_tv_type = itemView.findViewById(R.id.big_tv_type);
                big_tv_class = itemView.findViewById(R.id.big_tv_class);
                big_tv_time = itemView.findViewById(R.id.big_tv_time);
                big_tv_clicknum = itemView.findViewById(R.id.big_tv_clicknum);
                small_tv_clicknum= itemView.findViewById(R.id.small_tv_clicknum);
                small_ll = itemView.findViewById(R.id.small_ll);
                small_iv_thumb = itemView.findViewById(R.id.small_iv_thumb);
                small_tv_title = itemView.findViewById(R.id.small_tv_title);
                small_ratingbar = itemView.findViewById(R.id.small_ratingbar);
                small_tv_mark = itemView.findViewById(R.id.small_tv_mark);
                small_isfavor = itemView.findViewById(R.id.small_isfavor);
                big_isfavor = itemView.findViewById(R.id.big_isfavor);
                small_tv_comments = itemView.findViewById(R.id.small_tv_comments);
                small_tv_zans = itemView.findViewById(R.id.small_tv_zans);
                small_tv_hasLearn = itemView.findViewById(R.id.small_tv_hasLearn);
                big_tv_hasLearn = itemView.findViewById(R.id.big_tv_hasLearn);
                small_tv_type = itemView.findViewById(R.id.small_tv_type);
                small_tv_class = itemView.findViewById(R.id.small_tv_class);
                small_tv_case_type = itemView.findViewById(R.id.small_tv_case_type);
                small_line = itemView.findViewById(R.id.small_line);
                big_line = itemView.findViewById(R.id.big_line);

                small2_ll = itemView.findViewById(R.id.small2_ll);
                small2_iv_thumb = itemView.findViewById(R.id.small2_iv_thumb);
                small2_isLove = itemView.findViewById(R.id.small2_isLove);
                tv_rank = itemView.findViewById(R.id.tv_rank);
                small2_lovenum = itemView.findViewById(R.id.small2_lovenum);
                small2_tv_title = itemView.findViewById(R.id.small2_tv_title);
                small2_tv_case_type = itemView.findViewById(R.id.small2_tv_case_type);
                itemView.setOnClickListener(this);
            }
        }

        /**
         * Resources come from the course's own context, while the screen width comes from the
         * adapter's context.
         */
        public void bindData(CourseModel courseModel, int position) {
            horizontalMargin10=courseModel.getContext().getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin_10);
            // In card mode the ranking group is hidden, and each course's isHorizontal chooses
            // between the small and the large card.
            if(!isRenqi){
                small2_ll.setVisibility(View.GONE);
                big_ll.setVisibility(View.GONE);
                small_ll.setVisibility(View.VISIBLE);
                if(courseModel.isHorizontal()){
                    big_ll.setVisibility(View.GONE);
                    small_ll.setVisibility(View.VISIBLE);
                    // The thumb is joined onto an empty string, so a null thumb reaches the image
                    // loader as the text null rather than as a null argument.
                    x.image().bind(small_iv_thumb, ""+courseModel.getThumb(), Constant.thumb_options);
                    small_tv_title.setText(courseModel.getTitle());
                    small_tv_type.setText(courseModel.getView_type_name());
                    small_tv_class.setText(courseModel.getType_name());
                    // The score string feeds both the rating bar and the label, so a score of 4.5
                    // shows 4.5 stars and the text 4.5; Float.parseFloat throws on a null or
                    // non-numeric score.
                    small_ratingbar.setRating(Float.parseFloat(courseModel.getScore()));
                    small_tv_mark.setText(courseModel.getScore());
                    small_tv_comments.setText(courseModel.getComment_num());
                    small_tv_zans.setText(courseModel.getLove_num());
                    small_tv_clicknum.setText(courseModel.getClick_num());
                    // An is_favorite of 0 hides the favourite mark; any other value shows it.
                    if(courseModel.getIs_favorite()==0){
                        small_isfavor.setVisibility(View.GONE);
                    }else{
                        small_isfavor.setVisibility(View.VISIBLE);
                    }
                    // For study state, 0 shows the short not-finished label in gray, and any other
                    // value shows the finished label in the main yellow.
                    if(courseModel.getIs_xuexiover()==0){
                        small_tv_hasLearn.setText("未");
                        small_tv_hasLearn.setTextColor(courseModel.getContext().getResources().getColor(R.color.gray_8B));
                    }else{
                        small_tv_hasLearn.setText("已");
                        small_tv_hasLearn.setTextColor(courseModel.getContext().getResources().getColor(R.color.main_yellow));
                    }
                    small_tv_case_type.setText(courseModel.getCase_people());
                    small_line.setVisibility(View.GONE);
                    big_line.setVisibility(View.GONE);
                }else{
                    // The large thumbnail spans the screen width minus two margins at a 3:2 ratio.
                    // For example, a 1080 px screen with a 30 px margin gives 1020 by 680 under
                    // integer division.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) big_iv_thumb.getLayoutParams();
                    params.width=AppUtil.getDisplayMetrics(context).widthPixels-2*horizontalMargin10;
                    params.height=params.width*2/3;
                    big_iv_thumb.setLayoutParams(params);

                    big_ll.setVisibility(View.VISIBLE);
                    small_ll.setVisibility(View.GONE);
                    if(courseModel.getIs_favorite()==0){
                        big_isfavor.setVisibility(View.GONE);
                    }else{
                        big_isfavor.setVisibility(View.VISIBLE);
                    }
                    // Follows the same study-state rule as the small card, but with a full label
                    // and a background color instead of a text color.
                    if(courseModel.getIs_xuexiover()==0){
                        big_tv_hasLearn.setText("未学完");
                        big_tv_hasLearn.setBackgroundColor(courseModel.getContext().getResources().getColor(R.color.gray_BB));
                    }else{
                        big_tv_hasLearn.setText("已学完");
                        big_tv_hasLearn.setBackgroundColor(courseModel.getContext().getResources().getColor(R.color.main_yellow));
                    }
                    x.image().bind(big_iv_thumb, ""+courseModel.getThumb(), Constant.thumb_options);
                    big_tv_title.setText(courseModel.getTitle());
                    big_tv_type.setText(courseModel.getView_type_name());
                    big_tv_class.setText(courseModel.getType_name());
                    big_ratingbar.setRating(Float.parseFloat(courseModel.getScore()));
                    big_tv_mark.setText(courseModel.getScore());
                    big_tv_comments.setText(courseModel.getComment_num());
                    big_tv_zans.setText(courseModel.getLove_num());
                    big_tv_time.setText(courseModel.getAddtime());
                    big_tv_clicknum.setText(courseModel.getClick_num());
                    // Only the large card shows its divider; the small card shows neither divider.
                    small_line.setVisibility(View.GONE);
                    big_line.setVisibility(View.VISIBLE);
                }
            }else{
                // In ranking mode only the small2 group shows and the small divider is visible.
                // The rank is the position plus one, so position 0 shows 1.
                small2_ll.setVisibility(View.VISIBLE);
                big_ll.setVisibility(View.GONE);
                tv_rank.setText(""+(position+1));
                small_ll.setVisibility(View.GONE);
                x.image().bind(small2_iv_thumb, ""+courseModel.getThumb(), Constant.thumb_options);
                small2_tv_title.setText(courseModel.getTitle());
                small2_tv_case_type.setText(courseModel.getCase_people());
                small_line.setVisibility(View.VISIBLE);
                big_line.setVisibility(View.GONE);
                small2_lovenum.setText(courseModel.getLove_num());
                // An is_love of exactly 1 shows the liked icon; any other value shows the unliked
                // icon.
                if(courseModel.getIs_love()==1){
                    //已点
                    small2_isLove.setImageResource(R.mipmap.course_detail_like);
                }else{
                    //未点
                    small2_isLove.setImageResource(R.mipmap.course_detail_unlike);
                }
            }
        }
        @Override
        public void onClick(View view) {
            // Clicks are ignored while no listener is set; the reported position is read from the
            // holder at click time rather than stored at bind.
            if (myItemClickListener != null) {
                myItemClickListener.onItemClick(view, getPosition());
            }
        }
    }
}
