/*
 * Shows the comments for one course, whose id comes from the launching intent's "id" extra, as a
 * pull-to-refresh list that loads more pages on its own. Through HTTP posts to the comment API it
 * also lets the user post, reply to, like, delete and report comments. Every list load goes
 * through requestData, and praseJson turns the response into CommentModel entries in
 * commentModelList. MyAdapter draws that list, and its click handlers call back into dizan,
 * deleteComment and the comment and report dialogs. Reply state (commentid, touserid, tousername)
 * is set by the comment dialog, shown in the input hint by a layout listener, and sent and then
 * cleared by addComment. needRefresh decides whether onResume reloads, so a login-expired response
 * leads to a reload after returning from LoginActivity.
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torranor.banktl.R;
import com.torranor.banktl.base.APPManager;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.model.CommentModel;
import com.torranor.banktl.util.AppUtil;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.LoadMoreFooterView;
import com.torranor.banktl.view.MyCircleImageView;
import com.torranor.banktl.view.dialog.AlertDialog;
import com.torranor.banktl.view.dialog.CommentDialog;
import com.torranor.banktl.view.dialog.SimpleHUD;
import com.torranor.banktl.view.dialog.UserInfoDialog;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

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
 * 评论筐
 */
@ContentView(R.layout.course_comment_activity)
public class CourseCommentActivity extends Activity {

    /**
     * The fields below are filled by xUtils view injection in onCreate, so they stay null until
     * x.view().inject(this) has run, and each id must exist in course_comment_activity.
     */
    @ViewInject(R.id.btn_post)
    private TextView btn_post;
    @ViewInject(R.id.course_comment)
    private RelativeLayout course_comment;
    @ViewInject(R.id.rl_back)
    private RelativeLayout rl_back;
    @ViewInject(R.id.rl_cancle)
    private RelativeLayout rl_cancle;
    @ViewInject(R.id.et_comment)
    private EditText et_comment;
    @ViewInject(R.id.coursecomment_list_view_container)
    private LoadMoreListViewContainer coursecomment_list_view_container;
    @ViewInject(R.id.load_more_list_view)
    private ListView load_more_list_view;
    @ViewInject(R.id.coursecomment_ptr_frame1)
    private PtrClassicFrameLayout coursecomment_ptr_frame1;
    @ViewInject(R.id.empty_frame)
    private PtrClassicFrameLayout empty_frame;
    @ViewInject(R.id.empty_sv)
    private LinearLayout empty_sv;

    /**
     * Flat backing list for MyAdapter. After a first-page load it holds the hot comments (type 1)
     * followed by the newest comments (type 0). Later pages only append type 0 entries.
     */
    private List<CommentModel> commentModelList;
    private CommentDialog commentDialog;
    private AlertDialog reportDialog;

    /**
     * Records whether the last page came back full. It is passed to the load-more container, which
     * stops asking for pages once it is false.
     */
    private boolean hasMore = true;
    /**
     * Starts true so the first onResume triggers a load. A successful parse clears it, and a
     * login-expired response sets it again so the list reloads after returning from LoginActivity.
     */
    private boolean needRefresh = true;
    /**
     * True when the first page had neither hot comments nor rows. It decides whether the empty
     * frame or the list frame is visible.
     */
    private boolean isEmpty = true;
    /**
     * Updated by the input field's layout listener. It is false while the keyboard is judged open,
     * and then row taps do not open the comment detail dialog.
     */
    private boolean canShowCommentDialog = true;


    /**
     * Page number of the latest list request. It is reset to 1 for a refresh, incremented for
     * load-more, and rolled back when a load-more request fails.
     */
    private int page = 1;
    /**
     * List request built once in newData with the course id and page size. Page and token are
     * added on each call to requestData.
     */
    private RequestParams params;
    private RequestParams comment_param;
    private RequestParams report_param;
    private RequestParams zan_Params;
    private RequestParams delete_param;
    private String kecheng_id;
    private String reportid;
    private int touserid = 0;//默认是0
    private String tousername = "";
    /**
     * Sent as comment_id with every post: "0" for a new comment, otherwise the id of the comment
     * being replied to.
     */
    private String commentid = "0";//默认是0
    private MyAdapter mAdapter;
    /**
     * Total count string from the last successful list response, shown in the newest-comments
     * header as total + "条评论".
     */
    private String total;

    private CourseCommentActivity mActivity;

    /**
     * Injection sets the content view and fills the annotated fields, so it must come before
     * initEvent, which configures those views and attaches the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        newData();
        initEvent();
    }

    private void newData() {
        // The list request is prepared here. No request is sent until onResume triggers the first
        // refresh.
        mActivity = this;
        APPManager.getInstance().pushOneActivity(mActivity);
        kecheng_id = getIntent().getStringExtra("id");
        commentModelList = new ArrayList<>();
        mAdapter = new MyAdapter(this);
        params = new RequestParams("https://api.example/app/index.php?c=KechengComment&a=getListAction");
        params.addParameter("kecheng_id", kecheng_id);
        params.addParameter("pageSize", "" + Constant.REQUEST_PAGE_SIZE);

    }

    private void initEvent() {

        // List frame: checkCanDoRefresh is given load_more_list_view in place of the content view,
        // so a pull starts a refresh only when the list itself is scrolled to its top.
        coursecomment_ptr_frame1.setLastUpdateTimeRelateObject(this);
        coursecomment_ptr_frame1.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return super.checkCanDoRefresh(frame, load_more_list_view, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull on either frame reloads from page 1.
                requestData(true);
            }
        });

        // Resistance 1.7 divides finger movement, so the header moves slower than the finger. A
        // refresh fires once the header reaches 1.2 times its height, and with pullToRefresh true
        // it fires at that point rather than on release. The header stays visible while loading,
        // returns in 200 ms, and closes over 1000 ms after refreshComplete.
        coursecomment_ptr_frame1.setResistance(1.7f);
        coursecomment_ptr_frame1.setRatioOfHeaderHeightToRefresh(1.2f);
        coursecomment_ptr_frame1.setDurationToClose(200);
        coursecomment_ptr_frame1.setDurationToCloseHeader(1000);
        coursecomment_ptr_frame1.setPullToRefresh(true);
        coursecomment_ptr_frame1.setKeepHeaderWhenRefresh(true);
        // empty_frame的设置
        empty_frame.setLastUpdateTimeRelateObject(this);
        // Same setup for the frame shown when there are no comments, with empty_sv as the view
        // whose scroll position decides whether a pull may refresh. After a first-page response
        // only one of the two frames is visible, so whichever is visible handles the pull.
        empty_frame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return super.checkCanDoRefresh(frame, empty_sv, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestData(true);
            }
        });
        empty_frame.setResistance(1.7f);
        empty_frame.setRatioOfHeaderHeightToRefresh(1.2f);
        empty_frame.setDurationToClose(200);
        empty_frame.setDurationToCloseHeader(1000);
        empty_frame.setPullToRefresh(true);
        empty_frame.setKeepHeaderWhenRefresh(true);
        //上拉加载的设置
        coursecomment_list_view_container.setAutoLoadMore(true);
        LoadMoreFooterView loadMoreFooterView = new LoadMoreFooterView(this);
        loadMoreFooterView.setVisibility(View.GONE);
        coursecomment_list_view_container.setLoadMoreView(loadMoreFooterView);
        coursecomment_list_view_container.setLoadMoreUIHandler(loadMoreFooterView);
        coursecomment_list_view_container.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Load-more asks for the next page, which praseJson appends without clearing.
                requestData(false);
            }
        });
        load_more_list_view.setAdapter(mAdapter);
        // This listener runs on every layout pass of the window tree, including when the keyboard
        // opens or closes. It is therefore also the place where the reply state is reflected in
        // the input UI.
        et_comment.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                // r receives the part of the window that is still visible and not covered by the
                // keyboard.
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                // 获取屏幕的高度
                int screenHeight = getWindow().getDecorView().getRootView().getHeight();
                // 屏幕高度比可见区域底部大150px的时候，可以理解为 键盘出现！
                if (screenHeight - r.bottom > 150) {
                    // Example: with a root view 1920 px high and the visible frame ending at 1100,
                    // 1920 - 1100 = 820 > 150, so the keyboard counts as open and row taps are
                    // ignored. With the keyboard closed, r.bottom is close to the full height and
                    // the difference stays under 150.
                    canShowCommentDialog = false;

                } else {
                    canShowCommentDialog = true;
                }
                // Reply mode is read from touserid rather than set directly by the dialog. The
                // cancel button and "@name" hint therefore appear on the layout pass that follows
                // reply() focusing the field.
                if (touserid != 0) {
                    // The visibility checks mean the cancel button is toggled only when its state
                    // actually differs, so repeated layout passes leave it unchanged.
                    if (rl_cancle.getVisibility() == View.GONE) {
                        rl_cancle.setVisibility(View.VISIBLE);
                        rl_cancle.setEnabled(true);
                    }
                    et_comment.setHint("@" + tousername);
                } else {
                    if (rl_cancle.getVisibility() == View.VISIBLE) {
                        rl_cancle.setVisibility(View.GONE);
                        rl_cancle.setEnabled(false);
                    }
                    et_comment.setHint("在这里输入添加评论...");
                }
            }
        });

    }

    /**
     * While needRefresh is true, each resume posts an auto refresh on the list frame 100 ms later.
     * autoRefresh runs onRefreshBegin, which calls requestData(true).
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (needRefresh) {
            coursecomment_ptr_frame1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    coursecomment_ptr_frame1.autoRefresh();
                }

            }, 100);
        }
    }

    /**
     * xUtils binds this handler to the three ids in the annotation, so each id it should react to
     * must be listed both there and in the switch.
     */
    @Event({R.id.rl_back, R.id.btn_post, R.id.rl_cancle})
    private void onMyclick(View view) {
        switch (view.getId()) {
            case R.id.rl_back://返回
                finish();
                break;
            case R.id.btn_post://发表评论
                addComment();
                break;
            // Cancelling a reply restores the same defaults that addComment uses for a top-level
            // comment and clears any typed text, so the next post is sent with comment_id "0".
            case R.id.rl_cancle://回复评论的时候，取消回复的状态
                touserid = 0;//默认是0
                tousername = "";
                commentid = "0";//默认是0
                et_comment.setText("");
                et_comment.setHint("在这里输入添加评论...");
                rl_cancle.setVisibility(View.GONE);
                rl_cancle.setEnabled(false);
                AppUtil.closeSoftInput(mActivity);
                break;
        }
    }

    /**
     * 删除评论
     *
     * @param c_id
     */
    private void deleteComment(String c_id) {

        // The request object is created once and reused. The token is read from SP on every call,
        // so a token saved by a later login is picked up.
        if (delete_param == null) {
            delete_param = new RequestParams("https://api.example/app/index.php?c=KechengComment&a=delCommentAction");
        }
        delete_param.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
        delete_param.addParameter("comment_id", c_id);
        x.http().post(delete_param, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject all = new JSONObject(result);
                    String code = all.getString("code");
                    // On success the list reloads from page 1 through the frame's auto refresh and
                    // jumps to the top. The error code only shows a message. Login expiry opens
                    // LoginActivity and sets needRefresh so the list reloads on return.
                    if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                        SimpleHUD.showSuccessMessage(mActivity, "删除成功");
                        coursecomment_ptr_frame1.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                coursecomment_ptr_frame1.autoRefresh();
                            }
                        }, 100);
                        load_more_list_view.setSelection(0);
                    } else if (code.equals(Constant.REQUEST_ERROR_CODE)) {
                        SimpleHUD.showErrorMessage(mActivity, "删除失败");
                    } else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                        needRefresh = true;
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
     * 添加评论
     */
    private void addComment() {
        // Only an exactly empty field is rejected. Text made only of spaces is posted as it is.
        if (et_comment.getText().toString().equals("")) {
            SimpleHUD.showErrorMessage(mActivity, "评论不能为空");
        } else {
            // The button stays disabled and the loading HUD stays up until a callback runs, which
            // keeps a second tap from posting the same text while the first post is in flight.
            btn_post.setEnabled(false);
            SimpleHUD.showLoadingMessage(mActivity, "正在发布...", true);
            // kecheng_id is set only when the request is first built. comment_id, token and
            // content are added on every post, with comment_id carrying either the reply target or
            // "0".
            if (comment_param == null) {
                comment_param = new RequestParams("https://api.example/app/index.php?c=KechengComment&a=addCommentAction");
                comment_param.addParameter("kecheng_id", kecheng_id);
            }
            comment_param.addParameter("comment_id", commentid);
            comment_param.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
            comment_param.addParameter("content", et_comment.getText().toString());
            x.http().post(comment_param, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject all = new JSONObject(result);
                        String code = all.getString("code");
                        // After a successful reply the reply state is reset, so the next post is a
                        // top-level comment. The hint is reset right away, and the cancel button
                        // is hidden by the layout listener once it sees touserid at 0.
                        if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                            if (touserid != 0) {
                                SimpleHUD.showSuccessMessage(mActivity, "回复评论成功");
                                touserid = 0;//默认是0
                                tousername = "";
                                commentid = "0";//默认是0
                            } else {
                                SimpleHUD.showSuccessMessage(mActivity, "发表评论成功");
                            }
                            et_comment.setText("");
                            et_comment.setHint("在这里输入添加评论...");
                            // Both branches reload page 1. When comments were already listed, the
                            // list also scrolls back to position 0.
                            if (isEmpty) {
                                requestData(true);
                            } else {
                                requestData(true);
                                load_more_list_view.setSelection(0);
                            }
                        } else if (code.equals(Constant.REQUEST_ERROR_CODE)) {
                            Toast.makeText(mActivity, all.getString("msg"), Toast.LENGTH_SHORT).show();
                        } else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                            needRefresh = true;
                            startActivity(new Intent(mActivity, LoginActivity.class));
                        }
                        // onError, onCancelled and onFinished restore the button and HUD as well,
                        // so a response that fails to parse still leaves the form usable.
                        btn_post.setEnabled(true);
                        SimpleHUD.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    btn_post.setEnabled(true);
                    SimpleHUD.dismiss();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    btn_post.setEnabled(true);
                    SimpleHUD.dismiss();
                }

                @Override
                public void onFinished() {
                    btn_post.setEnabled(true);
                    SimpleHUD.dismiss();
                }
            });
        }
    }

    private void requestData(final boolean isfirst) {
        // A refresh starts again at page 1, and load-more asks for the next page. Example: with
        // three pages loaded, page is 3 and load-more asks for 4. If that request fails, page
        // drops back to 3, so the next attempt asks for 4 again.
        if (isfirst) {
            page = 1;
        } else {
            page++;
        }

        params.addParameter("page", "" + page);
        // The token is added on each request, so the list reflects the current login, for example
        // the is_my and is_praise flags.
        params.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    praseJson(result, isfirst);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request closes whichever refresh header is open. For load-more it also
                // undoes the page increment and puts the footer into its error state, whose
                // message invites a tap to load again.
                empty_frame.refreshComplete();
                coursecomment_ptr_frame1.refreshComplete();
                if (!isfirst) {
                    page--;
                    coursecomment_list_view_container.loadMoreError(0, "加载失败，点击加载更多");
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
     * 解析json
     *
     * @param result
     */
    private void praseJson(String result, boolean isFirst) throws JSONException {
        // Only the success code changes the list. Login-expired and error codes just close the
        // refresh headers, and login expiry also sets needRefresh and opens LoginActivity. The
        // JSON getters throw on a missing key or wrong type, so one malformed item stops the parse
        // and requestData only logs the exception.
        JSONObject all = new JSONObject(result);
        String code = all.getString("code");
        if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
            needRefresh = false;
            JSONObject data = all.getJSONObject("data");
            total = data.getString("total");
            // Hot comments are read only with the first page. The list is cleared and rebuilt from
            // them, and each is marked type 1 with first and last flags, so the adapter draws the
            // hot header on the first and the closing line on the last. Example: two hot comments
            // get flags [first] and [last]; a single one is both first and last.
            if (isFirst) {//先请求第1页的数据
                commentModelList.clear();
                JSONArray hotComments = data.getJSONArray("hotComments");
                int len = hotComments.length();
                // isEmpty needs both arrays to be empty. A single hot comment with no rows is
                // enough to show the list frame.
                if (len == 0 && data.getJSONArray("rows").length() == 0) {
                    isEmpty = true;
                } else {
                    isEmpty = false;
                }
                for (int j = 0; j < len; j++) {
                    JSONObject hotcomment = (JSONObject) hotComments.opt(j);
                    CommentModel model = new CommentModel();
                    model.setType(1);//1是热门评论
                    if (j == 0) {//这一组的第一个
                        model.setIsfirst(true);
                    } else {
                        model.setIsfirst(false);
                    }
                    if (j == len - 1) {//作为这一组的最后一个条目
                        model.setLast(true);
                    } else {
                        model.setLast(false);
                    }
                    model.setId(hotcomment.getString("comment_id"));
                    model.setU_userid(hotcomment.getInt("u_userid"));
                    model.setU_avater(hotcomment.getString("u_avater"));
                    model.setU_username(hotcomment.getString("u_nickname"));
                    model.setAddtime(hotcomment.getString("addtime"));
                    model.setIs_praise(hotcomment.getInt("is_praise"));
                    model.setPraise_count(hotcomment.getInt("praise_num"));
                    model.setContent(hotcomment.getString("content"));
                    model.setIs_my("0");//在热门评论这里不为我的评论，所以都为0
                    model.setTouserid("0");
                    commentModelList.add(model);
                }
            }
            JSONArray rows = data.getJSONArray("rows");
            int len = rows.length();

            // A short page means there is nothing further to load. Example: with a page size of
            // 10, a page of 7 rows sets hasMore false and auto-loading stops. Exactly 10 rows
            // allow one more request, which may come back empty.
            if (len < Constant.REQUEST_PAGE_SIZE) {
                hasMore = false;
            } else {
                hasMore = true;
            }
            for (int i = 0; i < len; i++) {
                JSONObject row = (JSONObject) rows.opt(i);
                CommentModel model = new CommentModel();
                model.setType(0);//0是最新评论
                // Only the first row of page 1 carries the header flag, so the newest-comments
                // header appears once. Rows are never marked last, so every newest comment shows
                // line2 beneath it.
                if (isFirst) {
                    if (i == 0) {//这一组的第一个
                        model.setIsfirst(true);
                    } else {
                        model.setIsfirst(false);
                    }
                } else {
                    model.setIsfirst(false);
                }
                model.setLast(false);
                model.setId(row.getString("comment_id"));
                model.setU_avater(row.getString("u_avater"));
                model.setU_userid(row.getInt("u_userid"));
                model.setU_username(row.getString("u_nickname"));
                model.setAddtime(row.getString("addtime"));
                model.setIs_praise(row.getInt("is_praise"));
                model.setPraise_count(row.getInt("praise_num"));
                model.setContent(row.getString("content"));
                model.setTouserid(row.getString("touserid"));
                model.setTousername(row.getString("tousername"));
                model.setIs_my(row.getString("is_my"));
                commentModelList.add(model);
            }
            // Called after all entries are added, so the list redraws once per response.
            mAdapter.notifyDataSetChanged();

            // The frames are switched only on first-page loads, so a load-more response never
            // hides the list.
            if (isFirst) {
                empty_frame.refreshComplete();
                coursecomment_ptr_frame1.refreshComplete();
                if (isEmpty) {
                    empty_frame.setVisibility(View.VISIBLE);
                    coursecomment_ptr_frame1.setVisibility(View.GONE);
                } else {
                    empty_frame.setVisibility(View.GONE);
                    coursecomment_ptr_frame1.setVisibility(View.VISIBLE);
                }
            }
            // The result is never reported as empty. hasMore alone decides whether the container
            // keeps loading when the user reaches the end.
            if (hasMore) {
                coursecomment_list_view_container.loadMoreFinish(false, true);
            } else {
                coursecomment_list_view_container.loadMoreFinish(false, false);
            }
        } else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
            empty_frame.refreshComplete();
            coursecomment_ptr_frame1.refreshComplete();
            needRefresh = true;
            startActivity(new Intent(mActivity, LoginActivity.class));
        } else if (code.equals(Constant.REQUEST_ERROR_CODE)) {
            empty_frame.refreshComplete();
            coursecomment_ptr_frame1.refreshComplete();
        }
    }


    /**
     * 举报评论
     */
    private void toReport() {
        // Reused request object. reportid has already been set by the comment dialog's report
        // action before the confirm dialog calls this, and the reason text sent is fixed.
        if (report_param == null) {
            report_param = new RequestParams("https://api.example/app/index.php?c=KechengComment&a=addJubaoAction");
        }
        report_param.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
        report_param.addParameter("comment_id", reportid);
        report_param.addParameter("content", "不规范");
        x.http().post(report_param, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject all = new JSONObject(result);
                    String code = all.getString("code");
                    if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                    } else if (code.equals(Constant.REQUEST_ERROR_CODE)) {

                    } else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                        needRefresh = true;
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    }
                    // The server's msg is shown in the success style for every response code that
                    // parses.
                    SimpleHUD.showSuccessMessage(mActivity, all.getString("msg"));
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
     * 点赞
     *
     * @param model
     * @param position
     */
    private void dizan(final CommentModel model, final int position) {
        // A request is sent only when is_praise is not 1, so tapping an already-liked comment does
        // nothing.
        if (model.getIs_praise() != 1) {
            if (zan_Params == null) {
                zan_Params = new RequestParams("https://api.example/app/index.php?c=KechengComment&a=praiseAction");
            }
            zan_Params.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
            zan_Params.addParameter("comment_id", model.getId());
            x.http().post(zan_Params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject all = new JSONObject(result);
                        String code = all.getString("code");
                        // On success the entry at position is updated in place instead of
                        // reloading. With is_praise 0 it becomes 1 and the count rises by one, so
                        // 4 likes become 5. Any other value that is not 1 takes the second branch
                        // and lowers the count.
                        if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                            if (model.getIs_praise() == 0) {
                                commentModelList.get(position).setIs_praise(1);
                                commentModelList.get(position).setPraise_count(model.getPraise_count() + 1);
                                SimpleHUD.showSuccessMessage(CourseCommentActivity.this, "点赞成功");
                            } else {
                                commentModelList.get(position).setIs_praise(0);
                                commentModelList.get(position).setPraise_count(model.getPraise_count() - 1);
                                SimpleHUD.showSuccessMessage(CourseCommentActivity.this, "取消赞成功");
                            }
                            // Redraws the rows, so the icon and the count colour follow the new
                            // is_praise.
                            mAdapter.notifyDataSetChanged();
                        } else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                            needRefresh = true;
                            startActivity(new Intent(mActivity, LoginActivity.class));
                        } else if (code.equals(Constant.REQUEST_ERROR_CODE)) {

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

    /**
     * Checked on every ACTION_DOWN before any view receives the touch. The event is always passed
     * on, so tapping a list row both closes the keyboard and performs the tap.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();

            if (isShouldHideKeyboard(v, ev)) {
                AppUtil.closeSoftInput(mActivity);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its bounds
     * in window coordinates. Example: a field at left 20 and top 1700, 600 wide and 100 high,
     * covers x 20–620 and y 1700–1800. A touch at (300, 1750) keeps the keyboard, and one at (300,
     * 500) closes it. The comparisons are strict, so a touch exactly on an edge counts as outside.
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads commentModelList directly, so every change to that list must be followed by
     * notifyDataSetChanged, as praseJson and dizan do.
     */
    private class MyAdapter extends BaseAdapter {
        Context context;

        public MyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return commentModelList.size();
        }

        @Override
        public Object getItem(int position) {
            return commentModelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids change when the list is reloaded.
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Row views are recycled, so every view whose state depends on the entry is set in
            // both branches. Skipping one branch would leave a header, line or delete button from
            // the entry the view showed before.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.course_comment_listitem, null);
                holder.ll_top = convertView.findViewById(R.id.ll_top);
                holder.ll_content = convertView.findViewById(R.id.ll_content);
                holder.tv_comment_type = convertView.findViewById(R.id.tv_comment_type);
                holder.tv_coomment_num = convertView.findViewById(R.id.tv_coomment_num);
                holder.iv_head = convertView.findViewById(R.id.iv_head);
                holder.tv_username = convertView.findViewById(R.id.tv_username);
                holder.ll_huifu = convertView.findViewById(R.id.ll_huifu);
                holder.ll_btn_zan = convertView.findViewById(R.id.ll_btn_zan);
                holder.tv_to_username = convertView.findViewById(R.id.tv_to_username);
                holder.tv_delete = convertView.findViewById(R.id.tv_delete);
                holder.tv_comment_time = convertView.findViewById(R.id.tv_comment_time);
                holder.iv_zan = convertView.findViewById(R.id.iv_zan);
                holder.tv_zan_num = convertView.findViewById(R.id.tv_zan_num);
                holder.tv_content = convertView.findViewById(R.id.tv_content);
                holder.line1 = convertView.findViewById(R.id.line1);
                holder.topview = convertView.findViewById(R.id.topview);
                holder.line2 = convertView.findViewById(R.id.line2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final CommentModel itemData = commentModelList.get(position);
            // Group header: the hot header hides the count, and the newest header shows it, built
            // from total.
            if (itemData.getType() == 1) {//表示热门评论
                if (itemData.isfirst()) {//热门评论的第一个
                    holder.ll_top.setVisibility(View.VISIBLE);
                    holder.tv_coomment_num.setVisibility(View.GONE);
                    holder.tv_comment_type.setText("热门评论");
                } else {
                    holder.ll_top.setVisibility(View.GONE);
                }
            } else if (itemData.getType() == 0) {//表示最新评论
                if (itemData.isfirst()) {//最新评论的第一个
                    holder.ll_top.setVisibility(View.VISIBLE);
                    holder.tv_coomment_num.setVisibility(View.VISIBLE);
                    holder.tv_comment_type.setText("最新评论");
                } else {
                    holder.ll_top.setVisibility(View.GONE);
                }
            }
            //在每一组的最后，有一个分界线
            if (itemData.isLast()) {//选择最后一个，作为与第一个的分界线
                // The last hot comment gets line1 to close its group. Every row not marked last
                // gets line2 instead, and a last row shows neither.
                if (itemData.getType() == 1) {
                    holder.line1.setVisibility(View.VISIBLE);
                } else {
                    holder.line1.setVisibility(View.GONE);
                }
                holder.line2.setVisibility(View.GONE);
            } else {
                holder.line1.setVisibility(View.GONE);
                holder.line2.setVisibility(View.VISIBLE);
            }
            holder.topview.setVisibility(View.GONE);
            holder.tv_coomment_num.setText(total + "条评论");
            x.image().bind(holder.iv_head, itemData.getU_avater(), Constant.ava_options);
            holder.tv_username.setText(itemData.getU_username());
            // A touserid of "0" means the entry is not a reply. Otherwise the name of the user it
            // replies to is shown.
            if (itemData.getTouserid().equals("0")) {//回复
                holder.ll_huifu.setVisibility(View.GONE);
            } else {
                holder.ll_huifu.setVisibility(View.VISIBLE);
                holder.tv_to_username.setText(itemData.getTousername());
            }
            holder.tv_comment_time.setText(itemData.getAddtime());
            if (itemData.getIs_praise() != 0) {//已经点赞
                holder.iv_zan.setImageResource(R.mipmap.zan2);
                holder.tv_zan_num.setTextColor(context.getResources().getColor(R.color.main_yellow));
            } else {//未点赞
                holder.iv_zan.setImageResource(R.mipmap.zan1);
                holder.tv_zan_num.setTextColor(context.getResources().getColor(R.color.gray_8B));
            }
            holder.tv_zan_num.setText(itemData.getPraise_count() + "");
            holder.tv_content.setText(itemData.getContent());
            // Delete shows for any is_my value other than "0". Hot comments are given "0" in
            // praseJson, so they never show it.
            if (!itemData.getIs_my().equals("0")) {//表示是我的评论
                holder.tv_delete.setVisibility(View.VISIBLE);
            } else {
                holder.tv_delete.setVisibility(View.GONE);
            }

            // Listeners are set again on every bind, so they hold the current entry and position
            // rather than those the recycled view was first bound to.
            holder.ll_btn_zan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dizan(itemData, position);
                }
            });
            holder.tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteComment(itemData.getId());
                }
            });
            //点击显示“回复”或“举报评论”的对话框
            holder.ll_content.setOnClickListener(new View.OnClickListener() {
                // The tap is ignored while the keyboard is judged open. The own-comment check
                // compares strings, so the author's int id is turned into text with + "" before it
                // is compared with the stored userid.
                @Override
                public void onClick(View v) {
                    //点击详情的item，显示评论详情的dialog,如果是自己的评论，去掉 回复的功能
                    if (canShowCommentDialog && !SP.getParam(context, "userid", "").toString().equals(itemData.getU_userid() + "")) {
                        showCommentDialog(itemData);
                    }

                }
            });
            //点击评论的头像
            holder.iv_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the author's user info dialog, passing the id as a string, centred on
                    // the screen.
                    UserInfoDialog dialog = new UserInfoDialog(mActivity, itemData.getU_userid() + "");
                    dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
                    dialog.show();
                }
            });

            return convertView;
        }

        /**
         * Holds the views found once when a row is inflated. It is stored as the row's tag, so
         * recycled rows skip findViewById.
         */
        class ViewHolder {
            private LinearLayout ll_top;
            private LinearLayout ll_content;
            private TextView tv_comment_type;
            private TextView tv_coomment_num;
            private MyCircleImageView iv_head;
            private TextView tv_username;
            private LinearLayout ll_huifu;
            private LinearLayout ll_btn_zan;
            private TextView tv_to_username;
            private TextView tv_delete;
            private TextView tv_comment_time;
            private ImageView iv_zan;
            private TextView tv_zan_num;
            private TextView tv_content;
            private View line1;
            private View topview;
            private View line2;
        }
    }

    /**
     * 点击出现评论的详情
     *
     * @param itemData
     */
    private void showCommentDialog(final CommentModel itemData) {
        // A dialog with its title and listeners tied to itemData is built only when no dialog is
        // held. Both its dismiss listener and closeCommentDialog clear the field, so a later tap
        // builds a new dialog for the comment tapped then.
        if (commentDialog == null) {
            commentDialog = new CommentDialog(mActivity);
            commentDialog.setTitle(itemData.getU_username() + ":" + itemData.getContent());
            commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    commentDialog = null;
                }
            });
            commentDialog.setOnReplyCommentListener(new CommentDialog.onReplyCommentOnclickListener() {
                @Override
                public void onReplyClick() {
                    // Stores the reply target before reply() focuses the input. addComment sends
                    // commentid, and the layout listener shows the "@name" hint from touserid.
                    commentid = itemData.getId();
                    touserid = itemData.getU_userid();
                    tousername = itemData.getU_username();
                    reply();
                    closeCommentDialog();
                }
            });
            commentDialog.setCancleDialogListener(new CommentDialog.onCancleDialogOnclickListener() {
                @Override
                public void onCancleClick() {
                    closeCommentDialog();
                }
            });
            commentDialog.setOnReportCommentListener(new CommentDialog.onReportCommentOnclickListener() {
                @Override
                public void onReportClick() {
                    // reportid is set before the confirm dialog opens, so toReport sends this
                    // comment's id once the user confirms.
                    reportid = itemData.getId();
                    closeCommentDialog();
                    onReport();
                }
            });
        }
        commentDialog.setCanceledOnTouchOutside(true);
        commentDialog.show();
    }

    /**
     * 关闭评论详情dialog
     */
    private void closeCommentDialog() {
        // Dismisses the dialog only if it is showing. The field is cleared either way, so the next
        // showCommentDialog call builds a new dialog.
        if (commentDialog.isContextValid()) {
            if (commentDialog != null) {
                if (commentDialog.isShowing()) {
                    commentDialog.dismiss();
                }
            }
        }
        commentDialog = null;
    }

    /**
     * 回复评论
     */
    private void reply() {
        // The field is made focusable in touch mode and given focus before AppUtil is asked for
        // the soft input, so input goes to the comment field.
        et_comment.setFocusable(true);
        et_comment.setFocusableInTouchMode(true);
        et_comment.requestFocus();
        AppUtil.showSoftInput(mActivity);
    }

    /**
     * 点击举报评论，显示确认举报的dialog
     */
    private void onReport() {
        // The confirm dialog is built only when none is held. Confirming sends the report and then
        // closes the dialog, and dismissing by any route clears the field through the dismiss
        // listener.
        if (reportDialog == null) {
            reportDialog = new AlertDialog(mActivity);
            reportDialog.setTitle("确认举报该条不恰当言论?");
            reportDialog.setPositiveClickListener(new AlertDialog.onPositiveClickListener() {
                @Override
                public void onPositiveClick() {
                    toReport();
                    closeReportDialog();
                }
            });
            reportDialog.setNegativeClickListener(new AlertDialog.onNegativeClickListener() {
                @Override
                public void onNegativeClick() {
                    closeReportDialog();
                }
            });
            reportDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    reportDialog = null;
                }
            });
        }
        reportDialog.show();
    }

    /**
     * 关闭确认举报dialog
     */
    private void closeReportDialog() {
        // The field is cleared here only when the dialog was showing. Otherwise its dismiss
        // listener clears it.
        if (reportDialog.isContextValid()) {
            if (reportDialog != null) {
                if (reportDialog.isShowing()) {
                    reportDialog.dismiss();
                    reportDialog = null;
                }
            }
        }
    }

}
