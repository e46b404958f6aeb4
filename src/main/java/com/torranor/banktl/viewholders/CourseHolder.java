/*
 * Draws one course in one of three layouts that share a single inflated row. A ranked compact row
 * is used when isUiIsRenqi is set; otherwise a compact horizontal row when isHorizontal is set;
 * otherwise a large card with a wide image. createView collects the views of all three layouts
 * once. showData shows one group, hides the other two and fills only the shown group, taking
 * colors, dimensions and screen width from the model's context. Every branch sets the visibility
 * of all three groups and both divider lines, so a reused row never keeps the layout of a previous
 * item.
 */
package com.torranor.banktl.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.model.CourseModel;
import com.torranor.banktl.util.AppUtil;

import in.srain.cube.views.list.ViewHolderBase;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.xutils.x;

public class CourseHolder extends ViewHolderBase<CourseModel> {

    LinearLayout big_ll;
    ImageView big_iv_thumb;
    TextView big_tv_title;
    MaterialRatingBar big_ratingbar;
    LinearLayout ll_rate;
    TextView big_tv_mark;
    TextView big_tv_comments;
    TextView big_tv_zans, big_tv_type, big_tv_class, big_tv_time, big_tv_clicknum;
    ImageView small_isfavor, big_isfavor;
    TextView small_tv_title, small_tv_mark, small_tv_comments, small_tv_zans, small_tv_case_type, small_tv_hasLearn, small_tv_clicknum, big_tv_hasLearn;
    TextView small_tv_type, small_tv_class;
    /**
     * Divider lines: both compact layouts show small_line, while the card shows big_line.
     */
    View small_line, big_line;

    LinearLayout small_ll;
    ImageView small_iv_thumb;
    MaterialRatingBar small_ratingbar;

    LinearLayout small2_ll;
    ImageView small2_iv_thumb;
    TextView tv_rank;
    ImageView small2_isLove;
    TextView small2_lovenum;
    TextView small2_tv_title;
    TextView small2_tv_case_type;

    /**
     * Card margin in pixels; it is read from the dimension resource each time a card is bound and
     * applied to both sides of the image.
     */
    private int space_10;

    @Override
    public View createView(LayoutInflater layoutInflater) {
        View convertView = layoutInflater.inflate(R.layout.course_list_item_layout, null);
        big_ll = convertView.findViewById(R.id.big_ll);

        big_iv_thumb = convertView.findViewById(R.id.big_iv_thumb);
        big_tv_title = convertView.findViewById(R.id.big_tv_title);
        big_ratingbar = convertView.findViewById(R.id.big_ratingbar);
        ll_rate = convertView.findViewById(R.id.ll_rate);
        big_tv_mark = convertView.findViewById(R.id.big_tv_mark);
        big_tv_comments = convertView.findViewById(R.id.big_tv_comments);
        big_tv_zans = convertView.findViewById(R.id.big_tv_zans);
        big_tv_type = convertView.findViewById(R.id.big_tv_type);
        big_tv_class = convertView.findViewById(R.id.big_tv_class);
        big_tv_time = convertView.findViewById(R.id.big_tv_time);
        big_tv_clicknum = convertView.findViewById(R.id.big_tv_clicknum);
        small_tv_clicknum = convertView.findViewById(R.id.small_tv_clicknum);
        small_ll = convertView.findViewById(R.id.small_ll);
        small_iv_thumb = convertView.findViewById(R.id.small_iv_thumb);
        small_tv_title = convertView.findViewById(R.id.small_tv_title);
        small_ratingbar = convertView.findViewById(R.id.small_ratingbar);
        small_tv_mark = convertView.findViewById(R.id.small_tv_mark);
        small_isfavor = convertView.findViewById(R.id.small_isfavor);
        big_isfavor = convertView.findViewById(R.id.big_isfavor);
        small_tv_comments = convertView.findViewById(R.id.small_tv_comments);
        small_tv_zans = convertView.findViewById(R.id.small_tv_zans);
        small_tv_hasLearn = convertView.findViewById(R.id.small_tv_hasLearn);
        big_tv_hasLearn = convertView.findViewById(R.id.big_tv_hasLearn);
        small_tv_type = convertView.findViewById(R.id.small_tv_type);
        small_tv_class = convertView.findViewById(R.id.small_tv_class);
        small_tv_case_type = convertView.findViewById(R.id.small_tv_case_type);
        small_line = convertView.findViewById(R.id.small_line);
        big_line = convertView.findViewById(R.id.big_line);

        small2_ll = convertView.findViewById(R.id.small2_ll);
        small2_iv_thumb = convertView.findViewById(R.id.small2_iv_thumb);
        small2_isLove = convertView.findViewById(R.id.small2_isLove);

        tv_rank = convertView.findViewById(R.id.tv_rank);
        small2_lovenum = convertView.findViewById(R.id.small2_lovenum);
        small2_tv_title = convertView.findViewById(R.id.small2_tv_title);
        small2_tv_case_type = convertView.findViewById(R.id.small2_tv_case_type);
        return convertView;
    }

    @Override
    public void showData(int position, final CourseModel courseModel) {

        if (!courseModel.isUiIsRenqi()) {
            small2_ll.setVisibility(View.GONE);
            if (courseModel.isHorizontal()) {// 是否在同一行显示
                big_ll.setVisibility(View.GONE);
                small_ll.setVisibility(View.VISIBLE);

                x.image().bind(small_iv_thumb, "" + courseModel.getThumb(), Constant.thumb_options);
                small_tv_title.setText(courseModel.getTitle());
                small_tv_type.setText(courseModel.getView_type_name());
                small_tv_class.setText(courseModel.getType_name());
                // The score string feeds the rating bar, so "3.5" shows three and a half stars. A
                // null or non-numeric score makes parseFloat throw.
                small_ratingbar.setRating(Float.parseFloat(courseModel.getScore()));
                small_tv_mark.setText(courseModel.getScore());
                small_tv_comments.setText(courseModel.getComment_num());
                small_tv_zans.setText(courseModel.getLove_num());
                small_tv_clicknum.setText(courseModel.getClick_num());


                // A value of 0 hides the favorite mark, and any other value shows it.
                if (courseModel.getIs_favorite() == 0) {
                    small_isfavor.setVisibility(View.GONE);
                } else {
                    small_isfavor.setVisibility(View.VISIBLE);
                }
                // A value of 0 shows 未 in gray; any other value shows 已 in the main yellow.
                if (courseModel.getIs_xuexiover() == 0) {//未学完
                    small_tv_hasLearn.setText("未");
                    small_tv_hasLearn.setTextColor(courseModel.getContext().getResources().getColor(R.color.gray_8B));
                } else {
                    small_tv_hasLearn.setText("已");
                    small_tv_hasLearn.setTextColor(courseModel.getContext().getResources().getColor(R.color.main_yellow));
                }

                // With no case audience, the rating block is shown. With one, its label is shown
                // and the rating block turns INVISIBLE, which unlike GONE keeps its space in the
                // layout.
                if (courseModel.getCase_people() == null) {
                    small_tv_case_type.setVisibility(View.GONE);
                    ll_rate.setVisibility(View.VISIBLE);
                } else {
                    small_tv_case_type.setVisibility(View.VISIBLE);
                    ll_rate.setVisibility(View.INVISIBLE);
                    small_tv_case_type.setText(courseModel.getCase_people());
                }
                small_line.setVisibility(View.VISIBLE);
                big_line.setVisibility(View.GONE);
            } else {
                space_10 = courseModel.getContext().getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin_10);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) big_iv_thumb.getLayoutParams();
                // For example, a 1080-pixel screen with a 30-pixel margin gives an image 1020 wide
                // and 1020 * 2 / 3 = 680 high. Multiplying before dividing avoids losing precision
                // to integer division.
                params.width = AppUtil.getDisplayMetrics(courseModel.getContext()).widthPixels - space_10 * 2;
                params.height = params.width * 2 / 3;
                big_iv_thumb.setLayoutParams(params);

                big_ll.setVisibility(View.VISIBLE);
                small_ll.setVisibility(View.GONE);

                if (courseModel.getIs_favorite() == 0) {
                    big_isfavor.setVisibility(View.GONE);
                } else {
                    big_isfavor.setVisibility(View.VISIBLE);
                }

                // In the card, the learned state is a full label on a colored background: 未学完 on
                // gray, or 已学完 on the main yellow.
                if (courseModel.getIs_xuexiover() == 0) {//未学完
                    big_tv_hasLearn.setText("未学完");
                    big_tv_hasLearn.setBackgroundColor(courseModel.getContext().getResources().getColor(R.color.gray_BB));
                } else {
                    big_tv_hasLearn.setText("已学完");
                    big_tv_hasLearn.setBackgroundColor(courseModel.getContext().getResources().getColor(R.color.main_yellow));
                }

                x.image().bind(big_iv_thumb, "" + courseModel.getThumb(), Constant.thumb_options);
                big_tv_title.setText(courseModel.getTitle());
                big_tv_type.setText(courseModel.getView_type_name());
                big_tv_class.setText(courseModel.getType_name());
                big_ratingbar.setRating(Float.parseFloat(courseModel.getScore()));
                big_tv_mark.setText(courseModel.getScore());
                big_tv_comments.setText(courseModel.getComment_num());
                big_tv_zans.setText(courseModel.getLove_num());
                big_tv_time.setText(courseModel.getAddtime());
                big_tv_clicknum.setText(courseModel.getClick_num());
                small_line.setVisibility(View.GONE);
                big_line.setVisibility(View.VISIBLE);

            }
        } else { //课程热点

            // The ranked layout, used for the hot courses list, hides both other groups.
            small2_ll.setVisibility(View.VISIBLE);
            big_ll.setVisibility(View.GONE);
            small_ll.setVisibility(View.GONE);
            // The rank comes from the list position, not from the model: position 0 shows "1" and
            // position 9 shows "10".
            tv_rank.setText("" + (position + 1));

            x.image().bind(small2_iv_thumb, "" + courseModel.getThumb(), Constant.thumb_options);
            small2_tv_title.setText(courseModel.getTitle());
            small2_tv_case_type.setText(courseModel.getCase_people());
            small_line.setVisibility(View.VISIBLE);
            big_line.setVisibility(View.GONE);
            small2_lovenum.setText(courseModel.getLove_num());
            // Only 1 counts as liked; any other value shows the unliked icon.
            if (courseModel.getIs_love() == 1) {
                small2_isLove.setImageResource(R.mipmap.course_detail_like);
            } else {
                small2_isLove.setImageResource(R.mipmap.course_detail_unlike);
            }
        }
    }

}
