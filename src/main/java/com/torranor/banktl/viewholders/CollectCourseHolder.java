/*
 * Fills one row of the collected-course list. createView inflates the row and keeps references to
 * the thumbnail, title, rating bar, counters and read markers. showData writes one
 * CollectCourseModel into them each time the row is bound. Rows are reused, so both read markers
 * get an explicit visibility on every call; otherwise a row could keep the read state of an
 * earlier item. The course score feeds both the text label and the rating bar, so it must parse as
 * a number.
 */
package com.torranor.banktl.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.model.CollectCourseModel;

import in.srain.cube.views.list.ViewHolderBase;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.xutils.x;

public class CollectCourseHolder extends ViewHolderBase<CollectCourseModel> {

    ImageView iv_user_collect_course_thumb;
    TextView tv_user_collect_course_title;
    MaterialRatingBar tv_user_collect_course_ratingbar;
    TextView tv_user_collect_course_score;
    TextView tv_user_collect_course_comment_account;
    TextView tv_user_collect_course_love_account;
    TextView tv_user_collect_course_tw;
    TextView tv_user_collect_course_classify;
    TextView tv_user_collect_course_is_read;
    TextView tv_user_collect_course_is_read2;
    TextView tv_user_collect_course_click_num;

    @Override
    public View createView(LayoutInflater layoutInflater) {
        View v = layoutInflater.inflate(R.layout.tl_user_my_collect_course_activity_item, null);

        // 缩略图
        iv_user_collect_course_thumb = v.findViewById(R.id.iv_user_collect_course_thumb);
        // 课题标题
        tv_user_collect_course_title = v.findViewById(R.id.tv_user_collect_course_title);
        // 评分控件
        tv_user_collect_course_ratingbar = v.findViewById(R.id.tv_user_collect_course_ratingbar);
        // 评分
        tv_user_collect_course_score = v.findViewById(R.id.tv_user_collect_course_score);
        // 评论数
        tv_user_collect_course_comment_account = v.findViewById(R.id.tv_user_collect_course_comment_account);
        // 点赞数
        tv_user_collect_course_love_account = v.findViewById(R.id.tv_user_collect_course_love_account);
        // 课程类型(图文/视频)
        tv_user_collect_course_tw = v.findViewById(R.id.tv_user_collect_course_tw);
        // 所属类别
        tv_user_collect_course_classify = v.findViewById(R.id.tv_user_collect_course_classify);
        // 是否学完
        tv_user_collect_course_is_read = v.findViewById(R.id.tv_user_collect_course_is_read);
        // Second read marker: after showData exactly one of this view and
        // tv_user_collect_course_is_read is visible, chosen by isRead.
        tv_user_collect_course_is_read2 = v.findViewById(R.id.tv_user_collect_course_is_read2);
        // 点击量
        tv_user_collect_course_click_num = v.findViewById(R.id.tv_user_collect_course_click_num);

        return v;
    }

    @Override
    public void showData(int position, CollectCourseModel itemData) {
        // 缩略图
        x.image().bind(iv_user_collect_course_thumb, "" + itemData.getThumbUrl(), Constant.thumb_options);
        // 课题标题
        tv_user_collect_course_title.setText(itemData.getCourseName());
        // 评分
        tv_user_collect_course_score.setText(itemData.getCourseScore());
        // 评论数
        tv_user_collect_course_comment_account.setText(itemData.getCommentNum());
        // 点赞数
        tv_user_collect_course_love_account.setText(itemData.getLoveNum());
        // 课程类型(图文/视频)
        tv_user_collect_course_tw.setText(itemData.getTypeName());
        // 点击量
        tv_user_collect_course_click_num.setText(itemData.getClick_num());
        // 评分控件
        tv_user_collect_course_ratingbar.setRating(Float.parseFloat(itemData.getCourseScore()));
        // Unread items show the first marker and hide the second, and read items do the reverse.
        // GONE also removes the hidden marker from the layout rather than just leaving it blank.
        if (!itemData.isRead()) {
            tv_user_collect_course_is_read2.setVisibility(View.GONE);
            tv_user_collect_course_is_read.setVisibility(View.VISIBLE);
        } else {
            tv_user_collect_course_is_read2.setVisibility(View.VISIBLE);
            tv_user_collect_course_is_read.setVisibility(View.GONE);
        }
        // 所属类别
        tv_user_collect_course_classify.setText(itemData.getCourseClassify());
    }
}
