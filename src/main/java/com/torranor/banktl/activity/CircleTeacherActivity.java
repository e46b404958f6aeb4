/*
 * Shows a paged, pull-to-refresh list of the user's teacher ratings, and lets a scanned QR code
 * open the rating form for one teacher. init wires two pull-to-refresh frames to one handler, adds
 * a load-more footer, then starts a refresh. getList posts the token and page number, rebuilds the
 * adapter's rows from teacherList, and shows whichever frame fits an empty or non-empty list. The
 * start field is the shared page cursor: a refresh resets it, and each load-more raises it. A
 * RateSuccess event re-runs the refresh, and a scan result goes through goToTeacherScore to the
 * score screen.
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torranor.banktl.R;
import com.torranor.banktl.base.APPManager;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.eventbus.RateSuccess;
import com.torranor.banktl.model.CircleTeacherM;
import com.torranor.banktl.util.CommonUtil;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.LoadMoreFooterView;
import com.torranor.banktl.view.dialog.SimpleHUD;
import com.torranor.banktl.viewholders.CircleTeacherHolder;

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

/**
 * 老师评分列表: the teacher ratings of my trainings; a row or a scanned QR code opens the rating form.
 */
@ContentView(R.layout.tl_circle_teacher_activity)
public class CircleTeacherActivity extends Activity {
    @ViewInject(R.id.rl_circle_teacher_title_back)
    private RelativeLayout rl_circle_teacher_title_back;
    @ViewInject(R.id.lv_circle_teacher)
    private ListView lv_circle_teacher;
    @ViewInject(R.id.lv_circle_teacher_ptr_frame)
    private PtrFrameLayout mPtrFrameLayout;
    /**
     * Second frame, made visible in place of the first whenever the list is empty, so an empty
     * screen can still be pulled to refresh; it shares the first frame's handler and both are
     * completed together.
     */
    @ViewInject(R.id.lv_circle_teacher_ptr_frame1)
    private PtrFrameLayout mPtrFrameLayout2;
    @ViewInject(R.id.lv_circle_teacher_load_more_container)
    private LoadMoreListViewContainer mLoadMoreListViewContainer;
    @ViewInject(R.id.go_capture)
    private RelativeLayout go_capture;
    private ListViewDataAdapter<CircleTeacherM> adapter;
    /**
     * Rows accumulated across pages; the adapter's own list is rebuilt from this one after each
     * successful response.
     */
    private List<CircleTeacherM> teacherList;
    /**
     * Page number of the last request, counted from 1; it is changed before the request is sent.
     */
    private int start = 1;
    /**
     * One request object is kept for the life of the screen, and every getList call sets its
     * token, page and pageSize again.
     */
    RequestParams params = new RequestParams("https://academy.example/app/index.php?c=Teacherrate&a=getListAction");
    private Activity mActivity;
    private int REQUEST_CODE = 1;
    /**
     * Created on the first scan result and reused for later scans, with token and qrcode set on
     * each call.
     */
    private RequestParams goTo_params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // Set on the holder class before init builds the adapter, so rows created from
        // CircleTeacherHolder can reach this screen.
        CircleTeacherHolder.mActivity = this;
        APPManager.getInstance().pushOneActivity(this);
        // This class extends Activity rather than BaseActivity, so the view injection has to be
        // done here before init touches any injected view.
        x.view().inject(this);
        // Registered before init, so a RateSuccess posted at any point while the screen exists
        // triggers a reload; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Event(value = {R.id.rl_circle_teacher_title_back, R.id.go_capture})
    private void clickEvent(View view) {
        switch (view.getId()) {
            case R.id.rl_circle_teacher_title_back:
                finish();
                break;
            case R.id.go_capture:
                // The scanner starts only when the camera check passes; otherwise a toast asks the
                // user to grant camera permission and nothing is started.
                if (CommonUtil.isCameraCanUse()) {
                    startActivityForResult(new Intent(mActivity, CaptureActivity.class), REQUEST_CODE);
                } else {
                    Toast.makeText(mActivity, "请打开此应用的摄像头权限！", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Delivered on the main thread. It reloads from page 1 through the same automatic refresh that
     * init uses, so the header shows and onRefreshBegin drives getList(true).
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

    public void init() {
        teacherList = new ArrayList<>();
        adapter = new ListViewDataAdapter<>();
        adapter.setViewHolderClass(this, CircleTeacherHolder.class);
        PtrHandler ptrHandler = new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Whether a pull may start is decided by the list's scroll position, not by the
                // content view passed in, so both frames refuse a pull unless the list is at its
                // top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, lv_circle_teacher, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // The fetch starts 500 ms after the pull, and the frame stays refreshing until
                // getList calls refreshComplete.
                mPtrFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getList(true);
                    }
                }, 500);
            }
        };
        // The header stays visible for at least 1000 ms even when the response comes back sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(ptrHandler);
        mPtrFrameLayout2.setLoadingMinTime(1000);
        mPtrFrameLayout2.setPtrHandler(ptrHandler);

        // The footer loads the next page on its own when the list is scrolled to its end. It
        // starts hidden and is driven through the UI-handler callbacks.
        mLoadMoreListViewContainer.setAutoLoadMore(true);
        final LoadMoreFooterView footerView = new LoadMoreFooterView(this);
        footerView.setVisibility(View.GONE);
        mLoadMoreListViewContainer.setLoadMoreView(footerView);
        mLoadMoreListViewContainer.setLoadMoreUIHandler(footerView);
        mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // The next page is requested 1000 ms after the list reaches its end, as
                // getList(false).
                mLoadMoreListViewContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getList(false);
                    }
                }, 1000);
            }
        });
        lv_circle_teacher.setAdapter(adapter);
        // The first page comes from an automatic refresh posted 100 ms after setup rather than a
        // direct getList call, so it follows the same path as a manual pull.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 100);
    }

    public void getList(final boolean isRefresh) {
        // A refresh always asks for page 1. A load-more raises the cursor first, so after a
        // refresh and two load-mores the pages requested are 1, 2 and 3.
        if (isRefresh) {
            start = 1;
        } else {
            start++;
        }
        // The saved login token is read on each call, with an empty string when none is stored.
        params.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
        params.addParameter("page", start + "");
        params.addParameter("pageSize", Constant.REQUEST_PAGE_SIZE + "");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    String code = obj.getString("code");
                    if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                        List<CircleTeacherM> dataList = parseListData(obj.getJSONArray("data"));
                        // Only a refresh clears the accumulated rows and ends the pull animation.
                        // A load-more appends the new page to what is already there.
                        if (isRefresh) {
                            teacherList.clear();
                            mPtrFrameLayout.refreshComplete();
                            mPtrFrameLayout2.refreshComplete();
                        }
                        teacherList.addAll(dataList);
                        // The adapter's list is cleared and refilled from teacherList, not
                        // appended to, so it always mirrors the accumulated rows.
                        adapter.getDataList().clear();
                        adapter.getDataList().addAll(teacherList);
                        adapter.notifyDataSetChanged();
                        // A non-empty list shows the list frame and an empty one shows the second
                        // frame, as happens when page 1 returns no rows.
                        if (teacherList.size() > 0) {
                            mPtrFrameLayout.setVisibility(View.VISIBLE);
                            mPtrFrameLayout2.setVisibility(View.GONE);
                        } else {
                            mPtrFrameLayout2.setVisibility(View.VISIBLE);
                            mPtrFrameLayout.setVisibility(View.GONE);
                        }
                        // The last page is detected by size: if the page size were 10, a page of
                        // 10 rows leaves load-more on, and a page of 7 tells the footer there is
                        // nothing more.
                        mLoadMoreListViewContainer.loadMoreFinish(false, dataList.size() >= Constant.REQUEST_PAGE_SIZE);
                    } else if (code.equals(Constant.REQUEST_ERROR_CODE)) {
                        SimpleHUD.showErrorMessage(mActivity, obj.getString("msg"));
                        mPtrFrameLayout.refreshComplete();
                        mPtrFrameLayout2.refreshComplete();
                    } else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                        mPtrFrameLayout.refreshComplete();
                        mPtrFrameLayout2.refreshComplete();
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
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Each row is built from seven string fields read with getString, so one missing key throws
     * JSONException and onSuccess drops the whole page in its catch.
     */
    private List<CircleTeacherM> parseListData(JSONArray array) throws JSONException {
        List<CircleTeacherM> slist = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject arrO = array.getJSONObject(i);
            CircleTeacherM cam = new CircleTeacherM();
            cam.setId(arrO.getString("id"));
            cam.setTitle(arrO.getString("title"));
            cam.setTeacher(arrO.getString("teacher"));
            cam.setClassName(arrO.getString("class"));
            cam.setKechengDate(arrO.getString("kecheng_date"));
            cam.setKechengTime(arrO.getString("kecheng_time"));
            cam.setPeixunName(arrO.getString("peixun_name"));
            slist.add(cam);
        }
        return slist;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only replies to the scanner request that carry an Intent are handled, and the scanned
        // text is read from the "qr_scan_result" extra.
        if (requestCode == REQUEST_CODE && data != null) {
            goToTeacherScore(data.getExtras().getString("qr_scan_result"));
        }
    }

    /**
     * Sends the scanned code with the token. On the success code the reply's data object names the
     * teacherrate_id that the score screen is opened with.
     */
    private void goToTeacherScore(String qrcode) {
        if (goTo_params == null) {
            goTo_params = new RequestParams("https://academy.example/app/index.php?c=Teacherrate&a=TeacherrateQrcodeGoToAction");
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
                        Intent intent = new Intent(mActivity, CircleTeacherScoreActivity.class);
                        intent.putExtra("teacherrateId", obj.getJSONObject("data").getString("teacherrate_id"));
                        startActivity(intent);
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
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
