/*
 * Fills one row of the circle's teacher list with training batch name, course title, teacher,
 * class, course date and time, and opens the teacher rating screen from the score button.
 * createView caches the views and showData rebinds the text and the click listener each time a row
 * is reused. The static mActivity, which the hosting screen must assign, is the context for that
 * launch.
 */
package com.torranor.banktl.viewholders;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.activity.CircleTeacherScoreActivity;
import com.torranor.banktl.model.CircleTeacherM;

import in.srain.cube.views.list.ViewHolderBase;

/**
 * 用途: 圈子-讲师
 */

public class CircleTeacherHolder extends ViewHolderBase<CircleTeacherM> {
    /**
     * 课程名称
     * 讲师名称
     */
    TextView tv_teacher_batch_name;
    TextView tv_teacher_kengcheng_title;
    TextView tv_teacher_teacher_name;
    TextView tv_teacher_class;
    TextView tv_teacher_kengcheng_date;
    TextView tv_teacher_kengcheng_time;
    /**
     * A TextView that serves as the score button starting the rating.
     */
    TextView btn_teacher_kengcheng_score;


    /**
     * Static context for launching the rating screen; it must be set before any score click.
     */
    public static Activity mActivity;

    @Override
    public View createView(LayoutInflater layoutInflater) {
        View convertView = layoutInflater.inflate(R.layout.tl_circle_teacher_activity_item, null);
        tv_teacher_batch_name = convertView.findViewById(R.id.tv_teacher_batch_name);
        tv_teacher_kengcheng_title = convertView.findViewById(R.id.tv_teacher_kengcheng_title);
        tv_teacher_teacher_name = convertView.findViewById(R.id.tv_teacher_teacher_name);
        tv_teacher_class = convertView.findViewById(R.id.tv_teacher_class);
        tv_teacher_kengcheng_date = convertView.findViewById(R.id.tv_teacher_kengcheng_date);
        tv_teacher_kengcheng_time = convertView.findViewById(R.id.tv_teacher_kengcheng_time);
        btn_teacher_kengcheng_score = convertView.findViewById(R.id.btn_teacher_kengcheng_score);
        return convertView;
    }

    @Override
    public void showData(final int position, final CircleTeacherM itemData) {
        tv_teacher_batch_name.setText(itemData.getPeixunName());
        tv_teacher_kengcheng_title.setText(itemData.getTitle());
        tv_teacher_teacher_name.setText(itemData.getTeacher());
        tv_teacher_class.setText(itemData.getClassName());
        tv_teacher_kengcheng_date.setText(itemData.getKechengDate());
        tv_teacher_kengcheng_time.setText(itemData.getKechengTime());

        // The listener is replaced on every bind, so a reused row always rates the item it
        // currently shows and passes that item's id as teacherrateId.
        btn_teacher_kengcheng_score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, CircleTeacherScoreActivity.class);
                intent.putExtra("teacherrateId", itemData.getId());
                mActivity.startActivity(intent);
            }
        });
    }
}
