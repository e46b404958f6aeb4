/*
 * Shows a pull-to-refresh, paged list of case courses whose sort order and header titles come from
 * the "type" intent extra. init wires the header, the row click listener and the refresh listener,
 * then startRefresh leads to requestData(true), and scrolling to the end leads to
 * requestData(false). requestData posts token, page, pageSize and order, and praseData turns the
 * returned rows into CourseModel objects in the list the adapter reads. After a row opens
 * CourseDetailActivity, onResume calls changeClickCourse, which fetches that single row again and
 * swaps it into the list in place.
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.torranor.banktl.R;
import com.torranor.banktl.adpter.CourseListAdapter;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.listener.MyItemClickListener;
import com.torranor.banktl.model.CourseModel;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.RefreshHeadview;
import com.torranor.banktl.view.RefreshLoadMoreFooter;
import com.torranor.banktl.view.dialog.SimpleHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * xUtils annotations name the layout and the views that fill the fields below; init uses those
 * fields directly.
 */
@ContentView(R.layout.tl_case_pop_activity)
public class CasePopActivity extends BaseActivity {

    @ViewInject(R.id.ll_title_back)
    private RelativeLayout ll_title_back;

    @ViewInject(R.id.xrefreshview)
    private XRefreshView xrefreshview;

    @ViewInject(R.id.recyclerView)
    private RecyclerView recycler;

    private CourseListAdapter mAdapter;
    private Activity mActivity;
    private TextView tv_title, tv_title_en;

    /**
     * Sort key sent with every request; the default matches type 0 and init overwrites it from the
     * intent.
     */
    private String order = "zuixin,desc";
    /**
     * One-based page last requested: reset to 1 on refresh, raised on load more, and lowered again
     * when a load more fails.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the anonymous listeners and HTTP callbacks can pass this activity as a Context.
        mActivity = this;
        init();
    }

    private void init() {
        ll_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The same list instance goes to the adapter and is later filled by praseData and edited
        // by changeClickCourse, so it must not be replaced after this point.
        list = new ArrayList<>();
        mAdapter = new CourseListAdapter(this, list);
        mAdapter.setRenqi(true);
        // The header takes adapter position 0, so every data row sits one position after its list
        // index.
        View headView = mAdapter.setHeaderView(R.layout.tl_case_pop_head, recycler);

        tv_title = headView.findViewById(R.id.tv_title);
        tv_title_en = headView.findViewById(R.id.tv_title_en);

        // A missing extra gives 0, the newest-first order; any value other than 0, 1 or 2 keeps
        // the default order and leaves the header texts unset here.
        int type = getIntent().getIntExtra("type", 0);

        switch (type) {
            case 0:
                tv_title.setText("最新案例");
                tv_title_en.setText("NEW CASE");
                order = "zuixin,desc";
                break;
            case 1:
                tv_title.setText("优秀案例");
                tv_title_en.setText("EXCELLENT CASE");
                order = "haoping,desc";
                break;
            case 2:
                tv_title.setText("人气案例");
                tv_title_en.setText("POPULARITY CASE");
                order = "renqi,desc";
                break;
            default:
                break;
        }

        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(mAdapter);

        // This footer shows the no-more text once praseData calls stopLoadMore(false).
        RefreshLoadMoreFooter refreshLoadMoreFooter = new RefreshLoadMoreFooter(this);
        refreshLoadMoreFooter.setLoad_nomore("暂无更多案例");
        mAdapter.setCustomLoadMoreView(refreshLoadMoreFooter);

        mAdapter.setMyItemClickListener(new MyItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // Position 0 is the header; position n maps to list index n - 1, so tapping
                // position 3 opens list.get(2).
                if (pos != 0) {
                    // Remembered so that onResume reloads this row when the detail screen returns.
                    click_position = pos;
                    needChangeClickCourse = true;
                    Intent intent = new Intent(mActivity, CourseDetailActivity.class);
                    intent.putExtra("id", list.get(pos - 1).getId());
                    intent.putExtra("in", true);
                    startActivity(intent);
                }
            }
        });

        xrefreshview.setPullLoadEnable(true);
        xrefreshview.setCustomHeaderView(new RefreshHeadview(this));
        xrefreshview.setAutoLoadMore(true);
        xrefreshview.setMoveForHorizontal(true);
        xrefreshview.setPullLoadEnable(true);
        xrefreshview.setPinnedTime(200);
        // Both callbacks defer the request by 200 ms through a Handler on the current thread's
        // looper.
        xrefreshview.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        requestData(true);
                    }
                }, 200);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        requestData(false);
                    }
                }, 200);
            }
        });

        // Fires onRefresh, so the first page is loaded through requestData(true).
        xrefreshview.startRefresh();

    }

    private List<CourseModel> list;

    /**
     * Created once and reused; token, page, pageSize and order are added again before each post.
     */
    RequestParams requestParams;

    /**
     * isFirst true means a refresh from page 1 that replaces the list; false means the next page
     * appended to it.
     */
    private void requestData(final boolean isFirst) {

        if (isFirst) {
            page = 1;
        } else {
            page++;
        }

        if (requestParams == null)
            requestParams = new RequestParams("https://academy.example/app/index.php?c=Kecheng&a=getCaseKechengListAction");

        requestParams.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
        requestParams.addParameter("page", "" + page);
        requestParams.addParameter("pageSize", "" + Constant.REQUEST_PAGE_SIZE);
        requestParams.addParameter("order", order);

        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject all = new JSONObject(result);
                    String code = all.getString("code");
                    // Success parses the rows; an expired login stops the refresh and opens
                    // LoginActivity; an error code stops the refresh and shows the server message;
                    // any other code changes nothing.
                    if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                        praseData(all.getJSONObject("data").getJSONArray("rows"), isFirst);
                        recycler.setVisibility(View.VISIBLE);
                    } else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                        if (isFirst) {
                            xrefreshview.stopRefresh();
                        }
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    } else if (code.equals(Constant.REQUEST_ERROR_CODE)) {
                        if (isFirst) {
                            xrefreshview.stopRefresh();
                        }
                        SimpleHUD.showErrorMessage(mActivity, all.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a failed load more, page is stepped back so the next attempt asks for the
                // same page, e.g. 3 becomes 2 and the retry asks for 3 again.
                if (isFirst) {
                    xrefreshview.stopRefresh();
                } else {
                    page--;
                    xrefreshview.stopLoadMore();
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
     * A refresh clears the list before appending. getString and getInt throw JSONException for a
     * missing key, which ends the loop and is caught in requestData.
     */
    private void praseData(JSONArray data, boolean isFirst) throws JSONException {
        if (isFirst) {
            xrefreshview.stopRefresh();
            list.clear();
        }

        // Counts only this page's rows, so the end-of-data test below does not depend on the total
        // size of list.
        List<CourseModel> modelList = new ArrayList<>();

        int len = data.length();
        for (int i = 0; i < len; i++) {
            JSONObject ldata = (JSONObject) data.opt(i);
            CourseModel courseModel = new CourseModel();
            courseModel.setContext(this);
            courseModel.setHorizontal(true);
            courseModel.setId(ldata.getString("id"));
            courseModel.setThumb(ldata.getString("thumb"));
            courseModel.setTitle(ldata.getString("title"));
            courseModel.setView_type_name(ldata.getString("view_type_name"));
            courseModel.setType_name(ldata.getString("type_name"));
            courseModel.setScore(ldata.getString("score"));
            courseModel.setComment_num(ldata.getString("comment_num"));
            courseModel.setLove_num(ldata.getString("love_num"));
            courseModel.setAddtime(ldata.getString("addtime"));
            courseModel.setIs_favorite(ldata.getInt("is_favorite"));
            courseModel.setIs_xuexiover(ldata.getInt("is_xuexiover"));
            courseModel.setClick_num(ldata.getString("click_num"));
            courseModel.setCase_people(ldata.getString("case_people"));
            courseModel.setIs_love(ldata.getInt("is_love"));

            modelList.add(courseModel);
            list.add(courseModel);
        }

        mAdapter.notifyDataSetChanged();

        // A page shorter than REQUEST_PAGE_SIZE is taken as the last page, and stopLoadMore(false)
        // shows the no-more footer; a full page keeps load more enabled.
        if (modelList.size() < Constant.REQUEST_PAGE_SIZE) {
            xrefreshview.stopLoadMore(false);
        } else {
            xrefreshview.stopLoadMore();
        }
    }

    /**
     * Set by the row click listener and consumed once in onResume.
     */
    private boolean needChangeClickCourse = false;
    /**
     * Adapter position of the tapped row, counting the header at 0.
     */
    private int click_position = 0;

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared after use, so a later resume without a new tap does not fetch again.
        if (needChangeClickCourse) {
            changeClickCourse();
            needChangeClickCourse = false;
        }
    }

    /**
     * Separate from requestParams, so the single-row fetch leaves the paging request's parameters
     * alone.
     */
    RequestParams c_Params;

    private void changeClickCourse() {
        if (c_Params == null) {
            c_Params = new RequestParams();
            c_Params.setUri("https://academy.example/app/index.php?c=Kecheng&a=getCaseKechengListAction");
        }
        c_Params.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
        // With a page size of 1, page n is the n-th row in the same order, which is list index n -
        // 1; tapping position 5 asks for page 5 and replaces list.get(4).
        c_Params.addParameter("page", "" + click_position);
        c_Params.addParameter("pageSize", 1);
        c_Params.addParameter("order", order);

        x.http().post(c_Params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject all = new JSONObject(result);
                    if (all.getString("code").equals(Constant.REQUEST_SUCCESS_CODE)) {

                        // Only the first row of the one-row page is read.
                        JSONObject ldata = (JSONObject) all.getJSONObject("data").getJSONArray("rows").opt(0);

                        CourseModel courseModel = new CourseModel();
                        courseModel.setContext(mActivity);
                        courseModel.setHorizontal(true);
                        courseModel.setId(ldata.getString("id"));
                        courseModel.setThumb(ldata.getString("thumb"));
                        courseModel.setTitle(ldata.getString("title"));
                        courseModel.setView_type_name(ldata.getString("view_type_name"));
                        courseModel.setType_name(ldata.getString("type_name"));
                        courseModel.setScore(ldata.getString("score"));
                        courseModel.setComment_num(ldata.getString("comment_num"));
                        courseModel.setLove_num(ldata.getString("love_num"));
                        courseModel.setAddtime(ldata.getString("addtime"));
                        courseModel.setIs_favorite(ldata.getInt("is_favorite"));
                        courseModel.setIs_xuexiover(ldata.getInt("is_xuexiover"));
                        courseModel.setClick_num(ldata.getString("click_num"));
                        courseModel.setCase_people(ldata.getString("case_people"));
                        courseModel.setIs_love(ldata.getInt("is_love"));

                        // Remove then insert at the same index keeps the order and the size of the
                        // list unchanged.
                        list.remove(click_position - 1);
                        list.add(click_position - 1, courseModel);
                        mAdapter.notifyDataSetChanged();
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
