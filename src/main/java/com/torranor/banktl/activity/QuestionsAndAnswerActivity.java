/*
 * Shows the question-and-answer categories fetched from the server, together with a count of new
 * answers to the user's questions and a marker for new comments. From here the user can open a
 * category, their own questions or their answers. onStart calls reqData until one load succeeds,
 * which isFirstLoading tracks. On success, reqData reads the counters and passes the categorys
 * array to setData, which appends QAModel entries to categoryList and notifies MyQaAdapter. Both
 * the adapter and the item click listener index into categoryList, so a list position maps
 * straight to a category.
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.base.APPManager;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.model.QAModel;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.ListViewForScrollView;
import com.torranor.banktl.view.dialog.SimpleHUD;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.tl_circle_questions_and_answer_activity)
public class QuestionsAndAnswerActivity extends Activity {

    @ViewInject(R.id.rl_circle_qa_title_back)
    private RelativeLayout rl_circle_qa_title_back;
    @ViewInject(R.id.ll_circle_my_questions)
    private LinearLayout ll_circle_my_questions;
    @ViewInject(R.id.ll_circle_my_answer)
    private LinearLayout ll_circle_my_answer;
    @ViewInject(R.id.lv_circle_qa)
    private ListViewForScrollView lv_circle_qa;
    @ViewInject(R.id.iv_circle_answer_notice_remind)
    private ImageView iv_circle_answer_notice_remind;
    @ViewInject(R.id.tv_circle_my_question_number)
    private TextView tv_circle_my_question_number;

    private Activity mActivity;
    private ArrayList<QAModel> categoryList;
    private MyQaAdapter        qAdapter;
    /**
     * Reused for each request, with the token added before each post.
     */
    private RequestParams      params = new RequestParams("https://campus.example/app/index.php?c=Question&a=questionIndexAction");
    /**
     * True until a load succeeds; while it is true, every onStart requests the data again, for
     * example after the user returns from LoginActivity.
     */
    private boolean            isFirstLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        APPManager.getInstance().pushOneActivity(this);
        mActivity = this;
        isFirstLoading = true;
        x.view().inject(mActivity);

        categoryList = new ArrayList<QAModel>();

        qAdapter = new MyQaAdapter();
        lv_circle_qa.setAdapter(qAdapter);
        lv_circle_qa.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                Intent intent = new Intent(mActivity, CircleQaAreaActivity.class);
                // The position indexes categoryList directly, since no header views are added to
                // this list.
                intent.putExtra("category_id", categoryList.get(index).getCategoryId());
                intent.putExtra("category_name", categoryList.get(index).getCategoryName());
                startActivity(intent);
            }
        });

        // The back button is hidden on this screen.
        rl_circle_qa_title_back.setVisibility(View.GONE);

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isFirstLoading) {
            reqData();
        }
    }

    @Event({R.id.rl_circle_qa_title_back, R.id.ll_circle_my_questions, R.id.ll_circle_my_answer})
    private void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.rl_circle_qa_title_back:
                finish();
                break;
            case R.id.ll_circle_my_answer:
                startActivity(new Intent(mActivity, CircleMyAnswerActivity.class));
                break;
            case R.id.ll_circle_my_questions:
                startActivity(new Intent(mActivity, CircleMyQuestionsActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Shows a loading HUD and posts the token; the HUD is dismissed on success, on a parse
     * failure, on a network error and on cancellation.
     */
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
                        JSONObject dataO = obj.getJSONObject("data");
                        JSONObject answer = dataO.getJSONObject("my_question_answer");
                        int new_answer_num = answer.getInt("new_answer_num");
                        // The unread-answer count shows as a badge only when it is above zero. The
                        // remind icon is only ever made visible here and is never hidden again by
                        // this code.
                        boolean is_have_new_answer = answer.getInt("is_have_new_comment") == 1;
                        if (new_answer_num > 0) {
                            tv_circle_my_question_number.setVisibility(View.VISIBLE);
                            tv_circle_my_question_number.setText(new_answer_num + "");
                        } else {
                            tv_circle_my_question_number.setVisibility(View.GONE);
                        }
                        if (is_have_new_answer) {
                            iv_circle_answer_notice_remind.setVisibility(View.VISIBLE);
                        }

                        setData(dataO.getJSONArray("categorys"));

                        // Cleared only at the end of the success path, so later onStart calls do
                        // not reload and append the categories again.
                        isFirstLoading = false;
                    } else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                        // Stays true so the data is requested again when the user comes back from
                        // login.
                        isFirstLoading = true;
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    } else {
                        // Any other code, including the error code, shows the server's msg.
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

    /**
     * Appends one QAModel per category object and refreshes the list once at the end. An entry
     * that fails to parse is printed and skipped while the rest are still added, and entries
     * already present are kept.
     */
    public void setData(JSONArray categoryArr) {


        for (int k = 0; k < categoryArr.length(); k++) {
            try {
                JSONObject categoryO = categoryArr.getJSONObject(k);
                QAModel qaModel = new QAModel();
                qaModel.setCategoryId(categoryO.getString("category_id"));
                qaModel.setCategoryName(categoryO.getString("category_name"));
                categoryList.add(qaModel);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        qAdapter.notifyDataSetChanged();

    }

    /**
     * Adapter over categoryList that shows only each category name. Rows reuse convertView with a
     * QAHolder stored in its tag, so findViewById runs once per inflated row.
     */
    private class MyQaAdapter extends BaseAdapter {

        public int getCount() {
            return categoryList.size();
        }

        public Object getItem(int position) {
            return categoryList.get(position);
        }

        public long getItemId(int position) {
            // The position also serves as the item id.
            return position;
        }

        public View getView(int index, View convertView, ViewGroup parent) {
            QAHolder qHolder;
            if (convertView == null) {
                qHolder = new QAHolder();
                convertView = mActivity.getLayoutInflater().inflate(R.layout.tl_circle_questions_and_answer_activity_item, null);
                qHolder.tv_circle_qa_item_question_name = convertView.findViewById(R.id.tv_circle_qa_item_question_name);

                convertView.setTag(qHolder);
            } else {
                qHolder = (QAHolder) convertView.getTag();
            }
            qHolder.tv_circle_qa_item_question_name.setText(categoryList.get(index).getCategoryName());

            return convertView;
        }


        class QAHolder {
            TextView tv_circle_qa_item_question_name;
        }
    }

}
