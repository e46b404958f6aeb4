/*
 * Shows one column article and lets the user praise, comment on and share it. The article id comes
 * from the launching intent's extras or from its deep-link URI query. Each onStart posts a detail
 * request whose JSON reply fills the counts, the praise icon and the title, subtitle and thumbnail
 * fields, and can load the article's H5 page into the WebView. A background thread downloads the
 * thumbnail into shareBitmap for WeChat sharing. Praise, comment and share actions all read the
 * fields filled by that reply, so they see empty values until the first reply arrives.
 */
package com.torranor.banktl.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torranor.banktl.R;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.base.TLApplication;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.dialog.ShareDialog;
import com.torranor.banktl.view.dialog.SimpleHUD;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.tl_column_detail_activity)
public class ColumnDetailActivity extends BaseActivity {
    /**
     * Self reference used as the Context inside the anonymous callbacks below; it is set in
     * onCreate before any request starts.
     */
    private ColumnDetailActivity mActivity;

    @ViewInject(R.id.rl_column_detail_back)
    private RelativeLayout rl_column_detail_back;
    @ViewInject(R.id.rl_web)
    private RelativeLayout rl_web;

    // 网页内容
    @ViewInject(R.id.wv_column_detail)
    private WebView wv_column_detail;

    @ViewInject(R.id.tv_column_detail_zanNum)
    private TextView tv_column_detail_zanNum;
    @ViewInject(R.id.tv_column_detail_commentNum)
    private TextView tv_column_detail_commentNum;

    //点赞
    @ViewInject(R.id.ll_column_detail_zan)
    private LinearLayout ll_column_detail_zan;
    @ViewInject(R.id.iv_column_detail_zan)
    private ImageView iv_column_detail_zan;

    // 评论
    @ViewInject(R.id.ll_column_detail_comment)
    private LinearLayout ll_column_detail_comment;

    // 分享
    @ViewInject(R.id.ll_column_detail_share)
    private LinearLayout ll_column_detail_share;

    @ViewInject(R.id.ll_buttom_btn)
    private LinearLayout ll_buttom_btn;

    /**
     * Start as empty strings, so a share made before the detail reply sends empty text rather than
     * null.
     */
    private String title = "", share_subtitle = "", pic_url = "";
    private String columnId;
    private String shareUrl;
    /**
     * Praise count from the last detail reply; clickZan pre-increments it locally, so 12 becomes
     * 13 after a successful praise.
     */
    private int zanNum;

    private ShareDialog sharedialog;

    /**
     * Built once in onCreate and reused on every request, so parameters must be cleared before
     * each post.
     */
    private RequestParams columnDetailParams;

    /**
     * Starts true, so the first onStart shows the loader and loads the H5 page. Opening the
     * comment list sets it to false, and no shown code sets it back, so later onStart calls only
     * refresh the counts and icons.
     */
    private boolean isNeedLoadWeb = true;

    /**
     * Shared by every praise click; clickZan clears it before adding the token and article id.
     */
    RequestParams zanParams = new RequestParams(
            "https://portal.example/app/index.php?c=Special&a=praiseAction");

    private boolean isInApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to true, so such an intent reads the "id" extra. Otherwise the
        // id comes from the data URI query, e.g. "...?id=42" gives "42".
        isInApp = getIntent().getBooleanExtra("isInApp", true);
        if (isInApp) {
            columnId = getIntent().getStringExtra("id");
        } else {
            columnId = getIntent().getData().getQueryParameter("id");
        }

        mActivity = this;
        // Built once from columnId and used by the copy-link, WeChat and QQ shares.
        shareUrl = "http://portal.example/share/index.php?module=columndetail&id=" + columnId;

        columnDetailParams = new RequestParams("https://portal.example/app/index.php?c=Special&a=getDetailAction");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including returns from the comment list or the login screen, so the
        // counts and praise state refresh after either.
        reqColumnDetailData(isNeedLoadWeb);
    }

    @Event({R.id.ll_column_detail_zan, R.id.rl_column_detail_back, R.id.ll_column_detail_comment, R.id.ll_column_detail_share})
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.ll_column_detail_zan:
                clickZan();
                break;
            case R.id.rl_column_detail_back:
                finish();
                break;
            case R.id.ll_column_detail_comment:
                // Cleared before leaving, so the onStart that follows the return skips reloading
                // the WebView and keeps its history.
                isNeedLoadWeb = false;
                Intent it = new Intent(mActivity, ColumnCommentListActivity.class);
                it.putExtra("id", columnId);
                startActivity(it);
                break;
            case R.id.ll_column_detail_share:
                showShareDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Posts the token and column id, then on a success code fills the count views, share fields
     * and praise icon. When isNeedLoadH5 is true it shows a loading HUD and loads detail_h5;
     * onPageFinished later dismisses that HUD.
     */
    public void reqColumnDetailData(final boolean isNeedLoadH5) {
        if (isNeedLoadH5) {
            SimpleHUD.showLoadingMessage(mActivity, "loading...", true);
        }
        // Without this, each repeated onStart would append another token/id pair to the same
        // reused params object.
        columnDetailParams.clearParams();
        // The stored login token defaults to an empty string when none is saved.
        columnDetailParams.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
        columnDetailParams.addParameter("id", columnId);

        x.http().post(columnDetailParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getString("code").equals(Constant.REQUEST_SUCCESS_CODE)) {
                        JSONObject article = obj.getJSONObject("data").getJSONObject("article");
                        // praise_number is read as an int to seed the local counter and as a
                        // string for display.
                        zanNum = article.getInt("praise_number");
                        tv_column_detail_zanNum.setText(article.getString("praise_number") + "个人点赞");
                        tv_column_detail_commentNum.setText(article.getString("comment_number"));
                        pic_url = article.getString("thumb");
                        title = article.getString("title");

                        // Only the string "1" selects the filled icon zan2; any other value shows
                        // zan1.
                        if (article.getString("is_praise").equals("1")) {
                            iv_column_detail_zan.setImageResource(R.mipmap.zan2);
                        } else {
                            iv_column_detail_zan.setImageResource(R.mipmap.zan1);
                        }

                        share_subtitle = article.getString("subtitle");
                        if (isNeedLoadH5) {
                            wbLoadContent(article.getString("detail_h5"));
                        }

                        // getBitmap does blocking network I/O, so it runs off the main thread.
                        // doShareToWx reads shareBitmap later and adds no thumbnail while it is
                        // still null.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    shareBitmap = getBitmap(pic_url);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();

                    } else if (obj.getString("code").equals(Constant.REQUEST_ERROR_CODE)) {
                        SimpleHUD.dismiss();
                        SimpleHUD.showErrorMessage(mActivity, obj.getString("msg") );
                    } else if(obj.getString("code").equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                        SimpleHUD.dismiss();
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    }
                } catch (JSONException e) {
                    // Catches malformed replies or missing keys such as "article", and removes the
                    // loading HUD.
                    e.printStackTrace();
                    SimpleHUD.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure only removes the loading HUD; no message is shown.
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
     * Blocking GET with a 5 second connect timeout. It returns null for any status other than 200,
     * or when BitmapFactory cannot decode the stream, and throws for a malformed URL or a
     * connection failure.
     */
    public Bitmap getBitmap(String path) throws IOException {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("GET");
        Bitmap bitmap = null;
        if (conn.getResponseCode() == 200) {
            InputStream inputStream = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(inputStream);
        }
        return bitmap;
    }

    /**
     * Sets up the settings, the JavaScript bridge and the page client on every call, then loads
     * the given URL.
     */
    public void wbLoadContent(String loadUrl) {
        WebSettings webSettings = wv_column_detail.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE makes every load fetch the page from the network instead of the WebView
        // cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBuiltInZoomControls(false);
        // Exposes the bridge as window.loadcontent, which the script injected in onPageFinished
        // calls.
        wv_column_detail.addJavascriptInterface(new JavascriptInterface(mActivity), "loadcontent");
        wv_column_detail.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // The bottom buttons and the web container become visible only once a page
                // finishes, and the HUD from reqColumnDetailData ends here.
                ll_buttom_btn.setVisibility(View.VISIBLE);
                // Passes the body's innerText, wrapped in head tags, to the bridge's showContent.
                view.loadUrl("javascript:window.loadcontent.showContent('<head>'+document.getElementsByTagName('body')[0].innerText+'</head>');");
                SimpleHUD.dismiss();

                rl_web.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning the default result lets the WebView load links itself, building the
                // history that onKeyDown walks back through.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        wv_column_detail.loadUrl(loadUrl);
    }

    /**
     * Back first steps through the WebView's page history and falls through to the normal back
     * handling only when no earlier page exists.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wv_column_detail.canGoBack()) {
            wv_column_detail.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posts the token and article id. A success switches to the filled icon and increments the
     * local counter without fetching the detail again.
     */
    public void clickZan() {
        zanParams.clearParams();
        zanParams.addParameter("token",
                SP.getParam(mActivity, "user_token", "").toString());
        zanParams.addParameter("article_id", columnId);
        x.http().post(zanParams, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getString("code").equals(Constant.REQUEST_SUCCESS_CODE)) {

                        Toast.makeText(mActivity, "点赞成功", Toast.LENGTH_SHORT).show();
                        iv_column_detail_zan.setImageResource(R.mipmap.zan2);
                        // Pre-increment updates the field before display, e.g. 12 shows "13人点赞".
                        tv_column_detail_zanNum.setText((++zanNum) + "人点赞");

                    } else if (obj.getString("code").equals(Constant.REQUEST_ERROR_CODE)) {
                        SimpleHUD.showMessage(mActivity, obj.getString("msg") );
                    } else if(obj.getString("code").equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                        // An expired login opens LoginActivity; the onStart after returning
                        // requests the detail again.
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
     * The dialog and its listeners are built only when the field is null. closeShareDialog nulls
     * the field, so each open after a close builds a fresh dialog.
     */
    private void showShareDialog() {
        if (sharedialog == null) {
            sharedialog = new ShareDialog(this);
            sharedialog.setShareQQListener(new ShareDialog.onShareQQOnclickListener() {

                @Override
                public void onShareQQClick() {
                    // The QQ result arrives later, so qqShareListener closes the dialog instead of
                    // this click.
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
            sharedialog
                    .setShareMomentListener(new ShareDialog.onShareMomentOnclickListener() {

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
                    // Puts shareUrl on the clipboard as plain text.
                    cm.setText(shareUrl);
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
        // Centers the dialog window on every show.
        sharedialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        sharedialog.show();
    }

    /**
     * Created on the first QQ share and reused after that.
     */
    private Tencent mTencent;
    private int shareType = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;
    /**
     * A single bundle reused across shares; doShareToQQ overwrites every key it uses before each
     * share.
     */
    final Bundle qqshare_params = new Bundle();
    private Bitmap shareBitmap;

    /**
     * Type 0 shares to QQ, 1 to a WeChat chat and 2 to WeChat Moments; any other value does
     * nothing.
     */
    private void share(int type) {
        switch (type) {
            case 0: {
                if (mTencent == null) {
                    mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
                }
                doShareToQQ();
                break;
            }
            case 1:
            case 2: {
                doShareToWx(type);
                break;
            }
            default:
                break;
        }
    }

    private void doShareToWx(int wx) {
        WXWebpageObject wxWebpageObject = new WXWebpageObject();
        wxWebpageObject.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
        msg.title = title;
        msg.description = share_subtitle;
        if (shareBitmap != null) {
            // The thumbnail is scaled to 100x100 and PNG-encoded. PNG is lossless, so the quality
            // argument has no effect.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(shareBitmap, 100, 100, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            thumbBmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            msg.thumbData = baos.toByteArray();
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // Type 1 targets a chat session; any other value passed here, which is 2 from share,
        // targets the timeline.
        if (wx == 1) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        // Sent through the application-wide IWXAPI held by TLApplication.
        TLApplication.iwxapi.sendReq(req);
    }

    /**
     * Gives a type-prefixed unique id, e.g. "webpage" followed by the current milliseconds. A null
     * type gives the milliseconds alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
                + System.currentTimeMillis();
    }

    private void doShareToQQ() {
        qqshare_params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareUrl);
        qqshare_params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        // QQ receives the thumbnail URL rather than the downloaded bitmap, so this share does not
        // depend on the download thread.
        qqshare_params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, pic_url);
        qqshare_params.putString(QQShare.SHARE_TO_QQ_SUMMARY, share_subtitle);
        qqshare_params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "示例学院");
        qqshare_params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, shareType);

        // shareToQQ is posted to the main thread; the null check skips the share if no Tencent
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
     * Each of the three outcomes shows a message and closes the share dialog. Cancel and error
     * both report failure.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands activity results to the QQ SDK so it can call qqShareListener with the share
        // outcome.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
    }

    /**
     * Dismisses only a dialog that is showing and whose context is still valid, but clears the
     * field in every case, so the next share opens a rebuilt dialog.
     */
    private void closeShareDialog() {
        if (sharedialog != null && sharedialog.isContextValid() && sharedialog.isShowing()) {
            sharedialog.dismiss();
        }
        sharedialog = null;
    }

    class JavascriptInterface {
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        @android.webkit.JavascriptInterface
        public void showContent(String content) {
        }
    }

}
