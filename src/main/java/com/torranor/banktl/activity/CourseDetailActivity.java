/*
 * Shows one course and handles the actions on it: favourite, like, rating, comments, sharing,
 * switching within its series, studying and downloading. loadData fills the screen, either from a
 * stored download record or from getDetailAction, and both paths end in showCourse. showCourse
 * keeps the JSON in course and copies the counters into fields that the show* methods render.
 * Server calls go through post, which adds the token and the current id and calls back only on the
 * success code. Study screens report back through onActivityResult with an isover flag.
 */
package com.torranor.banktl.activity;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.activity.videoplay.MyVideoActivity;
import com.torranor.banktl.base.APPManager;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.base.TLApi;
import com.torranor.banktl.base.TLApplication;
import com.torranor.banktl.fragment.PdfFragment;
import com.torranor.banktl.model.CourseXilieModel;
import com.torranor.banktl.util.AppUtil;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.dialog.MarkDialog;
import com.torranor.banktl.view.dialog.ShareDialog;
import com.torranor.banktl.view.dialog.SimpleHUD;
import com.torranor.banktl.view.dialog.XilieKCDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.connect.common.Constants;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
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

import io.reactivex.functions.Consumer;
import me.zhanghai.android.materialratingbar.MaterialRatingBar;
import zlc.season.rxdownload2.RxDownload;
import zlc.season.rxdownload2.entity.DownloadMission;
import zlc.season.rxdownload2.entity.DownloadRecord;

/**
 * 课程详情: the course, favourite, like, rating, comments, share, its series, study by view type
 * (video, picture, document, text, h5) and download. With "download" true the course comes from
 * its stored download record instead of the server.
 */
@ContentView(R.layout.tl_course_detail_activity)
public class CourseDetailActivity extends BaseActivity {
    /**
     * Each server action's name is appended to this base in post, for example getDetailAction or
     * markAction.
     */
    private static final String API = "https://course-api.example/app/index.php?c=Kecheng&a=";

    @ViewInject(R.id.iv_course_detail_thumb)
    private ImageView iv_course_detail_thumb;
    @ViewInject(R.id.tv_course_detail_title)
    private TextView tv_course_detail_title;
    @ViewInject(R.id.tv_course_detail_type)
    private TextView tv_course_detail_type;
    @ViewInject(R.id.rb_course_detail_score)
    private MaterialRatingBar rb_course_detail_score;
    @ViewInject(R.id.tv_course_detail_score)
    private TextView tv_course_detail_score;
    @ViewInject(R.id.tv_course_detail_nums)
    private TextView tv_course_detail_nums;
    @ViewInject(R.id.tv_course_detail_state)
    private TextView tv_course_detail_state;
    @ViewInject(R.id.rl_course_detail_xilie)
    private RelativeLayout rl_course_detail_xilie;
    @ViewInject(R.id.tv_course_detail_xilie)
    private TextView tv_course_detail_xilie;
    @ViewInject(R.id.tv_course_detail_content)
    private TextView tv_course_detail_content;
    @ViewInject(R.id.ll_course_detail_pics)
    private LinearLayout ll_course_detail_pics;
    @ViewInject(R.id.tv_course_detail_text)
    private TextView tv_course_detail_text;
    @ViewInject(R.id.wv_course_detail)
    private WebView wv_course_detail;
    @ViewInject(R.id.tv_course_detail_favorite)
    private TextView tv_course_detail_favorite;
    @ViewInject(R.id.iv_course_detail_love)
    private ImageView iv_course_detail_love;
    @ViewInject(R.id.tv_course_detail_love)
    private TextView tv_course_detail_love;
    @ViewInject(R.id.tv_course_detail_comment)
    private TextView tv_course_detail_comment;
    @ViewInject(R.id.tv_course_detail_download)
    private TextView tv_course_detail_download;

    private CourseDetailActivity mActivity;
    /**
     * The current course id. Picking another entry in the series dialog replaces it, and every
     * later post sends the new one.
     */
    private String id;
    private boolean isDownload;
    /**
     * Set before leaving for the comments or login screen, and cleared in onResume just before it
     * triggers one reload.
     */
    private boolean needRefresh = false;
    /** The detail JSON as shown; stored with each download mission. */
    private JSONObject course;
    /**
     * Chooses both what study does and which files fileUrls returns: video, picture, document,
     * text or h5.
     */
    private String view_type;
    /**
     * Kept as text because the server sends it that way. It is parsed with Float.parseFloat for
     * the rating bar and the mark dialog, so it has to be numeric.
     */
    private String score;
    private int mark_num;
    private int is_mark;
    private String my_mark;
    private int is_favorite;
    private int is_love;
    private int love_num;
    private int is_xuexiover;
    private List<CourseXilieModel> xilieList = new ArrayList<CourseXilieModel>();
    /**
     * Scroll position of the series dialog. A value of -1 means none has been saved yet; the
     * dialog's scroll callback updates it so the next opening resumes there.
     */
    private int xilieX = -1;
    private int xilieY = -1;

    private MarkDialog markDialog;
    private XilieKCDialog xilieDialog;
    private ShareDialog sharedialog;
    private Tencent mTencent;
    /**
     * One bundle is reused for every QQ share, and doShareToQQ overwrites all of its keys each
     * time.
     */
    final Bundle qqshare_params = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        APPManager.getInstance().pushOneActivity(mActivity);
        // The "in" extra defaults to true for in-app launches that pass the id as an extra. When
        // it is false the id is read from the launching URI's "id" query parameter, so that intent
        // must carry a data URI.
        if (getIntent().getBooleanExtra("in", true)) {
            id = getIntent().getStringExtra("id");
        } else {
            id = getIntent().getData().getQueryParameter("id");
        }
        isDownload = getIntent().getBooleanExtra("download", false);
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before reloading, so each return from comments or login reloads the
        // course only once.
        if (needRefresh) {
            needRefresh = false;
            loadData();
        }
    }

    private void loadData() {
        if (isDownload) {
            readRecord();
        } else {
            // The HUD is dismissed by post when any response or error arrives.
            SimpleHUD.showLoadingMessage(mActivity, "loading...", true);
            post("getDetailAction", null, null, new OnData() {
                @Override
                public void onData(JSONObject data, String msg) throws JSONException {
                    showCourse(data);
                }
            });
        }
    }

    /** Shows the course from the JSON stored with its download. */
    private void readRecord() {
        // Scans all stored download records and shows the first whose course id matches. If none
        // matches, nothing is shown and course stays null, so every button except back does
        // nothing.
        RxDownload.getInstance().context(this).getTotalDownloadRecords()
                .subscribe(new Consumer<List<DownloadRecord>>() {
                    @Override
                    public void accept(List<DownloadRecord> records) throws Exception {
                        for (DownloadRecord record : records) {
                            if (id.equals(record.getCourseid())) {
                                try {
                                    showCourse(new JSONObject(record.getCoursejson()));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                return;
                            }
                        }
                    }
                });
    }

    private void showCourse(JSONObject d) throws JSONException {
        // course is assigned first because fileUrls, called further down, reads the files from it.
        course = d;
        x.image().bind(iv_course_detail_thumb, d.getString("thumb"), Constant.thumb_options);
        tv_course_detail_title.setText(d.getString("title"));
        tv_course_detail_type.setText(d.getString("view_type_name") + "  " + d.getString("type_name"));
        // A missing key throws JSONException out of showCourse, and the caller catches and prints
        // it. No line after the failing read runs, though course is already set.
        tv_course_detail_nums.setText(d.getString("click_num") + "人学习  学完可得" + d.getInt("jifen") + "积分");
        tv_course_detail_content.setText(d.getString("content"));
        tv_course_detail_comment.setText("评论 " + d.getString("comment_num"));
        score = d.getString("score");
        mark_num = d.getInt("mark_num");
        is_mark = d.getInt("is_mark");
        my_mark = d.getString("my_mark");
        is_favorite = d.getInt("is_favorite");
        is_love = d.getInt("is_love");
        love_num = d.getInt("love_num");
        is_xuexiover = d.getInt("is_xuexiover");
        view_type = d.getString("view_type");
        showScore();
        showFavorite();
        showLove();
        showState();

        // Cleared before refilling, so switching courses or reloading replaces the series instead
        // of adding to it.
        xilieList.clear();
        JSONArray xilie = d.getJSONArray("xilie");
        for (int i = 0; i < xilie.length(); i++) {
            JSONObject o = xilie.getJSONObject(i);
            CourseXilieModel model = new CourseXilieModel();
            model.setId(o.getString("id"));
            model.setTitle(o.getString("title"));
            model.setIs_xuexiover(o.getInt("is_xuexiover"));
            xilieList.add(model);
        }
        rl_course_detail_xilie.setVisibility(xilieList.isEmpty() ? View.GONE : View.VISIBLE);
        tv_course_detail_xilie.setText("系列课程（" + xilieList.size() + "）");

        // The download button shows only for view types that have files (video, document or
        // picture), and only when the list is not empty.
        tv_course_detail_download.setVisibility(fileUrls().isEmpty() ? View.GONE : View.VISIBLE);
        // Text and web content are hidden again on each load. Only study makes them visible, and
        // only for the text and h5 types.
        tv_course_detail_text.setVisibility(View.GONE);
        wv_course_detail.setVisibility(View.GONE);
        ll_course_detail_pics.removeAllViews();
        ll_course_detail_pics.setVisibility(view_type.equals("picture") ? View.VISIBLE : View.GONE);
        if (view_type.equals("picture")) {
            // Each picture is 180 dp tall in pixels: on a density-3 screen that is 540 pixels,
            // with a 10-pixel gap below it.
            int height = (int) (180 * getResources().getDisplayMetrics().density);
            for (final String pic : fileUrls()) {
                ImageView iv = new ImageView(this);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setBackgroundColor(0xFFEEEEEE);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                lp.setMargins(0, 0, 0, 10);
                ll_course_detail_pics.addView(iv, lp);
                x.image().bind(iv, pic, Constant.thumb_options);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPicture(pic);
                    }
                });
            }
        }
    }

    private void showScore() {
        // Float.parseFloat throws NumberFormatException for non-numeric text, and the
        // JSONException handlers around these calls do not catch it.
        rb_course_detail_score.setRating(Float.parseFloat(score));
        tv_course_detail_score.setText(score + "分  " + mark_num + "人评分");
    }

    private void showFavorite() {
        // Any non-zero is_favorite counts as favourited, while showLove treats only 1 as liked.
        tv_course_detail_favorite.setText(is_favorite != 0 ? "已收藏" : "收藏");
    }

    private void showLove() {
        iv_course_detail_love.setImageResource(is_love == 1 ? R.mipmap.course_detail_like : R.mipmap.course_detail_unlike);
        tv_course_detail_love.setText("" + love_num);
    }

    private void showState() {
        tv_course_detail_state.setText(is_xuexiover != 0 ? "已学完" : "未学完");
    }

    /**
     * Marks the course learned on this screen only, including its entry in the series list so the
     * series dialog shows it too. The server is not called here.
     */
    private void setLearned() {
        is_xuexiover = 1;
        showState();
        for (CourseXilieModel model : xilieList) {
            if (model.getId().equals(id)) {
                model.setIs_xuexiover(1);
            }
        }
    }

    /** The course's files: the video, the document or the pictures; none for text and h5. */
    private List<String> fileUrls() {
        List<String> urls = new ArrayList<String>();
        try {
            if (view_type.equals("video")) {
                urls.add(course.getString("video"));
            } else if (view_type.equals("document")) {
                urls.add(course.getString("file"));
            } else if (view_type.equals("picture")) {
                JSONArray pics = course.getJSONArray("pics");
                for (int i = 0; i < pics.length(); i++) {
                    urls.add(pics.getString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return urls;
    }

    @Event({R.id.rl_course_detail_back, R.id.rl_course_detail_share, R.id.ll_course_detail_mark,
            R.id.rl_course_detail_xilie, R.id.tv_course_detail_favorite, R.id.ll_course_detail_love,
            R.id.tv_course_detail_comment, R.id.tv_course_detail_download, R.id.tv_course_detail_study})
    private void onClickEvent(View view) {
        // Back is handled before the null check, so it still works while the course has not
        // loaded.
        if (view.getId() == R.id.rl_course_detail_back) {
            finish();
            return;
        }
        if (course == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.rl_course_detail_share:
                showShareDialog();
                break;
            case R.id.ll_course_detail_mark:
                showMarkDialog();
                break;
            case R.id.rl_course_detail_xilie:
                showXilieDialog();
                break;
            case R.id.tv_course_detail_favorite:
                // The request carries only the token and the id. The reply's is_favorite decides
                // the new label, so the server sets the new state.
                post("favoriteAction", null, null, new OnData() {
                    @Override
                    public void onData(JSONObject data, String msg) throws JSONException {
                        is_favorite = data.getInt("is_favorite");
                        showFavorite();
                        SimpleHUD.showSuccessMessage(mActivity, msg);
                    }
                });
                break;
            case R.id.ll_course_detail_love:
                // Like works the same way: the reply carries the new is_love and love_num, which
                // replace the local values.
                post("loveAction", null, null, new OnData() {
                    @Override
                    public void onData(JSONObject data, String msg) throws JSONException {
                        is_love = data.getInt("is_love");
                        love_num = data.getInt("love_num");
                        showLove();
                    }
                });
                break;
            case R.id.tv_course_detail_comment:
                // Setting needRefresh makes onResume reload the course, and so its comment count,
                // on return from the comments screen.
                needRefresh = true;
                Intent it = new Intent(mActivity, CourseCommentActivity.class);
                it.putExtra("id", id);
                startActivity(it);
                break;
            case R.id.tv_course_detail_download:
                download();
                break;
            case R.id.tv_course_detail_study:
                study();
                break;
        }
    }

    private void study() {
        try {
            // The video screen gets the saved study time from xuexi_time and whether the course is
            // already learned, and it reports back under request code 1.
            if (view_type.equals("video")) {
                Intent it = new Intent(mActivity, MyVideoActivity.class);
                it.putExtra("url", course.getString("video"));
                it.putExtra("title", course.getString("title"));
                it.putExtra("isover", is_xuexiover != 0);
                it.putExtra("time", course.getInt("xuexi_time"));
                it.putExtra("id", id);
                startActivityForResult(it, 1);
            } else if (view_type.equals("picture")) {
                // Studying a picture course opens its first picture, the same as tapping it in the
                // list.
                if (!fileUrls().isEmpty()) {
                    openPicture(fileUrls().get(0));
                }
            } else if (view_type.equals("document")) {
                openDocument(course.getString("file"));
            } else if (view_type.equals("text")) {
                // Text and h5 content is shown inline, and opening it counts as finishing the
                // lesson, so setXuexiOver is called at once.
                tv_course_detail_text.setText(course.getString("text"));
                tv_course_detail_text.setVisibility(View.VISIBLE);
                setXuexiOver();
            } else if (view_type.equals("h5")) {
                // JavaScript is turned on for the h5 page, and the default WebViewClient keeps
                // link loads inside this WebView instead of handing them to a browser.
                wv_course_detail.getSettings().setJavaScriptEnabled(true);
                wv_course_detail.setWebViewClient(new WebViewClient());
                wv_course_detail.loadUrl(course.getString("h5_url"));
                wv_course_detail.setVisibility(View.VISIBLE);
                setXuexiOver();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void openPicture(String url) {
        Intent it = new Intent(mActivity, View_Type_TuwenActivity.class);
        it.putExtra("url", url);
        it.putExtra("isover", is_xuexiover != 0);
        // optInt gives 0 when xuexi_time is missing, whereas the video branch uses getInt and
        // throws. The picture screen reports back under request code 2.
        it.putExtra("time", course.optInt("xuexi_time"));
        it.putExtra("id", id);
        startActivityForResult(it, 2);
    }

    /** Opens the document from disk, downloading it there first when it is not yet. */
    private void openDocument(final String url) {
        // The same folder and file name that download() uses, so a document queued for download
        // earlier opens straight from disk.
        final File file = new File(Constant.Download_Path, AppUtil.getSaveNameByUrl(url));
        if (file.exists()) {
            showPdf(file);
            return;
        }
        // Storage permission is requested only when the file has to be fetched. If it is denied,
        // nothing happens.
        RxPermissions.getInstance(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            fetchDocument(url, file);
                        }
                    }
                });
    }

    private void fetchDocument(String url, File file) {
        SimpleHUD.showLoadingMessage(mActivity, "loading...", true);
        RequestParams params = new RequestParams(url);
        // The file is saved at the exact path, and auto-rename is off, so it keeps the name that
        // openDocument checks for next time.
        params.setSaveFilePath(file.getAbsolutePath());
        params.setAutoRename(false);
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                SimpleHUD.dismiss();
                showPdf(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                SimpleHUD.dismiss();
                SimpleHUD.showErrorMessage(mActivity, "文档下载失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void showPdf(File file) {
        PdfFragment fragment = new PdfFragment();
        Bundle bundle = new Bundle();
        // The viewer gets the file's absolute path under the "name" key.
        bundle.putString("name", file.getAbsolutePath());
        fragment.setArguments(bundle);
        fragment.show(getFragmentManager(), "pdf");
    }

    /** Marks a text or h5 lesson learned. */
    private void setXuexiOver() {
        // Nothing is posted when the course is already learned, so opening text or h5 again sends
        // no request.
        if (is_xuexiover != 0) {
            return;
        }
        post("setxuexioverAction", null, null, new OnData() {
            @Override
            public void onData(JSONObject data, String msg) throws JSONException {
                // The course is marked learned only when the server replies that it is learned.
                if (data.getInt("is_xuexiover") != 0) {
                    setLearned();
                }
            }
        });
    }

    /** Queues one download mission per file of the course, with the detail JSON. */
    private void download() {
        // One mission is queued per file, so a picture course with five pictures queues five
        // missions. Each one carries the full course JSON, which readRecord later uses to show the
        // course offline.
        RxDownload rxDownload = RxDownload.getInstance().context(this);
        for (String url : fileUrls()) {
            DownloadMission mission = new DownloadMission();
            mission.setUrl(url);
            mission.setSaveName(AppUtil.getSaveNameByUrl(url));
            mission.setSavePath(Constant.Download_Path);
            mission.setTitle(course.optString("title"));
            mission.setPicUrl(course.optString("thumb"));
            mission.setCourseId(id);
            mission.setCourseJson(course.toString());
            // Storage permission is requested for each mission, and the mission goes through
            // transformService in the same chain.
            RxPermissions.getInstance(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .compose(rxDownload.transformService(mission))
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            SimpleHUD.showSuccessMessage(mActivity, "已加入下载");
                        }
                    });
        }
    }

    private void showMarkDialog() {
        // A new dialog is built on each opening. The user's own mark is parsed only when is_mark
        // is 1; otherwise -1 is passed.
        markDialog = new MarkDialog(this);
        markDialog.setMark(Float.parseFloat(score), "" + mark_num);
        markDialog.setHadMark(is_mark == 1, is_mark == 1 ? Float.parseFloat(my_mark) : -1);
        markDialog.setOnPostListener(new MarkDialog.onPostOnclickListener() {
            @Override
            public void onPostClick() {
                // The chosen rating goes out as the "mark" parameter. The reply's score, count and
                // own mark replace the local values before the dialog closes.
                post("markAction", "mark", String.valueOf(markDialog.getRating()), new OnData() {
                    @Override
                    public void onData(JSONObject data, String msg) throws JSONException {
                        score = data.getString("score");
                        mark_num = data.getInt("mark_num");
                        my_mark = data.getString("my_mark");
                        is_mark = data.getInt("is_mark");
                        showScore();
                        closeMarkDialog();
                        SimpleHUD.showSuccessMessage(mActivity, msg);
                    }
                });
            }
        });
        markDialog.setCancleListener(new MarkDialog.onCancleDialogOnclickListener() {
            @Override
            public void onCancleClick() {
                closeMarkDialog();
            }
        });
        markDialog.show();
    }

    private void closeMarkDialog() {
        // Dismissed only while its context is still valid and it is showing. The field is cleared
        // in every case, so the next opening starts fresh.
        if (markDialog != null && markDialog.isContextValid() && markDialog.isShowing()) {
            markDialog.dismiss();
        }
        markDialog = null;
    }

    private void showXilieDialog() {
        xilieDialog = new XilieKCDialog(this);
        xilieDialog.addList(xilieList);
        xilieDialog.setScrollPosition(xilieX, xilieY);
        xilieDialog.setonScroPosition(new XilieKCDialog.onScroPosition() {
            @Override
            public void onPositionXY(int x, int y) {
                xilieX = x;
                xilieY = y;
            }
        });
        xilieDialog.setOnMyitemClickListener(new XilieKCDialog.onMyitemClickListener() {
            @Override
            public void onItemClik(CourseXilieModel model, int position) {
                closeXilieDialog();
                // Choosing another course reloads from the server even on a screen opened from a
                // download, because isDownload is turned off. Choosing the current course only
                // closes the dialog.
                if (!model.getId().equals(id)) {
                    id = model.getId();
                    isDownload = false;
                    loadData();
                }
            }
        });
        xilieDialog.setOnCancleClickListener(new XilieKCDialog.onCancleClickListener() {
            @Override
            public void onCancleClik(View view) {
                closeXilieDialog();
            }
        });
        xilieDialog.show();
    }

    private void closeXilieDialog() {
        if (xilieDialog != null && xilieDialog.isContextValid() && xilieDialog.isShowing()) {
            xilieDialog.dismiss();
        }
        xilieDialog = null;
    }

    /**
     * Called only for the success code, with the reply's data object and msg.
     */
    private interface OnData {
        void onData(JSONObject data, String msg) throws JSONException;
    }

    /** Posts Kecheng/action with token and id (and key=value); "30000" opens login and reloads on return. */
    private void post(String action, String key, String value, final OnData onData) {
        RequestParams params = new RequestParams(API + action);
        params.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
        params.addParameter("id", id);
        // A null key sends just the token and id; markAction is the call that adds a key.
        if (key != null) {
            params.addParameter(key, value);
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The HUD is dismissed on every response, whether or not a loading HUD was
                // showing.
                SimpleHUD.dismiss();
                try {
                    JSONObject obj = new JSONObject(result);
                    String code = obj.getString("code");
                    if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                        onData.onData(obj.getJSONObject("data"), obj.getString("msg"));
                    } else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                        // When login has expired, needRefresh is set so that returning from the
                        // login screen reloads this course.
                        needRefresh = true;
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ share results are passed to the Tencent SDK, which reports them to qqShareListener.
        // Any other result whose data has isover true marks the course learned, whichever study
        // screen sent it.
        if (requestCode == Constants.REQUEST_QQ_SHARE) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
        } else if (data != null && data.getBooleanExtra("isover", false)) {
            setLearned();
        }
    }

    private void showShareDialog() {
        // The share dialog is built once and reused until closeShareDialog clears the field. The
        // QQ entry does not close it; qqShareListener closes it when the share ends.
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
                    cm.setText(TLApi.SHARE_CourseDetail + id);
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
        // The dialog is centred again before each show.
        sharedialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        sharedialog.show();
    }

    /** 0 QQ, 1 WeChat chat, 2 WeChat Moments. */
    private void share(int type) {
        if (type == 0) {
            if (mTencent == null) {
                // The Tencent instance is created on the first QQ share and released in onDestroy.
                mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
            }
            doShareToQQ();
        } else {
            doShareToWx(type);
        }
    }

    private void doShareToWx(int type) {
        WXWebpageObject wxWebpageObject = new WXWebpageObject();
        wxWebpageObject.webpageUrl = TLApi.SHARE_CourseDetail + id;
        WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
        msg.title = course.optString("title");
        msg.description = course.optString("contentshort");
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction label includes the current time, so each request gets its own label.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // Type 1 sends to a WeChat chat, and any other type (in practice 2) sends to Moments.
        req.scene = type == 1 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        TLApplication.iwxapi.sendReq(req);
    }

    private void doShareToQQ() {
        qqshare_params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, TLApi.SHARE_CourseDetail + id);
        qqshare_params.putString(QQShare.SHARE_TO_QQ_TITLE, course.optString("title"));
        qqshare_params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, course.optString("thumb"));
        qqshare_params.putString(QQShare.SHARE_TO_QQ_SUMMARY, course.optString("contentshort"));
        qqshare_params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "示例学院");
        qqshare_params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        // shareToQQ is posted to the SDK's main-thread handler, and it runs only if the Tencent
        // instance exists by then.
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
     * Each outcome closes the share dialog. Cancel and error both show the same failure text.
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

    private void closeShareDialog() {
        if (sharedialog != null && sharedialog.isContextValid() && sharedialog.isShowing()) {
            sharedialog.dismiss();
        }
        sharedialog = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a Tencent instance created by a QQ share is released.
        if (mTencent != null) {
            mTencent.releaseResource();
        }
    }
}
