/*
 * Hub screen for training features. Each row starts another activity, and this screen stays
 * underneath. Every onResume calls setReddot, which asks the server for badge flags and shows or
 * hides the notice and course red dots. initView hides four badges first, so the notice and course
 * dots stay hidden until a successful reply turns them on. The task and already-trained dots are
 * only hidden, and the training-rate dot keeps its layout visibility.
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torranor.banktl.R;
import com.torranor.banktl.base.APPManager;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.util.SP;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.tl_user_my_train_activity)
public class MyTrainActivity extends Activity {

    @ViewInject(R.id.ll_title_back) private RelativeLayout ll_title_back;  //左上角返回
    //训练,通知任务,课表,结训
    @ViewInject(R.id.rl_my_train_notice) private RelativeLayout rl_my_train_notice;   //通知
    @ViewInject(R.id.rl_my_train_already) private RelativeLayout rl_my_train_already;   //结训、已结训
    @ViewInject(R.id.rl_my_train_task)private RelativeLayout rl_my_train_task;  //任务管理
    @ViewInject(R.id.rl_my_train_course) private RelativeLayout rl_my_train_course;  //课表
    @ViewInject(R.id.rl_newstaff)private RelativeLayout rl_newstaff;   //岗前
    @ViewInject(R.id.rl_my_peixunrate)private RelativeLayout rl_my_peixunrate;   //培训率
    @ViewInject(R.id.iv_user_train_task_remind) private ImageView iv_user_train_task_remind;
    @ViewInject(R.id.iv_user_train_task_already_remind) private ImageView iv_user_train_task_already_remind;
    @ViewInject(R.id.iv_user_train_course_remind) private ImageView iv_user_train_course_remind;
    @ViewInject(R.id.iv_user_train_notice_remind) private ImageView iv_user_train_notice_remind;
    @ViewInject(R.id.iv_peixunrate_remind) private ImageView iv_peixunrate_remind;
    /**
     * Created on the first setReddot call and reused on every later resume.
     */
    private RequestParams params;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        APPManager.getInstance().pushOneActivity(this);
        x.view().inject(this);
        // Must run after injection, because it touches the injected ImageViews.
        initView();
    }
    private void initView(){
        iv_user_train_task_remind.setVisibility(View.INVISIBLE);
        iv_user_train_task_already_remind.setVisibility(View.INVISIBLE);
        iv_user_train_course_remind.setVisibility(View.INVISIBLE);
        iv_user_train_notice_remind.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to this screen, including after any child activity finishes, so the
        // dots are re-fetched every time.
        setReddot();
    }

    @Event({
            R.id.ll_title_back,
            R.id.rl_my_train_notice,
            R.id.rl_my_train_already,
            R.id.rl_my_train_task,
            R.id.rl_my_train_course,
            R.id.rl_newstaff,
            R.id.rl_my_peixunrate,
    })
    private void eventClick(View view){
        switch (view.getId()){
            case R.id.ll_title_back:  //返回
                finish();
                break;
            case R.id.rl_my_train_notice:  //班内通知
                // None of these branches finishes this activity, so pressing back in a child
                // returns here and onResume refreshes the dots again.
                startActivity(new Intent(MyTrainActivity.this,MyTrainNoticeActivity.class));  //跳转 通知
                break;
            case R.id.rl_my_train_already:  //已结训
                startActivity(new Intent(MyTrainActivity.this, MyAlreadyTrainActivity.class));
                break;
            case R.id.rl_my_train_task: //训练 任务管理
                startActivity(new Intent(MyTrainActivity.this, CircleTeacherActivity.class));
                break;
            case R.id.rl_my_train_course:  //训练 课表
                Intent intent = new Intent(MyTrainActivity.this, MyTrainCourseActivity.class);
                // An empty trainId is passed on purpose of the extra's contract;
                // MyTrainCourseActivity sends it unchanged as "peixun_id".
                intent.putExtra("trainId", "");
                startActivity(intent);
                break;
            case R.id.rl_newstaff:  //岗前
                startActivity(new Intent(MyTrainActivity.this, NewStaffRateListActivity.class));
                break;
            case R.id.rl_my_peixunrate:  //培训率
                startActivity(new Intent(MyTrainActivity.this, PeixunrateListActivity.class));
                break;
        }
    }
    private void setReddot(){
        if(params==null){
            params = new RequestParams("https://academy.example/school/app/index.php?c=Train&a=trainIndexAction");
        }
        // The token is the value SP.getParam returns for "user_token", with an empty string as the
        // default.
        params.addParameter("token", SP.getParam(MyTrainActivity.this, "user_token", "").toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {

            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
            @Override
            public void onFinished() {

            }
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject all = new JSONObject(result);
                    String code = all.getString("code");
                    // Only a success code changes the dots. The error code is ignored, and onError
                    // or cancellation do nothing, so the dots keep their previous state.
                    if(code.equals(Constant.REQUEST_SUCCESS_CODE)){
                        JSONObject data = all.getJSONObject("data");
                        String notice = data.getString("tongzhi_have_reddot");  //通知
                        // Each flag is a string, and any value other than "0" shows the dot. For
                        // example "2" makes it VISIBLE and "0" makes it INVISIBLE.
                        if(!notice.equals("0")){
                            iv_user_train_notice_remind.setVisibility(View.VISIBLE);
                        }else{
                            iv_user_train_notice_remind.setVisibility(View.INVISIBLE);
                        }
                        // Read after the notice flag is applied. If "kebiao_have_reddot" is
                        // missing, the JSONException is thrown after the notice dot was already
                        // updated, and the course dot is left unchanged.
                        String course = data.getString("kebiao_have_reddot");  //课表
                        if(!course.equals("0")){
                            iv_user_train_course_remind.setVisibility(View.VISIBLE);
                        }else{
                            iv_user_train_course_remind.setVisibility(View.INVISIBLE);
                        }
                    }else if(code.equals(Constant.REQUEST_ERROR_CODE)){

                    }else if(code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)){
                        // Login expiry opens LoginActivity and leaves this screen on the stack, so
                        // it is refreshed again on the next resume.
                        startActivity(new Intent(MyTrainActivity.this,LoginActivity.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
