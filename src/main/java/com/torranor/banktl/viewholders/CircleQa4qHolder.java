/*
 * Binds one question in the circle's Q&A feed: author avatar and name, title, content, time,
 * comment count, and a banner of the first attached picture when there is one. createView finds
 * the row's views once and showData refills them for each item. Tapping the comment count opens
 * the question detail screen, and tapping the avatar shows the author's info dialog. Both actions
 * and the screen-width lookup go through the static mActivity, which the host must set first.
 */
package com.torranor.banktl.viewholders;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.activity.CircleQuestionsDetailActivity;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.model.Circle4QiQuestionAndAnswerM;
import com.torranor.banktl.util.AppUtil;
import com.torranor.banktl.view.MyCircleImageView;
import com.torranor.banktl.view.dialog.UserInfoDialog;

import in.srain.cube.views.list.ViewHolderBase;

import org.xutils.x;

/**
 * 用途: 圈子-问答
 */

public class CircleQa4qHolder extends ViewHolderBase<Circle4QiQuestionAndAnswerM> {
    //头像 题目 内容 发布时间
    MyCircleImageView civ_circle_4qa_item_head;
    TextView tv_circle_4qa_item_userName;
    TextView tv_circle_4qa_item_addTime;
    TextView tv_circle_4qa_item_commentNum;
    TextView tv_circle_4qa_item_title;
    ImageView iv_circle_4qa_item_thumb;
    TextView tv_circle_4qa_item_content;

    /**
     * Static context shared by every row; it supplies the screen metrics and launches the screen
     * and dialog.
     */
    public static Activity mActivity;

    @Override
    public View createView(LayoutInflater layoutInflater) {
        View convertView = layoutInflater.inflate(R.layout.tl_circle_qa_4qi_item, null);
        civ_circle_4qa_item_head = convertView.findViewById(R.id.civ_circle_4qa_item_head);
        tv_circle_4qa_item_userName = convertView.findViewById(R.id.tv_circle_4qa_item_userName);
        tv_circle_4qa_item_addTime = convertView.findViewById(R.id.tv_circle_4qa_item_addTime);
        tv_circle_4qa_item_commentNum = convertView.findViewById(R.id.tv_circle_4qa_item_commentNum);
        tv_circle_4qa_item_title = convertView.findViewById(R.id.tv_circle_4qa_item_title);
        iv_circle_4qa_item_thumb = convertView.findViewById(R.id.iv_circle_4qa_item_thumb);
        tv_circle_4qa_item_content = convertView.findViewById(R.id.tv_circle_4qa_item_content);
        return convertView;
    }

    @Override
    public void showData(final int position, final Circle4QiQuestionAndAnswerM itemData) {
        x.image().bind(civ_circle_4qa_item_head, itemData.getuAvater(), Constant.ava_options);
        tv_circle_4qa_item_title.setText(itemData.getTitle());
        tv_circle_4qa_item_userName.setText(itemData.getuNickname());
        tv_circle_4qa_item_content.setText(itemData.getContent());
        tv_circle_4qa_item_addTime.setText(itemData.getAddTime());
        tv_circle_4qa_item_commentNum.setText(itemData.getCommentNum());
        // With an empty pictures array the thumbnail is hidden, so a reused row never shows the
        // previous item's image.
        if (itemData.getPics().length > 0) {
            iv_circle_4qa_item_thumb.setVisibility(View.VISIBLE);
            // The cast requires the thumbnail's parent in this layout to be a LinearLayout.
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) iv_circle_4qa_item_thumb.getLayoutParams();
            linearParams.width = AppUtil.getDisplayMetrics(mActivity).widthPixels;// 控件的宽设成屏幕的宽
            // The banner is twice as wide as it is tall, so a screen 1080 pixels wide gives a 1080
            // by 540 image.
            linearParams.height = linearParams.width / 2;// 控件的高设成宽的一半
            iv_circle_4qa_item_thumb.setLayoutParams(linearParams);
            // Only the first picture is shown, however many the array holds.
            x.image().bind(iv_circle_4qa_item_thumb, itemData.getPics()[0], Constant.thumb_options);
        } else {
            iv_circle_4qa_item_thumb.setVisibility(View.GONE);
        }

        // The question id and isComment true go to the detail screen; only the comment count text
        // is clickable, not the whole row.
        tv_circle_4qa_item_commentNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, CircleQuestionsDetailActivity.class);
                intent.putExtra("questionId", itemData.getId());
                intent.putExtra("isComment", true);
                mActivity.startActivity(intent);
            }
        });
        civ_circle_4qa_item_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoDialog mUserInfoDialog = new UserInfoDialog(mActivity, itemData.getuUserid());
                // The dialog is centered by setting its window gravity before show.
                mUserInfoDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
                mUserInfoDialog.show();
            }
        });
    }
}
