/*
 * Shows one discussion topic: a header with its picture, title, subtitle and people count, a
 * pageable list of user comments switchable between hot and new ordering, a comment box, and a
 * share dialog for QQ, WeChat chat, WeChat Moments or a copied link. A pull refresh reloads the
 * header through getDetailData and page one of the new list through reqData, and load-more fetches
 * further pages of whichever list is selected. The fields currentPage, isHotLoadMore and hasnomore
 * carry paging state between these calls. Header text fields fill the title, summary and image
 * used when sharing, and scrolling fades a white title bar in over the header.
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.torranor.banktl.R;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.base.TLApplication;
import com.torranor.banktl.model.TopicKfListM;
import com.torranor.banktl.util.AppUtil;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.MyCircleImageView;
import com.torranor.banktl.view.RefreshHeadview;
import com.torranor.banktl.view.RefreshLoadMoreFooter;
import com.torranor.banktl.view.dialog.ShareDialog;
import com.torranor.banktl.view.dialog.SimpleHUD;
import com.torranor.banktl.view.dialog.UserInfoDialog;
import com.tencent.connect.common.Constants;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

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
 * 话题详情
 */
@ContentView(R.layout.tl_topic_detail_activity)
public class CircleTopicDetailActivity extends BaseActivity implements View.OnClickListener {
    //标题栏
    @ViewInject(R.id.rl_kf_titlebar)
    private RelativeLayout rl_kf_titlebar;

    /**
     * The back, share and title-bar fields from the activity layout form the fixed title bar; the
     * header view carries a second copy with the suffix 2, and onScrolled shows one or the other.
     */
    @ViewInject(R.id.iv_topic_kf_back)
    private ImageView iv_topic_kf_back;
    //右上角
    @ViewInject(R.id.rl_btn_topic_kf_share)
    private RelativeLayout rl_btn_topic_kf_share;
    //kf
    @ViewInject(R.id.kf_listView)
    private RecyclerView kf_listView;

    //头部视图
    private View headView;
    //头图
    @ViewInject(R.id.iv_topic_kf_thumb)
    private ImageView iv_topic_kf_thumb;
    //人数
    @ViewInject(R.id.ll_topic_kf_people_num)
    private LinearLayout ll_topic_kf_people_num;
    /**
     * The header TextViews and the thumb ImageView are injected here, then reassigned in initView
     * to the views inside the adapter's header, which are the ones later filled with data.
     */
    @ViewInject(R.id.tv_topic_kf_people_num)
    private TextView tv_topic_kf_people_num;
    //标题
    @ViewInject(R.id.tv_topic_kf_title)
    private TextView tv_topic_kf_title;
    //内容
    @ViewInject(R.id.tv_topic_kf_content)
    private TextView tv_topic_kf_content;
    //标签栏
    @ViewInject(R.id.tv_topic_kf_hot)
    private TextView tv_topic_kf_hot;
    /**
     * The hot and new labels act as tabs; changeColor marks the active one bold and darker.
     */
    @ViewInject(R.id.tv_topic_kf_new)
    private TextView tv_topic_kf_new;
    //底部
    @ViewInject(R.id.et_topic_kf_detail_input)
    private EditText et_topic_kf_detail_input;
    /**
     * Clicking this runs onClickEvent, which submits the input through addComment only when it is
     * non-empty.
     */
    @ViewInject(R.id.btn_topic_kf_detail_submit)
    private TextView btn_topic_kf_detail_submit;
    //滑动
    @ViewInject(R.id.topic_xrefreshview)
    private XRefreshView topic_xrefreshview;

    /**
     * Filled by getDetailData and read by both share paths; they stay null until the detail
     * request has succeeded.
     */
    private String title;
    private String short_content;
    private String pic_url;

    /**
     * Holds this activity for callbacks and adapters; topicId comes from the launching Intent and
     * is sent with every request.
     */
    private Activity mActivity;
    private String topicId;

    private KfAdapter kfAdapter;
    private List<TopicKfListM> kfList;
    /**
     * currentPage is the last page requested; each list reset sets it to 0 and reqData increments
     * it before sending, so the first request asks for page 1.
     */
    private int currentPage = 0;
    /**
     * isHotLoadMore chooses which list load-more continues; hasnomore becomes true once a page
     * returns fewer rows than the page size, and then load-more stops without a request.
     */
    private boolean isHotLoadMore = true;
    private boolean hasnomore = false;

    /**
     * Title bar height in pixels, used in onScrolled as the scroll distance over which the fixed
     * bar fades from clear to opaque white.
     */
    private int height;
    private RequestParams detailParams;
    private RequestParams kfParams;

    /**
     * One Bundle reused for every QQ share; doShareToQQ overwrites all its keys each time, with
     * shareType sent as req_type.
     */
    final Bundle qqshare_params = new Bundle();
    private Tencent mTencent;
    IUiListener qqShareListener;
    private ShareDialog sharedialog;
    private int shareType = 1;

    /**
     * The title-bar copies inside the header view, which keep the back and share buttons visible
     * while the list sits at its top.
     */
    private RelativeLayout rl_kf_titlebar2;
    private RelativeLayout rl_btn_topic_kf_share2;
    private ImageView iv_topic_kf_back2;

    {
        // Built in the instance initializer so it exists before any share; it receives QQ results
        // both from shareToQQ and from onActivityResult.
        qqShareListener = new IUiListener() {
            @Override
            public void onCancel() {
                SimpleHUD.showSuccessMessage(CircleTopicDetailActivity.this, "分享失败");
                // Each QQ outcome closes the share dialog, since the QQ button itself leaves it
                // open.
                closeShareDialog();
            }

            @Override
            public void onComplete(Object response) {
                SimpleHUD.showSuccessMessage(CircleTopicDetailActivity.this, "分享成功");
                closeShareDialog();
            }

            @Override
            public void onError(UiError e) {
                SimpleHUD.showSuccessMessage(CircleTopicDetailActivity.this, "分享失败");
                closeShareDialog();
            }
        };
    }

    /**
     * Built once and reused; addComment and clickZan clear their parameters before each post.
     */
    RequestParams addKfParams = new RequestParams("https://school.example/app/index.php?c=Say&a=addSayAction");
    RequestParams zanParams = new RequestParams("https://school.example/app/index.php?c=Say&a=praiseAction");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // getStringExtra gives null when the launcher sent no id, and that null then goes into
        // every request and share link.
        topicId = getIntent().getStringExtra("id");
        initView();
    }


    private void initView() {
        // The detail request object is reused across refreshes; getDetailData clears it first.
        detailParams = new RequestParams("https://school.example/app/index.php?c=Say&a=getSayTopicInfoAction");
        kfList = new ArrayList<>();

        kfAdapter = new KfAdapter();

        //添加头部
        height = getResources().getDimensionPixelSize(R.dimen.app_title_bar_height);

        // The header is inflated by the adapter into the list, so its views scroll with the rows
        // and must be found from headView, not through injection.
        headView = kfAdapter.setHeaderView(R.layout.tl_topic_detail_activity_headview, kf_listView);

        iv_topic_kf_back2 = headView.findViewById(R.id.iv_topic_kf_back2);
        rl_btn_topic_kf_share2 = headView.findViewById(R.id.rl_btn_topic_kf_share2);

        rl_kf_titlebar2 = headView.findViewById(R.id.rl_kf_titlebar2);

        iv_topic_kf_thumb = headView.findViewById(R.id.iv_topic_kf_thumb);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_topic_kf_thumb.getLayoutParams();
        // Thumb is screen-wide at a 2:1 ratio; a 1080 pixel wide screen gives a 540 pixel tall
        // image.
        params.width = AppUtil.getDisplayMetrics(mActivity).widthPixels;
        params.height = params.width / 2;

        iv_topic_kf_thumb.setLayoutParams(params);

        tv_topic_kf_people_num = headView.findViewById(R.id.tv_topic_kf_people_num);
        tv_topic_kf_title = headView.findViewById(R.id.tv_topic_kf_title);
        tv_topic_kf_content = headView.findViewById(R.id.tv_topic_kf_content);
        tv_topic_kf_hot = headView.findViewById(R.id.tv_topic_kf_hot);
        tv_topic_kf_new = headView.findViewById(R.id.tv_topic_kf_new);

        ll_topic_kf_people_num = headView.findViewById(R.id.ll_topic_kf_people_num);
        // Sets the count badge background to about half opacity, 127 of 255.
        ll_topic_kf_people_num.getBackground().setAlpha(127);

        // Header buttons get the plain onClick path because they are not part of the injected
        // content view that @Event binds.
        iv_topic_kf_back2.setOnClickListener(this);
        rl_btn_topic_kf_share2.setOnClickListener(this);
        tv_topic_kf_new.setOnClickListener(this);
        tv_topic_kf_hot.setOnClickListener(this);

        kf_listView.setLayoutManager(new LinearLayoutManager(mActivity));
        kf_listView.setAdapter(kfAdapter);

        topic_xrefreshview.setPullLoadEnable(true);
        topic_xrefreshview.setMoveForHorizontal(true);

        topic_xrefreshview.setCustomHeaderView(new RefreshHeadview(this));

        topic_xrefreshview.setAutoLoadMore(true);

        RefreshLoadMoreFooter refreshLoadMoreFooter = new RefreshLoadMoreFooter(this);
        refreshLoadMoreFooter.setLoad_nomore("已经全部加载完毕");
        kfAdapter.setCustomLoadMoreView(refreshLoadMoreFooter);

        // Both callbacks post with a short delay so the refresh header or footer animation shows
        // before work starts.
        topic_xrefreshview.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh always returns to the new tab, resets the end flag and page
                        // counter, then reloads the header and page one of the new list.
                        isHotLoadMore = false;
                        hasnomore = false;

                        changeColor(1);
                        currentPage = 0;

                        getDetailData();
                        reqData(true, false);
                    }
                }, 300);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                super.onLoadMore(isSilence);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // With no more pages, stopLoadMore(false) ends the footer without a
                        // request; otherwise the next page of the current tab is fetched and
                        // appended.
                        if (hasnomore) {
                            topic_xrefreshview.stopLoadMore(false);
                        } else {
                            if (isHotLoadMore) {
                                reqData(false, true);
                            } else {
                                reqData(false, false);
                            }
                        }
                    }
                }, 200);

            }
        });

        // Starts the first load through the same onRefresh path, so opening the screen and pulling
        // down behave alike.
        topic_xrefreshview.startRefresh();

        //标题栏设置
        kf_listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Unused by the listener; the offset is recomputed from the layout manager each time
            // instead.
            int totalDy = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // At the very top the header's own bar shows and the fixed bar hides; past height
                // the fixed bar is fully opaque.
                if (getScollYDistance() <= 0) {
                    rl_kf_titlebar2.setVisibility(View.VISIBLE);
                    rl_kf_titlebar.setVisibility(View.GONE);

                } else if (getScollYDistance() >= height) {
                    rl_kf_titlebar2.setVisibility(View.GONE);
                    rl_kf_titlebar.setVisibility(View.VISIBLE);

                    rl_kf_titlebar.setBackgroundColor(Color.argb(255, 255, 255, 255));

                } else {
                    rl_kf_titlebar2.setVisibility(View.GONE);
                    rl_kf_titlebar.setVisibility(View.VISIBLE);

                    // Between those, opacity follows the distance; with height 100 and 50 pixels
                    // scrolled, scale is 0.5 and alpha 127, a half-clear bar.
                    float scale = (float) getScollYDistance() / height;
                    int alpha = (int) (255 * scale);


                    // Only alpha up to 191 is applied as is; any value above 191 snaps the bar to
                    // opaque white, so 80 of 100 pixels (alpha 204) already shows it solid.
                    if (alpha <= 191) {
                        rl_kf_titlebar.setBackgroundColor(Color.argb(alpha, 255, 255, 255));

                    } else if (alpha > 191 && alpha <= 230) {
                        rl_kf_titlebar.setBackgroundColor(Color.argb(255, 255, 255, 255));

                    } else {
                        rl_kf_titlebar.setBackgroundColor(Color.argb(255, 255, 255, 255));
                    }
                }
            }
        });
    }

    /**
     * 滑动的距离
     */
    private int getScollYDistance() {
        // Computes the offset as the first visible row's index times that row's height, plus how
        // far its top has moved above the list.
        LinearLayoutManager layoutManager = (LinearLayoutManager) kf_listView.getLayoutManager();
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstVisiableChildView = layoutManager.findViewByPosition(position);
        int itemHeight = firstVisiableChildView.getHeight();
        // Example: with row 1 first visible, 300 pixels tall and its top at -50, the result is 1 *
        // 300 + 50 = 350; position 0 is the header, so while it shows the result is just its
        // scrolled-off part.
        return (position) * itemHeight - firstVisiableChildView.getTop();
    }


    /**
     * Handles clicks from header views; switching a tab resets paging and replaces the list with
     * page one of that ordering.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_topic_kf_back2:
                finish();
                break;
            case R.id.rl_btn_topic_kf_share2:
                showShareDialog();
                break;
            case R.id.tv_topic_kf_hot:
                isHotLoadMore = true;

                changeColor(0);
                currentPage = 0;
                reqData(true, true);
                break;
            case R.id.tv_topic_kf_new:
                isHotLoadMore = false;

                changeColor(1);
                currentPage = 0;
                reqData(true, false);
                break;

        }
    }

    /**
     * xUtils binds this to views in the activity layout; handles the fixed bar's back and share
     * buttons and the comment submit button.
     */
    @Event({R.id.iv_topic_kf_back, R.id.rl_btn_topic_kf_share, R.id.btn_topic_kf_detail_submit, R.id.tv_topic_kf_hot, R.id.tv_topic_kf_new})
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.iv_topic_kf_back:
                finish();
                break;
            case R.id.rl_btn_topic_kf_share:
                showShareDialog();
                break;
            case R.id.btn_topic_kf_detail_submit:
                // Only a literally empty input is rejected; whitespace-only text still reaches
                // addComment.
                if (et_topic_kf_detail_input.getText().toString().equals("")) {
                    Toast.makeText(mActivity, "请输入您的看法", Toast.LENGTH_SHORT).show();
                } else {
                    addComment();
                }
                break;
        }
    }

    /**
     * 分享弹窗
     */
    private void showShareDialog() {
        // The dialog and its listeners are built lazily; closeShareDialog sets it back to null, so
        // each opening after a close builds a fresh dialog.
        if (sharedialog == null) {
            sharedialog = new ShareDialog(this);
            sharedialog.setShareQQListener(new ShareDialog.onShareQQOnclickListener() {
                @Override
                public void onShareQQClick() {
                    // The QQ button does not close the dialog here; qqShareListener closes it when
                    // QQ reports back.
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
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the topic's share page link, ending in the topic id, to the
                    // clipboard.
                    cm.setText("http://school.example/share/index.php?module=topicdetail&id=" + topicId);

                    SimpleHUD.showSuccessMessage(CircleTopicDetailActivity.this, "复制链接成功");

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
        sharedialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        sharedialog.show();
    }

    /**
     * target 0 is QQ, 1 WeChat chat, 2 WeChat Moments; other values do nothing.
     */
    private void share(int target) {
        switch (target) {
            case 0: //QQ
                if (mTencent == null) {
                    // The Tencent instance is made on first QQ share and kept for later ones;
                    // onDestroy releases it.
                    mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                            getApplicationContext());
                }
                doShareToQQ();

                break;
            case 1: //微信
            case 2: //朋友圈
                doShareToWx(target);
                break;
        }
    }

    /**
     * 微信分享
     */
    private void doShareToWx(int wx) {
        // Sends a webpage card whose link, title and summary come from topicId and the loaded
        // detail fields.
        WXWebpageObject wxWebpageObject = new WXWebpageObject();
        wxWebpageObject.webpageUrl = "http://school.example/share/index.php?module=topicdetail&id=" + topicId;
        WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
        msg.title = title;
        msg.description = short_content;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        //朋友圈标记
        if (wx == 1) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        // Sent through the application's shared WeChat API object rather than one owned by this
        // screen.
        TLApplication.iwxapi.sendReq(req);
    }

    /**
     * Makes a request tag from the type and current time, for example webpage followed by the
     * millisecond clock; a null type gives the time alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    private void doShareToQQ() {
        qqshare_params.putString("targetUrl",
                "http://school.example/share/index.php?module=topicdetail&id=" + topicId);
        qqshare_params.putString("title", title);
        qqshare_params.putString("imageUrl", pic_url);
        qqshare_params.putString("summary", short_content);
        qqshare_params.putString("appName", "示例学堂");
        qqshare_params.putInt("req_type", shareType);

        // Posted to the main thread handler, and the call runs only if the Tencent instance exists
        // by then.
        ThreadManager.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (null != mTencent) {
                    mTencent.shareToQQ(mActivity, qqshare_params, qqShareListener);
                }
            }
        });
    }

    private void closeShareDialog() {
        // Dismisses only while the dialog's context is valid and the dialog shows, but always
        // drops the reference so the next showShareDialog rebuilds it.
        if (sharedialog != null && sharedialog.isContextValid()) {
            if (sharedialog.isShowing()) {
                sharedialog.dismiss();
            }
        }
        sharedialog = null;
    }

    /**
     * 改变颜色
     */
    public void changeColor(int id) {
        // id 0 marks hot as active and 1 marks new; any other value leaves both labels unchanged.
        if (id == 0) {
            tv_topic_kf_hot.setTextColor(getResources().getColor(R.color.black));
            tv_topic_kf_new.setTextColor(getResources().getColor(R.color.black_2f));

            tv_topic_kf_hot.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tv_topic_kf_new.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        } else if (id == 1) {
            tv_topic_kf_hot.setTextColor(getResources().getColor(R.color.black_2f));
            tv_topic_kf_new.setTextColor(getResources().getColor(R.color.black));

            tv_topic_kf_hot.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tv_topic_kf_new.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    public void addComment() {
        // Sends the stored user token, topic id and the input text as the new comment.
        addKfParams.clearParams();
        addKfParams.addParameter("token", SP.getParam(mActivity, "user_token", ""));
        addKfParams.addParameter("say_topic_id", topicId);
        addKfParams.addParameter("content", et_topic_kf_detail_input.getText().toString());

        x.http().post(addKfParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Clears any progress HUD before showing the outcome.
                SimpleHUD.dismiss();
                try {
                    JSONObject obj = new JSONObject(result);
                    String code = obj.getString("code");
                    if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                        SimpleHUD.showSuccessMessage(mActivity, "发布成功");
                        // After posting, the input is cleared and the new tab is reloaded from
                        // page one so the list reflects the added comment.
                        et_topic_kf_detail_input.setText("");

                        isHotLoadMore = false;
                        changeColor(1);
                        currentPage = 0;

                        reqData(true, false);

                    } else if (code.equals(Constant.REQUEST_ERROR_CODE)) {
                        SimpleHUD.showErrorMessage(mActivity, obj.getString("msg"));
                    } else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                        // An expired-login code opens the login screen; network errors and unknown
                        // codes leave the input text in place and show nothing.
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


    public void getDetailData() {
        detailParams.clearParams();
        detailParams.addParameter("token", SP.getParam(mActivity, "user_token", ""));
        detailParams.addParameter("say_topic_id", topicId);

        x.http().post(detailParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Stops the pull-refresh header on both success and error, since onRefresh started
                // it and reqData does not stop it.
                topic_xrefreshview.stopRefresh();
                try {
                    JSONObject obj = new JSONObject(result);
                    String code = obj.getString("code");

                    if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                        JSONObject dataObj = obj.getJSONObject("data");

                        x.image().bind(iv_topic_kf_thumb, dataObj.getString("pic"), Constant.thumb_options);

                        // Keeps title, picture and subtitle for the share paths as well as showing
                        // them.
                        title = dataObj.getString("title");
                        pic_url = dataObj.getString("pic");
                        short_content = dataObj.getString("subtitle");

                        tv_topic_kf_title.setText(dataObj.getString("title"));
                        tv_topic_kf_content.setText(dataObj.getString("subtitle"));

                        // Shows people_num from the server followed by a people suffix.
                        tv_topic_kf_people_num.setText(dataObj.getString("people_num") + "人");
                    } else if (code.equals(Constant.REQUEST_ERROR_CODE)) {
                        SimpleHUD.showErrorMessage(mActivity, obj.getString("msg"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                topic_xrefreshview.stopRefresh();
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
     * Builds a fresh request each call, so parameters never carry over; isHotKf picks the hot or
     * new endpoint and isRefresh decides replace or append.
     */
    public void reqData(final boolean isRefresh, boolean isHotKf) {
        if (isHotKf) {//热门kf
            kfParams = new RequestParams("https://school.example/app/index.php?c=Say&a=getSayHotListAction");
        } else {
            kfParams = new RequestParams("https://school.example/app/index.php?c=Say&a=getSayNewListAction");
        }
        // Incremented before sending, so after a reset to 0 the call asks for page 1 and each
        // load-more asks for the next page.
        currentPage++;
        kfParams.addParameter("page", "" + currentPage);
        kfParams.addParameter("say_topic_id", topicId);

        kfParams.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
        kfParams.addParameter("pageSize", Constant.REQUEST_PAGE_SIZE);

        x.http().post(kfParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getString("code").equals(Constant.REQUEST_SUCCESS_CODE)) {

                        List<TopicKfListM> dataList = parseData(obj.getJSONArray("data"));
                        // A refresh replaces the list with this page; a load-more appends it.
                        if (isRefresh) {
                            kfList.clear();
                            kfList.addAll(dataList);
                        } else {
                            kfList.addAll(dataList);
                        }

                        // A short page marks the end: if the page size were 10 and 7 rows came
                        // back, hasnomore turns true and the footer shows its finished text.
                        if (dataList.size() < Constant.REQUEST_PAGE_SIZE) {
                            hasnomore = true;
                            topic_xrefreshview.stopLoadMore(false);
                        } else {
                            hasnomore = false;
                            topic_xrefreshview.stopLoadMore();
                        }
                        kfAdapter.notifyDataSetChanged();
                    } else if (obj.getString("code").equals(Constant.REQUEST_ERROR_CODE)) {

                        SimpleHUD.showErrorMessage(mActivity, obj.getString("msg"));

                    } else if (obj.getString("code").equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a failed load-more the counter is stepped back so the next attempt asks for
                // the same page; refresh failures leave it unchanged.
                if (!isRefresh) {
                    currentPage--;
                    topic_xrefreshview.stopLoadMore();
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
     * Turns each JSON row into a TopicKfListM; getString and getInt throw JSONException on a
     * missing key, which drops the whole page in reqData's catch.
     */
    public List<TopicKfListM> parseData(JSONArray arr) throws JSONException {
        List<TopicKfListM> kList = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            TopicKfListM kfM = new TopicKfListM();
            JSONObject dataO = arr.getJSONObject(i);
            kfM.setSayId(dataO.getString("say_id"));
            kfM.setUserId(dataO.getString("u_userid"));
            kfM.setAvater(dataO.getString("u_avater"));
            kfM.setNickname(dataO.getString("u_nickname"));
            kfM.setPraise(dataO.getString("is_praise"));
            kfM.setPraiseNum(dataO.getInt("praise_num"));

            kfM.setContent(dataO.getString("content"));

            kList.add(kfM);
        }
        return kList;
    }

    /**
     * position indexes kfList and was captured when the row was bound; the server's is_praise
     * reply decides the direction of the count change.
     */
    public void clickZan(final int position, String say_id) {
        zanParams.clearParams();
        zanParams.addParameter("token", SP.getParam(mActivity, "user_token", ""));
        zanParams.addParameter("say_id", say_id);

        x.http().post(zanParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    String code = obj.getString("code");
                    if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                        int num = kfList.get(position).getPraiseNum();
                        // Example: a row with 5 praises and a reply of 1 becomes 6 and marked
                        // liked; any other reply gives 4 and unliked.
                        if (obj.getJSONObject("data").getString("is_praise").equals("1")) {
                            num++;
                        } else {
                            num--;
                        }
                        kfList.get(position).setPraiseNum(num);
                        kfList.get(position).setPraise(obj.getJSONObject("data").getString("is_praise"));
                        kfAdapter.notifyDataSetChanged();
                    } else if (code.equals(Constant.REQUEST_ERROR_CODE)) {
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

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the QQ SDK instance only if a QQ share ever created it.
        if (mTencent != null) {
            mTencent.releaseResource();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only QQ share results are passed on, to the same listener used by shareToQQ.
        if (requestCode == Constants.REQUEST_QQ_SHARE) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
    }

    /**
     * Holds one comment row; its fields stay null when built with isItem false, so bindData must
     * only run on holders made with true.
     */
    class KfHolder extends RecyclerView.ViewHolder {
        MyCircleImageView civ_topic_kf_item_head;
        TextView tv_topic_kf_item_userName;
        TextView tv_topic_kf_content;

        ImageView iv_topic_kf_zan;
        TextView tv_topic_kf_zanNum;

        LinearLayout ll_kf_zan;


        public KfHolder(View itemView, boolean isItem) {
            super(itemView);
            if (isItem) {
                civ_topic_kf_item_head = itemView.findViewById(R.id.civ_topic_kf_item_head);
                tv_topic_kf_item_userName = itemView.findViewById(R.id.tv_topic_kf_item_userName);
                tv_topic_kf_content = itemView.findViewById(R.id.tv_topic_kf_content);

                iv_topic_kf_zan = itemView.findViewById(R.id.iv_topic_kf_zan);
                tv_topic_kf_zanNum = itemView.findViewById(R.id.tv_topic_kf_zanNum);

                ll_kf_zan = itemView.findViewById(R.id.ll_kf_zan);
            }

        }

        /**
         * Binds avatar, name, text and praise count, and hooks the like area to clickZan and the
         * avatar to a user info dialog.
         */
        public void bindData(final TopicKfListM kfM, final int position) {
            x.image().bind(civ_topic_kf_item_head, kfM.getAvater(), Constant.ava_options);

            tv_topic_kf_item_userName.setText(kfM.getNickname());

            tv_topic_kf_content.setText(kfM.getContent());

            tv_topic_kf_zanNum.setText(kfM.getPraiseNum() + "");

            // Liked rows show the filled icon with a highlight color; others show the plain icon
            // in grey.
            if (kfM.isPraise()) {
                iv_topic_kf_zan.setImageResource(R.mipmap.zan2);
                tv_topic_kf_zanNum.setTextColor(Color.parseColor("#FFB32D"));
            } else {
                iv_topic_kf_zan.setImageResource(R.mipmap.zan1);
                tv_topic_kf_zanNum.setTextColor(Color.parseColor("#929292"));
            }
            ll_kf_zan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickZan(position, kfM.getSayId());
                }
            });
            civ_topic_kf_item_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a user info dialog for the poster's user id, centered on screen.
                    UserInfoDialog dialog = new UserInfoDialog(mActivity, kfM.getUserId());
                    dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
                    dialog.show();
                }
            });
        }

    }

    /**
     * Adapter over kfList; the base class adds the header and load-more footer around the data
     * rows.
     */
    class KfAdapter extends BaseRecyclerAdapter<KfHolder> {

        @Override
        public KfHolder getViewHolder(View view) {
            // Used by the base adapter for header and footer views, so no row fields are looked
            // up.
            return new KfHolder(view, false);
        }

        @Override
        public KfHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
            View view = mActivity.getLayoutInflater().inflate(R.layout.tl_topic_detail_kf_item, parent, false);
            return new KfHolder(view, true);
        }

        @Override
        public void onBindViewHolder(KfHolder holder, int position, boolean isItem) {
            // Uses the adapter's position directly as the kfList index, and passes it on to
            // clickZan.
            holder.bindData(kfList.get(position), position);
        }

        @Override
        public int getAdapterItemCount() {
            // Counts only data rows, so the header and footer stay out of this count.
            return kfList.size();
        }
    }
}
