/*
 * Loads one vote topic by the id passed in the intent, fills in its header, and builds one radio
 * button per option, then submits the chosen option. reqVoteDetailData runs once from onCreate and
 * is where the options are created; submitVote reads the option id back from the checked button's
 * tag. Both requests show a loading HUD, dismiss it on success or error, then branch on the
 * server's code. After a successful vote this screen starts the result screen with the same id and
 * closes itself.
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.util.AppUtil;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.dialog.SimpleHUD;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * A vote topic not yet voted on: its picture, title, subtitle and people count, and its options to
 * choose one from. A successful vote opens the result screen in its place.
 */
@ContentView(R.layout.tl_circle_topic_vote_detail_activity)
public class CircleTopicVoteDetailActivity extends AppCompatActivity {
    @ViewInject(R.id.iv_topic_vote_thumb)
    private ImageView iv_topic_vote_thumb;
    @ViewInject(R.id.ll_vote_people_num)
    private LinearLayout ll_vote_people_num;
    @ViewInject(R.id.tv_vote_people_num)
    private TextView tv_vote_people_num;
    @ViewInject(R.id.tv_topic_vote_title)
    private TextView tv_topic_vote_title;
    @ViewInject(R.id.tv_topic_vote_content)
    private TextView tv_topic_vote_content;
    @ViewInject(R.id.rg_vote_options)
    private RadioGroup rg_vote_options;

    private Activity mActivity;
    /**
     * The topic id from the intent's "id" extra. It is sent as vote_topic_id in both requests and
     * passed on to the result screen.
     */
    private String voteId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This class extends AppCompatActivity rather than BaseActivity, so injection is done here
        // before the background of ll_vote_people_num is touched on the next lines.
        x.view().inject(this);
        mActivity = this;
        voteId = getIntent().getStringExtra("id");
        // Alpha runs from 0 to 255, so 127 makes the people-count background roughly half
        // transparent.
        ll_vote_people_num.getBackground().setAlpha(127);
        reqVoteDetailData();
    }

    @Event(value = {R.id.iv_topic_vote_back, R.id.btn_vote_submit})
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.iv_topic_vote_back:
                finish();
                break;
            case R.id.btn_vote_submit:
                // With nothing checked the group returns -1, and findViewById with a negative id
                // returns null, which leads to the prompt to pick an option.
                View checked = rg_vote_options.findViewById(rg_vote_options.getCheckedRadioButtonId());
                if (checked == null) {
                    SimpleHUD.showInfoMessage(mActivity, "请选择一个选项");
                } else {
                    // The tag holds the option_id string that was set when the buttons were built.
                    submitVote(checked.getTag().toString());
                }
                break;
        }
    }

    public void reqVoteDetailData() {
        SimpleHUD.showLoadingMessage(mActivity, "请稍后...", true);
        RequestParams params = new RequestParams("https://vote-app.example/app/index.php?c=VoteTopic&a=getVoteTopicDetailAction");
        params.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
        params.addParameter("vote_topic_id", voteId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            public void onSuccess(String result) {
                SimpleHUD.dismiss();
                try {
                    JSONObject obj = new JSONObject(result);
                    String code = obj.getString("code");
                    if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                        JSONObject data = obj.getJSONObject("data");
                        // The cast assumes the picture sits in a RelativeLayout. Its width is set
                        // to the screen width and its height to half of that, so a 1080-pixel-wide
                        // screen gives a 1080 by 540 picture.
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_topic_vote_thumb.getLayoutParams();
                        lp.width = AppUtil.getDisplayMetrics(mActivity).widthPixels;
                        lp.height = lp.width / 2;
                        iv_topic_vote_thumb.setLayoutParams(lp);
                        x.image().bind(iv_topic_vote_thumb, data.getString("pic"), Constant.thumb_options);
                        tv_topic_vote_title.setText(data.getString("title"));
                        tv_topic_vote_content.setText(data.getString("subtitle"));
                        // The people count is shown with the 人 suffix, so a value of 12 reads
                        // "12人".
                        tv_vote_people_num.setText(data.getString("people_num") + "人");

                        // Old options are removed first, so a repeated load does not add a second
                        // set.
                        rg_vote_options.removeAllViews();
                        JSONArray arr = data.getJSONArray("vote_options");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject option = arr.getJSONObject(i);
                            RadioButton rb = new RadioButton(mActivity);
                            rb.setText(option.getString("option_content"));
                            // The tag is what submitVote sends back as option_id.
                            rb.setTag(option.getString("option_id"));
                            // Padding is given in raw pixels (20 above and below), so it looks
                            // smaller on denser screens.
                            rb.setPadding(0, 20, 0, 20);
                            // The buttons get no id here. RadioGroup gives each added child
                            // without an id a generated one, which is what lets
                            // getCheckedRadioButtonId find the checked button.
                            rg_vote_options.addView(rb);
                        }
                    } else if (code.equals(Constant.REQUEST_ERROR_CODE)) {
                        SimpleHUD.showErrorMessage(mActivity, obj.getString("msg"));
                    } else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            public void onError(Throwable throwable, boolean b) {
                SimpleHUD.dismiss();
            }

            public void onCancelled(Callback.CancelledException e) {
            }

            public void onFinished() {
            }
        });
    }

    public void submitVote(String optionId) {
        SimpleHUD.showLoadingMessage(mActivity, "请稍后...", true);
        RequestParams params = new RequestParams("https://vote-app.example/app/index.php?c=VoteTopic&a=addVoteResultAction");
        params.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
        params.addParameter("vote_topic_id", voteId);
        params.addParameter("option_id", optionId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            public void onSuccess(String result) {
                SimpleHUD.dismiss();
                try {
                    JSONObject obj = new JSONObject(result);
                    String code = obj.getString("code");
                    // On success the result screen replaces this one, because finish removes it
                    // from the back stack.
                    if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                        Intent intent = new Intent(mActivity, CircleTopicVoteResultActivity.class);
                        intent.putExtra("id", voteId);
                        startActivity(intent);
                        finish();
                    } else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    } else {
                        SimpleHUD.showErrorMessage(mActivity, obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A network failure only dismisses the HUD, and the screen stays as it was.
            public void onError(Throwable throwable, boolean b) {
                SimpleHUD.dismiss();
            }

            public void onCancelled(Callback.CancelledException e) {
            }

            public void onFinished() {
            }
        });
    }
}
