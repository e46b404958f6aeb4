/*
 * Fills one row of the hot-topic Q&A list with the asker's avatar and name, the question title,
 * content and answer count, and shows the asker's info dialog when the avatar is tapped.
 * createView finds the views once and showData rebinds them for each item. The static mActivity,
 * which the hosting screen must set, is the dialog's context.
 */
package com.torranor.banktl.viewholders;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.model.CircleQaAreaM;
import com.torranor.banktl.view.MyCircleImageView;
import com.torranor.banktl.view.dialog.UserInfoDialog;

import in.srain.cube.views.list.ViewHolderBase;

import org.xutils.x;

/**
 * 用途: 热点专区
 * 说明: 数据填充
 */

public class CircleQaAreaHolder extends ViewHolderBase<CircleQaAreaM> {
    //头像 提问者 问题 内容 回答数
    MyCircleImageView civ_circle_qa_area_item_head;
    TextView tv_circle_qa_area_item_userName;
    TextView tv_circle_qa_area_item_title;
    TextView tv_circle_qa_area_item_content;
    TextView tv_circle_qa_area_item_commentNum;


    /**
     * Static, so every row uses the activity the host assigned last.
     */
    public static Activity mActivity;

    @Override
    public View createView(LayoutInflater layoutInflater) {
        View convertView = layoutInflater.inflate(R.layout.tl_circle_qa_area_activity_item, null);
        civ_circle_qa_area_item_head = convertView.findViewById(R.id.civ_circle_qa_area_item_head);
        tv_circle_qa_area_item_userName = convertView.findViewById(R.id.tv_circle_qa_area_item_userName);
        tv_circle_qa_area_item_title = convertView.findViewById(R.id.tv_circle_qa_area_item_title);
        tv_circle_qa_area_item_content = convertView.findViewById(R.id.tv_circle_qa_area_item_content);
        tv_circle_qa_area_item_commentNum = convertView.findViewById(R.id.tv_circle_qa_area_item_commentNum);
        return convertView;
    }

    @Override
    public void showData(final int position, final CircleQaAreaM itemData) {
        // The avatar uses the shared avatar display options from Constant.
        x.image().bind(civ_circle_qa_area_item_head, itemData.getU_avater(), Constant.ava_options);
        tv_circle_qa_area_item_userName.setText(itemData.getU_username());
        tv_circle_qa_area_item_title.setText(itemData.getTitle());
        tv_circle_qa_area_item_content.setText(itemData.getContent());
        // The count is followed by 条回答, so a comment_num of 12 shows as 12条回答.
        tv_circle_qa_area_item_commentNum.setText(itemData.getComment_num() + "条回答");
        // The avatar is the only view in this row with a click listener; it opens the info dialog
        // for the asker's user id.
        civ_circle_qa_area_item_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoDialog mUserInfoDialog = new UserInfoDialog(mActivity, itemData.getU_userid());
                mUserInfoDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
                mUserInfoDialog.show();
            }
        });
    }
}
