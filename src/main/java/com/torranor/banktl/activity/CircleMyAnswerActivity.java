/*
 * Shows the signed-in user's own answers as a paged list with pull-to-refresh and automatic
 * load-more. Both gestures call getMyAnswersData after a short delay. It posts the token, page and
 * page size to the server, turns the JSON "data" array into CircleMyAnswerM items and keeps them
 * in answerList, which is then copied into the adapter. The start field is the page counter shared
 * by every request. isFirst drives the automatic refresh in onStart: a success clears it and an
 * expired login sets it again. Tapping a row opens the question that the answer belongs to.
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
import com.torranor.banktl.model.CircleMyAnswerM;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.LoadMoreFooterView;
import com.torranor.banktl.view.dialog.SimpleHUD;
import com.torranor.banktl.viewholders.CircleMyAnswersHolder;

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

@ContentView(R.layout.tl_circle_my_answer_activity)
public class CircleMyAnswerActivity extends Activity {

    @ViewInject(R.id.rl_circle_my_answer_title_back)
    private RelativeLayout rl_circle_my_answer_title_back;

    @ViewInject(R.id.lv_circle_my_answer_ptr_frame)
    private PtrFrameLayout mPtrFrameLayout;
    @ViewInject(R.id.lv_circle_my_answer_load_more_container)
    private LoadMoreListViewContainer mLoadMoreListViewContainer;
    @ViewInject(R.id.lv_circle_my_answer)
    private ListView lv_circle_my_answer;

    /**
     * Holds its own data list, which is refilled from answerList after every successful response.
     */
    private ListViewDataAdapter<CircleMyAnswerM> adapter;
    private List<CircleMyAnswerM> answerList;

    private Activity mActivity;

    /**
     * Page number sent to the server, starting at 1; a refresh sets it back to 1.
     */
    private int start = 1;

    /**
     * This one RequestParams object is reused by every request; token, page and pageSize are added
     * to it before each post.
     */
    RequestParams params = new RequestParams("https://app-server.example/app/index.php?c=Question&a=getMyAnswerListAction");

    /**
     * While true, each onStart triggers an automatic refresh.
     */
    private boolean isFirst=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        APPManager.getInstance().pushOneActivity(this);
        mActivity = this;
        // The holder reads the activity from a static field, so it is set before init attaches the
        // adapter that creates holders.
        CircleMyAnswersHolder.mActivity = mActivity;
        // Must run before init, which uses the injected views.
        x.view().inject(this);
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs when the user comes back from another screen, so a refresh repeats
        // only until one page has loaded, or again after the login screen.
        if(isFirst){
            mPtrFrameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This shows the refresh header and leads to onRefreshBegin, which loads page
                    // 1.
                    mPtrFrameLayout.autoRefresh(false);
                }
            }, 300);
        }
    }

    @Event(value = {R.id.rl_circle_my_answer_title_back})
    private void clickEvent(View v) {
        finish();
    }

    /**
     * 初始化界面
     */
    public void init() {
        // This empty header takes list position 0, which is why the item click handler subtracts 1
        // to index answerList.
        View headView = new View(mActivity);
        headView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        lv_circle_my_answer.addHeaderView(headView);
        answerList = new ArrayList<>();
        adapter = new ListViewDataAdapter<CircleMyAnswerM>();
        adapter.setViewHolderClass(this, CircleMyAnswersHolder.class);

        // The refresh header stays visible for at least 1000 ms, even if the response comes back
        // sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, lv_circle_my_answer, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mPtrFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMyAnswersData(true);
                    }
                }, 500);
            }
        });

        // Load-more fires on its own when the list reaches its end; the footer starts hidden.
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
                        getMyAnswersData(false);
                    }
                }, 1000);

            }
        });
        lv_circle_my_answer.setAdapter(adapter);

        lv_circle_my_answer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent it=new Intent(mActivity,CircleQuestionsDetailActivity.class);
                // position 0 is the header view, so a position of 3 maps to answerList index
                // 2.
                it.putExtra("questionId",answerList.get(position-1).getQuestionId());
                it.putExtra("isInApp",true);
                startActivity(it);
            }
        });
    }


    /**
     * 联网获取我的回答
     */
    public void getMyAnswersData(final boolean isRefresh) {
        // A refresh always asks for page 1. For example, after pages 1 to 3 have loaded, a refresh
        // sends page=1 and its result replaces the whole list.
        if (isRefresh) {
            start = 1;
        } else {
            // The page number is advanced before the request; a network failure moves it back,
            // an error code does not.
            start++;
        }

        // The token comes from stored preferences, with an empty string as the default.
        params.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
        params.addParameter("page", start + "");
        params.addParameter("pageSize", Constant.REQUEST_PAGE_SIZE + "");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj=new JSONObject(result);
                    String code = obj.getString("code");
                    // The response code is compared as a string with the constants.
                    if(code.equals(Constant.REQUEST_SUCCESS_CODE)){

                        List<CircleMyAnswerM> dataList = parseAnswerData(obj.getJSONArray("data"));
                        if (isRefresh) {
                            answerList.clear();
                            answerList.addAll(dataList);
                            adapter.getDataList().clear();
                            adapter.getDataList().addAll(answerList);
                            adapter.notifyDataSetChanged();
                            mPtrFrameLayout.refreshComplete();
                            // A refresh first resets load-more to "more may follow"; the page-size
                            // check below then decides the final state.
                            mLoadMoreListViewContainer.loadMoreFinish(false, true);
                        } else {
                            answerList.addAll(dataList);
                            // The adapter gets a rebuilt copy of the full answerList, not
                            // just the new page appended.
                            adapter.getDataList().clear();
                            adapter.getDataList().addAll(answerList);
                            adapter.notifyDataSetChanged();
                        }
                        // A short page means the last page. With a page size of 10, a page of 7
                        // items ends load-more, while a page of exactly 10 leaves it open.
                        if (dataList.size() < Constant.REQUEST_PAGE_SIZE) {
                            mLoadMoreListViewContainer.loadMoreFinish(false, false);
                        } else {
                            mLoadMoreListViewContainer.loadMoreFinish(false, true);
                        }
                        isFirst=false;
                    }else if(code.equals(Constant.REQUEST_ERROR_CODE)){
                        // Shows the server's message and closes the refresh header.
                        SimpleHUD.showErrorMessage(mActivity,obj.getString("msg"));
                        mPtrFrameLayout.refreshComplete();
                    }else if(code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)){
                        // Setting isFirst again makes onStart refresh the list when the user
                        // returns from the login screen.
                        isFirst=true;
                        mPtrFrameLayout.refreshComplete();
                        startActivity(new Intent(mActivity,LoginActivity.class));
                    }
                } catch (JSONException e) {
                    // A response that cannot be parsed is only logged.
                    e.printStackTrace();
                }
            }

            // A network error ends the refresh, or ends the load-more as failed and moves the
            // page back, so that a tap on the footer asks for the same page again.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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
     * 解析我的回答数据
     */
    private List<CircleMyAnswerM> parseAnswerData(JSONArray array) throws JSONException {
        // Every element must have all of these keys, and is_have_new_comment must be an int.
        // Otherwise getString or getInt throws, and the caller skips the whole page.
        List<CircleMyAnswerM> slist = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject arrO = array.getJSONObject(i);
            CircleMyAnswerM cam = new CircleMyAnswerM();
            cam.setQuestionId(arrO.getString("question_id"));
            cam.setQuestionTitle(arrO.getString("question_title"));
            cam.setAnswerId(arrO.getString("answer_id"));
            cam.setContent(arrO.getString("content"));
            cam.setPraiseNum(arrO.getString("praise_num"));
            cam.setHaveNewComment(arrO.getInt("is_have_new_comment"));
            cam.setAddTime(arrO.getString("addtime"));
            cam.setCommentNum(arrO.getString("comment_num"));
            slist.add(cam);
        }
        return slist;
    }
}
