/*
 * Shows a pull-to-refresh list of special topics loaded from the server, and opens a different
 * screen for each topic type when a row is tapped. onStart triggers an automatic refresh while
 * isFirstLoading is true. Both pull-down refresh and the load-more handler end in requestData,
 * which replaces the whole list using models built by getSpecialData. isFirstLoading is cleared on
 * success and set again on login expiry, so the next onStart refreshes once more. An empty header
 * view sits above the rows, shifting every list position by one.
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torranor.banktl.R;
import com.torranor.banktl.base.APPManager;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.model.HomeSpecialModel;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.LoadMoreFooterView;
import com.torranor.banktl.view.dialog.SimpleHUD;
import com.torranor.banktl.viewholders.HomeMoreSpecialHolder;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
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

@ContentView(value = R.layout.tl_more_special_activity)
public class HomeMoreSpecialActivity extends Activity {
    @ViewInject(R.id.lv_special_ptr_frame)
    private PtrFrameLayout mPtrFrameLayout;
    private View headView;

    @ViewInject(R.id.tv_title_name)
    private TextView tv_title_name;

    private HomeMoreSpecialActivity mActivity;
    private ListViewDataAdapter<HomeSpecialModel> adapter;
    @ViewInject(R.id.lv_special_announcement)
    private ListView lv_special_announcement;
    private boolean isFirstLoading = true;
    @ViewInject(R.id.lv_special_container)
    private LoadMoreListViewContainer mLoadMoreListViewContainer;
    /**
     * Copy of the adapter's rows, kept so the click handler can look a model up by list position.
     */
    private List<HomeSpecialModel> specialList;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // Registers this screen with APPManager before the views are injected.
        APPManager.getInstance().pushOneActivity(mActivity);
        x.view().inject(this);//绑定view

        tv_title_name.setText("专题");
        tv_title_name.setVisibility(View.VISIBLE);
        init();

    }

    @Event(value = R.id.ll_title_back)
    private void eventClick(View view){
        finish();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The 200 ms delay lets the layout settle before autoRefresh starts; autoRefresh fires
        // onRefreshBegin, which requests the data.
        if (isFirstLoading) {
            mPtrFrameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrFrameLayout.autoRefresh(false);
                }
            }, 200);
        }
    }


    public void init(){
        // Empty full-width header row; because of it the click handler subtracts 1, so list
        // position 1 maps to specialList index 0.
        headView =new View(mActivity);
        headView.setLayoutParams(new AbsListView.LayoutParams(-1, AbsListView.LayoutParams.WRAP_CONTENT));
        lv_special_announcement.addHeaderView(headView);
        specialList=new ArrayList<>();
        adapter = new ListViewDataAdapter<>();
        adapter.setViewHolderClass(this, HomeMoreSpecialHolder.class);
        lv_special_announcement.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                HomeSpecialModel specialModel = specialList.get(position-1);
                // The type string is parsed as an int to choose the target screen; values other
                // than 1 to 4 do nothing, and a non-numeric type throws NumberFormatException.
                switch (Integer.parseInt(specialModel.getType())){

                    //岗位------- > 专题 岗位
                    case 1:
                        startActivity(new Intent(mActivity, HomeGangWeiActivity.class));
                        break;
                    //岗位课程
                    case 2:
                        // Sets the static CourseActivity flags before starting it, the same as the
                        // subcategory click in HomeGangWeiActivity, and passes the topic's job
                        // category id as typeid.
                        Intent intent = new Intent(mActivity, CourseActivity.class);
                        intent.putExtra("isGangwei", true);
                        intent.putExtra("isSpecial", true);
                        intent.putExtra("typeid", specialModel.getJobcategory_id());
                        CourseActivity.isHomeNewCourse = false;
                        CourseActivity.isNeesShowClass = false;
                        mActivity.startActivity(intent);
                        break;
                    //教师风采
                    case 3:
                        Intent intent3 = new Intent(mActivity, TeacherExpressWallActivity.class);
                        intent3.putExtra("typeId", specialModel.getJobcategory_id());
                        HomeMoreSpecialActivity.this.startActivity(intent3);

                        break;
                    //理财资讯
                    case 4:
                        Intent intent4 =new Intent(mActivity, ManagerFinanceActivity.class);
                        intent4.putExtra("categoryId",specialModel.getJobcategory_id());
                        startActivity(intent4);
                        break;

                }


            }
        });
        // Keeps the refresh header shown for at least 1000 ms, even when the response arrives
        // sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, lv_special_announcement, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                mPtrFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestData();
                    }
                }, 500);
            }
        });
        // Load more must be triggered by the user and its footer starts hidden. requestData
        // reloads the full list rather than a next page, then reports no further pages.
        mLoadMoreListViewContainer.setAutoLoadMore(false);
        LoadMoreFooterView loadMoreFooterView = new LoadMoreFooterView(this);
        loadMoreFooterView.setVisibility(View.GONE);
        mLoadMoreListViewContainer.setLoadMoreView(loadMoreFooterView);
        mLoadMoreListViewContainer.setLoadMoreUIHandler(loadMoreFooterView);
        mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(final LoadMoreContainer loadMoreContainer) {
                mLoadMoreListViewContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestData();
                    }
                }, 500);
            }
        });

        lv_special_announcement.setAdapter(adapter);


    }

    RequestParams params;

    public void requestData(){
        if (params==null){
            params =new RequestParams("https://college.example/school/app/index.php?c=Index&a=getSpecialListAction");
        }
        // The stored user token is added to the reused params on each request.
        params.addParameter("token", SP.getParam(mActivity,"user_token","").toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    String code=obj.getString("code");
                    // Swaps in the new list, ends the refresh and marks the first load as done, so
                    // onStart stops refreshing automatically.
                    if (code.equals(Constant.REQUEST_SUCCESS_CODE)){
                        JSONObject dataObj =obj.getJSONObject("data");
                        List<HomeSpecialModel> dataList = getSpecialData(dataObj.getJSONArray("special"));
                        specialList.clear();
                        specialList.addAll(dataList);
                        adapter.getDataList().clear();
                        adapter.getDataList().addAll(specialList);
                        adapter.notifyDataSetChanged();
                        mPtrFrameLayout.refreshComplete();
                        // Reports a non-empty result with no further pages, so the footer does not
                        // offer more loading.
                        mLoadMoreListViewContainer.loadMoreFinish(false, false);
                        isFirstLoading = false;
                    }else if (code.equals(Constant.REQUEST_ERROR_CODE)){
                        // Shows the server's msg and ends the refresh; isFirstLoading keeps its
                        // value, so a failed first load is retried on the next onStart.
                        SimpleHUD.showErrorMessage(mActivity,obj.getString("msg"));
                        mPtrFrameLayout.refreshComplete();
                    }else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)){
                        // Resetting isFirstLoading makes onStart refresh again when the user
                        // returns from LoginActivity.
                        isFirstLoading = true;
                        mPtrFrameLayout.refreshComplete();
                        startActivity(new Intent(mActivity,LoginActivity.class));
                    }
                } catch (JSONException e) {
                    // Parse errors only end the refresh; the rows already shown stay, because the
                    // lists are only replaced after the whole array has been converted.
                    e.printStackTrace();
                    mPtrFrameLayout.refreshComplete();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mPtrFrameLayout.refreshComplete();
                Toast.makeText(mActivity,"网络错误",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
            }
        });



    }
    /**
     * Reads each element of the special array into a model, with all five string fields required
     * and the activity set as its context. getString throws JSONException for a missing key, which
     * aborts the whole conversion and is handled by requestData. An empty array gives an empty
     * list, which clears the screen.
     */
    private List<HomeSpecialModel> getSpecialData(JSONArray dataArr) throws JSONException{
        List<HomeSpecialModel> slist = new ArrayList<>();
        for(int  i = 0 ; i < dataArr.length() ; i++){
            JSONObject caO = dataArr.getJSONObject(i);
            HomeSpecialModel cam = new HomeSpecialModel();

            cam.setType(caO.getString("type"));
            cam.setJobcategory_id(caO.getString("jobcategory_id"));
            cam.setOpen(caO.getString("open"));
            cam.setPic(caO.getString("pic"));
            cam.setTitle(caO.getString("title"));
            cam.setContext(mActivity);
            slist.add(cam);

        }
        return slist;
    }


}
