/*
 * Shows a paged list of questions in a pull-to-refresh ListView that also loads more pages
 * automatically. Each page is fetched by POST and its JSON is parsed into models for the adapter.
 * onViewCreated builds the reused request and wires up the list. onStart starts a delayed
 * auto-refresh on first show or when the static start_refresh flag is set, and re-fetches one row
 * after a return from the detail screen. getQaData serves all three modes: a refresh resets start
 * to 0, load-more moves start one page on, and single-row mode asks for page refreshOnePosition+1
 * with page size 1. qaList holds the rows and is copied into the adapter's own list after each
 * successful change.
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
import com.torranor.banktl.activity.CircleQuestionsDetailActivity;
import com.torranor.banktl.activity.LoginActivity;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.model.Circle4QiQuestionAndAnswerM;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.LoadMoreFooterView;
import com.torranor.banktl.view.dialog.SimpleHUD;
import com.torranor.banktl.viewholders.CircleQa4qHolder;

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

@ContentView(R.layout.tl_questionandanswer_fragment)
public class QuestionAndAnswerFragment extends Fragment {
    @ViewInject(R.id.lv_circle_qa4qi)
    private ListView lv_circle_qa4qi;
    @ViewInject(R.id.lv_circle_qa4qi_ptr_frame)
    private PtrClassicFrameLayout mPtrFrameLayout;
    @ViewInject(R.id.lv_circle_qa4qi_load_more_container)
    private LoadMoreListViewContainer mLoadMoreListViewContainer;

    /**
     * Taken from getActivity in onViewCreated and used as the Context for every view, dialog and
     * Intent the fragment creates.
     */
    private Activity mActivity;
    private ListViewDataAdapter<Circle4QiQuestionAndAnswerM> qaAdapter;
    private List<Circle4QiQuestionAndAnswerM> qaList;
    /**
     * The last page number requested, counted from 1, where 0 means none yet. It is raised before
     * each list request and lowered again when a load-more request fails.
     */
    private int start = 0;
    private RequestParams params;
    /**
     * True until the first successful response, and set back to true on the login-expired code so
     * the next onStart refreshes again.
     */
    private boolean isFirst = true;
    /**
     * Static, so every instance shares it. onDestroy sets it to true and any successful response
     * clears it. Either this flag or isFirst starts the auto-refresh in onStart.
     */
    public static boolean start_refresh = true;
    /**
     * Index into qaList of the row last opened, or -1 when there is none. It is reset only after a
     * successful response, so a failed single-row fetch is tried again on the next onStart.
     */
    private int refreshOnePosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view that xUtils inflated, with the annotated fields already injected.
        return x.view().inject(this,inflater,container);
    }

    @Override
    public void onStart() {
        super.onStart();
        // autoRefresh is posted with a 300 ms delay instead of being called directly. It leads
        // into the PtrHandler's onRefreshBegin, which loads page 1.
        if(isFirst || start_refresh) {
            mPtrFrameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrFrameLayout.autoRefresh(false);
                }
            }, 300);
        }

        /**从详情返回时，按记下的角标只刷新被点击的那一条问题*/
        if(refreshOnePosition!=-1){
            getQaData(false,true);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActivity= getActivity();
        // Static field on the holder class, so every holder shares it. It is set here, before
        // initView attaches the adapter.
        CircleQa4qHolder.mActivity=mActivity;
        // Built once and reused by every getQaData call, which adds token, page and pageSize to it
        // again each time.
        params=new RequestParams("https://campus-app.example/school/app/index.php?c=Question&a=getListAction");
        initView();
    }
    public void initView(){
        View headView=new View(mActivity);
        // Adding the header shifts adapter positions by one, so click positions have 1 subtracted
        // before indexing qaList.
        headView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
        lv_circle_qa4qi.addHeaderView(headView);

        qaList=new ArrayList<>();
        qaAdapter=new ListViewDataAdapter<>();
        // The adapter keeps its own data list, separate from qaList. It is rebuilt from qaList
        // after each successful response.
        qaAdapter.setViewHolderClass(this,CircleQa4qHolder.class);
        //刷新
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only while the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, lv_circle_qa4qi, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mPtrFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Setting start to 0 makes getQaData's increment request page 1. This runs
                        // 500 ms after the refresh begins.
                        start=0;
                        getQaData(true,false);
                    }
                },500);
            }
        });
        //加载更多
        mLoadMoreListViewContainer.setAutoLoadMore(true);
        final LoadMoreFooterView footerView=new LoadMoreFooterView(mActivity);
        // Hidden at first; the container shows it and updates it through the UI handler set below.
        footerView.setVisibility(View.GONE);
        mLoadMoreListViewContainer.setLoadMoreView(footerView);
        mLoadMoreListViewContainer.setLoadMoreUIHandler(footerView);
        // With auto load-more on, this fires when the list scrolls to its end, and the request
        // goes out 1000 ms later.
        mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(final LoadMoreContainer loadMoreContainer) {
                mLoadMoreListViewContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Does not reset start, so each call fetches the page after the last one
                        // requested; a failed load-more moves start back first.
                        getQaData(false,false);
                    }
                },1000);
            }
        });
        lv_circle_qa4qi.setAdapter(qaAdapter);
        lv_circle_qa4qi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: tapping the first question gives position 1, because the header is 0,
                // so refreshOnePosition becomes 0 and qaList.get(0) supplies the id.
                refreshOnePosition=position-1;
                Intent it=new Intent(mActivity,CircleQuestionsDetailActivity.class);
                it.putExtra("questionId",qaList.get(position-1).getId());
                it.putExtra("isInApp",true);
                startActivity(it);
            }
        });
    }
    public void getQaData(final boolean isRefresh, final boolean isGetOneData){
        // The token is read from stored preferences on every call, with an empty default, so a
        // token saved after a new login is used.
        params.addParameter("token",SP.getParam(mActivity,"user_token","").toString());

        if(isGetOneData){
            // With page size 1, page n is the n-th row. For example, refreshOnePosition 4 sends
            // page 5 with pageSize 1 to get the fifth item. start is left unchanged.
            params.addParameter("page",""+(refreshOnePosition+1));
            params.addParameter("pageSize","1");
        }else{
            // Example: after a refresh start is 1, so the next load-more sends page 2.
            start+=1;
            params.addParameter("page",""+start);
            params.addParameter("pageSize",""+Constant.REQUEST_PAGE_SIZE);
        }

       x.http().post(params, new Callback.CommonCallback<String>() {
           @Override
           public void onSuccess(String result) {
               try {
                   JSONObject obj=new JSONObject(result);
                   String code=obj.getString("code");
                   // Only the success code changes the list. The error and login-expired codes get
                   // their own handling, and any other code changes nothing.
                   if(code.equals(Constant.REQUEST_SUCCESS_CODE)){
                       //解析并添加数据
                       JSONArray array=obj.getJSONArray("data");
                       List<Circle4QiQuestionAndAnswerM> dataList=parseAnswerData(array);
                       if(isRefresh){
                           //如果刷新：清空qaList,加入请求到的dataList
                           qaList.clear();
                           qaList.addAll(dataList);

                           qaAdapter.getDataList().clear();
                           qaAdapter.getDataList().addAll(qaList);
                           qaAdapter.notifyDataSetChanged();
                           mPtrFrameLayout.refreshComplete();
                           // Marks more pages as available after a refresh. The page-size check
                           // below overrides this when the page was short.
                           mLoadMoreListViewContainer.loadMoreFinish(false,true);
                       }else{//加载更多或刷新单条
                           if(isGetOneData){
                               // An empty data array (the row is gone) leaves the list as it was.
                               if(!dataList.isEmpty()){
                                   // Replacing in place updates only the revisited row and keeps
                                   // every other row and its index.
                                   qaList.set(refreshOnePosition,dataList.get(0));
                               }
                           }else{
                               qaList.addAll(dataList);
                           }

                           qaAdapter.getDataList().clear();
                           qaAdapter.getDataList().addAll(qaList);
                           qaAdapter.notifyDataSetChanged();
                       }
                       if(!isGetOneData){
                           //更新加载状态
                           if(dataList.size()<Constant.REQUEST_PAGE_SIZE){
                               mLoadMoreListViewContainer.loadMoreFinish(false,false);
                           }else{
                               mLoadMoreListViewContainer.loadMoreFinish(false,true);
                           }
                       }
                       // Clearing these flags stops the next onStart from refreshing the whole
                       // list again.
                       isFirst=false;
                       start_refresh=false;
                       refreshOnePosition=-1;
                   }else if(code.equals(Constant.REQUEST_ERROR_CODE)){
                       // Shows the server's msg text and ends the pull-to-refresh header.
                       SimpleHUD.showErrorMessage(mActivity,obj.getString("msg"));
                       mPtrFrameLayout.refreshComplete();
                   }else if(code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)){
                       // isFirst is set to true so that, when this fragment starts again after the
                       // login screen, onStart refreshes the whole list.
                       isFirst=true;
                       mPtrFrameLayout.refreshComplete();
                        startActivity(new Intent(mActivity, LoginActivity.class));
                   }
               } catch (JSONException e) {
                   // A malformed body or a missing key is only logged, and the list and loading
                   // indicators stay as they were.
                   e.printStackTrace();
               }
           }
           @Override
           public void onError(Throwable ex, boolean isOnCallback) {
               // A refresh failure just ends the header. A load-more failure moves start back, so
               // a retry asks for the same page, and shows a clickable error in the footer. A
               // single-row failure does nothing here.
               if(isRefresh){
                   mPtrFrameLayout.refreshComplete();
               }else if(!isGetOneData){
                   start--;
                   mLoadMoreListViewContainer.loadMoreError(0,"加载失败，点击加载更多");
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
     * Maps each array element to a model. Any missing key throws and discards the whole page. pic
     * must be a JSON array, and it is copied into a String[] of the same length, so an empty array
     * gives an empty String[].
     */
    private List<Circle4QiQuestionAndAnswerM> parseAnswerData(JSONArray array) throws JSONException {
        List<Circle4QiQuestionAndAnswerM> slist=new ArrayList<>();
        for(int i=0;i<array.length();i++){//解析
            JSONObject arrO=array.getJSONObject(i);
            Circle4QiQuestionAndAnswerM cam=new Circle4QiQuestionAndAnswerM();
            cam.setId(arrO.getString("id"));
            cam.setTitle(arrO.getString("title"));
            cam.setuAvater(arrO.getString("u_avater"));
            cam.setContent(arrO.getString("content"));
            cam.setuUserid(arrO.getString("u_userid"));
            cam.setuNickname(arrO.getString("u_nickname"));
            cam.setAddTime(arrO.getString("addtime"));
            cam.setCommentNum(arrO.getString("comment_num"));
            JSONArray pic = arrO.getJSONArray("pic");
            String[] pics=new String[pic.length()];
            for (int k = 0; k < pic.length(); k++) {
                pics[k]=pic.getString(k);
            }
            cam.setPics(pics);
            slist.add(cam);
        }
        return slist;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the next onStart of any instance auto-refresh, because the flag is static.
        start_refresh=true;
    }
}
