/*
 * Shows a paged list of column entries fetched from a server, with pull-to-refresh at the top and
 * automatic load-more at the bottom. Both gestures, and a delayed auto-refresh at start, go
 * through getColumnListData, which posts the page number, page size and stored user token, parses
 * the rows and updates columnList and the adapter. The page counter start is shared by refresh and
 * load-more, so a refresh resets it before requesting. Tapping a row opens its detail screen and
 * records the row index, and when the fragment starts again only that one row is fetched and
 * replaced in place.
 */
package com.torranor.banktl.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torranor.banktl.R;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.activity.ColumnDetailActivity;
import com.torranor.banktl.activity.LoginActivity;
import com.torranor.banktl.model.Circle4QiColumnM;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.LoadMoreFooterView;
import com.torranor.banktl.view.dialog.SimpleHUD;
import com.torranor.banktl.viewholders.CircleColumn4qHolder;

import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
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
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Description:专栏fragment
 */
@ContentView(R.layout.tl_column_fragment)
public class ColumnFragment extends Fragment {
    @ViewInject(R.id.lv_circle_column)
    private ListView lv_circle_column;
    /**
     * The adapter keeps its own data list; every update copies all of columnList into it, so
     * columnList is what the code edits.
     */
    private ListViewDataAdapter<Circle4QiColumnM> columnAdapter;
    private List<Circle4QiColumnM> columnList;
    /**
     * One request object reused for every call; its parameters are cleared before each request so
     * they never pile up.
     */
    private RequestParams params;
    /**
     * Last page requested, counted from 1 once a request has been made; 0 means nothing has been
     * asked for since the last refresh.
     */
    private int start = 0;//当前页码
    @ViewInject(R.id.lv_column_qa4qi_ptr_frame)
    private PtrClassicFrameLayout mPtrFrameLayout;
    private Activity mActivity;
    /**
     * True until the first successful load, and set back to true when the server reports an
     * expired login, so the next onStart auto-refreshes again.
     */
    private boolean isFirst = true;
    @ViewInject(R.id.lv_column_qa4qi_load_more_container)
    private LoadMoreListViewContainer mLoadMoreListViewContainer;
    /**
     * Index into columnList of the row whose detail screen was opened, or -1 when none; while it
     * is set, onStart reloads just that row.
     */
    private int refreshOnePosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the layout named by the ContentView annotation and fills the ViewInject fields,
        // which initView and the callbacks rely on.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActivity = getActivity();
        // Hands the activity to the row holder class through its static field before initView sets
        // up the adapter that creates rows.
        CircleColumn4qHolder.mActivity = mActivity;
        params = new RequestParams("https://school.example/app/index.php?c=Special&a=getListAction");
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Before the first successful load, every start triggers the pull-to-refresh animation
        // after 300 ms, and with it a request for page 1.
        if (isFirst) {
            mPtrFrameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrFrameLayout.autoRefresh(false);
                }
            }, 300);
        }
        // Back from a detail screen: fetch only the tapped row, with isRefresh false so the rest
        // of the list is kept.
        if (refreshOnePosition != -1) {
            getColumnListData(false, true);
        }

    }

    public void initView() {
        // An empty header takes list position 0, which is why click positions are shifted down by
        // one.
        View headView = new View(mActivity);
        headView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        lv_circle_column.addHeaderView(headView);
        columnList = new ArrayList<>();
        columnAdapter = new ListViewDataAdapter<>();
        columnAdapter.setViewHolderClass(this, CircleColumn4qHolder.class);
        // Keeps the refresh header shown for at least 1000 ms even when the response is quick.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only while the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, lv_circle_column, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mPtrFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reset before the request, which increments it first, so a refresh always
                        // asks for page 1.
                        start = 0;
                        getColumnListData(true, false);
                    }
                }, 500);
            }
        });
        // footer
        mLoadMoreListViewContainer.setAutoLoadMore(true);
        // The footer starts hidden and serves as both the load-more view and its UI handler.
        final LoadMoreFooterView footerView = new LoadMoreFooterView(mActivity);
        footerView.setVisibility(View.GONE);
        mLoadMoreListViewContainer.setLoadMoreView(footerView);
        mLoadMoreListViewContainer.setLoadMoreUIHandler(footerView);
        mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {

            @Override
            public void onLoadMore(final LoadMoreContainer loadMoreContainer) {
                // Requests the next page after a 1000 ms delay; getColumnListData advances start
                // itself.
                mLoadMoreListViewContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getColumnListData(false, false);
                    }
                }, 1000);
            }
        });
        lv_circle_column.setAdapter(columnAdapter);
        lv_circle_column.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the tapped row minus the header so onStart can refresh just it; tapping
                // list position 3 stores 2 and opens the item at columnList index 2.
                refreshOnePosition = (position - 1);
                Intent it = new Intent(mActivity, ColumnDetailActivity.class);
                it.putExtra("id", columnList.get(position - 1).getId());
                startActivity(it);
            }
        });
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 300);

    }

    /*专栏列表*/
    public void getColumnListData(final boolean isRefresh, final boolean isReqOneData) {
        // isRefresh replaces the list with the reply, isReqOneData replaces the single row at
        // refreshOnePosition, and with both false the reply is appended as the next page.
        params.clearParams();
        params.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
        if (isReqOneData) {//刷新一条数据
            // With a page size of 1, page n holds the n-th item, so index 2 maps to page 3 and
            // fetches exactly the third row.
            params.addParameter("page", "" + (refreshOnePosition + 1));
            params.addParameter("pageSize", "1");
        } else {
            // Advanced before sending; onError undoes it so a failed page is requested again on
            // the next load-more.
            start += 1;
            params.addParameter("page", "" + start);
            params.addParameter("pageSize", "" + Constant.REQUEST_PAGE_SIZE);
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    String code = obj.getString("code");
                    // Only the success code touches the list; the error and expired-login codes
                    // end the refresh animation, and any other code changes nothing.
                    if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                        JSONObject objData = obj.getJSONObject("data");
                        JSONArray array = objData.getJSONArray("rows");
                        final List<Circle4QiColumnM> dataList = parseColumnData(array);
                        if (isRefresh) {
                            columnList.clear();
                            columnList.addAll(dataList);
                            columnAdapter.getDataList().clear();
                            columnAdapter.getDataList().addAll(columnList);
                            columnAdapter.notifyDataSetChanged();
                            mPtrFrameLayout.refreshComplete();
                            mLoadMoreListViewContainer.loadMoreFinish(false, true);
                        } else {
                            if (isReqOneData) {
                                if (!dataList.isEmpty()) {
                                    // An empty reply keeps the old row; otherwise the first
                                    // returned item replaces it at the same index.
                                    columnList.set(refreshOnePosition, dataList.get(0));
                                }
                            } else {
                                columnList.addAll(dataList);
                            }
                            columnAdapter.getDataList().clear();
                            columnAdapter.getDataList().addAll(columnList);
                            columnAdapter.notifyDataSetChanged();
                        }
                        if (!isReqOneData) {
                            // A page shorter than REQUEST_PAGE_SIZE turns load-more off, a full
                            // page leaves it on; for a refresh this call sets the final state
                            // after the one above.
                            if (dataList.size() < Constant.REQUEST_PAGE_SIZE) {
                                mLoadMoreListViewContainer.loadMoreFinish(false, false);
                            } else {
                                mLoadMoreListViewContainer.loadMoreFinish(false, true);
                            }
                        }
                        isFirst = false;
                        // The pending single-row reload is done, so later starts do not repeat it.
                        refreshOnePosition = -1;
                    } else if (code.equals(Constant.REQUEST_ERROR_CODE)) {
                        SimpleHUD.showErrorMessage(mActivity, obj.getString("msg"));
                        mPtrFrameLayout.refreshComplete();
                    } else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                        // Makes the next onStart, after the login screen returns, auto-refresh the
                        // list.
                        isFirst = true;
                        mPtrFrameLayout.refreshComplete();
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    }
                } catch (JSONException e) {
                    // A malformed reply or a row missing any expected key lands here, and the
                    // whole response is dropped without changing the list.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed single-row reload touches nothing, so refreshOnePosition stays set and
                // the next onStart tries that row again.
                if (isRefresh) {
                    mPtrFrameLayout.refreshComplete();
                } else if (!isReqOneData) {
                    // Rolls back the page counter so the retry asks for the same page, e.g. a
                    // failed page 3 leaves start at 2.
                    start -= 1;
                    mLoadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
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
     * Maps each row object to a model in array order; getString and getInt throw on a missing key,
     * which aborts the whole page.
     */
    private List<Circle4QiColumnM> parseColumnData(JSONArray array) throws JSONException {
        List<Circle4QiColumnM> slist = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject arrO = array.getJSONObject(i);
            Circle4QiColumnM cam = new Circle4QiColumnM();
            cam.setId(arrO.getString("id"));
            cam.setThumb(arrO.getString("thumb"));
            cam.setAuthor_name(arrO.getString("author_name"));
            cam.setAutho_avatar(arrO.getString("autho_avatar"));
            cam.setTitle(arrO.getString("title"));
            cam.setSubtitle(arrO.getString("subtitle"));
            cam.setAppellation(arrO.getString("appellation"));
            cam.setAddtime(arrO.getString("addtime"));
            cam.setComment_number(arrO.getInt("comment_number"));
            cam.setPraise_number(arrO.getInt("praise_number"));
            slist.add(cam);
        }
        return slist;
    }

}
