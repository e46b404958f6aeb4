package com.torranor.banktl.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.model.QuestionDetailCommentM;

import in.srain.cube.views.list.ViewHolderBase;

/**
 * Row holder for comments on a question: it shows the commenter's name, the reply target's name,
 * the content and the time. The reply label is hidden only when the comment targets no user and no
 * target name is set.
 */
public class CircleMyQuestionsDetailCommentHolder extends ViewHolderBase<QuestionDetailCommentM> {
    TextView tv_question_comment_userName,
            tv_question_comment_reply,
            tv_question_comment_toUserName,
            tv_question_comment_content,
            tv_question_comment_time;

    @Override
    public View createView(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.tl_circle_question_detail_comment_list_item, null);
        tv_question_comment_userName = view.findViewById(R.id.tv_question_comment_userName);
        tv_question_comment_reply = view.findViewById(R.id.tv_question_comment_reply);
        tv_question_comment_toUserName = view.findViewById(R.id.tv_question_comment_toUserName);
        tv_question_comment_content = view.findViewById(R.id.tv_question_comment_content);
        tv_question_comment_time = view.findViewById(R.id.tv_question_comment_time);
        return view;
    }

    @Override
    public void showData(int position, QuestionDetailCommentM itemData) {
        // getToUserId and, in the "0" case, getToUserName must be non-null. A toUserId of "5"
        // shows the label; "0" with an empty name hides it; "0" with any name shows it.
        if (itemData.getToUserId().equals("0")) {
            if (itemData.getToUserName().equals("")){
                tv_question_comment_reply.setVisibility(View.GONE);
            }else {
                tv_question_comment_reply.setVisibility(View.VISIBLE);
            }
        }else {
            tv_question_comment_reply.setVisibility(View.VISIBLE);
        }
        tv_question_comment_userName.setText(itemData.getNickName());
        // The target name is set even when the label is hidden; in that case it is empty.
        tv_question_comment_toUserName.setText(itemData.getToUserName());
        tv_question_comment_content.setText(itemData.getContent());
        tv_question_comment_time.setText(itemData.getAddTime());
    }
}
