/*
 * Lists the questions of one circle category, given by the category_id and category_name extras,
 * with pull-to-refresh and automatic paging. Both gestures call getQaAreaData, which posts the
 * token, page number, page size and category id, converts the reply with parseQuestionData and
 * copies the growing questionList into the adapter. The start page counter and the isFirst flag
 * are shared by the callbacks, and isFirst decides whether onStart begins a refresh. The ask
 * button opens the question-entry screen for the same category, and a successful return marks the
 * list for reloading.
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.base.APPManager;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.model.CircleQaAreaM;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.LoadMoreFooterView;
import com.torranor.banktl.view.dialog.SimpleHUD;
import com.torranor.banktl.viewholders.CircleQaAreaHolder;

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
 * 圈子问答区
 */
@ContentView(R.layout.tl_circle_qa_area_activity)
public class CircleQaAreaActivity extends Activity {


    private Activity mActivity;

    @ViewInject(R.id.rl_circle_qa_area_title_back)
    private RelativeLayout rl_circle_qa_area_title_back;

    @ViewInject(R.id.tv_circle_qa_area_title_name)
    private TextView tv_circle_qa_area_title_name;

    @ViewInject(R.id.btn_ask_question)
    private Button btn_ask_question;

    @ViewInject(R.id.lv_circle_qa_area)
    private ListView lv_circle_qa_area;

    private List<CircleQaAreaM> questionList;
    private ListViewDataAdapter<CircleQaAreaM> adapter;

    /**
     * One-based number of the last page requested; a refresh resets it to 1, each load-more raises
     * it by one, and a failed load-more lowers it again.
     */
    private int start = 1;
    /**
     * A single request object serves every call; token, page, pageSize and category_id are set on
     * it again before each post.
     */
    RequestParams params = new RequestParams("https://school.example/app/index.php?c=Question&a=getListAction");

    @ViewInject(R.id.lv_circle_qa_area_ptr_frame)
    private PtrFrameLayout mPtrFrameLayout;
    @ViewInject(R.id.lv_circle_qa_area_load_more_container)
    private LoadMoreListViewContainer mLoadMoreListViewContainer;
    /**
     * Tags the ask-question launch; onActivityResult looks only at the result code and ignores
     * this value.
     */
    private final int requestCode = 0;

    /**
     * True until a page loads; set to true again after a login expiry or a successful ask, so the
     * next onStart starts a refresh.
     */
    private boolean isFirst = true;

    /**
     * Read from the launching intent; getStringExtra returns null when an extra is absent, and the
     * id is passed on unchanged to both the request and the ask-question screen.
     */
    private String categoryId;
    private String categoryName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        APPManager.getInstance().pushOneActivity(this);

        categoryId = getIntent().getStringExtra("category_id");
        categoryName = getIntent().getStringExtra("category_name");

        mActivity = this;
        // The holder class reads this static field, so it is set before the adapter creates rows.
        CircleQaAreaHolder.mActivity = mActivity;
        // Injection must come before init, which uses the injected title, list, refresh frame and
        // load-more container.
        x.view().inject(this);
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only a first start, or one after the list was marked stale, begins a refresh; the 300 ms
        // delay gives the layout time before the header animates.
        if (isFirst) {
            mPtrFrameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrFrameLayout.autoRefresh(false);
                }
            }, 300);
        }
    }

    @Event({R.id.rl_circle_qa_area_title_back, R.id.btn_ask_question})
    private void clickEvent(View v) {
        switch (v.getId()) {
            case R.id.rl_circle_qa_area_title_back:
                finish();
                break;
            case R.id.btn_ask_question:
                Intent intent = new Intent(mActivity, CircleAskQuestionsInputTitleActivity.class);
                intent.putExtra("category_id", categoryId);
                // Started for a result so that a posted question can mark this list stale.
                startActivityForResult(intent, requestCode);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK marks the list for reloading; a cancelled ask leaves isFirst unchanged.
        if (resultCode == RESULT_OK) {
            isFirst = true;
        }
    }

    public void init() {


        // This empty header takes list position 0, which is why the click handler subtracts one.
        View headView = new View(mActivity);
        headView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        lv_circle_qa_area.addHeaderView(headView);

        tv_circle_qa_area_title_name.setText(categoryName);
        // The listener is set before questionList exists; it reads the list only when a row is
        // tapped, and by then init has created it.
        lv_circle_qa_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent(mActivity, CircleQuestionsDetailActivity.class);
                it.putExtra("isInApp", true);
                // Tapping the first question (position 1) reads questionList index 0.
                it.putExtra("questionId", questionList.get(position - 1).getId());
                startActivity(it);
            }
        });
        questionList = new ArrayList<>();
        adapter = new ListViewDataAdapter<CircleQaAreaM>();
        adapter.setViewHolderClass(this, CircleQaAreaHolder.class);

        // Keeps the refresh header visible for at least one second even when the reply is quick.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, lv_circle_qa_area, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                mPtrFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getQaAreaData(true);
                    }
                }, 500);
            }
        });

        // Load-more fires on its own as the list nears its end; the footer starts hidden, and the
        // container drives it through the UI handler set below.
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
                        getQaAreaData(false);
                    }
                }, 1000);
            }
        });
        lv_circle_qa_area.setAdapter(adapter);


    }

    /**
     * Asks for page 1 on a refresh or the next page on a load-more, always for the current
     * categoryId. With start at 2, a load-more asks for page 3 and appends its items; a refresh
     * asks for page 1 and replaces the list.
     */
    public void getQaAreaData(final boolean isRefresh) {
        if (isRefresh) {
            start = 1;
        } else {
            start++;
        }
        params.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
        params.addParameter("page", "" + start);
        params.addParameter("pageSize", "" + Constant.REQUEST_PAGE_SIZE);
        params.addParameter("category_id", categoryId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {


                JSONObject obj;
                List<CircleQaAreaM> dataList = null;
                try {
                    obj = new JSONObject(result);
                    String code = obj.getString("code");
                    if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                        dataList = parseQuestionData(obj.getJSONArray("data"));
                        if (isRefresh) {
                            // A refresh discards all earlier pages before adding page 1, so old
                            // items are never kept alongside the new ones.
                            questionList.clear();
                            questionList.addAll(dataList);
                            adapter.getDataList().clear();
                            adapter.getDataList().addAll(questionList);
                            adapter.notifyDataSetChanged();
                            mPtrFrameLayout.refreshComplete();
                            mLoadMoreListViewContainer.loadMoreFinish(false, true);
                        } else {
                            questionList.addAll(dataList);
                            adapter.getDataList().clear();
                            adapter.getDataList().addAll(questionList);
                            adapter.notifyDataSetChanged();
                        }

                        // A short page ends paging: if REQUEST_PAGE_SIZE is 10, a reply of 7 items
                        // turns load-more off, while a full 10 leaves it on. On the refresh path
                        // this call settles the state set just above.
                        if (dataList.size() < Constant.REQUEST_PAGE_SIZE) {
                            mLoadMoreListViewContainer.loadMoreFinish(false, false);
                        } else {
                            mLoadMoreListViewContainer.loadMoreFinish(false, true);
                        }
                        isFirst = false;
                    } else if (code.equals(Constant.REQUEST_ERROR_CODE)) {
                        // Shows the server's message and releases the pull header; the list on
                        // screen is left unchanged.
                        SimpleHUD.showErrorMessage(mActivity, obj.getString("msg"));
                        mPtrFrameLayout.refreshComplete();
                    } else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                        // Marks the list for a refresh on the next onStart and opens the login
                        // screen. A code that matches none of the three constants leads to no
                        // action.
                        isFirst = true;
                        mPtrFrameLayout.refreshComplete();
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    }
                } catch (JSONException e) {
                    // A malformed reply, or one item missing a field, discards the whole page and
                    // only logs the stack trace.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed refresh only closes the header. A failed load-more rolls start back so
                // a retry from the footer asks for the same page: start goes from 3 to 4, the
                // request fails, start returns to 3, and the next try asks for page 4 again.
                if (isRefresh) {
                    mPtrFrameLayout.refreshComplete();
                } else {
                    start--;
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
     * Builds one model per array element, keeping their order; getString throws when a key is
     * absent, so one incomplete item fails the whole array, and all fields are kept as text.
     */
    private List<CircleQaAreaM> parseQuestionData(JSONArray array) throws JSONException {
        List<CircleQaAreaM> slist = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            JSONObject arrO = array.getJSONObject(i);
            CircleQaAreaM cam = new CircleQaAreaM();
            cam.setId(arrO.getString("id"));
            cam.setTitle(arrO.getString("title"));
            cam.setU_avater(arrO.getString("u_avater"));
            cam.setComment_num(arrO.getString("comment_num"));
            cam.setContent(arrO.getString("content"));
            // The reply's u_nickname field is what fills the username property.
            cam.setU_username(arrO.getString("u_nickname"));
            cam.setU_userid(arrO.getString("u_userid"));
            slist.add(cam);
        }
        return slist;
    }
}
