package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.dialog.SimpleHUD;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//问答
@ContentView(R.layout.tl_circle_answer_and_question_activity)
public class CircleAnswerAndQuestionActivity extends Activity {
    private CircleAnswerAndQuestionActivity mActivity;
    @ViewInject(R.id.rl_circle_qa_title_back)
    private RelativeLayout rl_circle_qa_title_back;
    @ViewInject(R.id.ll_circle_my_questions)
    private LinearLayout ll_circle_my_questions;
    @ViewInject(R.id.ll_circle_my_answer)
    private LinearLayout ll_circle_my_answer;
    @ViewInject(R.id.ll_circle_my_getPraiseAndComment)/*我的问题回复的获赞和评论*/
    private LinearLayout ll_circle_my_getPraiseAndComment;

    //通知数目显示
    @ViewInject(R.id.iv_circle_answer_notice_remind)
    private ImageView iv_circle_answer_notice_remind;
    @ViewInject(R.id.tv_circle_my_question_number)
    private TextView tv_circle_my_question_number;
    @ViewInject(R.id.iv_circle_getPraiseAndComment_notice_remind)
    private ImageView iv_circle_getPraiseAndComment_notice_remind;
    private RequestParams params = new RequestParams("https://api.example/app/index.php?c=Question&a=questionIndexAction");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        reqData();
    }

    @Event(value = {R.id.rl_circle_qa_title_back, R.id.ll_circle_my_questions, R.id.ll_circle_my_answer, R.id.ll_circle_my_getPraiseAndComment})
    private void onClickEvent(final View v) {
        switch (v.getId()) {
            //返回
            case R.id.rl_circle_qa_title_back:
                finish();
                break;
            //我的问答
            case R.id.ll_circle_my_questions:
                startActivity(new Intent(mActivity,CircleMyQuestionsActivity.class));
                break;
            //我的回答
            case R.id.ll_circle_my_answer:
                startActivity(new Intent(mActivity,CircleMyAnswerActivity.class));
                break;
            //获赞&评论
            case R.id.ll_circle_my_getPraiseAndComment:
                startActivity(new Intent(mActivity,CircleMyPraiseAndCommentActivity.class));
                break;

        }
    }

    public void reqData() {
        SimpleHUD.showLoadingMessage(mActivity, "loading...", true);
        params.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                SimpleHUD.dismiss();
                try {
                    JSONObject obj = new JSONObject(result);
                    String code = obj.getString("code");
                    if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                        JSONObject jo = obj.getJSONObject("data");
                        JSONObject answer = jo.getJSONObject("my_question_answer");
                        int new_answer_num = answer.getInt("new_answer_num");
                        int praise_and_comment_num = answer.getInt("praise_and_comment_num");
                        int is_have_new_comment = answer.getInt("is_have_new_comment");

                        boolean is_have_new_answer = false;
                        if (is_have_new_comment > 0) {
                            is_have_new_answer = true;
                        }

                        if (new_answer_num > 0) {
                            tv_circle_my_question_number.setVisibility(View.VISIBLE);
                            tv_circle_my_question_number.setText(new_answer_num + "");
                        } else {
                            tv_circle_my_question_number.setVisibility(View.GONE);
                        }
                        if (is_have_new_answer) {
                            iv_circle_answer_notice_remind.setVisibility(View.VISIBLE);
                        } else {
                            iv_circle_answer_notice_remind.setVisibility(View.GONE);
                        }
                        if (praise_and_comment_num > 0) {
                            iv_circle_getPraiseAndComment_notice_remind.setVisibility(View.VISIBLE);
                        } else {
                            iv_circle_getPraiseAndComment_notice_remind.setVisibility(View.GONE);
                        }
                    } else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    } else {
                        SimpleHUD.showErrorMessage(mActivity, obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    SimpleHUD.dismiss();
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                SimpleHUD.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                cex.printStackTrace();
                SimpleHUD.dismiss();
            }

            @Override
            public void onFinished() {

            }
        });
    }
}
