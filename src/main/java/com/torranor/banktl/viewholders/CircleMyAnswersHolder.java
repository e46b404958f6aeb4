package com.torranor.banktl.viewholders;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.activity.CircleQuestionDetailCommentList;
import com.torranor.banktl.model.CircleMyAnswerM;

import in.srain.cube.views.list.ViewHolderBase;

/**
 * Row holder for the user's own answers, showing the question title, answer text, time, like and
 * reply counts, and a marker for new comments. Tapping the reply count opens
 * CircleQuestionDetailCommentList for that answer, using the static mActivity, which must be set
 * before any such tap.
 */
public class CircleMyAnswersHolder extends ViewHolderBase<CircleMyAnswerM> {
    /**
     * Shared by all instances; it starts the comment list screen and serves as the Intent's
     * context.
     */
    public static Activity mActivity;
    TextView tv_circle_my_answer_item_title,
            tv_circle_my_answer_item_content,
            tv_circle_my_answer_item_addTime,
            tv_circle_my_answer_item_zanNum,
            tv_circle_my_answer_item_commentNum;
    ImageView iv_circle_my_answer_item_remind;

    @Override
    public View createView(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.tl_circle_my_answer_activity_item, null);
        tv_circle_my_answer_item_title = view.findViewById(R.id.tv_circle_my_answer_item_title);
        tv_circle_my_answer_item_content = view.findViewById(R.id.tv_circle_my_answer_item_content);
        tv_circle_my_answer_item_addTime = view.findViewById(R.id.tv_circle_my_answer_item_addTime);
        tv_circle_my_answer_item_zanNum = view.findViewById(R.id.tv_circle_my_answer_item_zanNum);
        tv_circle_my_answer_item_commentNum = view.findViewById(R.id.tv_circle_my_answer_item_commentNum);
        iv_circle_my_answer_item_remind=view.findViewById(R.id.iv_circle_my_answer_item_remind);
        return view;
    }

    @Override
    public void showData(int i, final CircleMyAnswerM itemData) {
        tv_circle_my_answer_item_title.setText(itemData.getQuestionTitle());
        tv_circle_my_answer_item_content.setText(itemData.getContent());
        tv_circle_my_answer_item_addTime.setText(itemData.getAddTime());
        tv_circle_my_answer_item_zanNum.setText(itemData.getPraiseNum() + "赞");
        tv_circle_my_answer_item_commentNum.setText(itemData.getCommentNum() + "条回复");
        // Both branches set the visibility, so a recycled row never keeps the marker from an
        // earlier item.
        if (itemData.isHaveNewComment()){
            iv_circle_my_answer_item_remind.setVisibility(View.VISIBLE);
        }else {
            iv_circle_my_answer_item_remind.setVisibility(View.GONE);
        }
        // A new listener is set on every bind and holds this call's itemData, so a recycled row
        // always opens the answer it is currently showing. The screen receives the question and
        // answer ids under the keys questionId and answerId.
        tv_circle_my_answer_item_commentNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, CircleQuestionDetailCommentList.class);
                intent.putExtra("questionId", itemData.getQuestionId());
                intent.putExtra("answerId", itemData.getAnswerId());
                mActivity.startActivity(intent);
            }
        });
    }
}
