/*
 * Shows the course list of one training, chosen by the "trainId" extra, in a pull-to-refresh
 * ListView whose header holds the training title and date. The first onStart triggers an
 * auto-refresh. The PtrHandler then calls getTrainCourseData after a delay, and the reply either
 * switches to the empty view or fills trainCourseList through parseTrainCourseData and notifies
 * TrainCourseAdapter. Tapping a course opens CourseDetailActivity and sets needRefresh, so the
 * list is reloaded in onResume on return. isFirstLoading stays true until a success reply, so
 * until then each onStart auto-refreshes again.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.base.APPManager;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.model.TrainCourseModel;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.dialog.SimpleHUD;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.tl_my_train_course_activity)
public class MyTrainCourseActivity extends Activity {
    private Activity mActivity;
    //我的课程
    @ViewInject(R.id.rl_train_course_title_back) private RelativeLayout rl_train_course_title_back;  //我的训练 顶部左侧 返回
    @ViewInject(R.id.lv_train_course_ptr_frame) private PtrFrameLayout mPtrFrameLayout;
    @ViewInject(R.id.lv_train_course) private ListView lv_train_course;   //课程内容
    @ViewInject(R.id.tv_empty) private TextView tv_empty;

    /**
     * Found in the inflated header view in init rather than injected, because the header is not
     * part of the content layout.
     */
    private TextView tv_course_title,tv_course_time;
    /**
     * One request object is reused for every load; token and "peixun_id" are added on each call.
     */
    RequestParams params = new RequestParams("https://academy.example/school/app/index.php?c=Train&a=getListAction");
    private List<TrainCourseModel> trainCourseList;
    private TrainCourseAdapter myAdapter;
    /**
     * Null if the extra is absent, or "" when opened from MyTrainActivity. It is sent as-is as
     * "peixun_id".
     */
    private String trainId;
    /**
     * Set false by any success reply, empty or not. Set back to true on login expiry, so the next
     * onStart auto-refreshes again.
     */
    private boolean isFirstLoading = true;
    /**
     * Set when a course is opened, and consumed once in the next onResume.
     */
    private boolean needRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity=this;
        trainId = getIntent().getStringExtra("trainId");
        APPManager.getInstance().pushOneActivity(this);
        x.view().inject(this);
        init();
    }
    @Event({R.id.rl_train_course_title_back})
    private void eventClick(View view){
        switch (view.getId()){
            case R.id.rl_train_course_title_back:  //返回
                MyTrainCourseActivity.this.finish();
                break;
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        if (isFirstLoading) {
            // Posted to the frame's queue with a 300 ms delay, so the refresh starts after the
            // screen is shown. Each onStart posts it again while isFirstLoading is still true.
            mPtrFrameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrFrameLayout.autoRefresh(false);
                }
            }, 300);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if(needRefresh){
            // Reloads without pulling the header. needRefresh is cleared right after the request
            // is started, not after it completes.
            getTrainCourseData();
            needRefresh=false;
        }
    }
    public void init() {
        View headView = mActivity.getLayoutInflater().inflate(R.layout.tl_my_train_course_activity_headview, null);
        tv_course_title = headView.findViewById(R.id.tv_course_title);
        tv_course_time = headView.findViewById(R.id.tv_course_time);
        // The header takes ListView position 0, so list entry i is shown at position i + 1.
        lv_train_course.addHeaderView(headView);
        trainCourseList = new ArrayList<>();
        myAdapter = new TrainCourseAdapter();
        // The refresh header stays shown for at least 1000 ms, even when the reply arrives sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler(){
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View head) {
                // A pull starts a refresh only when lv_train_course is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, lv_train_course, head);
            }
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The fetch starts 500 ms after the refresh begins; every result path then calls
                // refreshComplete to close the header.
                mPtrFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getTrainCourseData();
                    }
                }, 500);
            }
        });
        lv_train_course.setAdapter(myAdapter);
        lv_train_course.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if(position != 0){
                    needRefresh = true;
                    Intent intent = new Intent(mActivity,CourseDetailActivity.class);
                    // The header offset is undone here. For example, tapping position 3 opens
                    // trainCourseList.get(2).
                    intent.putExtra("id",trainCourseList.get(position - 1).getId());
                    intent.putExtra("in",true);
                    startActivity(intent);
                }
            }
        });
    }
    public void getTrainCourseData(){
        params.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
        params.addParameter("peixun_id",trainId);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
                mPtrFrameLayout.refreshComplete();//加载完成，恢复header的初始状态
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mPtrFrameLayout.refreshComplete();//加载完成，恢复header的初始状态
            }
            @Override
            public void onFinished() {
                // After a success reply isFirstLoading is already false, so this only closes the
                // header on a first load that did not succeed. That covers an unparseable reply or
                // a login expiry, which already called refreshComplete once.
                if(isFirstLoading){
                    mPtrFrameLayout.refreshComplete();//加载完成，恢复header的初始状态
                }
            }
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    String code = obj.getString("code");
                    if(code.equals(Constant.REQUEST_SUCCESS_CODE)){
                        // "data" as an array means there is no course
                        boolean flag = false;
                        // A probe of "data": if getJSONArray succeeds, flag stays false and the
                        // empty view is shown. An object value, or a missing key, makes it throw
                        // and sets flag. In the object branch a missing "data" then throws
                        // JSONException from getJSONObject and is only logged.
                        try {
                            obj.getJSONArray("data");
                        } catch (Exception e) {
                            flag = true;
                        }
                        if(!flag){
                            mPtrFrameLayout.refreshComplete();
                            // The empty state hides the whole refresh frame. Only the object
                            // branch makes it visible again, so a later load with courses restores
                            // the list.
                            mPtrFrameLayout.setVisibility(View.GONE);
                            tv_empty.setVisibility(View.VISIBLE);
                        }else{
                            JSONObject dataObj = obj.getJSONObject("data");
                            tv_course_title.setText(dataObj.getString("title"));
                            tv_course_time.setText(dataObj.getString("train_date"));
                            parseTrainCourseData(dataObj.getJSONArray("rows"));
                            myAdapter.notifyDataSetChanged();
                            mPtrFrameLayout.refreshComplete();
                            mPtrFrameLayout.setVisibility(View.VISIBLE);
                            tv_empty.setVisibility(View.GONE);
                        }
                        // Reached for both the empty and the filled result, so auto-refresh stops
                        // after the first success reply.
                        isFirstLoading = false;
                    }else if(code.equals(Constant.REQUEST_ERROR_CODE)){
                        SimpleHUD.showErrorMessage(mActivity, obj.getString("msg"));
                        mPtrFrameLayout.refreshComplete();
                    }else if(code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)){
                        // Reset so the next onStart, for example after returning from
                        // LoginActivity, starts an auto-refresh again.
                        isFirstLoading = true;
                        mPtrFrameLayout.refreshComplete();
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    private void parseTrainCourseData(JSONArray array) throws JSONException {
        // Cleared so each load replaces the list instead of appending to it. With an empty "rows"
        // array the list becomes empty, but the header stays.
        trainCourseList.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject arrO = array.getJSONObject(i);
            TrainCourseModel cam = new TrainCourseModel();
            // Every field uses getString, so a row missing any key throws. Parsing stops with the
            // list only partly filled, and notifyDataSetChanged is skipped for that reply.
            cam.setId(arrO.getString("id"));	//文章Id
            cam.setTitle(arrO.getString("title"));	//文章标题
            cam.setPic(arrO.getString("pic"));	//文章内容图
            cam.setSubtitle(arrO.getString("subtitle"));	//课程类型
            cam.setContent(arrO.getString("content"));	//课程开始、结束时间
            cam.setIs_xuexiover(arrO.getString("is_xuexiover"));	// 1 已学习
            trainCourseList.add(cam);
        }
    }
    class TrainHolder {
        @ViewInject(R.id.iv_train_course_thumb)ImageView iv_train_course_thumb;   //图片
        @ViewInject(R.id.tv_train_course_title)TextView tv_train_course_title;    //标题
        @ViewInject(R.id.tv_train_course_category)TextView tv_train_course_category;  //种类
        @ViewInject(R.id.tv_train_course_content)TextView tv_train_course_content;   //内容
        @ViewInject(R.id.tv_isxuexiover)TextView tv_isxuexiover;   //是否阅读
    }
    class TrainCourseAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return trainCourseList.size();
        }
        @Override
        public Object getItem(int position) {
            return trainCourseList.get(position);
        }
        @Override
        public long getItemId(int position) {
            // The row index doubles as the id. Courses are opened by their model id, not by this
            // value.
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TrainHolder holder = null;
            // New row views are inflated only when no recycled view is given; a recycled view
            // keeps its holder in the tag.
            if (convertView == null) {
                holder = new TrainHolder();
                convertView = getLayoutInflater().inflate(R.layout.tl_my_train_course_activity_item, null);
                x.view().inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (TrainHolder) convertView.getTag();
            }
            TrainCourseModel itemData = trainCourseList.get(position);
            // The "" + concatenation turns a null pic into the text "null" rather than passing
            // null.
            x.image().bind(holder.iv_train_course_thumb, "" + itemData.getPic(), Constant.thumb_options);
            holder.tv_train_course_title.setText(itemData.getTitle());	//文章标题
            holder.tv_train_course_category.setText(itemData.getSubtitle());	//课程类型
            holder.tv_train_course_content.setText(itemData.getContent());	// 课程开始、结束时间
            // Only "1" counts as learned and shows 已 in main_yellow. Any other value, such as "0",
            // shows 未 in gray_8B.
            if(itemData.getIs_xuexiover().equals("1")){
                holder.tv_isxuexiover.setText("已");
                holder.tv_isxuexiover.setTextColor(getResources().getColor(R.color.main_yellow));
            }else{
                holder.tv_isxuexiover.setText("未");
                holder.tv_isxuexiover.setTextColor(getResources().getColor(R.color.gray_8B));
            }
            return convertView;
        }

    }
}
