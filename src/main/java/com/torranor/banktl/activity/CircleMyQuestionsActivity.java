/*
 * Shows the signed-in user's own questions as a paged list with pull-to-refresh and automatic
 * load-more. Both gestures end in getMyQuestionsData, which posts the saved token and a page
 * number, parses the JSON reply through parseQuestionData and copies the growing questionList into
 * the adapter. The start counter and the isFirst flag are shared by these callbacks: start holds
 * the last page asked for, and isFirst decides whether onStart begins a refresh. Tapping a row
 * opens the detail screen for that question.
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
import com.torranor.banktl.model.CircleMyQuestionsM;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.LoadMoreFooterView;
import com.torranor.banktl.view.dialog.SimpleHUD;
import com.torranor.banktl.viewholders.CircleMyQuestionsHolder;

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
 * 我的提问
 */
@ContentView(R.layout.tl_circle_my_questions_activity)
public class CircleMyQuestionsActivity extends Activity {


    private Activity mActivity;

    @ViewInject(R.id.rl_circle_my_question_title_back)
    private RelativeLayout rl_circle_my_question_title_back;

    @ViewInject(R.id.lv_circle_my_question)
    private ListView lv_circle_my_question;

    /**
     * Holds every question loaded so far, in server order; the adapter's list is rebuilt from it
     * after each successful page, and row clicks index into it.
     */
    private List<CircleMyQuestionsM> questionList;
    private ListViewDataAdapter<CircleMyQuestionsM> adapter;

    /**
     * One-based number of the last page requested; a refresh resets it to 1, each load-more raises
     * it by one, and a failed load-more lowers it again.
     */
    private int start = 1;
    /**
     * A single request object serves the whole activity; its parameters are set again before every
     * post.
     */
    RequestParams params = new RequestParams("https://school.example/app/index.php?c=Question&a=getMyQuestionListAction");

    @ViewInject(R.id.lv_circle_my_question_ptr_frame)
    private PtrFrameLayout mPtrFrameLayout;
    @ViewInject(R.id.lv_circle_my_question_load_more_container)
    private LoadMoreListViewContainer mLoadMoreListViewContainer;

    /**
     * True until a page loads successfully, and set back to true when the server reports an
     * expired login, so that the next onStart refreshes again.
     */
    private boolean isFirst = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        APPManager.getInstance().pushOneActivity(this);

        mActivity = this;
        // The holder class reads this static field, so it is set before the adapter builds any
        // rows.
        CircleMyQuestionsHolder.mActivity = this;
        // Injection must run before init, which uses the injected list, refresh frame and
        // load-more container.
        x.view().inject(this);
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only a first start, or a start after a login expiry, begins a refresh; returning after
        // data has loaded keeps the current list. The 300 ms delay lets the layout settle before
        // the header animates.
        if (isFirst) {
            mPtrFrameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrFrameLayout.autoRefresh(false);
                }
            }, 300);
        }
    }

    @Event(R.id.rl_circle_my_question_title_back)
    private void clickEvent(View v) {
        switch (v.getId()) {
            case R.id.rl_circle_my_question_title_back:
                finish();
                break;
        }
    }

    public void init() {


        // This empty header takes list position 0, which is why the click handler subtracts one.
        View headView = new View(mActivity);
        headView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        lv_circle_my_question.addHeaderView(headView);

        questionList = new ArrayList<>();
        adapter = new ListViewDataAdapter<CircleMyQuestionsM>();
        adapter.setViewHolderClass(this, CircleMyQuestionsHolder.class);

        lv_circle_my_question.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it = new Intent(mActivity, CircleQuestionsDetailActivity.class);
                // Tapping the first question (position 1) reads questionList index 0.
                it.putExtra("questionId", questionList.get(position - 1).getQuestionId());
                it.putExtra("isInApp", true);
                startActivity(it);
            }
        });

        // Keeps the refresh header visible for at least one second even when the reply comes back
        // quickly.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, lv_circle_my_question, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                mPtrFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMyQuestionsData(true);
                    }
                }, 500);
            }
        });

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
                        getMyQuestionsData(false);
                    }
                }, 1000);
            }
        });
        lv_circle_my_question.setAdapter(adapter);


    }

    /**
     * Asks for page 1 on a refresh or the next page on a load-more, then merges the reply in the
     * callback. With start at 2, a load-more asks for page 3 and appends its items; a refresh asks
     * for page 1 and replaces the whole list.
     */
    public void getMyQuestionsData(final boolean isRefresh) {
        if (isRefresh) {
            start = 1;
        } else {
            start++;
        }
        params.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
        params.addParameter("page", "" + start);
        params.addParameter("pageSize", "" + Constant.REQUEST_PAGE_SIZE);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {


                JSONObject obj;
                List<CircleMyQuestionsM> dataList = null;
                try {
                    obj = new JSONObject(result);
                    String code = obj.getString("code");
                    if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                        dataList = parseQuestionData(obj.getJSONArray("data"));
                        if (isRefresh) {
                            // A refresh drops all earlier pages before adding page 1, so old items
                            // never mix with the new ones.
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

                        // A short page means there is nothing further: if REQUEST_PAGE_SIZE is 10,
                        // a reply of 7 items turns load-more off, while a full 10 leaves it on. On
                        // the refresh path this call settles the state set just above.
                        if (dataList.size() < Constant.REQUEST_PAGE_SIZE) {
                            mLoadMoreListViewContainer.loadMoreFinish(false, false);
                        } else {
                            mLoadMoreListViewContainer.loadMoreFinish(false, true);
                        }
                        isFirst = false;
                    } else if (code.equals(Constant.REQUEST_ERROR_CODE)) {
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
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed refresh only closes the header. A failed load-more rolls start back so
                // a retry from the footer asks for the same page: start goes from 3 to 4, the
                // request fails, start returns to 3, and the next attempt asks for page 4 again.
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
     * Builds one model per array element, keeping their order. getString and getInt throw when a
     * key is absent, so one incomplete item fails the whole array; new_answer_num must be numeric,
     * while the other fields are kept as text.
     */
    private List<CircleMyQuestionsM> parseQuestionData(JSONArray array) throws JSONException {
        List<CircleMyQuestionsM> slist = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            JSONObject arrO = array.getJSONObject(i);
            CircleMyQuestionsM cam = new CircleMyQuestionsM();
            cam.setQuestionId(arrO.getString("question_id"));
            cam.setTitle(arrO.getString("title"));
            cam.setContent(arrO.getString("content"));
            cam.setAddTime(arrO.getString("addtime"));
            cam.setAnswerNum(arrO.getString("answer_num"));
            cam.setNewAnswerNum(arrO.getInt("new_answer_num"));
            slist.add(cam);
        }
        return slist;
    }
}
