/*
 * Binds one answer on a question's detail list into a row: floor label, author avatar, name, time,
 * text, like icon and count, and every nested reply inflated into a child container. createView
 * inflates the row and caches its views in fields, and showData refills them each time the list
 * hands over a model. The static mActivity and questionId must be set by the hosting screen before
 * rows are bound, because reply inflation, user dialogs, the reply list launch and the like
 * request all go through them. Tapping the like area calls zanSubmit, which posts to the server
 * and, on success, updates the model and the row's icon and count in place.
 */
package com.torranor.banktl.viewholders;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.activity.CircleQuestionDetailCommentList;
import com.torranor.banktl.activity.LoginActivity;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.model.CircleQuestionDetailCommentItem;
import com.torranor.banktl.model.CircleQuestionDetailCommentM;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.MyCircleImageView;
import com.torranor.banktl.view.dialog.SimpleHUD;
import com.torranor.banktl.view.dialog.UserInfoDialog;

import in.srain.cube.views.list.ViewHolderBase;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 用途: 我的问题、某个问题的评论回复
 */

public class CircleMyQuestionsDetailHolder extends ViewHolderBase<CircleQuestionDetailCommentM> {
    /**
     * 问答及回复楼层 头像 姓名 时间
     */
    TextView tv_circle_question_detail_item_floor;
    MyCircleImageView civ_circle_question_detail_item_head;
    TextView tv_circle_question_detail_item_userName;
    TextView tv_circle_question_detail_item_addTime;
    LinearLayout ll_question_detail_btn_zan;
    /**
     * Holds one inflated view per nested reply; showData clears and refills it, or hides it when
     * there is nothing to show.
     */
    LinearLayout ll_qa_comment_item_child;
    ImageView iv_circle_question_detail_item_zan;
    TextView tv_circle_question_detail_item_zanNum;
    TextView tv_circle_question_detail_item_commentContent;
    TextView tv_circle_question_detail_item_commentNum;
    /**
     * Created on the first like from this holder and then kept for later likes; the token and
     * answer_id are added to it on each submit.
     */
    private RequestParams zan_Params;

    /**
     * Static and shared by every row of this holder type; the hosting screen assigns it, and every
     * inflation, dialog and screen launch here needs it to be non-null.
     */
    public static Activity mActivity;

    /**
     * Also static, so every row passes the same question id to the reply list; it must hold the id
     * of the question currently shown.
     */
    public static String questionId;

    @Override
    public View createView(LayoutInflater layoutInflater) {
        View convertView = layoutInflater.inflate(R.layout.tl_circle_questions_detail_item, null);
        tv_circle_question_detail_item_floor = convertView.findViewById(R.id.tv_circle_question_detail_item_floor);
        civ_circle_question_detail_item_head = convertView.findViewById(R.id.civ_circle_question_detail_item_head);
        tv_circle_question_detail_item_userName = convertView.findViewById(R.id.tv_circle_question_detail_item_userName);
        tv_circle_question_detail_item_addTime = convertView.findViewById(R.id.tv_circle_question_detail_item_addTime);
        ll_question_detail_btn_zan = convertView.findViewById(R.id.ll_question_detail_btn_zan);
        ll_qa_comment_item_child = convertView.findViewById(R.id.ll_qa_comment_item_child);
        iv_circle_question_detail_item_zan = convertView.findViewById(R.id.iv_circle_question_detail_item_zan);
        tv_circle_question_detail_item_zanNum = convertView.findViewById(R.id.tv_circle_question_detail_item_zanNum);
        tv_circle_question_detail_item_commentContent = convertView.findViewById(R.id.tv_circle_question_detail_item_commentContent);
        tv_circle_question_detail_item_commentNum = convertView.findViewById(R.id.tv_circle_question_detail_item_commentNum);
        return convertView;
    }

    @Override
    public void showData(final int position, final CircleQuestionDetailCommentM itemData) {
        // Hot comments show their floor value as it is, while ordinary ones get 楼 appended, so a
        // floor of 3 shows as 3楼.
        if (itemData.isHotCommentFlag()) {
            tv_circle_question_detail_item_floor.setText(itemData.getFloor());
        } else {
            tv_circle_question_detail_item_floor.setText(itemData.getFloor() + "楼");
        }
        x.image().bind(civ_circle_question_detail_item_head, itemData.getuAvater(), Constant.ava_options);
        tv_circle_question_detail_item_userName.setText(itemData.getuNickname());
        tv_circle_question_detail_item_addTime.setText(itemData.getAddTime());
        tv_circle_question_detail_item_commentContent.setText(itemData.getContent());

        // The filled or empty like icon is chosen from the model on every bind, so a reused row
        // never keeps the previous answer's icon.
        if (itemData.isPraise()) {
            iv_circle_question_detail_item_zan.setImageResource(R.mipmap.zan2);
        } else {
            iv_circle_question_detail_item_zan.setImageResource(R.mipmap.zan1);
        }
        tv_circle_question_detail_item_zanNum.setText(itemData.getPraiseNum() + "");

        // Nested replies are drawn only for ordinary comments; hot comments hide the child
        // container.
        if (!itemData.isHotCommentFlag()) {
            final List<CircleQuestionDetailCommentItem> child = itemData.getCommentItemList();
            // Rows are reused, so an empty reply list must hide the container; otherwise replies
            // from the answer previously bound to this row would stay visible.
            if (child.size() > 0) {
                ll_qa_comment_item_child.setVisibility(View.VISIBLE);
                for (int i = 0; i < child.size(); i++) {
                    // Clearing on the first pass still empties the replies left by the previous
                    // answer before the new ones are appended, so a row with two replies always
                    // ends with exactly two child views.
                    if (i == 0) {
                        ll_qa_comment_item_child.removeAllViews();
                    }
                    // Each reply gets its own freshly inflated view and its own avatar listener,
                    // which opens the user card for that reply's author, not the answer's.
                    final View view = mActivity.getLayoutInflater().inflate(R.layout.tl_column_comment_list_item_addview, null);
                    final MyCircleImageView civ_commentList_item_head_add = view.findViewById(R.id.civ_commentList_item_head_add);
                    TextView tv_commentList_item_userName_add = view.findViewById(R.id.tv_commentList_item_userName_add);
                    TextView tv_commentList_item_addTime_add = view.findViewById(R.id.tv_commentList_item_addTime_add);
                    TextView tv_commentList_item_content_add = view.findViewById(R.id.tv_commentList_item_content_add);

                    final CircleQuestionDetailCommentItem childM = child.get(i);
                    // The reply avatar is bound without the avatar display options used for the
                    // main head image.
                    x.image().bind(civ_commentList_item_head_add, childM.getU_avater());
                    tv_commentList_item_userName_add.setText(childM.getU_nickname());
                    tv_commentList_item_addTime_add.setText(childM.getAddtime());
                    tv_commentList_item_content_add.setText(childM.getContent());
                    civ_commentList_item_head_add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserInfoDialog mUserInfoDialog = new UserInfoDialog(mActivity, childM.getU_userid());
                            mUserInfoDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
                            mUserInfoDialog.show();
                        }
                    });
                    ll_qa_comment_item_child.addView(view);
                }
            } else {
                ll_qa_comment_item_child.setVisibility(View.GONE);
            }
        } else {
            ll_qa_comment_item_child.setVisibility(View.GONE);
        }

        // Only the label changes between viewing all replies and adding one; both lead to the same
        // reply list screen.
        if (itemData.getCommentNum() > 0) {
            tv_circle_question_detail_item_commentNum.setText("查看全部回复");
        } else {
            tv_circle_question_detail_item_commentNum.setText("添加回复");
        }
        tv_circle_question_detail_item_commentNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The question id, answer id and this row's position go to the reply list screen,
                // and its result returns to mActivity under request code 1.
                Intent intent = new Intent(mActivity, CircleQuestionDetailCommentList.class);
                intent.putExtra("questionId", questionId);
                intent.putExtra("answerId", itemData.getCommentId());
                intent.putExtra("position", position);
                mActivity.startActivityForResult(intent, 1);
            }
        });

        // Listeners are set again on every bind so a reused row always acts on the model it
        // currently shows.
        ll_question_detail_btn_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zanSubmit(itemData);
            }
        });

        civ_circle_question_detail_item_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoDialog mUserInfoDialog = new UserInfoDialog(mActivity, itemData.getuUserid());
                mUserInfoDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
                mUserInfoDialog.show();
            }
        });
    }


    /**
     * Only an unliked answer sends a request; tapping the like area of an answer whose isPraise is
     * already true does nothing. The server's is_praise value still decides which branch runs
     * below.
     */
    private void zanSubmit(final CircleQuestionDetailCommentM itemData) {
        if (!itemData.isPraise()) {
            if (zan_Params == null) {
                zan_Params = new RequestParams("https://school.example/school/app/index.php?c=Question&a=praiseAction");
            }
            // The token is read from saved preferences with an empty default, so a user without a
            // saved token sends an empty token.
            zan_Params.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
            zan_Params.addParameter("answer_id", itemData.getCommentId());
            x.http().post(zan_Params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.e("========", "===============" + result);
                    try {
                        JSONObject all = new JSONObject(result);
                        String code = all.getString("code");
                        if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                            JSONObject data = all.getJSONObject("data");
                            // is_praise "0" means the server reports the answer as not liked, so
                            // the count drops by one; any other value counts as liked, so
                            // praiseNum 5 becomes 6 and the filled icon is shown.
                            if (data.getString("is_praise").equals("0")) {
                                //取消赞成功
                                itemData.setPraise("0");
                                int num = itemData.getPraiseNum();
                                itemData.setPraiseNum(num - 1);
                                SimpleHUD.showSuccessMessage(mActivity, "取消赞成功");
                                iv_circle_question_detail_item_zan.setImageResource(R.mipmap.zan1);
                            } else {
                                itemData.setPraise("1");
                                int num = itemData.getPraiseNum();
                                itemData.setPraiseNum(num + 1);
                                SimpleHUD.showSuccessMessage(mActivity, "点赞成功");
                                iv_circle_question_detail_item_zan.setImageResource(R.mipmap.zan2);
                            }
                            // The count is redrawn from the model after either branch, which keeps
                            // the view and the model in step without rebinding the whole list.
                            tv_circle_question_detail_item_zanNum.setText(itemData.getPraiseNum() + "");
                        } else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                            // An expired login opens the login screen and leaves the like state
                            // unchanged.
                            mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                        } else if (code.equals(Constant.REQUEST_ERROR_CODE)) {
                            SimpleHUD.showErrorMessage(mActivity, all.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Network failure, cancellation and completion are not handled, so a failed
                // request leaves the icon, count and model as they were and shows no message.
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }
}
