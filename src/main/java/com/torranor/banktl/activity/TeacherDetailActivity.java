/*
 * Displays one message in a header above a pull-to-refresh, load-more list of its comments, and
 * lets the user like it, comment, delete a comment, open its picture or play its video, and share
 * it to QQ, WeChat or the clipboard. onCreate resolves msgId from the intent extras or from a
 * link's query string, injects the views and calls init, which wires the header and the list;
 * onStart then starts the first refresh, which sends the detail request and the comment-list
 * request through xUtils. The detail callback fills the header and the share title, text and image
 * fields, while the comment callback pages rows into commentList, which is copied into the adapter
 * after every change. Like, comment and delete responses update the header counters in place, and
 * leaving the screen returns the like flag and both counters to the caller, parsed back out of
 * those counter views.
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;

import com.torranor.banktl.R;
import com.torranor.banktl.activity.pics.PICSActivity;
import com.torranor.banktl.base.APPManager;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.base.TLApplication;
import com.torranor.banktl.model.TeacherDetailCommentM;
import com.torranor.banktl.util.AppUtil;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.LoadMoreFooterView;
import com.torranor.banktl.view.MyCircleImageView;
import com.torranor.banktl.view.MyJCVideoPlayerStandard;
import com.torranor.banktl.view.dialog.ShareDialog;
import com.torranor.banktl.view.dialog.SimpleHUD;
import com.torranor.banktl.view.dialog.UserInfoDialog;
import com.torranor.banktl.viewholders.TeacherDayDetailCommentHolder;
import com.bumptech.glide.Glide;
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
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.wsh_teacher_detail_activity)
public class TeacherDetailActivity extends BaseActivity {
    /**
     * Set to this activity in onCreate and used as the context for dialogs, HUD messages, intents
     * and image loading from inside anonymous callbacks.
     */
    private Activity mActivity;
    /**
     * Added as the list header in init, so every list position is one higher than the matching
     * index in commentList.
     */
    private View headView;
    @ViewInject(R.id.rl_teacher_detail_title_back)
    private RelativeLayout rl_teacher_detail_title_back;
    private LinearLayout ll_teacher_headView;
    @ViewInject(R.id.lv_teacher_detail)
    private ListView lv_teacher_detail;
    private FrameLayout fl_img;
    private ImageView imageView;
    private MyJCVideoPlayerStandard videoplayer;
    @ViewInject(R.id.et_teacher_detail_inputComment)
    private EditText et_teacher_detail_inputComment;
    @ViewInject(R.id.btn_teacher_detail_commentSubmit)
    private TextView btn_teacher_detail_commentSubmit;
    @ViewInject(R.id.iv_teacher_detail_share)
    private ImageView iv_teacher_detail_share;
    private MyCircleImageView civ_iv_teacher_head;
    private TextView tv_iv_teacher_userName;
    private TextView tv_iv_teacher_addTime;
    private TextView tv_iv_teacher_content;
    private TextView tv_iv_teacher_content2;
    private TextView tv_iv_teacher_title;
    private TextView tv_iv_teacher_love_account;
    private TextView tv_iv_teacher_comment_account;
    private ImageView iv_iv_teacher_share;
    private ImageView iv_iv_teacher_love;

    @ViewInject(R.id.lv_teacher_detail_load_more_container)
    private LoadMoreListViewContainer mLoadMoreListViewContainer;
    @ViewInject(R.id.lv_teacher_detail_ptr_frame)
    private PtrFrameLayout mPtrFrameLayout;
    /**
     * Filled only by copying: after each change the adapter's own data list is cleared and
     * refilled from commentList, which is the list the click and delete handlers index into.
     */
    private ListViewDataAdapter<TeacherDetailCommentM> adapter;
    private List<TeacherDetailCommentM> commentList;
    /**
     * Page number of the last comment request: reset to 1 by a refresh, raised by one for each
     * load-more and lowered again when that load-more fails, so a retry asks for the same page.
     */
    private int start = 1;

    /**
     * Identifies the message in every request and in the share URL; it comes from the "msgId"
     * extra in-app or from the "id" query parameter of a link.
     */
    private String msgId;
    /**
     * Filled from the detail response and passed to UserInfoDialog when the avatar is tapped; it
     * is still null if the avatar is tapped before the header has loaded.
     */
    private String userId;
    /**
     * Only used to choose the fallback share title when the message has no title; it is "85" for
     * links and for in-app launches without a "typeId" extra.
     */
    private String typeId;
    /**
     * Decides where onCreate reads msgId from; it defaults to true, so an intent without the extra
     * is treated as an in-app launch.
     */
    private boolean isInApp;
    /**
     * Sent as the "req_type" value of the QQ share bundle.
     */
    private int shareType = 1;
    private Tencent mTencent;
    private ShareDialog sharedialog;
    /**
     * One bundle reused for every QQ share; doShareToQQ overwrites each key before sharing, so
     * values from an earlier share do not linger.
     */
    final Bundle qqshare_params = new Bundle();
    private String shareTitle;
    private String shareContent;
    private String shareImgUrl;
    /**
     * Holds the first picture URL once the header has loaded without a video, and is handed to
     * PICSActivity when the picture is tapped.
     */
    private ArrayList<String> imageList;
    /**
     * Gates the automatic refresh in onStart: it becomes false after the first successful comment
     * page and is set back to true on a login-expired reply, so coming back from the login screen
     * reloads the page.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        APPManager.getInstance().pushOneActivity(TeacherDetailActivity.this);
        mActivity = TeacherDetailActivity.this;
        imageList = new ArrayList<>();
        // Without the extra this is true, so only callers that pass false explicitly take the link
        // branch below.
        isInApp = getIntent().getBooleanExtra("isInApp", true);
        if (isInApp) {
            msgId = getIntent().getStringExtra("msgId");
            typeId = getIntent().hasExtra("typeId") ? getIntent().getStringExtra("typeId") : "85";
        } else {
            // opened from a link: the message id comes from the URI
            msgId = getIntent().getData().getQueryParameter("id");
            typeId = "85";
        }
        // Must run before init, because init uses the injected list view, refresh frame and
        // load-more container.
        x.view().inject(TeacherDetailActivity.this);
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The refresh is delayed by 300 ms; autoRefresh triggers the onRefreshBegin handler set in
        // init, which loads both the header and the first comment page.
        if (isFirst) {
            mPtrFrameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPtrFrameLayout.autoRefresh(false);
                }
            }, 300);
        }
    }

    @Override
    public void onBackPressed() {
        // When JZVideoPlayer.backPress reports that it handled the press, nothing else happens;
        // otherwise the like flag and both counters are returned to the caller before the screen
        // closes.
        if (!JZVideoPlayer.backPress()) {
            Intent intent = new Intent();
            intent.putExtra("isLove", isLove);
            // Both counters are parsed from their text views, so they must hold integer text at
            // this point or parseInt throws.
            intent.putExtra("loveNum", Integer.parseInt(tv_iv_teacher_love_account.getText().toString()));
            intent.putExtra("commentNum", Integer.parseInt(tv_iv_teacher_comment_account.getText().toString()));
            setResult(RESULT_OK, intent);
            this.finish();
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the QQ SDK so that qqShareListener hears how a share started by
        // doShareToQQ ended.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops and releases any playing video whenever the screen leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }

    public void init() {
        // The header is inflated without a parent and added before setAdapter at the end of init,
        // an order older Android ListView versions require for header views.
        headView = getLayoutInflater().inflate(R.layout.tl_teacher_day_item, null);
        lv_teacher_detail.addHeaderView(headView);

        ll_teacher_headView = headView.findViewById(R.id.ll_teacher_headView);
        fl_img = headView.findViewById(R.id.fl_img);
        imageView = headView.findViewById(R.id.image_view);
        videoplayer = headView.findViewById(R.id.videoplayer);

        civ_iv_teacher_head = headView.findViewById(R.id.civ_iv_teacher_head);
        tv_iv_teacher_userName = headView.findViewById(R.id.tv_iv_teacher_userName);
        tv_iv_teacher_addTime = headView.findViewById(R.id.tv_iv_teacher_addTime);
        tv_iv_teacher_content = headView.findViewById(R.id.tv_iv_teacher_content);
        tv_iv_teacher_content2 = headView.findViewById(R.id.tv_iv_teacher_content2);
        tv_iv_teacher_title = headView.findViewById(R.id.tv_iv_teacher_title);
        tv_iv_teacher_love_account = headView.findViewById(R.id.tv_iv_teacher_love_account);
        tv_iv_teacher_comment_account = headView.findViewById(R.id.tv_iv_teacher_comment_account);
        iv_iv_teacher_share = headView.findViewById(R.id.iv_iv_teacher_share);
        iv_iv_teacher_love = headView.findViewById(R.id.iv_iv_teacher_love);

        // The inflated item layout has two variants; this screen shows teacher_view_2 and hides
        // teacher_view_1.
        headView.findViewById(R.id.teacher_view_2).setVisibility(View.VISIBLE);
        headView.findViewById(R.id.teacher_view_1).setVisibility(View.GONE);

        civ_iv_teacher_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoDialog dialog = new UserInfoDialog(mActivity, userId);
                dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
                dialog.show();
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, PICSActivity.class);
                // Opens the picture viewer at page 0 with the list filled by parseHeadViewData,
                // which holds the first picture URL.
                intent.putStringArrayListExtra("pics", imageList);
                intent.putExtra("page", 0);
                startActivity(intent);
            }
        });
        iv_iv_teacher_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });
        iv_iv_teacher_love.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The heart icon reuses addComment with true, which sends the like toggle instead
                // of a comment.
                addComment(true);
            }
        });
        commentList = new ArrayList<>();
        adapter = new ListViewDataAdapter<TeacherDetailCommentM>();
        // The adapter builds each row with TeacherDayDetailCommentHolder.
        adapter.setViewHolderClass(TeacherDetailActivity.this, TeacherDayDetailCommentHolder.class);

        // Keeps the refresh header showing for at least 1000 ms, even when both requests return
        // sooner.
        mPtrFrameLayout.setLoadingMinTime(1000);
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling down only starts a refresh when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, lv_teacher_detail, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // After a 500 ms delay both requests are sent; only the comment-list callback ends
                // the refresh on success, while the detail callback ends it only on an error or
                // expired-login reply.
                mPtrFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getTeacherDetailHeadData();
                        getTeacherDetailData(true);
                    }
                }, 500);
            }
        });

        // With auto load-more the next page is requested when the list reaches its end; the footer
        // view starts hidden and is driven by the container as its UI handler.
        mLoadMoreListViewContainer.setAutoLoadMore(true);
        final LoadMoreFooterView loadMoreFooterView = new LoadMoreFooterView(this);
        loadMoreFooterView.setVisibility(View.GONE);
        mLoadMoreListViewContainer.setLoadMoreView(loadMoreFooterView);
        mLoadMoreListViewContainer.setLoadMoreUIHandler(loadMoreFooterView);
        mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Waits 1000 ms before asking for the next page, which getTeacherDetailData(false)
                // computes by incrementing start.
                mLoadMoreListViewContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getTeacherDetailData(false);
                    }
                }, 1000);
            }
        });
        lv_teacher_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                if (position > 0 && commentList.get(position - 1).isDelete()) {
                    // Only rows whose model reports isDelete open the delete popup; the comment id
                    // and its commentList index are captured for the delete request.
                    showDeleteDialog(position - 1, commentList.get(position - 1).getId());
                }
            }
        });
        lv_teacher_detail.setAdapter(adapter);
    }

    /**
     * xUtils binds both clicks here; the title back button returns the same result as
     * onBackPressed but does not ask the video player first.
     */
    @Event({R.id.rl_teacher_detail_title_back, R.id.btn_teacher_detail_commentSubmit})
    private void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.rl_teacher_detail_title_back:
                Intent intent = new Intent();
                intent.putExtra("isLove", isLove);
                // Like onBackPressed, this needs both counter views to hold integer text.
                intent.putExtra("loveNum", Integer.parseInt(tv_iv_teacher_love_account.getText().toString()));
                intent.putExtra("commentNum", Integer.parseInt(tv_iv_teacher_comment_account.getText().toString()));
                setResult(RESULT_OK, intent);
                this.finish();
                break;
            case R.id.btn_teacher_detail_commentSubmit:
                // Posts the text in the input box as a new comment.
                addComment(false);
                break;
        }
    }

    /**
     * The dialog is built lazily; closeShareDialog sets the field back to null, so the next call
     * builds a new dialog with fresh listeners.
     */
    private void showShareDialog() {
        if (sharedialog == null) {
            sharedialog = new ShareDialog(mActivity);
            sharedialog.setShareQQListener(new ShareDialog.onShareQQOnclickListener() {
                @Override
                public void onShareQQClick() {
                    // The QQ choice does not close the dialog here; qqShareListener closes it when
                    // the QQ share reports its outcome.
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
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the same share URL used for WeChat and QQ, built from msgId, then
                    // confirms with a HUD message.
                    cmb.setText("http://school.example/portal/share/index.php?module=teacherdaydetail&id=" + msgId);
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
        // Centers the dialog before each show.
        sharedialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        sharedialog.show();
    }

    /**
     * Target 0 shares to QQ, 1 to a WeChat chat and 2 to the WeChat timeline; the Tencent instance
     * is created on the first QQ share and reused afterwards.
     */
    private void share(int target) {
        switch (target) {
            case 0:
                if (mTencent == null) {
                    mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
                }
                doShareToQQ();
                break;
            case 1:
            case 2:
                doShareToWx(target);
                break;
        }
    }

    private void doShareToWx(int wx) {
        WXWebpageObject wxWebpageObject = new WXWebpageObject();
        wxWebpageObject.webpageUrl = "http://school.example/portal/share/index.php?module=teacherdaydetail&id=" + msgId;
        WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
        // Title and description come from the detail response, so they are still null if the
        // header has not loaded yet.
        msg.title = shareTitle;
        msg.description = shareContent;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // Target 1 sends to a chat session; any other value, which here means 2, sends to the
        // timeline.
        if (wx == 1) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        // Sends the request through the WeChat API object held by TLApplication.
        TLApplication.iwxapi.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // Prefixes the current time in milliseconds with the type, giving "webpage" followed by
        // the millisecond digits for WeChat shares; a null type yields the digits alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void doShareToQQ() {
        qqshare_params.putString("targetUrl", "http://school.example/portal/share/index.php?module=teacherdaydetail&id=" + msgId);
        qqshare_params.putString("title", shareTitle);
        // shareImgUrl is the first picture of the message, or empty when it has none.
        qqshare_params.putString("imageUrl", shareImgUrl);
        qqshare_params.putString("summary", shareContent);
        qqshare_params.putString("appName", "示例学院");
        qqshare_params.putInt("req_type", shareType);
        // The share call is posted to the SDK's main-thread handler and skipped if no Tencent
        // instance exists.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != mTencent) {
                    mTencent.shareToQQ(mActivity, qqshare_params, qqShareListener);
                }
            }
        });
    }

    /**
     * Every outcome of a QQ share closes the share dialog; cancel and error show the same failure
     * text and completion shows the success text.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            SimpleHUD.showSuccessMessage(mActivity, "分享失败");
            closeShareDialog();
        }

        @Override
        public void onComplete(Object arg0) {
            SimpleHUD.showSuccessMessage(mActivity, "分享成功");
            closeShareDialog();
        }

        @Override
        public void onError(UiError arg0) {
            SimpleHUD.showSuccessMessage(mActivity, "分享失败");
            closeShareDialog();
        }
    };

    private void closeShareDialog() {
        // The dialog is dismissed only while its context is valid and it is showing, but the field
        // is cleared in every case.
        if (sharedialog != null && sharedialog.isContextValid() && sharedialog.isShowing()) {
            sharedialog.dismiss();
        }
        sharedialog = null;
    }

    /**
     * 0 means the message is not liked by this user and any other value means it is; it is set
     * from the detail response and from each like reply, and returned to the caller as "isLove".
     */
    private int isLove;
    /**
     * Rebuilt on every addComment call with the like or comment endpoint.
     */
    RequestParams requestParams;

    /**
     * With islove true this toggles the like on the message; with false it posts the input text as
     * a top-level comment, sent with comment_id "0".
     */
    public void addComment(final boolean islove) {
        if (!islove) {
            // Only comments need text; an empty box shows an error and sends nothing, while text
            // made only of spaces still passes.
            if (et_teacher_detail_inputComment.getText().toString().equals("")) {
                SimpleHUD.showErrorMessage(mActivity, "请输入回答内容");
                return;
            }
        }
        // The loading HUD is dismissed in both onSuccess and onError.
        SimpleHUD.showLoadingMessage(mActivity, "loading...", true);
        if (islove) {
            requestParams = new RequestParams("https://school.example/portal/app/index.php?c=TeacherdayMessage&a=loveAction");
        } else {
            requestParams = new RequestParams("https://school.example/portal/app/index.php?c=TeacherdayMessage&a=addCommentAction");
            requestParams.addParameter("comment_id", "0");
            requestParams.addParameter("content", et_teacher_detail_inputComment.getText().toString());
        }
        // The token is read from SP on every request, with an empty string when none is stored.
        requestParams.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
        requestParams.addParameter("teacherday_message_id", msgId);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                SimpleHUD.dismiss();
                try {
                    JSONObject obj = new JSONObject(result);
                    String code = obj.getString("code");
                    if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                        if (islove) {
                            // The server reports the new like state and the counter is adjusted
                            // locally: for example, a count of 12 with a reply of is_love 0 shows
                            // 11 and the empty heart, while a reply of 1 shows 13 and the filled
                            // heart.
                            isLove = obj.getJSONObject("data").optInt("is_love");
                            int loveNum = Integer.parseInt(tv_iv_teacher_love_account.getText().toString());
                            if (isLove == 0) {
                                loveNum = loveNum - 1;
                                tv_iv_teacher_love_account.setText("" + loveNum);
                                iv_iv_teacher_love.setImageResource(R.mipmap.course_detail_unlike);
                            } else {
                                loveNum = loveNum + 1;
                                tv_iv_teacher_love_account.setText("" + loveNum);
                                iv_iv_teacher_love.setImageResource(R.mipmap.course_detail_like);
                            }
                        } else {
                            // After a successful comment the box is cleared and a refresh follows
                            // 100 ms later, reloading the header counts and the first comment
                            // page.
                            et_teacher_detail_inputComment.setText("");
                            SimpleHUD.showSuccessMessage(mActivity, "评论成功");
                            mPtrFrameLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mPtrFrameLayout.autoRefresh(false);
                                }
                            }, 100);
                        }
                    } else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                        // An expired login opens the login screen without closing this one.
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    } else {
                        SimpleHUD.showErrorMessage(mActivity, obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                SimpleHUD.dismiss();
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
     * Both request objects are created once with the activity and reused for every header and
     * comment-list request, with their parameters added on each call.
     */
    RequestParams detailParams = new RequestParams("https://school.example/portal/app/index.php?c=TeacherdayMessage&a=getDetailAction");
    RequestParams commentListParams = new RequestParams("https://school.example/portal/app/index.php?c=TeacherdayMessage&a=getCommentListAction");

    /**
     * Posts the detail request for msgId; on success the "row" object is handed to
     * parseHeadViewData and the list is redrawn so the header updates.
     */
    public void getTeacherDetailHeadData() {
        detailParams.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
        detailParams.addParameter("id", msgId);
        x.http().post(detailParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("bbbb", "===========>" + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    String code = obj.getString("code");
                    if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                        JSONObject dataObj = obj.getJSONObject("data");
                        parseHeadViewData(dataObj.getJSONObject("row"));
                        adapter.notifyDataSetChanged();
                    } else if (code.equals(Constant.REQUEST_ERROR_CODE)) {
                        SimpleHUD.showErrorMessage(mActivity, obj.getString("msg"));
                        // On an error reply the refresh spinner is stopped here, because the
                        // comment callback may not run its own success path.
                        mPtrFrameLayout.refreshComplete();
                    } else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                        // Setting isFirst again makes onStart reload the screen once the user
                        // comes back from login.
                        isFirst = true;
                        mPtrFrameLayout.refreshComplete();
                        mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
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
     * Used for the author avatar: drawn circular, not kept in the memory cache, and replaced by
     * the default head image when loading fails.
     */
    ImageOptions options = new ImageOptions.Builder()
            .setFailureDrawableId(R.mipmap.tl_user_default_head_img)
            .setUseMemCache(false)
            .setCircular(true)
            .setIgnoreGif(false)
            .build();

    /**
     * A refresh asks for page 1 and replaces the list; a load-more asks for start plus one and
     * appends, so the list grows one server page at a time.
     */
    public void getTeacherDetailData(final boolean isRefresh) {
        if (isRefresh) {
            start = 1;
        } else {
            start++;
        }
        commentListParams.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
        commentListParams.addParameter("teacherday_message_id", msgId);
        // Page number and page size are sent as strings.
        commentListParams.addParameter("page", start + "");
        commentListParams.addParameter("pageSize", Constant.REQUEST_PAGE_SIZE + "");
        x.http().post(commentListParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("bbbb2", "===========>" + result);
                try {
                    JSONObject obj = new JSONObject(result);
                    String code = obj.getString("code");
                    if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                        List<TeacherDetailCommentM> dataList;
                        if (isRefresh) {
                            dataList = parseCommentData(isRefresh, obj.getJSONArray("data"));
                            // On refresh the new page replaces commentList, then the adapter copy,
                            // and the pull-to-refresh is ended.
                            commentList.clear();
                            commentList.addAll(dataList);
                            adapter.getDataList().clear();
                            adapter.getDataList().addAll(commentList);
                            adapter.notifyDataSetChanged();

                            mPtrFrameLayout.refreshComplete();
                            mLoadMoreListViewContainer.loadMoreFinish(false, true);
                        } else {
                            dataList = parseCommentData(isRefresh, obj.getJSONArray("data"));
                            // On load-more the page is appended to commentList and the adapter
                            // copy is rebuilt from the whole list.
                            commentList.addAll(dataList);
                            adapter.getDataList().clear();
                            adapter.getDataList().addAll(commentList);
                            adapter.notifyDataSetChanged();
                        }
                        // A short page means there is nothing more to load: with a page size of
                        // 10, a reply of 7 rows stops further load-more while a full 10 keeps it
                        // enabled.
                        if (dataList.size() < Constant.REQUEST_PAGE_SIZE) {
                            mLoadMoreListViewContainer.loadMoreFinish(false, false);
                        } else {
                            mLoadMoreListViewContainer.loadMoreFinish(false, true);
                        }
                        // Only a successful comment page clears isFirst, so onStart keeps
                        // refreshing on every start until one succeeds.
                        isFirst = false;
                    } else if (code.equals(Constant.REQUEST_ERROR_CODE)) {
                        SimpleHUD.showErrorMessage(mActivity, obj.getString("msg"));
                        mPtrFrameLayout.refreshComplete();
                    } else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                        isFirst = true;
                        mPtrFrameLayout.refreshComplete();
                        mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed refresh just ends the spinner; a failed load-more undoes the page
                // increment, so after loading page 2 fails start returns to 1 and the next attempt
                // again asks for page 2.
                if (isRefresh) {
                    mPtrFrameLayout.refreshComplete();
                } else {
                    start--;
                    // Shows the error in the footer, which invites a tap to retry.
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
     * Fills the header from the detail row: author, time, text, title, counters and like icon,
     * then either the video player, the picture or no media, and stores the share title, text and
     * image URL on the way.
     */
    public void parseHeadViewData(JSONObject jsonObject) {
        ll_teacher_headView.setVisibility(View.VISIBLE);
        try {
            userId = jsonObject.getString("u_userid");
            shareContent = jsonObject.getString("content");
            // Reading "pic" this early means a row without that array throws before the display
            // fields below are filled, and the catch logs it.
            jsonObject.getJSONArray("pic");
            x.image().bind(civ_iv_teacher_head, jsonObject.optString("u_avater"), options);
            tv_iv_teacher_userName.setText(jsonObject.optString("u_nickname"));
            tv_iv_teacher_addTime.setText(jsonObject.optString("addtime"));
            tv_iv_teacher_content.setText(jsonObject.optString("content"));
            tv_iv_teacher_content.setVisibility(View.VISIBLE);
            tv_iv_teacher_content2.setVisibility(View.GONE);
            // Without a title the title view is hidden and the share title falls back to one of
            // two fixed texts, chosen by whether typeId is "85".
            if (jsonObject.optString("title").equals("")) {
                tv_iv_teacher_title.setVisibility(View.GONE);
                shareTitle = jsonObject.optString("title");
                if (typeId.equals("85")) {
                    shareTitle = "瞧！我们示例人 “三誉三感”小视频";
                } else {
                    shareTitle = "示例学院教师节表白墙";
                }
            } else {
                shareTitle = jsonObject.optString("title");
                tv_iv_teacher_title.setVisibility(View.VISIBLE);
                tv_iv_teacher_title.setText(jsonObject.getString("title"));
            }
            // The counters are kept as text; the like and delete handlers and the result sent back
            // on exit all parse these views.
            tv_iv_teacher_love_account.setText(jsonObject.optString("love_num"));
            tv_iv_teacher_comment_account.setText(jsonObject.optString("comment_num"));
            isLove = jsonObject.optInt("is_love");
            if (isLove == 0) {
                iv_iv_teacher_love.setImageResource(R.mipmap.course_detail_unlike);
            } else {
                iv_iv_teacher_love.setImageResource(R.mipmap.course_detail_like);
            }

            // Media is shown only when the row has at least one picture; that first picture also
            // becomes the QQ share image.
            if (jsonObject.getJSONArray("pic").length() > 0) {
                shareImgUrl = jsonObject.getJSONArray("pic").optString(0);
                fl_img.setVisibility(View.VISIBLE);
                // A video takes precedence over the picture; both are shown at the screen width
                // minus the margin on each side, with a 5:7 height ratio.
                if (jsonObject.getJSONArray("video").length() > 0) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoplayer.getLayoutParams();
                    // For example, on a 1080 px wide screen with a 20 px margin the width is 1080
                    // - 40 = 1040 px and the height is 1040 * 5 / 7 = 742 px after integer
                    // division.
                    layoutParams.width = AppUtil.getDisplayMetrics(mActivity).widthPixels - getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_10) * 2;
                    layoutParams.height = layoutParams.width * 5 / 7;
                    videoplayer.setLayoutParams(layoutParams);
                    imageView.setVisibility(View.GONE);
                    videoplayer.setVisibility(View.VISIBLE);
                    videoplayer.setUp(jsonObject.getJSONArray("video").optString(0), 0, "");
                    // Clicking the start button programmatically starts playback as soon as the
                    // header loads.
                    videoplayer.startButton.performClick();
                } else {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                    layoutParams.width = AppUtil.getDisplayMetrics(mActivity).widthPixels - getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_10) * 2;
                    layoutParams.height = layoutParams.width * 5 / 7;
                    imageView.setLayoutParams(layoutParams);
                    imageView.setVisibility(View.VISIBLE);
                    videoplayer.setVisibility(View.GONE);
                    // The viewer list is reset to just the first picture, so a repeated refresh
                    // does not add duplicates.
                    imageList.clear();
                    imageList.add(jsonObject.getJSONArray("pic").optString(0));
                    Glide.with(mActivity)
                            .load(jsonObject.getJSONArray("pic").optString(0))
                            .into(imageView);
                }
            } else {
                // With no pictures the media frame is hidden and QQ shares go out with an empty
                // image URL.
                shareImgUrl = "";
                fl_img.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            Log.e("-------->", "--------------------------教师留言表白详情 头部数据解析出错了------------>");
            e.printStackTrace();
        }
    }

    /**
     * Maps each JSON object to a comment model; optString gives an empty string for missing
     * fields, and an element that is not an object ends the loop, returning the rows parsed up to
     * that point.
     */
    private List<TeacherDetailCommentM> parseCommentData(boolean isRefresh, JSONArray jsonArr) {
        List<TeacherDetailCommentM> slist = new ArrayList<>();
        try {
            for (int j = 0; j < jsonArr.length(); j++) {
                JSONObject arrO = jsonArr.getJSONObject(j);
                TeacherDetailCommentM cam = new TeacherDetailCommentM();
                cam.setId(arrO.optString("id"));
                cam.setU_userid(arrO.optString("u_userid"));
                cam.setU_nickname(arrO.optString("u_nickname"));
                cam.setContent(arrO.optString("content"));
                // The raw "is_delete" string is passed to the model, whose isDelete decides
                // whether a tap offers deletion.
                cam.setDelete(arrO.optString("is_delete"));
                cam.setAddtime(arrO.optString("addtime"));
                slist.add(cam);
            }
        } catch (JSONException e) {
            Log.e("-------->", "--------------------------教师节留言详情 评论模块数据解析出错了------------>");
            e.printStackTrace();
        }
        return slist;
    }

    /**
     * Hides the keyboard, shows a bottom popup with delete and cancel buttons, and dims the window
     * to half opacity while it is open.
     */
    private void showDeleteDialog(final int position, final String id) {
        AppUtil.closeSoftInput(mActivity);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.tl_teacher_day_delete_pop, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        popupWindow.setOutsideTouchable(true);
        View parent = LayoutInflater.from(mActivity).inflate(R.layout.tl_teacher_day_msg_add, null);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        // Every way the popup closes, whether a button or an outside touch, restores full window
        // opacity through this listener.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params.alpha = 1f;
                getWindow().setAttributes(params);
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.btn_teacherday_pop_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the delete request with the captured index and id, then closes the popup
                // without waiting for the reply.
                deleteTeacherDayComment(position, id);
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.btn_teacherday_pop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    RequestParams deleteParams;

    /**
     * Posts the delete for the comment id; on success the row at position is removed from
     * commentList, the adapter copy is rebuilt and the comment counter drops by one.
     */
    public void deleteTeacherDayComment(final int position, String id) {
        SimpleHUD.showLoadingMessage(mActivity, "loading...", true);
        deleteParams = new RequestParams("https://school.example/portal/app/index.php?c=TeacherdayMessage&a=delTeacherdayMessageCommentAction");
        deleteParams.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
        deleteParams.addParameter("id", id);
        deleteParams.addParameter("teacherday_message_id", msgId);
        x.http().post(deleteParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                SimpleHUD.dismiss();
                try {
                    JSONObject obj = new JSONObject(result);
                    String code = obj.getString("code");
                    if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                        Toast.makeText(mActivity, "删除成功", Toast.LENGTH_SHORT).show();
                        // position is the commentList index captured when the row was tapped,
                        // which is the list position minus the header.
                        commentList.remove(position);
                        adapter.getDataList().clear();
                        adapter.getDataList().addAll(commentList);
                        adapter.notifyDataSetChanged();
                        // For example, a counter showing 5 becomes 4 after one successful delete.
                        tv_iv_teacher_comment_account.setText("" + (Integer.parseInt(tv_iv_teacher_comment_account.getText().toString()) - 1));
                    } else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    } else {
                        SimpleHUD.showErrorMessage(mActivity, obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                SimpleHUD.dismiss();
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
