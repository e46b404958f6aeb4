/*
 * Lists the praises and comments the signed-in user has received, in a RecyclerView inside an
 * XRefreshView with pull-to-refresh and automatic load-more. onResume starts a refresh while the
 * list is empty. Both listener callbacks wait 200 ms and then call requestData, which posts the
 * token, page and page size. On success, getData fills the list that the adapter was built over.
 * The fields start and noMore hold the paging state between calls. On a load-more, an error code,
 * an expired login or a network failure moves start back one page.
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.torranor.banktl.R;
import com.torranor.banktl.adpter.PraiseAndCommentAdapter;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.model.PraiseAndComment;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.RefreshHeadview;
import com.torranor.banktl.view.RefreshLoadMoreFooter;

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

@ContentView(R.layout.tl_circle_my_praise_and_comment_activity)
public class CircleMyPraiseAndCommentActivity extends Activity {

    @ViewInject(R.id.rl_circle_my_question_title_back)//返回按钮
    private RelativeLayout rl_circle_my_question_title_back;

    @ViewInject(R.id.recycler)
    private  RecyclerView recycler;
    @ViewInject(R.id.xrefreshview)
    private XRefreshView xrefreshview;
    private CircleMyPraiseAndCommentActivity mActivity;

    private List<PraiseAndComment> list;
    private PraiseAndCommentAdapter adapter;

    /**
     * Starts at 0, but the first refresh sets it to 1 before any load-more can add to it.
     */
    private int start ;
    /**
     * Created on the first request and reused after that; each request adds the parameters again.
     */
    private RequestParams params;
    /**
     * True means the last page has already been reached. While it is set,
     * load-more stops at once without sending a request.
     */
    private boolean noMore=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        mActivity = this;
        initView();
    }

    private void initView() {

        //设置刷新view
        xrefreshview.setPullLoadEnable(true);
        xrefreshview.setCustomHeaderView(new RefreshHeadview(mActivity));
        xrefreshview.setAutoLoadMore(true);//设置是否开启自动加载更多
        xrefreshview.setMoveForHorizontal(true);
        xrefreshview.setPullLoadEnable(true);
        //设置刷新完成以后，headerview固定的时间
        xrefreshview.setPinnedTime(1000);
        xrefreshview.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // The Handler is created on the main thread, so requestData runs there 200 ms
                // later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestData(true);
                    }
                }, 200);
            }


            @Override
            public void onLoadMore(boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Once the last page has been seen, load-more is ended as "no more"
                        // without asking the server.
                        if(noMore){
                            xrefreshview.stopLoadMore(false);
                            return;
                        }
                        requestData(false);
                    }
                }, 200);


            }

        });

        list=new ArrayList<>();
        // getData adds to list and then notifies this adapter.
        adapter = new PraiseAndCommentAdapter(mActivity, list);
        //使用线性布局
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);

        RefreshLoadMoreFooter refreshLoadMoreFooter=new RefreshLoadMoreFooter(this);
        refreshLoadMoreFooter.setLoad_nomore("暂无更多赞和评论");
        // The footer shows this text once load-more has been stopped with no more data.
        adapter.setCustomLoadMoreView(refreshLoadMoreFooter);
    }

    @Event(value = {R.id.rl_circle_my_question_title_back},type = View.OnClickListener.class)
    private void onMyClick(View v){
        switch (v.getId()){
            case R.id.rl_circle_my_question_title_back:
                finish();break;
            default:break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs when the user comes back from the login screen, so an empty list is
        // refreshed again there, while a filled list is kept.
        if(list.size()<=0){
            xrefreshview.startRefresh();
        }
    }

    private void requestData(final boolean isfirst) {
        // A refresh goes back to page 1 and clears the last-page flag, so load-more works again.
        if (isfirst) {
            start = 1;
            noMore=false;
        } else {
            start++;
        }
        if(params==null){
            params =new RequestParams("https://app-server.example/app/index.php?c=Question&a=getPraiseAndCommentListAction");
        }
        params.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
        params.addParameter("page", start + "");
        params.addParameter("pageSize", Constant.REQUEST_PAGE_SIZE + "");
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                Log.i("result",result);
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getString("code").equals(Constant.REQUEST_SUCCESS_CODE)) {
                        List<PraiseAndComment> dataList = getData(obj.getJSONArray("data"), isfirst);
                        if(isfirst){
                            xrefreshview.stopRefresh();
                        }
                        // A short page marks the end. With a page size of 10, a page of 4 sets
                        // noMore and stops the footer as "no more"; a full page leaves load-more
                        // open.
                        if (dataList.size() < Constant.REQUEST_PAGE_SIZE) {
                            noMore=true;
                            xrefreshview.stopLoadMore(false);
                        } else {
                            noMore=false;
                            xrefreshview.stopLoadMore();
                        }
                    } else if (obj.getString("code").equals(Constant.REQUEST_ERROR_CODE)) {
                        // On error codes a load-more moves the page counter back, so the next
                        // load-more asks for the same page again; a refresh stops its header.
                        if(!isfirst){
                            start--;
                            xrefreshview.stopLoadMore();
                            noMore=false;
                        }else{
                            xrefreshview.stopRefresh();
                        }
                        Toast.makeText(mActivity,obj.getString("msg"),Toast.LENGTH_SHORT).show();
                    }else if(obj.getString("code").equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)){
                        // Same rollback as for an error code, and then the login screen opens.
                        if(!isfirst){
                            start--;
                            xrefreshview.stopLoadMore();
                            noMore=false;
                        }else{
                            xrefreshview.stopRefresh();
                        }
                        startActivity(new Intent(mActivity,LoginActivity.class));
                    }
                } catch (JSONException e) {
                    // On a parse failure only the refresh header is stopped.
                    xrefreshview.stopRefresh();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed load-more moves the page back, so the next attempt asks for the same
                // page; a failed refresh just stops its header.
                if (!isfirst) {
                    start--;
                    xrefreshview.stopLoadMore();
                    noMore=false;
                }else{
                    xrefreshview.stopRefresh();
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
     * Appends this page's items to the shared list, after clearing it first on a refresh, and
     * returns only this page's items so that the caller can compare their count with the page
     * size. For example, loading page 2 with 10 items grows list from 10 to 20 entries and returns
     * 10.
     */
    public List<PraiseAndComment> getData(JSONArray dataArr, boolean isfirst) throws JSONException {
        if (isfirst) {
            list.clear();
        }
        List<PraiseAndComment> modelList = new ArrayList<>();
        int len=dataArr.length();
        for (int i = 0; i < len; i++) {
            JSONObject object = dataArr.getJSONObject(i);
            PraiseAndComment ho = new PraiseAndComment();
            ho.setAddtime(object.getString("addtime"));
            ho.setU_userid(object.getString("u_userid"));
            ho.setU_avatar(object.getString("u_avatar"));
            ho.setContent(object.getString("content"));
            ho.setU_nickname(object.getString("u_nickname"));
            list.add(ho);
            modelList.add(ho);
        }

        adapter.notifyDataSetChanged();
        return modelList;
    }

}
