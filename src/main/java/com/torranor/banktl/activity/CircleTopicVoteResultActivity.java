/*
 * Shows the result of one topic vote and lets the user share it. onCreate posts the vote id and
 * the stored user token to a result endpoint. The reply fills the header texts and thumbnail and
 * appends each option to voteRsOptions, which the inner adapter shows as percentage rows.
 * Scrolling fades the title bar from transparent to white. The share dialog sends QQ, WeChat,
 * Moments and copy clicks to share(), which uses the title, subtitle and picture kept from the
 * reply; those fields stay null until a successful reply has been handled.
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.base.TLApplication;
import com.torranor.banktl.model.TopicVoteResultM;
import com.torranor.banktl.util.AppUtil;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.StickyScrollView;
import com.torranor.banktl.view.dialog.ShareDialog;
import com.torranor.banktl.view.dialog.SimpleHUD;
import com.tencent.connect.common.Constants;
import com.tencent.connect.share.QQShare;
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

@ContentView(R.layout.tl_circle_topic_vote_result_activity)
public class CircleTopicVoteResultActivity extends AppCompatActivity implements StickyScrollView.OnScrollChangedListener {
    @ViewInject(R.id.rs_ssv_scroll)
    private StickyScrollView scrollView;
    @ViewInject(R.id.rl_vote_rs_top1)
    private RelativeLayout rl_vote_rs_top1;

    @ViewInject(R.id.iv_topic_vote_rs_back)
    private ImageView iv_topic_vote_rs_back;
    @ViewInject(R.id.iv_vote_rs_share)
    private ImageView iv_vote_rs_share;
    @ViewInject(R.id.iv_vote_rs_number)
    private ImageView iv_vote_rs_number;
    @ViewInject(R.id.tv_vote_rs_commente_number)
    private TextView tv_vote_rs_commente_number;

    @ViewInject(R.id.rl_btn_vote_rs_share)
    private RelativeLayout rl_btn_vote_rs_share;
    @ViewInject(R.id.ll_vote_rs_people_num)
    private LinearLayout ll_vote_rs_people_num;
    @ViewInject(R.id.tv_vote_rs_people_num)
    private TextView tv_vote_rs_people_num;
    @ViewInject(R.id.ll_vote_rs_comment)
    private LinearLayout ll_vote_rs_comment;

    @ViewInject(R.id.iv_topic_vote_rs_thumb)
    private ImageView iv_topic_vote_rs_thumb;
    @ViewInject(R.id.tv_topic_vote_rs_title)
    private TextView tv_topic_vote_rs_title;
    @ViewInject(R.id.tv_topic_vote_rs_content)
    private TextView tv_topic_vote_rs_content;

    @ViewInject(R.id.lv_vote_rs_list)
    private ListView lv_vote_rs_list;

    /**
     * Built once in onCreate; reqVoteDetailData adds the token and vote id to it before posting.
     */
    private RequestParams detailParams;
    private String voteId;
    /**
     * title, short_content and pic_url are copied from the reply's title, subtitle and pic so the
     * WeChat and QQ share builders can reuse them.
     */
    private String title;
    private String short_content;
    private String pic_url;

    /**
     * Title bar height in pixels; it is the scroll distance over which the bar goes from
     * transparent to opaque in onScrollChanged.
     */
    private int height;
    /**
     * Backing list read live by VoteResultAdapter; the reply handler only appends to it and
     * nothing clears it.
     */
    private List<TopicVoteResultM> voteRsOptions;

    private ShareDialog sharedialog;
    /**
     * Passed unchanged as QQShare.SHARE_TO_QQ_KEY_TYPE on every QQ share.
     */
    private int shareType = 1;
    private Activity mActivity;
    private Tencent mTencent;
    /**
     * One Bundle reused for all QQ shares; doShareToQQ overwrites each key before every share.
     */
    final Bundle qqshare_params = new Bundle();
    private VoteResultAdapter voteRsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any annotated view is touched, since the lines below use injected views.
        x.view().inject(this);

        mActivity = this;
        voteId = this.getIntent().getStringExtra("id");

        // Starts transparent, which matches the scroll-at-top state that onScrollChanged restores
        // for t <= 0.
        rl_vote_rs_top1.setBackground(ContextCompat.getDrawable(this, R.color.transparent));
        scrollView.setOnScrollListener(this);
        this.height = getResources().getDimensionPixelSize(R.dimen.app_title_bar_height);
        // Background at alpha 127 of 255, so the people-count badge is about half transparent over
        // the thumbnail.
        ll_vote_rs_people_num.getBackground().setAlpha(127);

        detailParams = new RequestParams("https://vote-app.example/app/index.php?c=VoteTopic&a=getVoteResultAction");
        voteRsOptions = new ArrayList<>();
        voteRsAdapter = new VoteResultAdapter();
        lv_vote_rs_list.setAdapter(voteRsAdapter);
        // Issued once per activity creation; the list fills only when the reply arrives.
        reqVoteDetailData();
    }

    /**
     * xUtils routes clicks on these three views here; an id missing from this list never reaches
     * the switch.
     */
    @Event(value = {R.id.iv_topic_vote_rs_back, R.id.rl_btn_vote_rs_share, R.id.ll_vote_rs_comment})
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.iv_topic_vote_rs_back:
                finish();
                break;
            case R.id.rl_btn_vote_rs_share:
                showShareDialog();
                break;
            case R.id.ll_vote_rs_comment:
                // The comment list receives the vote id under the key "vote_id", while this screen
                // itself was started with "id".
                Intent intent = new Intent(mActivity, CircleTopicVoteCommentListActivity.class);
                intent.putExtra("vote_id", voteId);
                startActivity(intent);
                break;
        }
    }

    /**
     * Three zones by vertical offset t: at or above the top, the bar is transparent with white
     * icons; past the bar height, it is opaque white with dark icons; in between, the icons are
     * already dark and the alpha follows t. For example, with height 144 and t 72, scale is 0.5
     * and alpha is 127.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (t <= 0) {
            rl_vote_rs_top1.setBackgroundColor(Color.argb(0, 255, 255, 255));
            iv_topic_vote_rs_back.setImageResource(R.mipmap.topic_white_return);
            iv_vote_rs_share.setImageResource(R.mipmap.course_detail_share_w);
            iv_vote_rs_number.setImageResource(R.mipmap.tl_circle_qa_msg_white);
            tv_vote_rs_commente_number.setTextColor(Color.parseColor("#FFFFFF"));
        } else if (t > this.height) {
            rl_vote_rs_top1.setBackgroundColor(Color.argb(255, 255, 255, 255));
            iv_topic_vote_rs_back.setImageResource(R.mipmap.topic_black_return);
            iv_vote_rs_share.setImageResource(R.mipmap.course_detail_share_b);
            iv_vote_rs_number.setImageResource(R.mipmap.tl_circle_qa_msg_gray);
            tv_vote_rs_commente_number.setTextColor(Color.parseColor("#919191"));
        } else {
            float scale = (float) t / this.height;
            int alpha = (int) (255 * scale);
            iv_topic_vote_rs_back.setImageResource(R.mipmap.topic_black_return);
            iv_vote_rs_share.setImageResource(R.mipmap.course_detail_share_b);
            iv_vote_rs_number.setImageResource(R.mipmap.tl_circle_qa_msg_gray);
            tv_vote_rs_commente_number.setTextColor(Color.parseColor("#919191"));
            // Alpha follows the scroll only up to 191. With height 144 and t 120, alpha is 212, so
            // the bar snaps fully opaque at about three quarters of the height, and the last two
            // branches both give 255.
            if (alpha <= 191) {
                rl_vote_rs_top1.setBackgroundColor(Color.argb(alpha, 255, 255, 255));
            } else if (alpha > 191 && alpha <= 230) {
                rl_vote_rs_top1.setBackgroundColor(Color.argb(255, 255, 255, 255));
            } else {
                rl_vote_rs_top1.setBackgroundColor(Color.argb(255, 255, 255, 255));
            }
        }
    }

    /**
     * Shows a loading HUD that onSuccess and onError dismiss; onCancelled leaves it up. The token
     * falls back to an empty string when none is stored.
     */
    public void reqVoteDetailData() {
        SimpleHUD.showLoadingMessage(mActivity, "请稍后...", true);
        detailParams.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
        detailParams.addParameter("vote_topic_id", voteId);
        x.http().post(detailParams, new Callback.CommonCallback<String>() {
            public void onSuccess(String result) {
                SimpleHUD.dismiss();
                try {
                    JSONObject obj = new JSONObject(result);
                    String code = obj.getString("code");
                    // A code matching none of the three constants is ignored silently after the
                    // HUD closes.
                    if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                        JSONObject data = obj.getJSONObject("data");
                        // The thumbnail is sized to the full screen width at a 2:1 ratio, so a
                        // 1080-pixel-wide screen gives 540 pixels of height; the cast requires the
                        // image's parent to be a RelativeLayout.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_topic_vote_rs_thumb.getLayoutParams();
                        params.width = AppUtil.getDisplayMetrics(mActivity).widthPixels;
                        params.height = (params.width) / 2;
                        iv_topic_vote_rs_thumb.setLayoutParams(params);
                        x.image().bind(iv_topic_vote_rs_thumb, data.getString("pic"), Constant.thumb_options);
                        title = data.getString("title");
                        pic_url = data.getString("pic");
                        short_content = data.getString("subtitle");

                        tv_topic_vote_rs_title.setText(data.getString("title"));
                        tv_topic_vote_rs_content.setText(data.getString("subtitle"));
                        tv_vote_rs_commente_number.setText(data.getString("comment_num"));
                        // The count is shown with the suffix 人 appended.
                        tv_vote_rs_people_num.setText(data.getString("people_num") + "人");

                        // Each option object must carry option_id, option_content, percent and
                        // option_checked. A missing key throws JSONException, which skips
                        // notifyDataSetChanged and ends up in the catch below.
                        JSONArray arr = data.getJSONArray("vote_options");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject option = arr.getJSONObject(i);
                            TopicVoteResultM tvm = new TopicVoteResultM();
                            tvm.setOptionId(option.getString("option_id"));
                            tvm.setOptionContent(option.getString("option_content"));
                            tvm.setPercent(option.getString("percent"));
                            tvm.setOptionChecked(option.getString("option_checked"));
                            voteRsOptions.add(tvm);
                        }
                        voteRsAdapter.notifyDataSetChanged();
                    } else if (code.equals(Constant.REQUEST_ERROR_CODE)) {
                        SimpleHUD.showErrorMessage(mActivity, obj.getString("msg"));
                    } else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                        // The login screen is opened on top; this activity is not finished.
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network failures only hide the HUD; the screen stays empty with no message.
            public void onError(Throwable throwable, boolean b) {
                SimpleHUD.dismiss();
            }

            public void onCancelled(Callback.CancelledException e) {
            }

            public void onFinished() {
            }
        });
    }

    /**
     * Builds the dialog and its listeners only when no instance is held. closeShareDialog clears
     * the reference, so every open after a close rebuilds it. The QQ listener does not close the
     * dialog itself; qqShareListener closes it when QQ reports back.
     */
    private void showShareDialog() {
        if (sharedialog == null) {
            sharedialog = new ShareDialog(this);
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
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Same share link as the WeChat and QQ paths, built from voteId.
                    cm.setText("http://vote-app.example/share/index.php?module=votedetail&id=" + voteId);
                    SimpleHUD.showSuccessMessage(CircleTopicVoteResultActivity.this, "复制链接成功");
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
        // The gravity is set on each show, before show() is called.
        sharedialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        sharedialog.show();
    }

    /**
     * 0 is QQ, 1 is a WeChat chat and 2 is WeChat Moments. The Tencent instance is made lazily on
     * the first QQ share, then reused until onDestroy releases it.
     */
    private void share(int t) {
        switch (t) {
            case 0: // QQ
                if (mTencent == null) {
                    mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
                }
                doShareToQQ();
                break;
            case 1: // 微信
            case 2: // 微信朋友圈
                doShareToWx(t);
                break;
        }
    }

    /**
     * wx 1 targets a chat session and any other value targets the timeline. The request goes
     * through the application-wide iwxapi, which must have been set up elsewhere before this runs.
     */
    private void doShareToWx(int wx) {
        WXWebpageObject wxWebpageObject = new WXWebpageObject();
        wxWebpageObject.webpageUrl = "http://vote-app.example/share/index.php?module=votedetail&id=" + voteId;
        WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
        msg.title = title;
        msg.description = short_content;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        if (wx == 1) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        TLApplication.iwxapi.sendReq(req);
    }

    /**
     * Joins the type with the current time in milliseconds, e.g. "webpage" followed by the
     * millisecond digits, so each request gets a distinct transaction id; a null type gives the
     * digits alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * The share is posted to the main handler, and mTencent is checked again inside the runnable
     * before shareToQQ runs.
     */
    private void doShareToQQ() {
        qqshare_params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, "http://vote-app.example/share/index.php?module=votedetail&id=" + voteId);
        qqshare_params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        qqshare_params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, pic_url);
        qqshare_params.putString(QQShare.SHARE_TO_QQ_SUMMARY, short_content);
        qqshare_params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "示例课堂");
        qqshare_params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, shareType);
        ThreadManager.getMainHandler().post(new Runnable() {
            public void run() {
                if (mTencent != null) {
                    mTencent.shareToQQ(mActivity, qqshare_params, qqShareListener);
                }
            }
        });
    }

    /**
     * Gets QQ outcomes either directly from the SDK or through onActivityResult. Every outcome
     * shows a message and then closes and clears the share dialog.
     */
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {
            SimpleHUD.showSuccessMessage(CircleTopicVoteResultActivity.this, "分享失败");
            closeShareDialog();
        }

        @Override
        public void onComplete(Object response) {
            SimpleHUD.showSuccessMessage(CircleTopicVoteResultActivity.this, "分享成功");
            closeShareDialog();
        }

        @Override
        public void onError(UiError e) {
            SimpleHUD.showSuccessMessage(CircleTopicVoteResultActivity.this, "分享失败");
            closeShareDialog();
        }
    };

    /**
     * isContextValid guards dismissing a dialog whose context may no longer be usable.
     */
    private void closeShareDialog() {
        if (sharedialog != null && sharedialog.isContextValid() && sharedialog.isShowing()) {
            sharedialog.dismiss();
        }
        // The reference is cleared even if the dialog was not showing, so the next showShareDialog
        // builds a new dialog with fresh listeners.
        sharedialog = null;
    }

    /**
     * Releases the QQ SDK resources only if a QQ share ever created the instance.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (mTencent != null) {
            mTencent.releaseResource();
        }
    }

    /**
     * Only QQ share results are forwarded, to the same listener used for direct callbacks; other
     * request codes are dropped here.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constants.REQUEST_QQ_SHARE) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        }
    }


    /**
     * Caches the three row views in the row's tag so recycled rows skip findViewById.
     */
    class VoteResultHolder {
        TextView tv_vote_option_rs, tv_vote_option_rs_content;
        ProgressBar rs_progressBar;
    }

    /**
     * Reads voteRsOptions directly, so it reflects the list only after notifyDataSetChanged is
     * called.
     */
    class VoteResultAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return voteRsOptions.size();
        }

        @Override
        public Object getItem(int position) {
            return voteRsOptions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VoteResultHolder rsHolder;
            if (convertView == null) {
                rsHolder = new VoteResultHolder();
                convertView = getLayoutInflater().inflate(R.layout.tl_circle_topic_vote_result_item, null);
                rsHolder.tv_vote_option_rs = convertView.findViewById(R.id.tv_vote_option_rs);
                rsHolder.tv_vote_option_rs_content = convertView.findViewById(R.id.tv_vote_option_rs_content);
                rsHolder.rs_progressBar = convertView.findViewById(R.id.rs_progressBar);
                convertView.setTag(rsHolder);
            } else {
                // A recycled row already holds its holder in the tag set when it was first
                // inflated.
                rsHolder = (VoteResultHolder) convertView.getTag();
            }

            TopicVoteResultM option = voteRsOptions.get(position);
            // The percent string is shown as received with "%" appended, e.g. "37.5" becomes
            // "37.5%".
            rsHolder.tv_vote_option_rs.setText(option.getPercent() + "%");
            // The option marked as checked is drawn in #FFB32D and every other option in black.
            if (option.getOptionChecked()) {
                rsHolder.tv_vote_option_rs.setTextColor(Color.parseColor("#FFB32D"));
            } else {
                rsHolder.tv_vote_option_rs.setTextColor(Color.parseColor("#000000"));
            }

            rsHolder.tv_vote_option_rs_content.setText(option.getOptionContent());
            // The progress bar is cut to whole percent, so 37.5 becomes 37; a percent string that
            // is not numeric throws NumberFormatException here.
            rsHolder.rs_progressBar.setProgress((int) Double.parseDouble(option.getPercent()));
            return convertView;
        }
    }
}
