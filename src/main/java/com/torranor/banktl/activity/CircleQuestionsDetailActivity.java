/*
 * Shows one question and its answers. A header view holds the title, author, content, answer count
 * and a picture list filled from the detail request, and below it is a paged answer list.
 * Pull-to-refresh reloads the header and page 1 of the answers, with hot answers placed first, and
 * auto load-more appends each later page. The question id comes from an intent extra or from the
 * "id" query parameter of the launch URI, and it is also written into static fields of
 * CircleMyQuestionsDetailHolder for the answer rows. Posting an answer triggers a new refresh. A
 * share dialog sends a link to QQ, WeChat chat or WeChat timeline, or copies it, and QQ results
 * return through onActivityResult.
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torranor.banktl.R;
import com.torranor.banktl.activity.pics.PICSActivity;
import com.torranor.banktl.base.APPManager;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.base.TLApplication;
import com.torranor.banktl.model.CircleQuestionDetailCommentItem;
import com.torranor.banktl.model.CircleQuestionDetailCommentM;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.ListViewForScrollView;
import com.torranor.banktl.view.LoadMoreFooterView;
import com.torranor.banktl.view.MyCircleImageView;
import com.torranor.banktl.view.dialog.ShareDialog;
import com.torranor.banktl.view.dialog.SimpleHUD;
import com.torranor.banktl.view.dialog.UserInfoDialog;
import com.torranor.banktl.viewholders.CircleMyQuestionsDetailHolder;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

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

//问答详情
@ContentView(R.layout.tl_circle_questions_detail_activity)
public class CircleQuestionsDetailActivity extends Activity {
    @ViewInject(R.id.rl_circle_my_question_detail_title_back)
    private RelativeLayout rl_circle_my_question_detail_title_back;
    /**
     * Holds this activity for use inside anonymous listeners and network callbacks.
     */
    private Activity mActivity;
    @ViewInject(R.id.iv_circle_my_question_detail_share)
    private ImageView iv_circle_my_question_detail_share;
    private TextView tv_circle_my_question_detail_title, tv_circle_my_question_detail_userName,
            tv_circle_my_question_detail_content, tv_circle_my_question_detail_answerNum;
    private LinearLayout ll_headView;
    private ListViewForScrollView lv_circle_my_question_detail_imgList; //图片列表
    /**
     * Picture URLs of the question, rebuilt by parseHeadViewData and read by ImageAdapter and the
     * picture viewer.
     */
    private ArrayList<String> imageList;
    private ImageAdapter mImageAdapter;
    private MyCircleImageView civ_circle_my_question_detail_head;
    @ViewInject(R.id.lv_circle_my_question_detail)
    private ListView lv_circle_my_question_detail;
    private View headView;
    @ViewInject(R.id.lv_circle_my_question_detail_ptr_frame)
    private PtrFrameLayout mPtrFrameLayout;//控件根布局
    @ViewInject(R.id.lv_circle_my_question_detail_load_more_container)
    private LoadMoreListViewContainer mLoadMoreListViewContainer;//加载更多容器控件
    /**
     * Answers loaded so far, in display order; the adapter's own data list is rebuilt from it
     * after every load.
     */
    private List<CircleQuestionDetailCommentM> commentList;//储存数据
    private ListViewDataAdapter<CircleQuestionDetailCommentM> adapter;//绑定数据的适配器
    /**
     * One-based page number of the last requested answer page; a refresh resets it to 1 and each
     * load-more adds 1.
     */
    private int start = 1;//加载更多起始位置，与pageSize对应
    /**
     * userId is only set once header data has been parsed, so the avatar dialog gets null before
     * that.
     */
    private String questionId, userId;
    /**
     * Built once when the activity is created and reused for every answer-list request.
     */
    RequestParams params = new RequestParams("https://app.example/app/index.php?c=Question&a=getAnswerListAction");

    //底部
    @ViewInject(R.id.et_circle_my_question_detail_inputComment)
    private EditText et_circle_my_question_detail_inputComment;
    @ViewInject(R.id.btn_circle_my_question_detail_commentSubmit)
    private TextView btn_circle_my_question_detail_commentSubmit;
    /**
     * When false, the question id is read from the intent's data URI instead of an extra.
     */
    private boolean isInApp;
    //分享
    private int shareType = 1;
    private ShareDialog sharedialog;
    private Tencent mTencent;
    private String shareTitle, shareContent, shareImgUrl;
    /**
     * Bundle filled by doShareToQQ on each QQ share and passed to the QQ SDK.
     */
    final Bundle qqshare_params = new Bundle();
    /**
     * When true, the first successful list load scrolls to the first answer and then clears this
     * flag.
     */
    private boolean isComment;

    /**
     * Extras are read before x.view().inject because init needs the injected views, and the holder
     * statics are set before any row holder can be created. isInApp defaults to true, so an intent
     * without that extra reads the "questionId" extra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        APPManager.getInstance().pushOneActivity(this);
        mActivity = this;
        Intent intent = getIntent();
        isInApp = intent.getBooleanExtra("isInApp", true);
        if (isInApp) {
            questionId = getIntent().getStringExtra("questionId");
        } else {
            Uri uri = getIntent().getData();
            questionId = uri.getQueryParameter("id");
        }
        isComment = getIntent().getBooleanExtra("isComment", false);
        CircleMyQuestionsDetailHolder.questionId = questionId;
        CircleMyQuestionsDetailHolder.mActivity = mActivity;
        x.view().inject(this);
        init();
    }

    /**
     * Gates the automatic refresh in onStart. It becomes false after the first successful list
     * load and is set back to true on a login-expired code, so that returning from LoginActivity
     * refreshes again.
     */
    private boolean isFirst = true;

    /**
     * onStart also runs each time the activity comes back into view, so isFirst keeps the
     * automatic refresh from repeating after data has loaded. The 300 ms delay gives the layout
     * time to attach before the refresh starts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (isFirst) {
            mPtrFrameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrFrameLayout.autoRefresh(false);
                }
            }, 300);
        }
    }

    /**
     * The header is added before setAdapter at the end of this method; older Android versions
     * require addHeaderView to come before setAdapter on a ListView.
     */
    public void init() {
        headView = getLayoutInflater().inflate(R.layout.tl_circle_questions_detail_headview, null);
        lv_circle_my_question_detail.addHeaderView(headView);

        ll_headView = headView.findViewById(R.id.ll_headView);
        tv_circle_my_question_detail_title = headView.findViewById(R.id.tv_circle_my_question_detail_title);
        tv_circle_my_question_detail_userName = headView.findViewById(R.id.tv_circle_my_question_detail_userName);
        tv_circle_my_question_detail_content = headView.findViewById(R.id.tv_circle_my_question_detail_content);
        tv_circle_my_question_detail_answerNum = headView.findViewById(R.id.tv_circle_my_question_detail_answerNum);
        lv_circle_my_question_detail_imgList = headView.findViewById(R.id.lv_circle_my_question_detail_imgList);
        civ_circle_my_question_detail_head = headView.findViewById(R.id.civ_circle_my_question_detail_head);
        // Opens the user dialog for the question's author, using the userId taken from the last
        // header response.
        civ_circle_my_question_detail_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoDialog userInfoDialog = new UserInfoDialog(mActivity, userId);
                userInfoDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
                userInfoDialog.show();
            }
        });

        //图片
        imageList = new ArrayList<String>();
        mImageAdapter = new ImageAdapter();
        lv_circle_my_question_detail_imgList.setAdapter(mImageAdapter);

        // The picture list has no header, so position is the index into imageList and the viewer
        // opens at the picture that was tapped.
        lv_circle_my_question_detail_imgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mActivity, PICSActivity.class);
                intent.putStringArrayListExtra("pics", imageList);
                intent.putExtra("page", position);
                startActivity(intent);
            }
        });

        /**
         * 加载布局数据，评论列表
         */
        commentList = new ArrayList<CircleQuestionDetailCommentM>();//储存数据
        // The adapter keeps its own data list of the same answer objects as commentList, and
        // CircleMyQuestionsDetailHolder builds each row.
        adapter = new ListViewDataAdapter<CircleQuestionDetailCommentM>();
        adapter.setViewHolderClass(this, CircleMyQuestionsDetailHolder.class);

        // Keeps the refresh indicator visible for at least one second, even when the response is
        // faster.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only while the answer list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, lv_circle_my_question_detail, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // After a 500 ms delay, both the header request and the first-page request start.
                // The indicator is closed by a successful list response, or by either request on
                // an error or login-expired code.
                mPtrFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getQuestionDetailHeadData();
                        getQuestionDetailData(true);
                    }
                }, 500);
            }
        });
        //加载更多
        mLoadMoreListViewContainer.setAutoLoadMore(true);
        // The footer starts hidden and serves as both the load-more view and its UI handler, so it
        // shows the loading, finished and error states.
        LoadMoreFooterView loadMoreFooterView = new LoadMoreFooterView(this);
        loadMoreFooterView.setVisibility(View.GONE);
        mLoadMoreListViewContainer.setLoadMoreView(loadMoreFooterView);
        mLoadMoreListViewContainer.setLoadMoreUIHandler(loadMoreFooterView);
        mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // After one second, loads the next page. getQuestionDetailData(false) advances
                // start before it sends the request.
                mLoadMoreListViewContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // load more data here
                        getQuestionDetailData(false);
                    }
                }, 1000);
            }
        });

        lv_circle_my_question_detail.setAdapter(adapter);

    }

    /**
     * Results go to the QQ SDK first, so that QQ share outcomes reach qqShareListener. A result
     * with requestCode 1 and resultCode 4 carries the new praise state and counts for the answer
     * at "position". commentList and the adapter's list hold the same objects, so updating the
     * commentList item and calling notifyDataSetChanged redraws that row. The praise flag is
     * stored as "1" or "0", matching the server's is_praise strings.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        if (resultCode == 1) {
            if (data == null) {
                Toast.makeText(mActivity, "null", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mActivity, " not null", Toast.LENGTH_SHORT).show();
            }
        }
        if (resultCode == 4 && requestCode == 1) {
            int position = data.getIntExtra("position", 0);
            int praiseNum = data.getIntExtra("praiseNum", 0);
            boolean isPraise = data.getBooleanExtra("isPraise", false);
            int commentNum = data.getIntExtra("commentNum", 0);
            commentList.get(position).setPraiseNum(praiseNum);
            commentList.get(position).setCommentNum(commentNum);
            if (isPraise) {
                commentList.get(position).setPraise("1");
            } else {
                commentList.get(position).setPraise("0");
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * xUtils calls this for the three ids listed in the annotation.
     */
    @Event(value = {R.id.rl_circle_my_question_detail_title_back, R.id.iv_circle_my_question_detail_share, R.id.btn_circle_my_question_detail_commentSubmit})
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.rl_circle_my_question_detail_title_back:    //顶部——返回
                finish();
                break;
            case R.id.iv_circle_my_question_detail_share:     //顶部分享
                showShareDialog();
                break;
            case R.id.btn_circle_my_question_detail_commentSubmit:
                addComment();
                break;
        }
    }


    //弹出分享dialog
    private void showShareDialog() {
        // The dialog and its listeners are built lazily, and closeShareDialog clears the field, so
        // each opening after a close builds a new dialog. The QQ option leaves the dialog open
        // until qqShareListener reports an outcome, while the WeChat options close it right after
        // sending.
        if (sharedialog == null) {
            sharedialog = new ShareDialog(mActivity);
            sharedialog.setShareQQListener(new ShareDialog.onShareQQOnclickListener() {
                @Override
                public void onShareQQClick() {
                    share(0);
                }
            });
            sharedialog.setShareWechatListener(new ShareDialog.onShareWechatOnclickListener() {
                @Override
                public void onWechatClick() {
                    share(1);
                    closeShareDialog();
                }
            });
            sharedialog.setShareMomentListener(new ShareDialog.onShareMomentOnclickListener() {
                @Override
                public void onShareMomentClick() {
                    share(2);
                    closeShareDialog();
                }
            });
            sharedialog.setShareCopyListener(new ShareDialog.onShareCopyOnclickListener() {

                @Override
                public void onShareCopyClick() {
                    // Puts the public share link for this question id on the clipboard.
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // 将文本内容放到系统剪贴板里。
                    cm.setText("http://app.example/share/index.php?module=wendadetail&id=" + questionId);
                    SimpleHUD.showSuccessMessage(mActivity, "复制链接成功");
                    closeShareDialog();
                }
            });
            sharedialog.setCancleListener(new ShareDialog.onCancleDialogOnclickListener() {

                @Override
                public void onCancleClick() {
                    closeShareDialog();
                }
            });
        }
        // Centers the dialog window before showing it.
        sharedialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        sharedialog.show();
    }

    /**
     * Platform 0 is QQ, 1 is a WeChat chat and 2 is the WeChat timeline. The QQ instance is
     * created on first use and then reused.
     */
    private void share(int platform) {
        switch (platform) {
            case 0:
                if (mTencent == null) {
                    mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
                }
                doShareToQQ();
                break;
            case 1:
            case 2:
                doShareToWx(platform);
                break;
        }
    }

    /**
     * Sends a web page link for this question. Title and description come from the header data and
     * stay null until the header has loaded. Platform 1 picks the chat scene and any other value
     * picks the timeline scene.
     */
    private void doShareToWx(int platform) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://app.example/share/index.php?module=wendadetail&id=" + questionId;

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareTitle;
        msg.description = shareContent;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        if (platform == 1) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        TLApplication.iwxapi.sendReq(req);
    }

    /**
     * Gives each request a unique tag, "webpage" followed by the current time in milliseconds; a
     * null type gives the time alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Fills the bundle with the link, the header's title and content, and the first question
     * picture, which is null when there are none. req_type is taken from shareType. The call runs
     * on the main thread, and the null check skips it if no QQ instance exists.
     */
    private void doShareToQQ() {
        qqshare_params.putString("targetUrl", "http://app.example/share/index.php?module=wendadetail&id=" + questionId);
        qqshare_params.putString("title", shareTitle);
        qqshare_params.putString("imageUrl", shareImgUrl);
        qqshare_params.putString("summary", shareContent);
        qqshare_params.putString("appName", "示例课堂");
        qqshare_params.putInt("req_type", shareType);

        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != mTencent) {
                    mTencent.shareToQQ(mActivity, qqshare_params,
                            qqShareListener);
                }
            }
        });
    }

    /**
     * Each outcome shows a message and closes the share dialog; a cancel is reported with the same
     * text as an error.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            SimpleHUD.showSuccessMessage(mActivity, "分享失败");
            closeShareDialog();
        }

        @Override
        public void onComplete(Object response) {
            SimpleHUD.showSuccessMessage(mActivity, "分享成功");
            closeShareDialog();
        }

        @Override
        public void onError(UiError e) {
            SimpleHUD.showSuccessMessage(mActivity, "分享失败");
            closeShareDialog();
        }

    };

    //取消分享dialog
    private void closeShareDialog() {
        // Dismisses the dialog only when its context is still valid and it is showing. The
        // reference is always dropped, so the next showShareDialog builds a new dialog.
        if (sharedialog.isContextValid()) {
            if (sharedialog != null && sharedialog.isShowing()) {
                sharedialog.dismiss();
            }
        }
        sharedialog = null;
    }

    // 添加评论
    RequestParams requestParams;

    /**
     * Only an exactly empty text is rejected, so a text of spaces is sent. The request object is
     * created once and reused for later posts.
     */
    public void addComment() {
        String content = et_circle_my_question_detail_inputComment.getText().toString();
        if (content.equals("")) {
            SimpleHUD.showErrorMessage(mActivity, "请输入回答内容");
        } else {
            SimpleHUD.showLoadingMessage(mActivity, "loading...", true);
            if (requestParams == null) {
                requestParams = new RequestParams("https://app.example/app/index.php?c=Question&a=addAnswerAction");
            }
            requestParams.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
            requestParams.addParameter("question_id", questionId);
            requestParams.addParameter("content", content);
            x.http().post(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    SimpleHUD.dismiss();
                    try {
                        JSONObject obj = new JSONObject(s);
                        String code = obj.getString("code");
                        if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                            // On success, clears the input and refreshes after 100 ms, which
                            // reloads both the header's answer count and page 1 of the answers.
                            et_circle_my_question_detail_inputComment.setText("");
                            SimpleHUD.showSuccessMessage(mActivity, "回复成功");
                            mPtrFrameLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mPtrFrameLayout.autoRefresh(false);
                                }
                            }, 100);
                        } else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                            // A login-expired code opens the login screen; any other code shows
                            // the server's message.
                            startActivity(new Intent(mActivity, LoginActivity.class));
                        } else {
                            SimpleHUD.showErrorMessage(mActivity, obj.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    // On a network error, only the loading indicator is hidden and the input text
                    // is kept.
                    SimpleHUD.dismiss();
                }

                @Override
                public void onCancelled(CancelledException e) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }

    /**
     * Created once and reused for every header request.
     */
    RequestParams headParams = new RequestParams("https://app.example/app/index.php?c=Question&a=getDetailAction");

    //获取头部数据
    public void getQuestionDetailHeadData() {
        // On success, the "row" object fills the header views. On an error code, the message is
        // shown and the refresh indicator is closed. On a login-expired code, isFirst is reset so
        // the next onStart after login refreshes again.
        headParams.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
        headParams.addParameter("id", questionId);
        x.http().post(headParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject obj = new JSONObject(s);
                    String code = obj.getString("code");
                    if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                        JSONObject dataObj = obj.getJSONObject("data");
                        parseHeadViewData(dataObj.getJSONObject("row"));
                        adapter.notifyDataSetChanged();

                    } else if (code.equals(Constant.REQUEST_ERROR_CODE)) {
                        SimpleHUD.showErrorMessage(mActivity, obj.getString("msg"));
                        mPtrFrameLayout.refreshComplete();
                    } else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                        isFirst = true;
                        mPtrFrameLayout.refreshComplete();
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //获取列表数据
    public void getQuestionDetailData(final boolean isRefresh) {
        // Pages are numbered from 1. For example, after page 1 a load-more sets start to 2, and if
        // that request fails onError sets it back to 1, so the retry asks for page 2 again.
        if (isRefresh) {
            start = 1;
        } else {
            start += 1;
        }
        params.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
        params.addParameter("id", questionId);
        params.addParameter("page", start + "");
        params.addParameter("pageSize", Constant.REQUEST_PAGE_SIZE + "");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject obj = new JSONObject(s);
                    String code = obj.getString("code");
                    if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                        JSONObject dataObj = obj.getJSONObject("data");
                        List<CircleQuestionDetailCommentM> dataList = null;
                        // A refresh replaces all answers with the new page 1, hot answers
                        // included.
                        if (isRefresh) {
                            dataList = parseCommentData(isRefresh, dataObj);
                            commentList.clear();
                            // 加上从URL得到数据   然后传入Holder
                            commentList.addAll(dataList);
                            adapter.getDataList().clear();
                            adapter.getDataList().addAll(commentList);
                            adapter.notifyDataSetChanged();
                            mPtrFrameLayout.refreshComplete();
                            // Clears any earlier "no more" state after a refresh; the check below
                            // then sets the final state.
                            mLoadMoreListViewContainer.loadMoreFinish(false, true);
                        } else {
                            // A load-more appends the new page after the answers already loaded.
                            dataList = parseCommentData(isRefresh, dataObj);
                            commentList.addAll(dataList);
                            adapter.getDataList().clear();
                            adapter.getDataList().addAll(commentList);
                            adapter.notifyDataSetChanged();
                        }
                        // A short page ends load-more. On a refresh the count includes hot
                        // answers, so if the page size were 10, a response with 3 hot and 8
                        // regular answers counts as 11 and keeps load-more on.
                        if (dataList.size() < Constant.REQUEST_PAGE_SIZE) {
                            mLoadMoreListViewContainer.loadMoreFinish(false, false);
                        } else {
                            mLoadMoreListViewContainer.loadMoreFinish(false, true);
                        }
                        // Marks the first load as done so onStart no longer refreshes
                        // automatically.
                        isFirst = false;
                        if (isComment) {
                            isComment = false;
                            // Position 0 is the header view, so position 1 is the first answer
                            // row.
                            lv_circle_my_question_detail.setSelection(1);
                        }
                    } else if (code.equals(Constant.REQUEST_ERROR_CODE)) {
                        SimpleHUD.showErrorMessage(mActivity, obj.getString("msg"));
                        mPtrFrameLayout.refreshComplete();
                    } else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                        isFirst = true;
                        mPtrFrameLayout.refreshComplete();
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A failed refresh only closes the indicator. A failed load-more rolls back the
                // page number and shows the tap-to-retry footer.
                if (isRefresh) {
                    mPtrFrameLayout.refreshComplete();
                } else {
                    start--;
                    mLoadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
                }
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //填充数据
    public void parseHeadViewData(JSONObject jsonObject) {
        // Shows the header layout and fills it from the "row" object. It also stores the title,
        // content, author id and first picture for sharing and the avatar dialog. A missing key
        // throws, and the catch stops filling at that point, so later views keep their earlier
        // values. The pic array replaces imageList completely on each call.
        ll_headView.setVisibility(View.VISIBLE);
        try {
            shareTitle = jsonObject.getString("title");
            tv_circle_my_question_detail_title.setText(shareTitle);
            x.image().bind(civ_circle_my_question_detail_head, jsonObject.getString("u_avater"));
            userId = jsonObject.getString("u_userid");
            tv_circle_my_question_detail_userName.setText(jsonObject.getString("u_nickname") + " 发表于 " + jsonObject.getString("addtime"));
            shareContent = jsonObject.getString("content");
            tv_circle_my_question_detail_content.setText(jsonObject.getString("content"));
            tv_circle_my_question_detail_answerNum.setText(jsonObject.getString("comment_num") + "人回答了这个问题");
            JSONArray array = jsonObject.getJSONArray("pic");
            imageList.clear();
            for (int k = 0; k < array.length(); k++) {
                imageList.add(array.getString(k));
            }
            shareImgUrl = imageList.isEmpty() ? null : imageList.get(0);
            mImageAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the question's pictures from imageList and uses the position as the item id.
     */
    class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public Object getItem(int position) {
            return imageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageHolder holder;
            // A new row is inflated only when there is no view to recycle; a recycled row reuses
            // the holder stored in its tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.tl_circle_questions_detail_headview_item, null);
                holder = new ImageHolder();
                holder.iv_circle_question_detail_pic = convertView.findViewById(R.id.iv_circle_question_detail_pic);
                convertView.setTag(holder);
            } else {
                holder = (ImageHolder) convertView.getTag();
            }
            // Loads the picture at this position into the row using the thumbnail image options.
            x.image().bind(holder.iv_circle_question_detail_pic, "" + imageList.get(position),
                    Constant.thumb_options);
            return convertView;
        }

        /**
         * Caches the row's image view so a recycled row needs no findViewById call.
         */
        class ImageHolder {
            ImageView iv_circle_question_detail_pic;
        }
    }

    /**
     * 处理评论数据
     */
    private List<CircleQuestionDetailCommentM> parseCommentData(boolean isRefresh, JSONObject jsonObject) {
        // Only on a refresh, "hotComments" come first, labelled with the hot-answer floor text and
        // flagged as hot. Regular answers follow with their server floor and nested "liuyan_list"
        // replies. A JSONException stops parsing and returns what was finished. For example, if
        // the third regular answer lacks "content", the result holds the hot answers and the first
        // two regular ones, because add runs only after an item is fully filled.
        List<CircleQuestionDetailCommentM> slist = new ArrayList<CircleQuestionDetailCommentM>();
        try {
            if (isRefresh) {
                JSONArray hotArr = jsonObject.getJSONArray("hotComments");
                for (int j = 0; j < hotArr.length(); j++) {
                    JSONObject arrO = hotArr.getJSONObject(j);
                    CircleQuestionDetailCommentM cam = new CircleQuestionDetailCommentM();
                    cam.setFloor("热门回答");
                    cam.setCommentId(arrO.getString("answer_id"));
                    cam.setuAvater(arrO.getString("u_avater"));
                    cam.setuNickname(arrO.getString("u_nickname"));
                    cam.setuUserid(arrO.getString("u_userid"));
                    cam.setAddTime(arrO.getString("addtime"));
                    cam.setPraise(arrO.getString("is_praise"));
                    cam.setPraiseNum(arrO.getInt("praise_num"));
                    cam.setCommentNum(arrO.getInt("comment_num"));
                    cam.setContent(arrO.getString("content"));
                    cam.setHotCommentFlag(true);
                    slist.add(cam);
                }
            }
            JSONArray commArr = jsonObject.getJSONArray("commentList");
            for (int i = 0; i < commArr.length(); i++) {
                JSONObject arrO = commArr.getJSONObject(i);
                CircleQuestionDetailCommentM detailC = new CircleQuestionDetailCommentM();
                detailC.setFloor(arrO.getString("floor"));
                detailC.setCommentId(arrO.getString("answer_id"));
                detailC.setuAvater(arrO.getString("u_avater"));
                detailC.setuNickname(arrO.getString("u_nickname"));
                detailC.setuUserid(arrO.getString("u_userid"));
                detailC.setAddTime(arrO.getString("addtime"));
                detailC.setPraise(arrO.getString("is_praise"));
                detailC.setPraiseNum(arrO.getInt("praise_num"));
                detailC.setCommentNum(arrO.getInt("comment_num"));
                detailC.setContent(arrO.getString("content"));
                detailC.setHotCommentFlag(false);

                //获取留言列表
                JSONArray liuyan = arrO.getJSONArray("liuyan_list");
                // Each nested reply becomes a CircleQuestionDetailCommentItem attached to its
                // answer, kept in server order.
                List<CircleQuestionDetailCommentItem> liuyanList = new ArrayList<CircleQuestionDetailCommentItem>();
                for (int k = 0; k < liuyan.length(); k++) {
                    JSONObject lyObj = liuyan.getJSONObject(k);
                    CircleQuestionDetailCommentItem lyItem = new CircleQuestionDetailCommentItem();
                    lyItem.setId(lyObj.getString("id"));
                    lyItem.setU_avater(lyObj.getString("u_avater"));
                    lyItem.setAddtime(lyObj.getString("addtime"));
                    lyItem.setContent(lyObj.getString("content"));
                    lyItem.setTouserid(lyObj.getString("touserid"));
                    lyItem.setTousername(lyObj.getString("tousername"));
                    lyItem.setU_nickname(lyObj.getString("u_nickname"));
                    lyItem.setU_userid(lyObj.getString("u_userid"));
                    liuyanList.add(lyItem);
                }
                detailC.setCommentItemList(liuyanList);
                slist.add(detailC);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return slist;
    }

}
