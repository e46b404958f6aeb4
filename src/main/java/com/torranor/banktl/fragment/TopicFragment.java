/*
 * Shows a paged list of topics in a pull-to-refresh ListView with automatic load-more, and opens a
 * detail, voting or vote-result screen for the tapped row. Refresh, load-more and single-row
 * re-fetch all go through getTopicListData, which clears and refills the shared requestParams and
 * then posts it. currentPage tracks the last list page requested, and refreshOnePosition marks the
 * row to re-fetch when onStart runs after a return from a detail screen. topicList holds the rows
 * and is copied into the adapter's list after each successful response. Unlike the question list,
 * an auto-refresh is posted both from initView on every view creation and from onStart while
 * isFirst is true.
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
import com.torranor.banktl.activity.CircleTopicDetailActivity;
import com.torranor.banktl.activity.CircleTopicVoteDetailActivity;
import com.torranor.banktl.activity.CircleTopicVoteResultActivity;
import com.torranor.banktl.activity.LoginActivity;
import com.torranor.banktl.model.CircleTopicM;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.LoadMoreFooterView;
import com.torranor.banktl.view.dialog.SimpleHUD;
import com.torranor.banktl.viewholders.CircleTopic4qHolder;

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

@ContentView(R.layout.tl_topic_fragment)
public class TopicFragment extends Fragment {


    @ViewInject(R.id.lv_circle_topic)
    private ListView lv_circle_topic;
    @ViewInject(R.id.lv_topic_ptr_frame)
    private PtrClassicFrameLayout mPtrFrameLayout;
    @ViewInject(R.id.lv_topic_load_more_container)
    private LoadMoreListViewContainer loadMoreListViewContainer;

    private Activity mActivity;
    private ListViewDataAdapter<CircleTopicM> topicAdatpter;
    private List<CircleTopicM>  topicList;
    private RequestParams requestParams;
    /**
     * The last page number requested, counted from 1, where 0 means none. It is raised before each
     * list request and lowered when a load-more request fails.
     */
    private int currentPage = 0;
    /**
     * True until a successful response, and set back to true on the login-expired code. It is the
     * only trigger for onStart's auto-refresh here.
     */
    private boolean isFirst = true;
    /**
     * Index into topicList of the row last tapped, or -1. It is reset only after a successful
     * response.
     */
    private int refreshOnePosition=-1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this,inflater,container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActivity = getActivity();
        // Static field on the holder class, shared by every holder. It is set before initView
        // attaches the adapter.
        CircleTopic4qHolder.mActivity=mActivity;
        requestParams = new RequestParams("https://campus-app.example/school/app/index.php?c=Topic&a=getTopicListAction");
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // There is no static refresh flag here, so a returning user gets only the single-row
        // update below unless login has expired.
        if(isFirst) {
            mPtrFrameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrFrameLayout.autoRefresh(false);
                }
            }, 300);
        }
        // Re-fetches the tapped row, whichever detail screen was opened.
        if(refreshOnePosition!=-1){
            getTopicListData(false,true);
        }
    }

    private void initView(){
        View headView=new View(mActivity);
        headView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The empty header takes adapter position 0, so click positions are one higher than
        // topicList indices.
        lv_circle_topic.addHeaderView(headView);

        topicList=new ArrayList<>();
        topicAdatpter=new ListViewDataAdapter<>();
        topicAdatpter.setViewHolderClass(this,CircleTopic4qHolder.class);
        //刷新
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, lv_circle_topic, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mPtrFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Resetting currentPage to 0 makes the increment in getTopicListData
                        // request page 1.
                        currentPage=0;
                        getTopicListData(true,false);
                    }
                },300);
            }
        });
        //加载更多
        loadMoreListViewContainer.setAutoLoadMore(true);
        LoadMoreFooterView footView=new LoadMoreFooterView(mActivity);
        footView.setVisibility(View.GONE);
        loadMoreListViewContainer.setLoadMoreView(footView);
        loadMoreListViewContainer.setLoadMoreUIHandler(footView);
        // Fires when the list scrolls to its end, because auto load-more is on. Each call fetches
        // the next page after a 300 ms delay.
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(final LoadMoreContainer loadMoreContainer) {
                loadMoreListViewContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getTopicListData(false,false);
                    }
                },300);
            }
        });
        lv_circle_topic.setAdapter(topicAdatpter);
        lv_circle_topic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: the first topic is at position 1, so posi is 0.
                int posi=position-1;
                refreshOnePosition=position-1;
                // The type value is compared against two fixed strings. A value matching neither
                // opens no screen, but refreshOnePosition stays set until the next onStart.
                if(topicList.get(posi).getTypeValue().equals("看法")){
                    Intent intent=new Intent(mActivity,CircleTopicDetailActivity.class);
                    intent.putExtra("id",topicList.get(posi).getId());
                    startActivity(intent);
                }else if(topicList.get(posi).getTypeValue().equals("投票")){
                    // Topics already voted on open the result screen. Otherwise the voting screen
                    // opens.
                    if(topicList.get(posi).isVoted()){//已投票
                        Intent intent=new Intent(mActivity,CircleTopicVoteResultActivity.class);
                        intent.putExtra("id",topicList.get(posi).getId());
                        startActivity(intent);
                    }else{
                        Intent intent=new Intent(mActivity,CircleTopicVoteDetailActivity.class);
                        intent.putExtra("id",topicList.get(posi).getId());
                        startActivity(intent);
                    }
                }
            }
        });
        // Runs on every view creation, whatever isFirst holds. On the first show, onStart also
        // posts an autoRefresh.
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrameLayout.autoRefresh(false);
            }
        },300);
    }
    public void getTopicListData(final boolean isRefresh, final boolean isReqOneData){
        // Passes the stored value without toString(), unlike the question list; requestParams is
        // reused and is cleared before these parameters are added on every call.
        requestParams.clearParams();
        requestParams.addParameter("token", SP.getParam(mActivity,"user_token",""));

        if(isReqOneData){
            // With page size 1, page n is the n-th row. For example, refreshOnePosition 2 sends
            // page 3 to get the third topic. currentPage is left unchanged.
            requestParams.addParameter("page",""+(refreshOnePosition+1));
            requestParams.addParameter("pageSize","1");
        }else{
            // Example: after a refresh currentPage is 1, so the next load-more sends page 2.
            currentPage+=1;
            requestParams.addParameter("page",""+currentPage);
            requestParams.addParameter("pageSize",""+Constant.REQUEST_PAGE_SIZE);
        }

        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj=new JSONObject(result);
                    String code=obj.getString("code");
                    // Only the success code changes topicList. The other handled codes affect only
                    // the header, a message or navigation.
                    if(code.equals(Constant.REQUEST_SUCCESS_CODE)){
                        JSONArray data=obj.getJSONArray("data");
                        List<CircleTopicM> dataList =parseTopicListData(data);
                        if(isRefresh){
                            //如果刷新：清空topicList,加入请求到的dataList
                            topicList.clear();
                            topicList.addAll(dataList);

                            topicAdatpter.getDataList().clear();
                            topicAdatpter.getDataList().addAll(topicList);
                            topicAdatpter.notifyDataSetChanged();
                            mPtrFrameLayout.refreshComplete();
                            // Marks more pages as available after a refresh. The page-size check
                            // below overrides this for a short page.
                            loadMoreListViewContainer.loadMoreFinish(false, true);
                        }else{//加载更多或刷新单条
                            if(isReqOneData){
                                // Keeps the row as it was if the server returns no items; throws if
                                // the row no longer exists in topicList.
                                if(!dataList.isEmpty()){
                                    topicList.set(refreshOnePosition,dataList.get(0));
                                }
                            }else{
                                topicList.addAll(dataList);
                            }

                            // The adapter's list is rebuilt from topicList, so the two always hold
                            // the same rows after a success.
                            topicAdatpter.getDataList().clear();
                            topicAdatpter.getDataList().addAll(topicList);
                            topicAdatpter.notifyDataSetChanged();
                        }

                        if(!isReqOneData){
                            //更新加载状态
                            if(dataList.size()<Constant.REQUEST_PAGE_SIZE){
                                loadMoreListViewContainer.loadMoreFinish(false,false);
                            }else{
                                loadMoreListViewContainer.loadMoreFinish(false,true);
                            }
                        }
                        // Clearing these stops onStart from starting another full refresh or
                        // re-fetching the same row again.
                        isFirst=false;
                        refreshOnePosition=-1;
                    }else if(code.equals(Constant.REQUEST_ERROR_CODE)){
                        // Shows the server's msg text and stops the refresh animation.
                        SimpleHUD.showErrorMessage(mActivity,obj.getString("msg"));
                        mPtrFrameLayout.refreshComplete();
                    }else if(code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)){
                        // The next onStart will auto-refresh, because isFirst is true again.
                        isFirst=true;
                        mPtrFrameLayout.refreshComplete();
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    }
                } catch (JSONException e) {
                    // A bad body or a missing key is only logged, and the list keeps its rows.
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A refresh failure ends the header. A load-more failure rolls currentPage back so
                // the footer's retry asks for the same page. A failed single-row fetch keeps
                // refreshOnePosition, so onStart retries it.
                if(isRefresh){
                    mPtrFrameLayout.refreshComplete();
                }else if(!isReqOneData){
                    currentPage-=1;
                    loadMoreListViewContainer.loadMoreError(0,"加载失败，点击加载更多");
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
     * Builds one model per array element, and an empty array gives an empty list. type must be a
     * nested object with key and value, and is_voted is read as a string and passed to setVoted.
     * Any missing key throws and aborts the whole page.
     */
    public List<CircleTopicM> parseTopicListData(JSONArray data) throws JSONException {
        List<CircleTopicM> list = new ArrayList<>();

        if (data.length()>0){
            for(int i=0;i<data.length();i++){
                JSONObject dataO=data.getJSONObject(i);
                CircleTopicM ctm=new CircleTopicM();
                ctm.setId(dataO.getString("id"));
                ctm.setPic(dataO.getString("pic"));
                ctm.setSubtitle(dataO.getString("subtitle"));
                ctm.setTitle(dataO.getString("title"));
                ctm.setPeople_num(dataO.getString("people_num"));
                ctm.setTypeValue(dataO.getJSONObject("type").getString("value"));
                ctm.setTypeKey(dataO.getJSONObject("type").getString("key"));
                ctm.setVoted(dataO.getString("is_voted"));
                list.add(ctm);
            }
        }
        return list;
    }
}
