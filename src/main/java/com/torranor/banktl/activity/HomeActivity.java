/*
 * Builds the app's home screen: a two-column course grid whose header holds a banner carousel, a
 * category grid, a horizontal hot-course strip, a horizontal special-topic strip and shortcut
 * buttons. On first resume it runs the AllenVersionChecker update check and, when there is no
 * update, may prompt once per app version about disabled notifications. A pull-down refresh calls
 * reqData, which fills the header from one response, and requestData(true), which reloads page 1
 * of the newest courses. Loading more asks for the next page, tracked by start and hasNoMore. It
 * also fetches a quiz list and shows it in a dialog. Taps open other activities or switch the main
 * tab to courses after setting static flags on CourseActivity.
 */
package com.torranor.banktl.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;
import com.andview.refreshview.XRefreshView;
import com.torranor.banktl.R;
import com.torranor.banktl.activity.videoplay.VideoPlayActivity;
import com.torranor.banktl.adpter.HomeNewCourseAdapter;
import com.torranor.banktl.adpter.PtrrvBaseAdapter;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.base.TLApi;
import com.torranor.banktl.listener.MyItemClickListener;
import com.torranor.banktl.listener.NewCourseListener;
import com.torranor.banktl.model.CategoryChildModel;
import com.torranor.banktl.model.HomeClassModel;
import com.torranor.banktl.model.HomeHotCourseModel;
import com.torranor.banktl.model.HomeNewCourseModel;
import com.torranor.banktl.model.HomeScrollItemM;
import com.torranor.banktl.model.HomeSpecialModel;
import com.torranor.banktl.model.QuizListModel;
import com.torranor.banktl.util.AppUtil;
import com.torranor.banktl.util.NotificationsUtils;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.MyGridView;
import com.torranor.banktl.view.PageGridView;
import com.torranor.banktl.view.RefreshHeadview;
import com.torranor.banktl.view.RefreshLoadMoreFooter;
import com.torranor.banktl.view.dialog.BaseDialog;
import com.torranor.banktl.view.dialog.CategoryDialog;
import com.torranor.banktl.view.dialog.NotificationsDialog;
import com.torranor.banktl.view.dialog.QuizDialog;
import com.torranor.banktl.view.dialog.SimpleHUD;
import com.torranor.banktl.viewholders.NetworkImageHolderView;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.tl_home_activity)
public class HomeActivity extends FragmentActivity implements MyItemClickListener, NewCourseListener {

    @ViewInject(R.id.iv_home_tl_logo)
    private ImageView iv_home_tl_logo;

    @ViewInject(R.id.recycler_view_test_rv)
    private RecyclerView recycler_view_test_rv;

    /**
     * Holds this activity so the many anonymous listeners and callbacks can use it as their
     * Context without writing HomeActivity.this.
     */
    private HomeActivity mActivity;
    private DownloadBuilder builder;
    /**
     * One-based page number of the newest-course list last requested. A refresh sets it back to 1,
     * a load-more adds one, and a failed load-more takes that step back.
     */
    private int start = 1;
    /**
     * True until the first onResume, which clears it before starting the version check, so each
     * activity instance checks for updates only once.
     */
    private boolean isCheckUpdate = true;

    private ConvenientBanner convenientBanner;
    private List<HomeScrollItemM> bannerList;
    /**
     * Holds the banner image URLs in the same order as bannerList. It is the list given to
     * ConvenientBanner, while bannerList holds the click targets, so index i in one matches index
     * i in the other.
     */
    private List<String> list_image = new ArrayList<>();

    private MyGridView gv_home_class;

    private List<HomeClassModel> classDataList;

    private LinearLayout ll_knowledge;
    private LinearLayout ll_case;
    private LinearLayout ll_post;

    /**
     * The list handed to HomeNewCourseAdapter. onResume uses its size to decide whether the first
     * refresh is still needed.
     */
    private List<HomeNewCourseModel> newCourseList;

    private HomeNewCourseAdapter homeNewCourseAdapter;

    private View headView;

    @ViewInject(R.id.rl_home_btn_class)
    private RelativeLayout rl_home_btn_class;

    @ViewInject(R.id.rl_home_btn_search)
    private ImageView rl_home_btn_search;

    GridLayoutManager layoutManager;

    private ClassAdapter classAdapter;

    private int home_class_margin;
    /**
     * Number of category tiles per page of the category grid. It is used to decide when to append
     * the "more" tile, to compute width, and as the modulus for the edge layout in MyClassAdapter.
     */
    private static int home_class_page_size = 10;

    private int width;

    private List<HomeHotCourseModel> hotCourseList;
    private HorizontalHotAdapter horizontalHotAdapter;
    private RecyclerView id_recyclerview_horizontal;
    /**
     * Newest courses in load order, each model's index set to its position here.
     * onNewCourseItemClick looks up the tapped course in this list after removing the header row
     * from the position.
     */
    private List<HomeNewCourseModel> newCourseList_copy;

    private RelativeLayout rl_btn_gangwei;

    /**
     * Set when the last page came back shorter than Constant.REQUEST_PAGE_SIZE. While it is set,
     * requestData(false) returns at once without a request. A refresh or a failed load-more clears
     * it.
     */
    private boolean hasNoMore = false;

    private CategoryDialog categoryDialog;

    private int screenWidth;

    private FrameLayout fl_btn_gangwei;
    private FrameLayout fl_teacher_day;
    private LinearLayout ll_btn_gangwei;

    private List<HomeSpecialModel> speciallList;
    private HorizontalSpecialAdapter horizontalSpecialAdapter;
    private RecyclerView id_recyclerview_horizontal_special;

    @ViewInject(R.id.xrefreshview)
    private XRefreshView xrefreshview;

    /**
     * Not read or written anywhere in this class.
     */
    private boolean hasCheckNoti = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any @ViewInject field is touched. recycler_view_test_rv and xrefreshview
        // are used a few lines below and stay null until injection fills them.
        x.view().inject(this);
        mActivity = this;
        list_image = new ArrayList<>();
        bannerList = new ArrayList<>();

        newCourseList = new ArrayList<>();
        newCourseList_copy = new ArrayList<>();

        homeNewCourseAdapter = new HomeNewCourseAdapter(newCourseList, this);
        recycler_view_test_rv.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(this, 2);
        recycler_view_test_rv.setLayoutManager(layoutManager);
        // The header layout is inflated through the adapter so that it scrolls as the first row of
        // the course grid. Every header widget below is then looked up inside headView rather than
        // in the activity layout.
        headView = homeNewCourseAdapter.setHeaderView(R.layout.tl_home_activity_headview, recycler_view_test_rv);
        recycler_view_test_rv.setAdapter(homeNewCourseAdapter);

        convenientBanner = headView.findViewById(R.id.convenientBanner);

        ll_knowledge = headView.findViewById(R.id.ll_knowledge);
        ll_case = headView.findViewById(R.id.ll_case);
        ll_post = headView.findViewById(R.id.ll_post);
        fl_btn_gangwei = headView.findViewById(R.id.fl_btn_gangwei);
        fl_teacher_day = headView.findViewById(R.id.fl_teacher_day);
        ll_btn_gangwei = headView.findViewById(R.id.ll_btn_gangwei);


        ll_knowledge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, KnowledgeActivity.class));
            }
        });

        ll_case.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, CaseIndexActivity.class));
            }
        });

        ll_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, HomeGangWeiActivity.class));
            }
        });

        // Switches to tab 1 of TLMainActivity instead of starting a new activity. The
        // CourseActivity static flags are set first, so they are already in place when the course
        // tab is selected.
        headView.findViewById(R.id.tv_home_course_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CourseActivity.needRefresh = true;
                CourseActivity.isHomeNewCourse = true;
                CourseActivity.isNeesShowClass = false;
                TLMainActivity.setTab(1);
            }
        });

        fl_btn_gangwei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, HomeGangWeiActivity.class));
            }
        });

        fl_teacher_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, TeacherExpressWallActivity.class));
            }
        });

        classDataList = new ArrayList<>();

        gv_home_class = headView.findViewById(R.id.gv_home_class);
        home_class_margin = getResources().getDimensionPixelOffset(R.dimen.home_class_margin);
        // Width of one category tile: the screen width minus both side margins, divided by half
        // the page size (five columns). For example, a 1080 px screen with a 30 px margin gives
        // (1080 - 60) / 5 = 204 px.
        width = (AppUtil.getDisplayMetrics(HomeActivity.this).widthPixels - home_class_margin * 2) / (home_class_page_size / 2);

        screenWidth = getResources().getDisplayMetrics().widthPixels;

        hotCourseList = new ArrayList<>();
        id_recyclerview_horizontal = headView.findViewById(R.id.id_recyclerview_horizontal);
        id_recyclerview_horizontal_special = headView.findViewById(R.id.id_recyclerview_horizontal_special);
        horizontalHotAdapter = new HorizontalHotAdapter(this);
        horizontalHotAdapter.setOnItemClickListener(this);

        speciallList = new ArrayList<>();
        horizontalSpecialAdapter = new HorizontalSpecialAdapter(this);
        // Special-topic taps are routed by the model's type string, which Integer.parseInt
        // converts. A non-numeric type throws NumberFormatException, and an unlisted number does
        // nothing. Positions index speciallList, which holds only the open items kept by
        // getSpecial.
        horizontalSpecialAdapter.setOnItemClickListener(new MyItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                HomeSpecialModel specialModel = speciallList.get(postion);
                switch (Integer.parseInt(specialModel.getType())) {
                    case 5://更多
                        startActivity(new Intent(mActivity, HomeMoreSpecialActivity.class));
                        break;
                    case 4://财经
                        Intent intent4 = new Intent(mActivity, ManagerFinanceActivity.class);
                        intent4.putExtra("categoryId", specialModel.getJobcategory_id());
                        startActivity(intent4);
                        break;
                    case 3://教师
                        Intent intent3 = new Intent(mActivity, TeacherExpressWallActivity.class);
                        intent3.putExtra("typeId", specialModel.getJobcategory_id());
                        startActivity(intent3);
                        break;
                    // Opens the course list filtered to this special's job category. The static
                    // flags on CourseActivity are reset before the start so it does not treat the
                    // visit as coming from the home "more" link.
                    case 2:
                        Intent intent = new Intent(mActivity, CourseActivity.class);
                        intent.putExtra("isGangwei", true);
                        intent.putExtra("isSpecial", true);
                        intent.putExtra("typeid", specialModel.getJobcategory_id());
                        CourseActivity.isHomeNewCourse = false;
                        CourseActivity.isNeesShowClass = false;
                        mActivity.startActivity(intent);
                        break;
                    case 1:
                        startActivity(new Intent(mActivity, HomeGangWeiActivity.class));
                        break;
                    default:
                        break;
                }
            }
        });

        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this);
        linearLayoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        id_recyclerview_horizontal.setLayoutManager(linearLayoutManager1);
        id_recyclerview_horizontal.setAdapter(horizontalHotAdapter);

        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this);
        linearLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        id_recyclerview_horizontal_special.setLayoutManager(linearLayoutManager2);
        id_recyclerview_horizontal_special.setAdapter(horizontalSpecialAdapter);

        xrefreshview.setPullLoadEnable(true);

        xrefreshview.setCustomHeaderView(new RefreshHeadview(mActivity));

        xrefreshview.setAutoLoadMore(true);

        xrefreshview.setMoveForHorizontal(true);

        xrefreshview.setPullLoadEnable(true);

        xrefreshview.setPinnedTime(200);


        RefreshLoadMoreFooter refreshLoadMoreFooter = new RefreshLoadMoreFooter(this);

        refreshLoadMoreFooter.setLoad_nomore("暂无更多课程");

        homeNewCourseAdapter.setCustomLoadMoreView(refreshLoadMoreFooter);

        homeNewCourseAdapter.setNewCourseListener(this);

        // Both callbacks are posted 200 ms later on a Handler made on the main thread, so the
        // requests start after the refresh header or footer has begun showing. A refresh reloads
        // the header data and page 1. A load-more asks only for the next page.
        xrefreshview.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reqData();
                        requestData(true);
                    }
                }, 200);
            }

            @Override
            public void onLoadMore(final boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestData(false);
                    }
                }, 200);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before sendRequest, so a failed or slow check is not repeated on
        // later resumes.
        if (isCheckUpdate) {
            isCheckUpdate = false;
            sendRequest();
        }
        // An empty course list means nothing has loaded yet, or the last refresh returned nothing.
        // startRefresh drives the same listener path as a manual pull-down.
        if (newCourseList.size() <= 0) {
            xrefreshview.startRefresh();
        }
        // needGetQuiz is set back to true only when the quiz dialog is closed. While a dialog is
        // open, further resumes do not fetch the quiz list again.
        if (needGetQuiz) {
            getQuiz();
            needGetQuiz = false;
        }

    }

    /**
     * Builds the version-check mission. The request URL carries the current version name, or an
     * empty string if the lookup fails. createUIData turns the response into the checker's dialog
     * data. A forced update finishes this activity, and the custom dialog replaces the checker's
     * default layout. excuteMission must come last so that every option set above is in place when
     * the check starts.
     */
    private void sendRequest() {
        builder = AllenVersionChecker.getInstance().requestVersion()
                .setRequestUrl("https://school.example/edu/app/index.php?c=Public&a=checkVersionAction&cur_version=" + getVersionName(mActivity) + "&cur_type=android")
                .request(new RequestVersionListener() {
                    @Nullable
                    @Override
                    public UIData onRequestVersionSuccess(String result) {
                        return createUIData(result);
                    }

                    @Override
                    public void onRequestVersionFailure(String message) {
                        Toast.makeText(mActivity, "查询更新失败", Toast.LENGTH_SHORT).show();
                    }
                });
        builder.setForceUpdateListener(new ForceUpdateListener() {
            @Override
            public void onShouldForceUpdate() {
                forceUpdate();
            }
        });
        builder.setForceRedownload(true);

        builder.setShowDownloadingDialog(true);
        builder.setShowDownloadFailDialog(true);
        // Returns a non-cancelable BaseDialog in place of the checker's default one. It reads the
        // "version" key that createUIData puts into the version bundle, so the two methods must
        // agree on that key.
        builder.setCustomVersionDialogListener(new CustomVersionDialogListener() {
            @Override
            public Dialog getCustomVersionDialog(Context context, UIData versionBundle) {
                BaseDialog baseDialog = new BaseDialog(context, R.style.BaseDialog, R.layout.tl_app_update_layout);
                TextView textView = baseDialog.findViewById(R.id.tv_content);
                TextView tv_version = baseDialog.findViewById(R.id.tv_version);
                // The server content holds literal backslash-n pairs. Replacing them with real
                // newlines makes the text break into lines in the TextView.
                textView.setText(versionBundle.getContent().replace("\\n","\n"));
                tv_version.setText("最新版本：" + versionBundle.getVersionBundle().getString("version"));
                baseDialog.setCancelable(false);
                setDialogWindowAttr(baseDialog, mActivity);
                return baseDialog;
            }
        });

        builder.setDownloadAPKPath(TLApi.DOWNLOAD_PATH);
        builder.excuteMission(this);

    }

    /**
     * Maps the check response to dialog data. A null result means the checker shows no update
     * dialog of its own. That happens on a non-success code (its msg is toasted), when data is the
     * string "[]", when an httpurl is given (updateDialog is shown instead), or on any JSON error.
     * Only a data object with an empty httpurl yields a filled UIData with title, download url,
     * content and version.
     */
    private UIData createUIData(String result) {
        UIData uiData = UIData.create();
        try {
            JSONObject obj = new JSONObject(result);
            if (obj.getString("code").equals(Constant.REQUEST_SUCCESS_CODE)) {
                // When data is "[]", a data object cannot be parsed, so this branch handles it as
                // "no update" before getJSONObject would throw.
                if (obj.getString("data").equals("[]")) {
                    //不进行升级
                    uiData = null;
                    boolean enable = NotificationsUtils.checkNotificationEnabled(mActivity);
                    if (!enable) {//通知未开启
                        // Fallback used if the package lookup below fails. The value is compared
                        // with the stored "notiversion" and then saved there.
                        String version = "3.1.9";
                        try {
                            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                            version = info.versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // The notification prompt is shown at most once per app version. Once it
                        // is shown, the current version name is stored under "notiversion", so
                        // later checks for the same version skip it until the versionName changes.
                        if (!SP.getParam(mActivity, "notiversion", "").toString().equals(version)) {
                            NotificationsDialog dialog = new NotificationsDialog(mActivity);
                            dialog.show();
                            SP.setParam(mActivity, "notiversion", version);
                        }
                    }
                } else {
                    JSONObject dataO = obj.getJSONObject("data");
                    // A non-empty httpurl means the update is handled through a browser link
                    // instead of the checker's download. Returning null stops the checker from
                    // also showing its own dialog.
                    if (!dataO.getString("httpurl").equals("")) {
                        uiData = null;
                        String url = dataO.getString("httpurl");
                        String content = dataO.getString("content");
                        updateDialog(content, url, dataO.getString("version"));
                    } else {
                        uiData.setTitle("晨光学院 " + dataO.getString("version") + "版震撼来袭");
                        uiData.setDownloadUrl(dataO.getString("url"));
                        uiData.setContent(dataO.getString("content"));
                        uiData.getVersionBundle().putString("version", dataO.getString("version"));
                    }
                }
            } else {
                uiData = null;
                Toast.makeText(mActivity, obj.getString("msg"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // Any missing key or malformed JSON ends up here. Null means no update dialog, and no
            // message is shown to the user.
            uiData = null;
            e.printStackTrace();
        }
        return uiData;
    }

    /**
     * Runs when the checker reports a forced update. Finishing the home activity keeps the user
     * from going on without updating.
     */
    private void forceUpdate() {
        finish();
    }

    /**
     * 获取当前的版本名称
     */
    public String getVersionName(Context context) {
        // Returns an empty string, not null, when the package is not found, so the string
        // concatenation in sendRequest never adds the word null to the URL.
        String s = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            s = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return s;
    }

    /**
     * Shows a dialog with the update notes and the new version. Its confirm button opens the url
     * with ACTION_VIEW, which hands it to whatever app handles that URI, usually a browser.
     * Touching outside or pressing back does not close it, and the confirm button does not dismiss
     * it.
     */
    public void updateDialog(String content, final String url, String version) {

        Dialog dia = new Dialog(mActivity);
        dia.setContentView(R.layout.tl_app_update_url_layout);
        TextView textView = dia.findViewById(R.id.tv_content);
        TextView tv_version = dia.findViewById(R.id.tv_version);

        dia.findViewById(R.id.query_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        textView.setText(content.replace("\\n","\n"));
        tv_version.setText("最新版本：" + version);
        dia.setCanceledOnTouchOutside(false);
        dia.show();

        dia.setCancelable(false);

        setDialogWindowAttr(dia, mActivity);

    }

    /**
     * Centres the dialog and sets it to wrap its content in height. Its width is 100 px less than
     * the screen width. The ctx argument is not read; the width comes from mActivity.
     */
    public void setDialogWindowAttr(Dialog dlg, Context ctx) {
        Window window = dlg.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();


        lp.gravity = Gravity.CENTER;


        // For example, a 1080 px screen gives a 980 px dialog, leaving about 50 px on each side
        // once centred.
        lp.width = AppUtil.getDisplayMetrics(mActivity).widthPixels - 100;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dlg.getWindow().setAttributes(lp);
    }

    /**
     * Tapping the logo scrolls the course grid back to its first row, which is the header.
     */
    @Event({R.id.iv_home_tl_logo, R.id.rl_home_btn_search, R.id.rl_home_btn_class})
    private void viewClickEvent(View v) {
        switch (v.getId()) {
            case R.id.iv_home_tl_logo:
                recycler_view_test_rv.scrollToPosition(0);
                break;
            case R.id.rl_home_btn_search:
                startActivity(new Intent(mActivity, HotSearchActivity.class));
                break;
            case R.id.rl_home_btn_class:
                startActivity(new Intent(mActivity, UserJifenActivity.class));
                break;

        }
    }

    /**
     * One RequestParams object is kept and reused for every header request. Each call adds the
     * current token before posting.
     */
    RequestParams pam = new RequestParams("https://school.example/edu/app/index.php?c=Index&a=getIndexAction");

    /**
     * 获取轮播图和头部数据
     */
    public void reqData() {
        pam.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
        x.http().post(pam, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject obj = new JSONObject(result);
                    // The four parsers run in order on the same data object. If one throws on a
                    // missing key, the catch below is reached and the parsers after it do not run.
                    // For example, a missing "category" array leaves the banner updated but the
                    // hot and special strips unchanged.
                    if (obj.getString("code").equals(Constant.REQUEST_SUCCESS_CODE)) {

                        JSONObject dataObj = obj.getJSONObject("data");

                        parseScrollJson(dataObj);

                        //分类数据
                        parseHomeClassData(dataObj);

                        //热门课程
                        getHeadViewData(dataObj);

                        getSpecial(dataObj);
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
     * Created lazily on the first getQuiz call and reused after that. The token is added on each
     * request.
     */
    RequestParams quiz_param;
    private QuizDialog quiz_dialog;

    private boolean needGetQuiz = true;

    /**
     * Fetches the courses whose quizzes are not yet at full score. If the list is not empty and no
     * quiz dialog is open, it shows them in a QuizDialog. An empty list, an error code or an
     * expired-login code shows nothing.
     */
    private void getQuiz() {
        if (quiz_param == null) {
            quiz_param = new RequestParams("https://school.example/edu/app/index.php?c=Quiz&a=getQuizNoFullScoreListAction");
        }
        quiz_param.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
        x.http().post(quiz_param, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getString("code").equals(Constant.REQUEST_SUCCESS_CODE)) {
                        JSONArray data = obj.getJSONArray("data");
                        int len = data.length();
                        if (len > 0) {
                            List<QuizListModel> dataList = new ArrayList<>();
                            for (int i = 0; i < len; i++) {
                                JSONObject l_data = data.getJSONObject(i);
                                QuizListModel model = new QuizListModel(l_data.getString("kecheng_id"), l_data.getString("title"));
                                dataList.add(model);
                            }

                            // Checking for null keeps a second response from opening a second
                            // dialog. The close listener clears the reference and sets needGetQuiz
                            // again, so the next onResume asks once more.
                            if (quiz_dialog == null) {
                                quiz_dialog = new QuizDialog(mActivity, dataList, new QuizDialog.OnCloseListener() {
                                    @Override
                                    public void onClose() {
                                        quiz_dialog = null;
                                        needGetQuiz = true;
                                    }
                                });
                                quiz_dialog.show();
                            }
                        }
                    } else if (obj.getString("code").equals(Constant.REQUEST_ERROR_CODE)) {
                    } else if (obj.getString("code").equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                    }
                } catch (JSONException e) {
                    xrefreshview.stopRefresh();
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
     * Shared request object for the newest-course pages. token, page and pageSize are added on
     * every call to requestData.
     */
    RequestParams params = new RequestParams("https://school.example/edu/app/index.php?c=Index&a=getNewKechengAction");

    /**
     * 分页获取最新课程数据
     *
     * @param isRfresh 是否为刷新
     */
    public void requestData(boolean isRfresh) {
        // Paging state changes before the request is sent. A refresh goes back to page 1 and
        // clears hasNoMore. A load-more moves to the next page, or returns at once when the last
        // page was already short.
        if (isRfresh) {
            start = 1;
            hasNoMore = false;
        } else {
            if (hasNoMore) {
                return;
            } else {
                start++;
            }
        }
        params.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
        params.addParameter("page", start + "");
        params.addParameter("pageSize", Constant.REQUEST_PAGE_SIZE + "");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getString("code").equals(Constant.REQUEST_SUCCESS_CODE)) {

                        // getNewCourseData clears the old rows only when isRfresh is true, so a
                        // load-more page is appended after the rows already shown.
                        List<HomeNewCourseModel> dataList = getNewCourseData(obj.getJSONArray("data"), isRfresh);

                        if (isRfresh) {
                            xrefreshview.stopRefresh();
                        }
                        // A page shorter than Constant.REQUEST_PAGE_SIZE is treated as the last
                        // one. stopLoadMore(false) ends the footer in its no-more state, and
                        // hasNoMore blocks further load-more requests. A full page leaves paging
                        // open, even if the next page turns out empty.
                        if (dataList.size() < Constant.REQUEST_PAGE_SIZE) {
                            xrefreshview.stopLoadMore(false);
                            hasNoMore = true;
                        } else {
                            hasNoMore = false;
                            xrefreshview.stopLoadMore();
                        }

                    } else if (obj.getString("code").equals(Constant.REQUEST_ERROR_CODE)) {
                        // A failed load-more takes back the page step. For example, if page 3
                        // fails, start returns to 2 and the next load-more asks for page 3 again.
                        // A failed refresh only stops the header.
                        if (!isRfresh) {
                            start--;
                            xrefreshview.stopLoadMore();
                            hasNoMore = false;
                        } else {
                            xrefreshview.stopRefresh();
                        }
                        Toast.makeText(mActivity, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else if (obj.getString("code").equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                        if (!isRfresh) {
                            start--;
                            xrefreshview.stopLoadMore();
                            hasNoMore = false;
                        } else {
                            xrefreshview.stopRefresh();
                        }
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    }
                } catch (JSONException e) {
                    xrefreshview.stopRefresh();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network failures get the same rollback as an error code: load-more takes back
                // its page step and reopens paging, and refresh just stops its header.
                if (!isRfresh) {
                    start--;
                    xrefreshview.stopLoadMore();
                    hasNoMore = false;
                } else {
                    xrefreshview.stopRefresh();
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
     * 设置头部热门课程数据
     */
    public void getHeadViewData(JSONObject json) throws JSONException {

        // Rebuilds the hot-course list in place. The list object passed to HorizontalHotAdapter
        // stays the same, so notifyDataSetChanged is enough to redraw it.
        JSONArray hotArr = json.getJSONArray("hotKecheng");

        hotCourseList.clear();
        for (int k = 0; k < hotArr.length(); k++) {
            JSONObject hot = hotArr.getJSONObject(k);
            HomeHotCourseModel hotCourseModel = new HomeHotCourseModel();
            hotCourseModel.setHotCourseId(hot.getString("id"));
            hotCourseModel.setHotCourseThumb(hot.getString("thumb"));
            hotCourseModel.setHotCourseTitle(hot.getString("title"));
            hotCourseModel.setHotCourseScore(hot.getString("score"));
            hotCourseModel.setHotCourseContentshort(hot.getString("contentshort"));
            hotCourseList.add(hotCourseModel);
        }
        horizontalHotAdapter.notifyDataSetChanged();
    }

    public void getSpecial(JSONObject json) throws JSONException {

        // Keeps only items whose open field is "1". Adapter positions therefore count only the
        // open specials, not every entry in the response.
        JSONArray sepcArr = json.getJSONArray("special");

        speciallList.clear();
        int len = sepcArr.length();
        for (int i = 0; i < len; i++) {
            JSONObject object = sepcArr.getJSONObject(i);
            HomeSpecialModel specialModel = new HomeSpecialModel();
            specialModel.setJobcategory_id(object.getString("jobcategory_id"));
            specialModel.setTitle(object.getString("title"));
            specialModel.setPic(object.getString("pic"));
            specialModel.setOpen(object.getString("open"));
            specialModel.setType(object.getString("type"));

            if (specialModel.getOpen().equals("1")) {
                speciallList.add(specialModel);
            }
        }
        horizontalSpecialAdapter.notifyDataSetChanged();
    }

    /**
     * 获取首页轮播图数据
     */
    public void parseScrollJson(JSONObject jsonString) throws JSONException {
        // Both lists are cleared together so that banner images and their click targets stay
        // index-aligned after each refresh.
        bannerList.clear();
        list_image.clear();
        JSONArray arr = jsonString.getJSONArray("focusPic");

        for (int i = 0; i < arr.length(); i++) {

            JSONObject ldata = arr.getJSONObject(i);

            HomeScrollItemM itemM = new HomeScrollItemM();

            itemM.setBannerId(ldata.getString("kecheng_id"));
            itemM.setBannerThumb(ldata.getString("thumb"));
            itemM.setBannerTypeId(ldata.getString("view_type_id"));
            itemM.setBannerPic(ldata.getString("pic"));
            itemM.setVideo(ldata.getString("video"));
            itemM.setBannerUrl(ldata.getString("h5_url"));
            itemM.setExt_category_id(ldata.getString("ext_category_id"));

            /**
             * 轮播图片地址
             */
            list_image.add(ldata.getString("thumb"));

            bannerList.add(itemM);
        }

        // The cast assumes the banner's parent is a LinearLayout. Its height is set to half the
        // screen width, so a 1080 px screen gives a 1080 × 540 banner.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) convenientBanner.getLayoutParams();

        params.width = AppUtil.getDisplayMetrics(this).widthPixels;

        params.height = params.width / 2;

        convenientBanner.setLayoutParams(params);

        convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView();
            }
        }, list_image).startTurning(3000).setPageIndicator(new int[]{R.mipmap.ic_page_indicator_normal, R.mipmap.ic_page_indicator_presed}).setCanLoop(true);

        // After a refresh replaces the pages, the banner goes back to its first page.
        convenientBanner.setcurrentitem(0);

        // With a single image, the page dots, manual swiping and looping are turned off, so that
        // one image is shown without the indicator. This overrides the setCanLoop(true) set just
        // above.
        if (arr.length() == 1) {
            convenientBanner.setPointViewVisible(false);
            convenientBanner.setManualPageable(false);
            convenientBanner.setCanLoop(false);
        }
        // The banner's view_type_id decides where a tap goes: 1 opens the pic URL in
        // View_Type_TuwenActivity, 3 opens h5_url in View_Type_H5Activity, 4 opens the course
        // detail, 2 opens the course list for ext_category_id, and 5 plays the video. Any other id
        // does nothing.
        convenientBanner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (bannerList.get(position).getBannerTypeId().equals("1")) {
                    Intent intent = new Intent(mActivity, View_Type_TuwenActivity.class);
                    intent.putExtra("url", bannerList.get(position).getBannerPic());
                    mActivity.startActivity(intent);
                } else if (bannerList.get(position).getBannerTypeId().equals("3")) {
                    Intent intent = new Intent(mActivity, View_Type_H5Activity.class);
                    intent.putExtra("url", bannerList.get(position).getBannerUrl());
                    mActivity.startActivity(intent);
                } else if (bannerList.get(position).getBannerTypeId().equals("4")) {
                    Intent intent = new Intent(mActivity, CourseDetailActivity.class);
                    intent.putExtra("id", bannerList.get(position).getBannerId());
                    startActivity(intent);
                } else if (bannerList.get(position).getBannerTypeId().equals("2")) {
                    Intent intent = new Intent(mActivity, CourseActivity.class);
                    intent.putExtra("isGangwei", true);
                    intent.putExtra("isSpecial", true);
                    intent.putExtra("typeid", bannerList.get(position).getExt_category_id());
                    CourseActivity.isHomeNewCourse = false;
                    CourseActivity.isNeesShowClass = false;
                    mActivity.startActivity(intent);
                } else if (bannerList.get(position).getBannerTypeId().equals("5")) {
                    Intent intent = new Intent(mActivity, VideoPlayActivity.class);
                    intent.putExtra("url", bannerList.get(position).getVideo());
                    mActivity.startActivity(intent);
                }
            }
        });
    }

    /**
     * 分类数据解析
     */

    public void parseHomeClassData(JSONObject dataObj) throws JSONException {

        // Rebuilds the category list from the response. If it has fewer entries than
        // home_class_page_size, it appends a "more" tile with the id "-100". For example, 7
        // categories become 8 tiles, while 10 or more get no "more" tile.
        JSONArray category = dataObj.getJSONArray("category");
        classDataList.clear();
        for (int j = 0; j < category.length(); j++) {

            JSONObject catO = category.getJSONObject(j);
            HomeClassModel hcm = new HomeClassModel();
            hcm.setId(catO.getString("id"));
            hcm.setTitle(catO.getString("title"));
            hcm.setThumb(catO.getString("pic"));
            classDataList.add(hcm);
        }

        if (classDataList.size() < home_class_page_size) {
            HomeClassModel hcm = new HomeClassModel();
            hcm.setId("-100");
            hcm.setTitle("更多");
            classDataList.add(hcm);
        }


        // The adapter is created once. Later refreshes copy the new list into it through
        // setClassData, which also redraws the grid.
        if (classAdapter == null) {
            classAdapter = new ClassAdapter(classDataList);

            gv_home_class.setAdapter(classAdapter);
        } else {
            classAdapter.setClassData(classDataList);
        }

        gv_home_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // The "-100" sentinel in the last slot opens the category dialog. Any other tile
                // with an id passes that id to CourseActivity and switches the main tab to
                // courses.
                if (position == classDataList.size() - 1 && classDataList.get(position).getId().equals("-100")) {
                    showCategoryDialog();
                } else if (classDataList.get(position).getId() != null) {
                    CourseActivity.setNeedR(true, classDataList.get(position).getId());
                    CourseActivity.isHomeNewCourse = false;
                    CourseActivity.isNeesShowClass = false;
                    TLMainActivity.setTab(1);
                }
            }
        });
    }

    /**
     * The dialog is built once with the argument "0" and kept until a category is picked. After a
     * pick, closeCategoryDialog drops the reference, so the next "more" tap builds a fresh dialog.
     */
    private void showCategoryDialog() {
        if (categoryDialog == null) {
            categoryDialog = new CategoryDialog(mActivity, "0");
            categoryDialog.setMyCategoryItemClickListener(new CategoryDialog.MyCategoryItemClickListener() {
                @Override
                public void myClick(CategoryChildModel childModel) {
                    CourseActivity.setNeedR(true, childModel.getId());
                    CourseActivity.isNeesShowClass = false;
                    CourseActivity.isHomeNewCourse = false;
                    TLMainActivity.setTab(1);
                    closeCategoryDialog();
                    CourseActivity.needRefresh = true;
                }
            });
        }
        categoryDialog.show();
    }

    /**
     * The dialog is dismissed only while its context is still valid and it is showing. The
     * reference is then cleared in every case.
     */
    private void closeCategoryDialog() {
        if (categoryDialog.isContextValid()) {
            if (categoryDialog != null && categoryDialog.isShowing()) {
                categoryDialog.dismiss();
            }
        }
        categoryDialog = null;
    }

    /**
     * 最新课程推荐数据解析
     *
     * @param newCourseArr json数据
     * @param isfirst      是否为第一页数据
     */
    public List<HomeNewCourseModel> getNewCourseData(JSONArray newCourseArr, boolean isfirst) throws JSONException {

        // On the first page, both the ordered copy and the adapter's rows are cleared before the
        // new page is added, so a refresh replaces the list instead of appending to it.
        if (isfirst) {
            newCourseList_copy.clear();
            homeNewCourseAdapter.clear();
        }

        //当前刷新或者加载更多获取到的
        List<HomeNewCourseModel> modelList = new ArrayList<>();

        int len = newCourseArr.length();
        for (int i = 0; i < len; i++) {
            JSONObject object = newCourseArr.getJSONObject(i);
            HomeNewCourseModel ho = new HomeNewCourseModel();
            ho.setCourseId(object.getString("id"));
            ho.setCourseThumb(object.getString("thumb"));
            ho.setCourseTitle(object.getString("title"));
            ho.setCourseCommentNum(object.getString("comment_num"));
            ho.setCourseLoveNum(object.getString("love_num"));
            ho.setClick_num(object.getString("click_num"));

            ho.setContext(mActivity);
            // The index is the model's position in newCourseList_copy before it is added. The same
            // value is the insert position in the adapter. For example, with 20 courses already
            // loaded, the next model gets index 20 and goes in at position 20.
            ho.setIndex(newCourseList_copy.size());
            modelList.add(ho);

            //最新课程
            newCourseList_copy.add(ho);
            //最新课程全体
            homeNewCourseAdapter.insert(ho, newCourseList_copy.size() - 1);
        }
        return modelList;
    }


    @Override
    public void onItemClick(View view, int postion) {
        // Called by HorizontalHotAdapter with the tapped strip position. The view argument is not
        // used. The "in" extra is set to true for the detail screen.
        HomeHotCourseModel hotCourseModel = hotCourseList.get(postion);
        Intent intent = new Intent(this, CourseDetailActivity.class);
        intent.putExtra("id", hotCourseModel.getHotCourseId());
        intent.putExtra("in", true);
        startActivity(intent);
    }

    @Override
    public void onNewCourseItemClick(View view, int postion) {
        // Position 0 is the header row of the course grid, so it is ignored, and other positions
        // move down by one. For example, position 3 opens newCourseList_copy item 2.
        if (postion != 0) {
            Intent intent = new Intent(mActivity, CourseDetailActivity.class);
            intent.putExtra("id", newCourseList_copy.get(postion - 1).getCourseId());
            intent.putExtra("in", true);
            startActivity(intent);
        }
    }


    /**
     * Holds the views of one category tile. ClassAdapter also uses it as the tag kept on a
     * recycled grid view.
     */
    public class MyVH extends RecyclerView.ViewHolder {
        public ImageView iv_home_class_thumb;
        public TextView tv_home_class_title;
        public LinearLayout ll_home_class;
        public View right_view;
        public View left_view;

        public MyVH(View itemView) {
            super(itemView);
            iv_home_class_thumb = itemView.findViewById(R.id.iv_home_class_thumb);
            tv_home_class_title = itemView.findViewById(R.id.tv_home_class_title);
            ll_home_class = itemView.findViewById(R.id.ll_home_class);
            right_view = itemView.findViewById(R.id.right_view);
            left_view = itemView.findViewById(R.id.left_view);
        }
    }

    /**
     * 分页分类适配器
     */
    public class MyClassAdapter extends PageGridView.PagingAdapter<HomeActivity.MyVH> implements PageGridView.OnItemClickListener {

        /**
         * The adapter keeps its own copy of the list, filled in the constructor, so later changes
         * to the list passed in do not show until a new adapter is made.
         */
        List<HomeClassModel> mClassData = new ArrayList<>();

        public MyClassAdapter(List<HomeClassModel> data) {
            mClassData.clear();
            mClassData.addAll(data);
        }

        @Override
        public int getItemViewType(int position) {

            // Returns a type by the position within a page of home_class_page_size tiles. The
            // first two slots give 0, the last two give 1, and the rest give 3. For example,
            // position 13 (slot 3) gives 3 and position 18 (slot 8) gives 1.
            int i = 1;

            if (position % home_class_page_size == 0 || position % home_class_page_size == 1) {
                i = 0;
            } else if (position % home_class_page_size == (home_class_page_size - 2) || position % home_class_page_size == (home_class_page_size - 1)) {
                i = 1;
            } else {
                i = 3;
            }
            return i;
        }

        @Override
        public HomeActivity.MyVH onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.tl_home_activity_class_item, parent, false);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(params);
            return new HomeActivity.MyVH(view);
        }

        @Override
        public void onBindViewHolder(HomeActivity.MyVH holder, int position) {
            HomeClassModel hcm = mClassData.get(position);
            // Models with a null id, such as the HomeClassModel made by getEmpty, hide the whole
            // tile. On real tiles, the left view shows only in a page's first two slots and the
            // right view only in its last two.
            if (hcm.getId() != null) {
                holder.ll_home_class.setVisibility(View.VISIBLE);
                x.image().bind(holder.iv_home_class_thumb, "" + hcm.getThumb(), Constant.thumb_options);
                holder.tv_home_class_title.setText(hcm.getTitle());
                if (position % home_class_page_size == 0 || position % home_class_page_size == 1) {
                    holder.left_view.setVisibility(View.VISIBLE);
                    holder.right_view.setVisibility(View.GONE);
                } else if (position % home_class_page_size == (home_class_page_size - 2) || position % home_class_page_size == (home_class_page_size - 1)) {
                    holder.left_view.setVisibility(View.GONE);
                    holder.right_view.setVisibility(View.VISIBLE);
                } else {
                    holder.left_view.setVisibility(View.GONE);
                    holder.right_view.setVisibility(View.GONE);
                }
            } else {
                holder.ll_home_class.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return mClassData.size();
        }

        @Override
        public List getData() {
            return mClassData;
        }

        /**
         * Returns a blank model with no id. onBindViewHolder hides any tile whose id is null.
         */
        @Override
        public Object getEmpty() {
            return new HomeClassModel();
        }

        @Override
        public void onItemClick(PageGridView pageGridView, int position) {
            // Taps on blank tiles are ignored. Any other tile passes its id to CourseActivity and
            // switches to the course tab.
            if (mClassData.get(position).getId() != null) {
                CourseActivity.setNeedR(true, mClassData.get(position).getId());
                TLMainActivity.setTab(1);
            }
        }
    }

    /**
     * 分类gridview适配器
     */
    public class ClassAdapter extends BaseAdapter {

        /**
         * Copy of the category list that this grid shows. setClassData replaces it in full, and
         * getView also reads the activity's classDataList, so the two must hold the same items in
         * the same order.
         */
        List<HomeClassModel> mClassData = new ArrayList<>();

        public ClassAdapter(List<HomeClassModel> data) {
            mClassData.clear();
            mClassData.addAll(data);
        }

        /**
         * Clears and refills the list before notifying. Because it notifies through the activity's
         * classAdapter field, the call must happen after that field has been set to this adapter.
         */
        public void setClassData(List<HomeClassModel> data) {
            mClassData.clear();
            mClassData.addAll(data);
            classAdapter.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mClassData.size();
        }

        @Override
        public Object getItem(int i) {
            return mClassData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            MyVH holder;

            // Reuses a recycled view and its MyVH tag when the grid gives one back. Otherwise it
            // inflates a new tile, sets its height to wrap content and stores the holder as the
            // tag.
            if (view == null) {
                view = LayoutInflater.from(mActivity).inflate(R.layout.tl_home_activity_class_item, viewGroup, false);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.setLayoutParams(params);
                holder = new MyVH(view);
                view.setTag(holder);
            } else {
                holder = (MyVH) view.getTag();
            }

            HomeClassModel hcm = mClassData.get(position);

            // Only the last slot can hold the "-100" sentinel added by parseHomeClassData. That
            // tile shows the built-in "more" icon instead of loading a thumbnail URL. A null id in
            // the last slot would throw here before the null check further down is reached.
            if (position == classDataList.size() - 1) {
                if (classDataList.get(position).getId().equals("-100")) {
                    holder.ll_home_class.setVisibility(View.VISIBLE);
                    holder.iv_home_class_thumb.setImageResource(R.mipmap.tl_home_class_more);
                    holder.tv_home_class_title.setText(hcm.getTitle());
                } else if (hcm.getId() != null) {
                    holder.ll_home_class.setVisibility(View.VISIBLE);
                    x.image().bind(holder.iv_home_class_thumb, "" + hcm.getThumb(), Constant.thumb_options);
                    holder.tv_home_class_title.setText(hcm.getTitle());
                } else {
                    holder.ll_home_class.setVisibility(View.GONE);
                }
            } else {
                if (hcm.getId() != null) {
                    holder.ll_home_class.setVisibility(View.VISIBLE);
                    x.image().bind(holder.iv_home_class_thumb, "" + hcm.getThumb(), Constant.thumb_options);
                    holder.tv_home_class_title.setText(hcm.getTitle());
                } else {
                    holder.ll_home_class.setVisibility(View.GONE);
                }
            }
            return view;
        }
    }

    /**
     * 水平滚动专题Adapter
     */
    private class HorizontalSpecialAdapter extends PtrrvBaseAdapter<HorizontalSpecialAdapter.ViewHolder> {

        /**
         * 点击事件
         */
        private MyItemClickListener mListener;

        public HorizontalSpecialAdapter(Context context) {
            super(context);
        }

        public void setOnItemClickListener(MyItemClickListener listener) {
            mListener = listener;
        }

        @Override
        public int getItemCount() {
            // Reads the activity's speciallList directly. getSpecial must call
            // notifyDataSetChanged after each rebuild for the strip to see the new items.
            return speciallList.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.tl_home_activity_special_item, null);
            return new ViewHolder(view, mListener);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            HomeSpecialModel specialModel = speciallList.get(position);
            x.image().bind(holder.iv_pic, specialModel.getPic(), Constant.thumb_options);
            holder.tv_special_name.setText(specialModel.getTitle());

            // The left view shows only on the first item and the right view only on the last. With
            // a single item, both are shown on that one item.
            if (position == 0) {
                holder.left.setVisibility(View.VISIBLE);
            } else {
                holder.left.setVisibility(View.GONE);
            }

            if (position == speciallList.size() - 1) {
                holder.right.setVisibility(View.VISIBLE);
            } else {
                holder.right.setVisibility(View.GONE);
            }
        }

        /**
         * 首页专题item
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            View left;
            View right;

            private ImageView iv_pic;
            private TextView tv_special_name;

            private MyItemClickListener mListener;

            public ViewHolder(View itemView, MyItemClickListener listener) {
                super(itemView);

                left = itemView.findViewById(R.id.left);
                right = itemView.findViewById(R.id.right);

                iv_pic = itemView.findViewById(R.id.iv_pic);
                tv_special_name = itemView.findViewById(R.id.tv_special_name);

                mListener = listener;
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Passes the adapter position of the tapped item. The listener set in onCreate
                // uses it to index speciallList. If no listener was set before the holder was
                // created, this call throws.
                mListener.onItemClick(v, getPosition());
            }
        }
    }

    /**
     * 水平滚动hotAdapter
     */
    private class HorizontalHotAdapter extends PtrrvBaseAdapter<HorizontalHotAdapter.ViewHolder> {

        /**
         * 点击事件
         */
        private MyItemClickListener mListener;

        public HorizontalHotAdapter(Context context) {
            super(context);
        }

        public void setOnItemClickListener(MyItemClickListener listener) {
            mListener = listener;
        }

        @Override
        public int getItemCount() {
            // Reads the activity's hotCourseList directly. getHeadViewData must refill it and then
            // notify this adapter.
            return hotCourseList.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            HomeHotCourseModel hot = hotCourseList.get(position);

            x.image().bind(holder.iv_home_hot_course_thumb, "" + hot.getHotCourseThumb(), Constant.thumb_options);
            // View.setTransitionName exists only from API 21. On older devices the course id is
            // not set as the thumbnail's transition name.
            if (Build.VERSION.SDK_INT >= 21) {
                holder.iv_home_hot_course_thumb.setTransitionName(hot.getHotCourseId());
            }
            holder.tv_home_hot_course_title.setText(hot.getHotCourseTitle());
            holder.tv_home_hot_course_content.setText(hot.getHotCourseContentshort());

            // The score string is parsed for the rating bar and also shown as text. A score that
            // is not a number throws NumberFormatException during binding.
            holder.hot_course_ratingbar.setRating(Float.parseFloat(hot.getHotCourseScore()));

            holder.tv_home_hot_course_score.setText(hot.getHotCourseScore());

            if (position == 0) {
                holder.left.setVisibility(View.VISIBLE);
            } else {
                holder.left.setVisibility(View.GONE);
            }

            if (position == hotCourseList.size() - 1) {
                holder.right.setVisibility(View.VISIBLE);
            } else {
                holder.right.setVisibility(View.GONE);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.tl_home_activity_hot_course_gvitem, null);
            return new ViewHolder(view, mListener);
        }

        /**
         * 首页热门课程,HotAdapter
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            View left;
            View right;
            ImageView iv_home_hot_course_thumb;
            TextView tv_home_hot_course_title;
            TextView tv_home_hot_course_content;
            TextView tv_home_hot_course_score;
            MaterialRatingBar hot_course_ratingbar;
            private MyItemClickListener mListener;

            public ViewHolder(View itemview, MyItemClickListener listener) {
                super(itemview);

                left = itemview.findViewById(R.id.left);
                right = itemview.findViewById(R.id.right);


                iv_home_hot_course_thumb = itemview.findViewById(R.id.iv_home_hot_course_thumb);
                tv_home_hot_course_title = itemview.findViewById(R.id.tv_home_hot_course_title);
                tv_home_hot_course_content = itemview.findViewById(R.id.tv_home_hot_course_content);
                tv_home_hot_course_score = itemview.findViewById(R.id.tv_home_hot_course_score);
                hot_course_ratingbar = itemview.findViewById(R.id.hot_course_ratingbar2);
                mListener = listener;
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Passes the thumbnail view rather than the tapped item view, together with the
                // adapter position. HomeActivity.onItemClick uses only the position, as an index
                // into hotCourseList.
                mListener.onItemClick(iv_home_hot_course_thumb, getPosition());
            }
        }
    }
}
