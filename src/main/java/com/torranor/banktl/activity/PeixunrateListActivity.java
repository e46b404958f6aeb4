/*
 * Shows a paged list of training-rating entries fetched from the server, with pull-to-refresh and
 * automatic load-more, and lets the user scan a QR code to open the scoring screen for one entry.
 * getList does the loading: a refresh or a page advance sets start, parseListData turns the rows
 * into peixunrateList, and that list is copied into the adapter. After each successful load the
 * two PtrFrameLayouts are toggled so the second one shows only when the list is empty. A refresh
 * is triggered on creation, by a RateSuccess event, and in onStart after an expired-login response
 * has set needRefresh. A scan result comes back through onActivityResult to goToTeacherScore,
 * which asks the server for an id and then starts CircleTeacherScoreActivity.
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torranor.banktl.R;
import com.torranor.banktl.base.APPManager;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.eventbus.RateSuccess;
import com.torranor.banktl.model.PeixunrateM;
import com.torranor.banktl.util.CommonUtil;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.LoadMoreFooterView;
import com.torranor.banktl.view.dialog.SimpleHUD;
import com.torranor.banktl.viewholders.PeixunrateListHolder;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import zxing.activity.CaptureActivity;

@ContentView(R.layout.activity_peixunrate_list)
public class PeixunrateListActivity extends Activity {
    /**
     * Set in onCreate and used as the Context for inflating, requests and intents, including
     * inside the anonymous callbacks.
     */
    private Activity mActivity;
    @ViewInject(R.id.rl_circle_teacher_title_back)
    private RelativeLayout rl_circle_teacher_title_back;
    @ViewInject(R.id.lv_circle_teacher_ptr_frame)
    private PtrFrameLayout mPtrFrameLayout;
    /**
     * Second pull-to-refresh frame, shown instead of the first when a successful load leaves the
     * list empty; getList finishes both frames together.
     */
    @ViewInject(R.id.lv_circle_teacher_ptr_frame1)
    private PtrFrameLayout mPtrFrameLayout2;
    @ViewInject(R.id.lv_circle_teacher_load_more_container)
    private LoadMoreListViewContainer mLoadMoreListViewContainer;
    @ViewInject(R.id.lv_circle_teacher)
    private ListView lv_circle_teacher;
    @ViewInject(R.id.go_capture)
    private RelativeLayout go_capture;
    /**
     * Views from the list header, found in init; the tip text is filled only when the list has at
     * least one entry.
     */
    private TextView tv_tip_content;
    private View tip_line;
    /**
     * Rows gathered across all loaded pages; after every successful load the adapter's own list is
     * rebuilt from this one.
     */
    private List<PeixunrateM> peixunrateList;
    private ListViewDataAdapter<PeixunrateM> adapter;
    /**
     * Current page number, starting at 1; getList advances it for load-more, and onError steps it
     * back when a load-more request fails.
     */
    private int start = 1;
    /**
     * One request object shared by every getList call; token, page and pageSize are added to it
     * each time.
     */
    RequestParams params = new RequestParams("https://campus.example/app/index.php?c=Peixunrate&a=getListAction");
    private int REQUEST_CODE = 1;
    /**
     * Created on the first scan and reused for later scans.
     */
    private RequestParams goTo_params;
    /**
     * Set when the server reports an expired login during a list load, so that onStart refreshes
     * once after the user comes back from LoginActivity.
     */
    private boolean needRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        APPManager.getInstance().pushOneActivity(this);
        // Injection has to happen before init, which uses the injected list, frame and container
        // views.
        x.view().inject(this);

        // Receives RateSuccess events; the registration is removed in onDestroy.
        EventBus.getDefault().register(this);

        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared before refreshing so that the refresh runs only once per
        // expired-login round trip.
        if (needRefresh) {
            needRefresh = false;
            mPtrFrameLayout.autoRefresh(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }


    /**
     * Handles the back button and the scan button, bound through xUtils event injection.
     */
    @Event({R.id.rl_circle_teacher_title_back, R.id.go_capture})
    private void clickEvent(View v) {
        switch (v.getId()) {
            case R.id.rl_circle_teacher_title_back:
                finish();
                break;
            case R.id.go_capture:
                // The scanner opens only when the camera check passes; otherwise a toast asks the
                // user to grant camera permission.
                if (CommonUtil.isCameraCanUse()) {
                    // 跳转到拍照界面扫描条形码或二维码
                    Intent intent = new Intent(mActivity, CaptureActivity.class);
                    startActivityForResult(intent, REQUEST_CODE);
                } else {
                    Toast.makeText(this, "请打开此应用的摄像头权限！", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Refreshes the list after a rating succeeds; the refresh is posted on the frame's view with a
     * 100 ms delay.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RateSuccess event) {

        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 100);

    }

    /**
     * Builds the screen once from onCreate: adds the tip header, sets up the adapter with
     * PeixunrateListHolder rows, configures both refresh frames and the load-more footer, then
     * starts the first refresh.
     */
    public void init() {
        View headView = LayoutInflater.from(mActivity).inflate(R.layout.tl_peixunrate_list_headview, null);
        tv_tip_content = headView.findViewById(R.id.tv_tip_content);
        tip_line = headView.findViewById(R.id.tip_line);
        // The header goes in before setAdapter below; getList fills its tip text and line later.
        lv_circle_teacher.addHeaderView(headView);

        peixunrateList = new ArrayList<PeixunrateM>();
        adapter = new ListViewDataAdapter<PeixunrateM>();
        adapter.setViewHolderClass(this, PeixunrateListHolder.class);


        // Each refresh indicator stays up for at least 1000 ms, and the request itself starts 500
        // ms after the pull begins.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when the list is scrolled to its top; both frames use the
                // same check.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, lv_circle_teacher, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mPtrFrameLayout.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        getList(true);
                    }
                }, 500);
            }
        });

        mPtrFrameLayout2.setLoadingMinTime(1000);
        mPtrFrameLayout2.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, lv_circle_teacher, header);
            }

            // Pulling the empty-state frame reloads from page 1 in the same way as the main frame.
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mPtrFrameLayout.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        getList(true);
                    }
                }, 500);
            }
        });
        // Load-more starts without a tap; the footer begins hidden and is also the UI handler that
        // reflects the loading, finished and error states.
        mLoadMoreListViewContainer.setAutoLoadMore(true);
        LoadMoreFooterView loadMoreFooterView = new LoadMoreFooterView(this);
        loadMoreFooterView.setVisibility(View.GONE);
        mLoadMoreListViewContainer.setLoadMoreView(loadMoreFooterView);
        mLoadMoreListViewContainer.setLoadMoreUIHandler(loadMoreFooterView);
        mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {

            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // The next page is requested 1000 ms after load-more starts.
                mLoadMoreListViewContainer.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        getList(false);
                    }
                }, 1000);
            }
        });

        lv_circle_teacher.setAdapter(adapter);
        // The first load comes from an automatic refresh, which runs onRefreshBegin and so
        // getList(true).
        mPtrFrameLayout.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mPtrFrameLayout.autoRefresh(false);
                    }
                },
                100);


    }


    /**
     * Loads one page: true resets to page 1 and replaces the list, false requests start + 1 and
     * appends. For example, after two pages start is 2; a load-more asks for page 3, and if that
     * fails onError puts start back to 2, so the next try asks for page 3 again.
     */
    public void getList(final boolean isRefresh) {
        if (isRefresh) {
            start = 1;
        } else {
            start = start + 1;
        }


        // The token comes from SP under user_token, with an empty-string default.
        params.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
        params.addParameter("page", start + "");
        params.addParameter("pageSize", Constant.REQUEST_PAGE_SIZE + "");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    String code = obj.getString("code");
                    // Only the success code parses rows; the error and expired-login codes end the
                    // refresh, and any other code leaves the views untouched.
                    if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                        JSONObject data = obj.getJSONObject("data");
                        List<PeixunrateM> dataList = parseListData(data.getJSONArray("rows"));
                        // A refresh replaces every row and finishes both pull indicators; in both
                        // branches the adapter's list is rebuilt from peixunrateList rather than
                        // appended to directly.
                        if (isRefresh) {
                            peixunrateList.clear();
                            peixunrateList.addAll(dataList);
                            adapter.getDataList().clear();
                            adapter.getDataList().addAll(peixunrateList);
                            adapter.notifyDataSetChanged();

                            mPtrFrameLayout.refreshComplete();
                            mPtrFrameLayout2.refreshComplete();
                            // Resets load-more to having more data; the page-size check below then
                            // sets its final state.
                            mLoadMoreListViewContainer.loadMoreFinish(false, true);

                        } else {
                            peixunrateList.addAll(dataList);
                            adapter.getDataList().clear();
                            adapter.getDataList().addAll(peixunrateList);
                            adapter.notifyDataSetChanged();
                        }

                        // The tip header and the main frame show when any rows exist, and an empty
                        // result switches to the second frame. Each tip line is indented by four
                        // spaces, so "a\nb" becomes "    a\n    b".
                        if (peixunrateList.size() > 0) {
                            tv_tip_content.setText("    " + data.getString("tip_content").replace("\n", "\n    "));
                            tip_line.setVisibility(View.VISIBLE);
                            mPtrFrameLayout.setVisibility(View.VISIBLE);
                            mPtrFrameLayout2.setVisibility(View.GONE);
                        } else {
                            mPtrFrameLayout2.setVisibility(View.VISIBLE);
                            mPtrFrameLayout.setVisibility(View.GONE);
                        }

                        // A short page marks the end of data. With a page size of 10, 7 returned
                        // rows stop further load-more, while exactly 10 keeps it on even if the
                        // next page turns out empty.
                        if (dataList.size() < Constant.REQUEST_PAGE_SIZE) {
                            mLoadMoreListViewContainer.loadMoreFinish(false, false);

                        } else {
                            mLoadMoreListViewContainer.loadMoreFinish(false, true);
                        }


                    } else if (code.equals(Constant.REQUEST_ERROR_CODE)) {

                        SimpleHUD.showErrorMessage(mActivity, obj.getString("msg"));
                        mPtrFrameLayout.refreshComplete();
                        mPtrFrameLayout2.refreshComplete();

                    } else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                        mPtrFrameLayout.refreshComplete();
                        mPtrFrameLayout2.refreshComplete();
                        // Makes onStart refresh once the user returns from the login screen.
                        needRefresh = true;
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    }

                } catch (JSONException e) {
                    // A malformed response or a missing field is only printed.
                    e.printStackTrace();
                }

            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed refresh only stops the indicators. A failed load-more undoes the page
                // advance and shows a footer message asking the user to tap to load more.
                if (isRefresh) {
                    mPtrFrameLayout.refreshComplete();
                    mPtrFrameLayout2.refreshComplete();
                } else {
                    start--;
                    mLoadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }


        });

    }

    /**
     * Maps each row object to a PeixunrateM from its id, name and date strings. An empty array
     * gives an empty list, and a missing field throws JSONException, which getList catches.
     */
    private List<PeixunrateM> parseListData(JSONArray array) throws JSONException {
        List<PeixunrateM> slist = new ArrayList<PeixunrateM>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject arrO = array.getJSONObject(i);
            PeixunrateM cam = new PeixunrateM();
            cam.setPeixunrate_id(arrO.getString("peixunrate_id"));
            cam.setPeixun_name(arrO.getString("peixun_name"));
            cam.setPeixun_date(arrO.getString("peixun_date"));
            slist.add(cam);
        }

        return slist;
    }


    // 处理二维码扫描结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // The returned data carries the scanned text in the qr_scan_result extra.
            goToTeacherScore(data.getExtras().getString("qr_scan_result"));
        }
    }


    /**
     * Posts the scanned code with the user token. On success the server's peixunrate_id goes to
     * CircleTeacherScoreActivity with isPeixun set to true, the error code shows the server's msg,
     * and an expired login opens LoginActivity. Network errors and cancellations do nothing.
     */
    private void goToTeacherScore(String qrcode) {
        if (goTo_params == null) {
            goTo_params = new RequestParams("https://campus.example/app/index.php?c=Peixunrate&a=PeixunrateQrcodeGoToAction");
        }
        goTo_params.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
        goTo_params.addParameter("qrcode", qrcode);

        x.http().post(goTo_params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {


                try {
                    JSONObject obj = new JSONObject(result);
                    String code = obj.getString("code");
                    if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                        JSONObject data = obj.getJSONObject("data");
                        Intent intent = new Intent(mActivity, CircleTeacherScoreActivity.class);
                        intent.putExtra("isPeixun", true);
                        intent.putExtra("teacherrateId", data.getString("peixunrate_id"));
                        mActivity.startActivity(intent);
                    } else if (code.equals(Constant.REQUEST_ERROR_CODE)) {

                        SimpleHUD.showErrorMessage(mActivity, obj.getString("msg"));

                    } else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }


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
