/*
 * Shows the comments of one article in a pull-to-refresh, auto-paging list and posts new comments
 * or replies to it. Opening the screen schedules an automatic refresh, which reloads page 1, and
 * scrolling to the bottom fetches the next page. Both go through getCommentListData, which parses
 * the reply with parseCommentData into the shared commentList that the adapter mirrors. Replies
 * are aimed through three static id fields. A list tap or a message to mHandler sets them, reply
 * opens the input with a dimming cover, and addComment posts them. A successful post or a tap on
 * the cover resets them to "0".
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torranor.banktl.R;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.model.ColumnCommentListChildM;
import com.torranor.banktl.model.ColumnCommentListM;
import com.torranor.banktl.util.AppUtil;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.LoadMoreFooterView;
import com.torranor.banktl.view.dialog.SimpleHUD;
import com.torranor.banktl.viewholders.ColumnCommentListHolder;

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
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.tl_column_comment_list_activity)
public class ColumnCommentListActivity extends BaseActivity {
    @ViewInject(R.id.rl_column_comment_titleback2)
    private RelativeLayout rl_column_comment_titleback2;
    @ViewInject(R.id.lv_column_comment_ptr_frame)
    private PtrClassicFrameLayout mPtrFrameLayout;
    @ViewInject(R.id.lv_column_comment_load_more_container)
    private LoadMoreListViewContainer loadMoreListViewContainer;
    @ViewInject(R.id.lv_column_comment)
    private ListView lv_column_comment;
    @ViewInject(R.id.btn_column_comment_commentSubmit)
    private TextView btn_column_comment_commentSubmit;
    /**
     * Article id from the launching intent's "id" extra; it is sent with every list and post
     * request.
     */
    private String articleId;
    /**
     * Static so the static mHandler and reply can reach the current screen; initView sets it.
     */
    private static Activity mActivity;
    private RequestParams columnParams;
    private static EditText et_column_comment_inputComment;
    private ListViewDataAdapter<ColumnCommentListM> commentAdapter;
    private List<ColumnCommentListM> commentList;
    /**
     * Last page requested; 0 means nothing loaded yet, and getCommentListData increments it before
     * each request, so the first request asks for page 1.
     */
    private int currpage = 0;
    /**
     * Reply target ids, static so mHandler can set them. "0" in all three means a plain top-level
     * comment rather than a reply.
     */
    private static String parentCommentid = "0";
    private static String belongUser = "0";
    private static String belongCommentid ="0";
    private static View v_coul_cover;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        articleId = getIntent().getStringExtra("id");
        // The static ids outlive any one instance, so they are reset here or a reply target from
        // an earlier screen would carry over into this article.
        parentCommentid = belongUser = belongCommentid = "0";
        initView();
    }
    @Event(value = {R.id.btn_column_comment_commentSubmit, R.id.rl_column_comment_titleback2})
    private void onClickEvent(View view) {
        switch (view.getId()) {

            case R.id.rl_column_comment_titleback2:
                finish();
                break;
            case R.id.btn_column_comment_commentSubmit:
                // Only an exactly empty input is rejected; text of spaces alone still goes to
                // addComment.
                if (et_column_comment_inputComment.getText().toString().equals("")) {
                    Toast.makeText(mActivity, "请输入评论内容", Toast.LENGTH_SHORT).show();
                } else {
                    addComment();
                }
                break;
        }
    }
    public void initView() {
        mActivity = this;
        // The list holder class is handed this activity through its static field.
        ColumnCommentListHolder.mActivity = this;

        // An empty header row takes adapter position 0, which is why the item click listener below
        // reads commentList at i - 1.
        View headView = new View(mActivity);
        headView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        lv_column_comment.addHeaderView(headView);

        v_coul_cover = findViewById(R.id.v_coul_cover);
        et_column_comment_inputComment = findViewById(R.id.et_column_comment_inputComment);
        // Tapping the dim cover cancels a pending reply by clearing the text, restoring the
        // default hint and resetting all three ids to "0".
        v_coul_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v_coul_cover.setVisibility(View.GONE);
                et_column_comment_inputComment.setText("");
                et_column_comment_inputComment.setHint("在这里输入添加评论...");
                parentCommentid = "0";
                belongUser = "0";
                belongCommentid = "0";
                //去掉键盘
                AppUtil.closeSoftInput(mActivity);
            }
        });
        columnParams = new RequestParams("https://app.example/school/app/index.php?c=Special&a=getCommentAction");
        commentList = new ArrayList<>();
        commentAdapter = new ListViewDataAdapter<>();
        commentAdapter.setViewHolderClass(this, ColumnCommentListHolder.class);
        // The refresh indicator stays visible for at least 1000 ms even when the response is
        // faster.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling down starts a refresh only when the list itself is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, lv_column_comment, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                mPtrFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // A refresh always restarts paging, so the call below increments this to 1
                        // and asks for the first page.
                        currpage = 0;
                        getCommentListData(true);
                    }
                }, 300);
            }
        });
        // loadMore
        loadMoreListViewContainer.setAutoLoadMore(true);
        //设置加载更多的底部UI，在加载更多的时候显示
        LoadMoreFooterView footerView = new LoadMoreFooterView(mActivity);
        // The library shows and hides the footer through the UI handler set below.
        footerView.setVisibility(View.GONE);
        //添加底部ui
        loadMoreListViewContainer.setLoadMoreView(footerView);
        loadMoreListViewContainer.setLoadMoreUIHandler(footerView);
        loadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                loadMoreListViewContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Load-more leaves currpage as it is, so getCommentListData asks for the
                        // next page, for example page 3 after pages 1 and 2.
                        getCommentListData(false);
                    }
                }, 300);
            }
        });
        lv_column_comment.setAdapter(commentAdapter);
        lv_column_comment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //ListView的item
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i counts the header row, so tapping the first comment gives i = 1 and
                // reads index 0.
                String nickName = commentList.get(i - 1).getCommentUname();
                et_column_comment_inputComment.setHint("@" + nickName + "：");
                // A reply to a top-level comment uses that comment's id as both parent and
                // belonging comment, and its author's uid as the belonging user.
                parentCommentid = commentList.get(i - 1).getCommentId();
                belongUser = commentList.get(i - 1).getCommentUid();
                belongCommentid = commentList.get(i - 1).getCommentId();
                reply();
            }
        });
        // 进入页面后自动刷新
        mPtrFrameLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs the same path as a manual pull, so onRefreshBegin adds its own 300 ms delay
                // and then loads page 1.
                mPtrFrameLayout.autoRefresh(false);
            }
        }, 300);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared because the static field would otherwise keep the destroyed screen's view alive.
        et_column_comment_inputComment =null;
    }

    /**
     * Static handler for reply requests from outside this instance. A message with what 0 carries
     * a Bundle with keys "parentId", "bUser", "bCommentid" and "uName". It sets the reply target
     * and hint from them, then opens the input. It relies on the static views of the current
     * screen and does nothing for any other what value.
     */
    public static Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Bundle bund = msg.getData();
                    parentCommentid = bund.getString("parentId");
                    belongUser = bund.getString("bUser");
                    belongCommentid = bund.getString("bCommentid");
                    et_column_comment_inputComment.setHint("@" + bund.getString("uName") + "：");
                    reply();
                    break;
                default:
                    break;
            }
        };
    };
    /**
     * A single request object is reused for every post; addComment clears its parameters before
     * filling them.
     */
    RequestParams addCommentParams = new RequestParams("https://app.example/school/app/index.php?c=Special&a=commentAction");
    /**
     * Posts the input text with the token stored under "user_token" and the current reply ids. On
     * a success code it hides the cover, clears the input and resets the ids to "0", then
     * schedules an auto refresh so the new comment shows up. An error code shows the server's
     * "msg", and an expired-login code opens LoginActivity. Network errors and cancellation get no
     * handling.
     */
    public void addComment(){
        addCommentParams.clearParams();
        addCommentParams.addParameter("token", SP.getParam(mActivity,"user_token",""));
        addCommentParams.addParameter("article_id", articleId);
        addCommentParams.addParameter("comment_content", et_column_comment_inputComment.getText().toString());
        addCommentParams.addParameter("parent_commentid", parentCommentid);
        addCommentParams.addParameter("belong_user", belongUser);
        addCommentParams.addParameter("belong_commentid", belongCommentid);
        x.http().post(addCommentParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The response can arrive after the screen is closing, when its views should no
                // longer be touched.
                if (isFinishing()) {
                    return;
                }
               SimpleHUD.dismiss();
                try {
                    JSONObject obj = new JSONObject(result);
                    String code = obj.getString("code");
                    if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                        v_coul_cover.setVisibility(View.GONE);
                        SimpleHUD.showSuccessMessage(mActivity, "评论成功");
                        et_column_comment_inputComment.setText("");
                        et_column_comment_inputComment.setHint("在这里输入添加评论...");
                        belongCommentid = "0";
                        belongUser = "0";
                        parentCommentid = "0";
                        mPtrFrameLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mPtrFrameLayout.autoRefresh(false);
                            }
                        }, 300);
                    } else if (code.equals(Constant.REQUEST_ERROR_CODE)) {
                        SimpleHUD.showErrorMessage(mActivity,obj.getString("msg"));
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
    /**
     * Focuses the input and raises the keyboard, then shows the cover at alpha 100 of the
     * drawable's 0–255 range. The cover dims the list, and tapping it cancels the reply.
     */
    private static void reply() {
        et_column_comment_inputComment.setFocusable(true);
        et_column_comment_inputComment.setFocusableInTouchMode(true);
        et_column_comment_inputComment.requestFocus();
        AppUtil.showSoftInput(mActivity);
        v_coul_cover.setVisibility(View.VISIBLE);
        v_coul_cover.getBackground().setAlpha(100);
    }
    /**
     * Requests page currpage + 1 with the page size from Constant, then merges the parsed result.
     * When isRefresh is true the result replaces commentList; otherwise it is appended. Either way
     * the adapter's list is rebuilt from commentList and notified.
     */
    public void getCommentListData(final boolean isRefresh) {
        currpage++;
        columnParams.clearParams();
        columnParams.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
        columnParams.addParameter("article_id", articleId);
        columnParams.addParameter("page", currpage);
        columnParams.addParameter("pageSize", Constant.REQUEST_PAGE_SIZE);
        x.http().post(columnParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    String code = obj.getString("code");
                    if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                        JSONArray data = obj.getJSONArray("data");
                        List<ColumnCommentListM> commData = parseCommentData(data);
                        if (isRefresh) {
                            commentList.clear();
                            commentList.addAll(commData);
                            commentAdapter.getDataList().clear();
                            commentAdapter.getDataList().addAll(commentList);
                            commentAdapter.notifyDataSetChanged();
                            mPtrFrameLayout.refreshComplete();
                            // The load-more state set here is overwritten by the page-size check
                            // just below.
                            loadMoreListViewContainer.loadMoreFinish(false, true);
                        }else{
                            commentList.addAll(commData);
                            commentAdapter.getDataList().clear();
                            commentAdapter.getDataList().addAll(commentList);
                            commentAdapter.notifyDataSetChanged();
                        }
                        // A short page ends paging. With a page size of 10, a reply of 7 comments
                        // calls loadMoreFinish(false, false) and disables further loads, while
                        // exactly 10 keeps paging on. A final page of exactly 10 therefore leads
                        // to one more request, which returns fewer.
                        if (commData.size() < Constant.REQUEST_PAGE_SIZE) {
                            loadMoreListViewContainer.loadMoreFinish(false, false);
                        } else {
                            loadMoreListViewContainer.loadMoreFinish(false, true);
                        }
                    } else if (code.equals(Constant.REQUEST_ERROR_CODE)) {
                        // Both indicators are stopped because either kind of request can receive
                        // an error code.
                        mPtrFrameLayout.refreshComplete();
                        loadMoreListViewContainer.loadMoreFinish(false, true);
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
                if (isRefresh) {
                    mPtrFrameLayout.refreshComplete();
                } else {
                    // Undoes the increment from the failed call so that retrying from the footer
                    // asks for the same page again. A failed refresh leaves currpage at 1, which
                    // the next refresh resets anyway.
                    currpage--;
                    loadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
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
     * Converts each element of the "data" array into a comment model along with its nested "child"
     * replies, keeping server order. Every field is read with getString, so a missing key throws
     * JSONException. The exception passes up to the caller's catch block, and the whole page is
     * dropped.
     */
    public List<ColumnCommentListM> parseCommentData(JSONArray data) throws JSONException {
        List<ColumnCommentListM> clm = new ArrayList<>();
        for (int k = 0; k < data.length(); k++) {
            JSONObject commO = data.getJSONObject(k);
            ColumnCommentListM ccm = new ColumnCommentListM();
            ccm.setCommentContent(commO.getString("comment_content"));
            ccm.setParentCommentid(commO.getString("parent_commentid"));
            ccm.setBelongUser(commO.getString("belong_user"));
            ccm.setBelongCommentid(commO.getString("belong_commentid"));
            ccm.setAddtime(commO.getString("addtime"));
            ccm.setArticleId(commO.getString("article_id"));
            ccm.setCommentId(commO.getString("comment_id"));
            ccm.setCommentUid(commO.getString("comment_uid"));
            ccm.setCommentUname(commO.getString("comment_uname"));
            ccm.setCommentUavatar(commO.getString("comment_uavatar"));
            ccm.setCommentDate(commO.getString("comment_date"));

            List<ColumnCommentListChildM> childs= new ArrayList<>();
            // "child" must be present but may be empty. An empty array leaves the comment with an
            // empty child list, not null.
            JSONArray child= commO.getJSONArray("child");
            if(child.length()>0){
                for (int i =0; i< child.length();i++) {
                    JSONObject childO= child.getJSONObject(i);
                    ColumnCommentListChildM childM = new ColumnCommentListChildM();
                    childM.setCommentContent(childO.getString("comment_content"));
                    childM.setParentCommentid(childO.getString("parent_commentid"));
                    childM.setBelongUser(childO.getString("belong_user"));
                    childM.setBelongCommentid(childO.getString("belong_commentid"));
                    childM.setAddtime(childO.getString("addtime"));
                    childM.setArticleId(childO.getString("article_id"));
                    childM.setCommentId(childO.getString("comment_id"));
                    childM.setCommentUid(childO.getString("comment_uid"));
                    childM.setCommentUname(childO.getString("comment_uname"));
                    childM.setCommentUavatar(childO.getString("comment_uavatar"));
                    childM.setCommentDate(childO.getString("comment_date"));
                    childs.add(childM);
                }
            }
            ccm.setChilds(childs);
            clm.add(ccm);
        }
        return clm;
    }
}
