/*
 * Fills one row of the user's own question list with title, content snippet, time, answer count
 * and a badge for new answers, and opens the question detail screen when the answer count is
 * tapped. createView looks up the views once and showData rebinds them for each item. The static
 * mActivity must be assigned by the hosting screen before any click.
 */
package com.torranor.banktl.viewholders;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.activity.CircleQuestionsDetailActivity;
import com.torranor.banktl.model.CircleMyQuestionsM;

import in.srain.cube.views.list.ViewHolderBase;

public class CircleMyQuestionsHolder extends ViewHolderBase<CircleMyQuestionsM> {
    /**
     * 标题 内容简要 评论数
     */
    TextView tv_circle_my_question_item_title;
    TextView tv_circle_my_question_item_content;
    TextView tv_circle_my_question_item_addTime;
    TextView tv_circle_my_question_item_categoryName;
    TextView tv_circle_my_question_item_commentNum;
    TextView tv_circle_my_question_item_newMsgNum;

    /**
     * Static, so every row shares the activity the host assigned last; it is the context for
     * launching the detail screen.
     */
    public static Activity mActivity;


    @Override
    public View createView(LayoutInflater layoutInflater) {
        View convertView = layoutInflater.inflate(R.layout.tl_circle_my_questions_activity_item, null);
        tv_circle_my_question_item_title = convertView.findViewById(R.id.tv_circle_my_question_item_title);
        tv_circle_my_question_item_content = convertView.findViewById(R.id.tv_circle_my_question_item_content);
        tv_circle_my_question_item_addTime = convertView.findViewById(R.id.tv_circle_my_question_item_addTime);
        tv_circle_my_question_item_categoryName = convertView.findViewById(R.id.tv_circle_my_question_item_categoryName);
        tv_circle_my_question_item_commentNum = convertView.findViewById(R.id.tv_circle_my_question_item_commentNum);
        tv_circle_my_question_item_newMsgNum = convertView.findViewById(R.id.tv_circle_my_question_item_newMsgNum);
        return convertView;
    }

    @Override
    public void showData(final int position, final CircleMyQuestionsM itemData) {
        tv_circle_my_question_item_title.setText(itemData.getTitle());
        tv_circle_my_question_item_content.setText(itemData.getContent());
        tv_circle_my_question_item_addTime.setText(itemData.getAddTime());
        // Answer count followed by 条回答, so 4 shows as 4条回答.
        tv_circle_my_question_item_commentNum.setText(itemData.getAnswerNum() + "条回答");

        // A count of 0 or less hides the badge rather than showing 0; 3 new answers gives a
        // visible badge reading 3.
        if (itemData.getNewAnswerNum() > 0) {
            tv_circle_my_question_item_newMsgNum.setVisibility(View.VISIBLE);
            tv_circle_my_question_item_newMsgNum.setText(itemData.getNewAnswerNum() + "");
        } else {
            tv_circle_my_question_item_newMsgNum.setVisibility(View.GONE);
        }

        // Only the answer count text is clickable here; it passes the question id and isComment
        // true to the detail screen.
        tv_circle_my_question_item_commentNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, CircleQuestionsDetailActivity.class);
                intent.putExtra("questionId", itemData.getQuestionId());
                intent.putExtra("isComment", true);
                mActivity.startActivity(intent);
            }
        });
    }
}
