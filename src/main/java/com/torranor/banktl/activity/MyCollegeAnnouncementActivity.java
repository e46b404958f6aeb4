/*
 * Shows a paged list of announcements fetched from the server, with pull-to-refresh and automatic
 * load-more at the bottom. Both gestures call requestData, either for page 1 or for the next page.
 * A successful reply replaces or extends announcementList, and the adapter's list is then rebuilt
 * from it. Until a load succeeds, onStart triggers a refresh on each start; an expired-login reply
 * re-arms that and opens the login screen. Tapping a row opens View_Type_TuwenActivity with that
 * row's pic value as "url".
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torranor.banktl.R;
import com.torranor.banktl.base.APPManager;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.model.CollegeAnnouncementM;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.LoadMoreFooterView;
import com.torranor.banktl.view.dialog.SimpleHUD;
import com.torranor.banktl.viewholders.CollegeAnnouncementHolder;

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

/**
 * 学院公告
 */

@ContentView(R.layout.tl_user_my_college_activity)
public class MyCollegeAnnouncementActivity extends Activity {
    @ViewInject(R.id.ll_title_back)
    private RelativeLayout ll_title_back;
    @ViewInject(R.id.lv_college_announcement)
    private ListView lv_college_announcement;

    /**
     * Holds this activity so the anonymous listeners and callbacks can pass it as the Context.
     */
    private MyCollegeAnnouncementActivity mActivity;
    /**
     * An empty header view; because the list has a header, item positions are shifted by one,
     * which the click handler corrects.
     */
    private View headView;
    @ViewInject(R.id.lv_college_ptr_frame)
    private PtrFrameLayout mPtrFrameLayout;

    @ViewInject(R.id.lv_college_load_more_container)
    private LoadMoreListViewContainer mLoadMoreListViewContainer;
    private ListViewDataAdapter<CollegeAnnouncementM> adapter;
    /**
     * Accumulates every page received since the last refresh; the adapter's own list is cleared
     * and refilled from it after each successful response, so the two stay the same length and
     * order.
     */
    private List<CollegeAnnouncementM> announcementList;

    /**
     * Number of the last page requested: 0 before any request, reset to 1 by a refresh, and
     * incremented by each load-more.
     */
    private int page = 0;

    /**
     * True until a successful response arrives, and set back to true by a login-expired reply, so
     * onStart keeps starting a refresh until data has loaded.
     */
    private boolean isFirstLoading = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity=this;
        // Registers the activity with APPManager so that finishAllActivity, as called on logout,
        // can close it.
        APPManager.getInstance().pushOneActivity(mActivity);
        // Injection must run before init, because init uses the injected list and container views.
        x.view().inject(this);
        init();
    }

    @Event(R.id.ll_title_back)
    private void eventClick(View v) {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isFirstLoading){
            // The refresh is posted with a 200 ms delay instead of being started inside onStart.
            mPtrFrameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrFrameLayout.autoRefresh(false);
                }
            }, 200);
        }
    }

    public void init(){
        headView=new View(mActivity);
        headView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // The header is added before setAdapter is called in init, because older Android versions
        // reject addHeaderView once an adapter is set.
        lv_college_announcement.addHeaderView(headView);

        announcementList=new ArrayList<>();
        adapter = new ListViewDataAdapter<>();
        adapter.setViewHolderClass(this, CollegeAnnouncementHolder.class);
        lv_college_announcement.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(mActivity,View_Type_TuwenActivity.class);
                // The header takes position 0, so position 1 maps to index 0 of announcementList.
                intent.putExtra("url",announcementList.get(position - 1).getPic());
                intent.putExtra("isover",true);
                startActivity(intent);
            }
        });
        // 下拉刷新
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull only starts a refresh when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, lv_college_announcement, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The refresh request starts 500 ms after the pull begins; the load-more handler
                // below uses the same delay.
                mPtrFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestData(true);
                    }
                }, 500);
            }
        });
        // 上拉加载更多
        mLoadMoreListViewContainer.setAutoLoadMore(true);
        LoadMoreFooterView loadMoreFooterView = new LoadMoreFooterView(this);
        loadMoreFooterView.setVisibility(View.GONE);
        mLoadMoreListViewContainer.setLoadMoreView(loadMoreFooterView);
        mLoadMoreListViewContainer.setLoadMoreUIHandler(loadMoreFooterView);
        mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                mLoadMoreListViewContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestData(false);
                    }
                }, 500);
            }
        });

        lv_college_announcement.setAdapter(adapter);
    }

    /**
     * Sends a POST with the stored token, the page size and the page number, then updates the list
     * from the JSON reply. Example: a refresh sets page to 1; two later load-mores request pages 2
     * and 3; if page 3 fails, page drops back to 2, so the retry asks for page 3 again.
     */
    public void requestData(final boolean isRefresh) {
        RequestParams params = new RequestParams("https://college.example/app/index.php?c=User&a=announcementAction");
        params.addParameter("token", SP.getParam(mActivity,"user_token","").toString());
        params.addParameter("pageSize", Constant.REQUEST_PAGE_SIZE);
        if (isRefresh) {
            page = 1;
        } else
            page++;
        params.addParameter("page", "" + page);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    String code = obj.getString("code");
                    if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                        // 成功
                        List<CollegeAnnouncementM> dataList = getCollegeData(obj.getJSONArray("data"));
                        // A refresh discards earlier pages, ends the pull animation and re-enables
                        // loading more.
                        if (isRefresh) {
                            announcementList.clear();
                            announcementList.addAll(dataList);
                            adapter.getDataList().clear();
                            adapter.getDataList().addAll(announcementList);
                            adapter.notifyDataSetChanged();
                            mPtrFrameLayout.refreshComplete();
                            mLoadMoreListViewContainer.loadMoreFinish(false, true);
                        } else {
                            // A load-more appends the new page and rebuilds the whole adapter list
                            // from announcementList.
                            announcementList.addAll(dataList);
                            adapter.getDataList().clear();
                            adapter.getDataList().addAll(announcementList);
                            adapter.notifyDataSetChanged();
                        }
                        // A page shorter than REQUEST_PAGE_SIZE means there is no more data.
                        // Example: with a page size of 10, a reply of 4 items calls
                        // loadMoreFinish(false, false); a full 10 keeps load-more enabled.
                        if (dataList.size()<Constant.REQUEST_PAGE_SIZE)
                            mLoadMoreListViewContainer.loadMoreFinish(false, false);
                        else
                            mLoadMoreListViewContainer.loadMoreFinish(false, true);

                        isFirstLoading=false;
                    } else if (code.equals(Constant.REQUEST_ERROR_CODE)) {
                        SimpleHUD.showErrorMessage(mActivity, obj.getString("msg"));
                        mPtrFrameLayout.refreshComplete();
                    } else if(code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                        // Set back to true so that when the user returns from LoginActivity,
                        // onStart refreshes again.
                        isFirstLoading=true;
                        mPtrFrameLayout.refreshComplete();
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    }
                } catch (JSONException e) {
                    // An unparsable reply or a missing field is only logged, and the pull
                    // animation is stopped.
                    e.printStackTrace();
                    mPtrFrameLayout.refreshComplete();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed load-more steps page back and shows a tap-to-retry footer; a failed
                // refresh only ends the animation.
                if (!isRefresh) {
                    page--;
                    mLoadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
                } else {
                    mPtrFrameLayout.refreshComplete();
                }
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
     * Maps each element of the data array to a CollegeAnnouncementM. getString throws if "thumb"
     * or "pic" is absent, which aborts the whole page; onSuccess catches that. An empty array
     * gives an empty list.
     */
    private List<CollegeAnnouncementM> getCollegeData(JSONArray dataArr) throws JSONException {
        List<CollegeAnnouncementM> slist = new ArrayList<>();
        for (int i = 0; i < dataArr.length(); i++) {
            JSONObject caO = dataArr.getJSONObject(i);
            CollegeAnnouncementM cam =new CollegeAnnouncementM();
            cam.setThumb(caO.getString("thumb"));
            cam.setPic(caO.getString("pic"));
            // Each model gets this activity as its context.
            cam.setContext(MyCollegeAnnouncementActivity.this);
            slist.add(cam);
        }
        return slist;
    }

}
