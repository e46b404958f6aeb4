/*
 * Runs a course search screen. Before a query it shows hot search terms from the server and a
 * locally stored search history; after a query it shows a paged result list with pull-to-refresh.
 * Every way of starting a search sets keyword, swaps the scroll panel for the result frame and
 * posts message 0 to the handler. Typing and pressing the action key, tapping a hot term and
 * tapping a history entry all work this way, and each path ends in requestList(true) through the
 * frame's auto refresh. Accepted searches are written to a SearchHistory table through xUtils and
 * the history list is then reloaded from it. The isCase and isKnowLedge intent extras, read once
 * in onCreate, pick the server actions, the history partition and some labels for the whole
 * screen.
 */
package com.torranor.banktl.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.base.APPManager;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.model.CourseModel;
import com.torranor.banktl.model.SearchHistory;
import com.torranor.banktl.util.AppUtil;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.ListViewForScrollView;
import com.torranor.banktl.view.LoadMoreFooterView;
import com.torranor.banktl.view.MyGridView;
import com.torranor.banktl.view.dialog.SimpleHUD;
import com.torranor.banktl.viewholders.CourseHolder;

import in.srain.cube.util.LocalDisplay;
import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * xUtils inflates the layout named in ContentView and fills every ViewInject field during
 * x.view().inject in onCreate, so none of those fields can be used before that call.
 */
@ContentView(R.layout.tl_hot_search_activity)
public class HotSearchActivity extends Activity implements View.OnClickListener {

    @ViewInject(R.id.tv_search_cancel)
    private TextView tv_search_cancel;
    @ViewInject(R.id.btn_clear)
    private RelativeLayout btn_clear;
    @ViewInject(R.id.et_search_input)
    private EditText et_search_input;
    @ViewInject(R.id.sv)
    private ScrollView sv;
    @ViewInject(R.id.lv_search_history)
    private ListViewForScrollView lv_search_history;// 历史记录
    private Activity mActivity;

    @ViewInject(R.id.load_more_list_view_ptr_frame)
    private PtrFrameLayout mPtrFrameLayout;
    @ViewInject(R.id.load_more_listview)
    private ListView mListView;
    @ViewInject(R.id.load_more_list_view_container)
    private LoadMoreListViewContainer mLoadMoreListViewContainer;
    /**
     * Mirrors coursesList. Every change to coursesList is followed by clearing and refilling this
     * adapter's list, so indices in the two lists match.
     */
    private ListViewDataAdapter<CourseModel> mAdapter;
    /**
     * Loaded results in display order. Index i sits at ListView position i + 1, because position 0
     * is the header view.
     */
    private List<CourseModel> coursesList;
    private int page;// 页数
    /**
     * Built on the first request and reused afterwards, so its endpoint is fixed once; page,
     * order, keyword and token are added again on each call.
     */
    private RequestParams requestParams;
    private View headerView;
    private TextView tv_typename1;// 标题，筛选条件1
    private TextView tv_typename2;// 标题，筛选条件2
    private LinearLayout ll_filter;// 3个筛选条件控件
    private TextView tv_order_zuixin;// 筛选条件，最新
    private TextView tv_order_renqi;// 筛选条件，人气
    private TextView tv_order_haoping;// 筛选条件，好评
    private ImageView btn_h_v;// 视图切换
    private boolean isHorizontal = true;// true为条目类型为水平的格式，false为垂直格式
    private int space_10;// 条目之间的间隔
    private String order = "zuixin,desc";// 排序规则，默认"zuixin,desc",降序
    private String keyword; // 搜索的内容
    /**
     * Set when a result row opens the detail screen, so that onResume refreshes just that row once
     * on return.
     */
    private boolean needChangeClickCourse = false;
    /**
     * Both flags come from the launching intent. Together they pick the server action; isCase also
     * partitions history rows and hides the order filters.
     */
    private boolean isKnowLedge;
    private boolean isCase = false;
    /**
     * Holds the rows in the order the database query returns them; HistoryAdapter shows them
     * reversed, so the last element appears at the top.
     */
    private List<SearchHistory> historyList;
    private HistoryAdapter historyAdapter;

    private DbManager db;

    @ViewInject(R.id.hotSearchGridview)
    private MyGridView hotSearchGridview;
    /**
     * Hot terms from the latest successful hot-search response; grid taps index into it by
     * position.
     */
    private String[] hotArr;

    /**
     * Message 0 is the one entry point for running a search. It waits 400 ms and then triggers
     * auto refresh, whose onRefreshBegin schedules requestList(true) 500 ms later. A search posted
     * with a 100 ms delay therefore reaches the network about 100 + 400 + 500 = 1000 ms after the
     * user's action.
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mPtrFrameLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPtrFrameLayout.autoRefresh(true);
                        }
                    }, 400);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * ListView position of the last opened result, header included; position 3 refers to
     * coursesList index 2.
     */
    private int click_position;

    /**
     * The order of steps matters. Views are injected before any field is used, and both flags are
     * read before newData hides the filter row and before any request picks its endpoint. newData
     * creates mAdapter before initEvent attaches it to the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        APPManager.getInstance().pushOneActivity(mActivity);
        x.view().inject(this);
        isKnowLedge = getIntent().getBooleanExtra("isKnowLedge", false);
        isCase = getIntent().getBooleanExtra("isCase", false);
        // The hot-term request starts at once; its callback fills the grid whenever the response
        // arrives.
        requestHotSearch();
        newData();
        initEvent();
    }

    /**
     * Opens the database, creates the result and history adapters, builds the result header with
     * its order and view-toggle listeners, wires history taps, and loads stored history so the
     * panel is filled before any search.
     */
    private void newData() {
        db = x.getDb(Constant.daoConfig);
        coursesList = new ArrayList<CourseModel>();
        space_10 = getResources().getDimensionPixelOffset(
                R.dimen.activity_horizontal_margin_10);

        // Inflated without a parent, so layout params are set explicitly; the header is made 20 dp
        // tall and full width.
        headerView = getLayoutInflater().inflate(R.layout.tl_course_headview,
                null);
        headerView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, LocalDisplay.dp2px(20)));
        tv_typename1 = headerView.findViewById(R.id.tv_typename1);
        tv_typename2 = headerView.findViewById(R.id.tv_typename2);
        ll_filter = headerView.findViewById(R.id.ll_filter);
        // Case searches have no order filters, so the row holding all three is hidden.
        if (isCase) {
            ll_filter.setVisibility(View.GONE);
        }
        tv_order_zuixin = headerView
                .findViewById(R.id.tv_order_zuixin);
        tv_order_renqi = headerView.findViewById(R.id.tv_order_renqi);
        tv_order_haoping = headerView
                .findViewById(R.id.tv_order_haoping);
        btn_h_v = headerView.findViewById(R.id.btn_h_v);
        tv_order_zuixin.setOnClickListener(this);
        tv_order_renqi.setOnClickListener(this);
        tv_order_haoping.setOnClickListener(this);
        btn_h_v.setOnClickListener(this);
        // Added before initEvent sets the adapter, so position 0 of the result list is always this
        // header.
        mListView.addHeaderView(headerView);
        mAdapter = new ListViewDataAdapter<CourseModel>();
        mAdapter.setViewHolderClass(this, CourseHolder.class);
        historyList = new ArrayList<SearchHistory>();
        historyAdapter = new HistoryAdapter(this);
        lv_search_history.setAdapter(historyAdapter);
        lv_search_history.setOnItemClickListener(new ListView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Rows are displayed in reverse, so position p maps to index size - p - 1; with 5
                // entries, tapping the top row reads index 4.
                SearchHistory history = historyList.get(historyList.size()
                        - position - 1);
                keyword = history.getKey();
                et_search_input.setText(keyword);
                sv.setVisibility(View.GONE);
                mPtrFrameLayout.setVisibility(View.VISIBLE);
                // Follows the same path as a typed search: message 0 leads to a refresh that loads
                // page 1 for this keyword.
                handler.sendEmptyMessageDelayed(0, 100);
            }
        });
        // Fills the history panel from the database right away; an empty or null result leaves it
        // blank.
        upHistoryList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only after a result row was opened. The flag is cleared so later resumes do not
        // refetch the row.
        if (needChangeClickCourse) {
            changeClickCourse();
            needChangeClickCourse = false;
        }
    }

    @SuppressWarnings("deprecation")
    private void initEvent() {
        // 下拉刷新
        mPtrFrameLayout.setLoadingMinTime(1000);
        // Pull-to-refresh may begin only when the result list is scrolled to its top, judged by
        // the library's default check on mListView.
        mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                             View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        mListView, header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Every refresh, whether pulled by hand or started by autoRefresh, reloads from
                // page 1 after a 500 ms delay.
                mPtrFrameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestList(true);
                    }
                }, 500);
            }
        });

        // 上拉加载更多
        mLoadMoreListViewContainer.setAutoLoadMore(true);
        LoadMoreFooterView loadMoreFooterView = new LoadMoreFooterView(this);
        // The footer starts hidden; the load-more container drives its state through the UI
        // handler set below.
        loadMoreFooterView.setVisibility(View.GONE);
        mLoadMoreListViewContainer.setLoadMoreView(loadMoreFooterView);
        mLoadMoreListViewContainer
                .setLoadMoreUIHandler(loadMoreFooterView);
        // When the list nears its end, the container requests the next page 400 ms later.
        // loadMoreFinish or loadMoreError in the response path then tells it whether more pages
        // remain.
        mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                mLoadMoreListViewContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestList(false);
                    }
                }, 400);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position 0 is the header, so it is ignored; other positions are shifted by one
                // to index coursesList.
                if (position != 0) {
                    Intent intent = new Intent(mActivity,
                            CourseDetailActivity.class);
                    intent.putExtra("id", coursesList.get(position - 1).getId());
                    startActivity(intent);
                    // Recording the flag and position lets onResume refetch this single row when
                    // the detail screen closes.
                    needChangeClickCourse = true;
                    click_position = position;
                }
            }
        });

        mListView.setAdapter(mAdapter);

        if (isCase) {
            et_search_input.setHint("输入要查找的案例名字");
        }
        et_search_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Reacts only to editor action ids 0 and 3. When an event is present, only its
                // key-down half counts, so one key press runs one search.
                if (actionId == 0 || actionId == 3) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        // 按下搜索键时开始搜索
                        if (et_search_input.getText().toString().equals("")) {
                            SimpleHUD.showErrorMessage(mActivity, "请输入关键字");
                        } else {
                            // Jumps back to the top before the new results replace the old ones.
                            mListView.setSelection(0);
                            keyword = et_search_input.getText().toString();
                            sv.setVisibility(View.GONE);
                            mPtrFrameLayout.setVisibility(View.VISIBLE);
                            handler.sendEmptyMessageDelayed(0, 100);
                        }
                    }
                }
                // Returning false lets the editor continue its own handling of the action.
                return false;
            }
        });

        et_search_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Emptying the input returns to the hot-term and history panel and hides the clear
                // button. Any text shows the clear button but leaves the panels as they are until
                // a search runs.
                if (s.toString().equals("")) {
                    sv.setVisibility(View.VISIBLE);
                    mPtrFrameLayout.setVisibility(View.GONE);
                    btn_clear.setVisibility(View.GONE);
                } else {
                    btn_clear.setVisibility(View.VISIBLE);
                }
                // 光标总在最后
                et_search_input.setSelection(s.toString().length());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mListView.setAdapter(mAdapter);
    }

    // 改变水平和垂直的显示形式
    @SuppressLint("NewApi")
	private void chageHoAndV() {
        int len = coursesList.size();
        for (int i = 0; i < len; i++) {
            coursesList.get(i).setHorizontal(isHorizontal);
        }
        mAdapter.getDataList().clear();
        mAdapter.getDataList().addAll(coursesList);
        mAdapter.notifyDataSetChanged();
        if (isHorizontal) {
            btn_h_v.setImageResource(R.mipmap.course_list_type_h);
        } else {
            btn_h_v.setImageResource(R.mipmap.course_list_type_v);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_h_v:
                // Flips between the two layouts; the flag also reaches rows parsed later, because
                // praseData copies it into each new model.
                if (isHorizontal) {
                    isHorizontal = false;
                } else {
                    isHorizontal = true;
                }
                chageHoAndV();
                break;
            case R.id.tv_order_haoping:
                // Each order tap stores the sort rule and forces a full reload from page 1.
                // changeUI then bolds the matching label once the first page arrives.
                order = "haoping,desc";
                mPtrFrameLayout.autoRefresh(true);
                break;
            case R.id.tv_order_renqi:
                order = "renqi,desc";
                mPtrFrameLayout.autoRefresh(true);
                break;
            case R.id.tv_order_zuixin:
                order = "zuixin,desc";
                mPtrFrameLayout.autoRefresh(true);
                break;
            default:
                break;
        }
    }

    /**
     * xUtils binds this method to clicks on both ids during injection. Clearing the text fires
     * onTextChanged with an empty string, which brings the history panel back.
     */
    @Event({R.id.btn_clear, R.id.tv_search_cancel})
    private void viewEvent(View v) {
        switch (v.getId()) {
            case R.id.btn_clear:
                et_search_input.setText("");
                break;
            case R.id.tv_search_cancel:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Closes the soft keyboard first. isFirst resets to page 1; otherwise the page advances by
     * one, and listFailed steps it back if that page fails.
     */
    private void requestList(final boolean isFirst) {
        AppUtil.closeSoftInput(mActivity);
        if (isFirst) {
            page = 1;
        } else {
            page++;
        }

        // The endpoint is chosen only when the params are first built. isCase is checked after
        // isKnowLedge, so it wins if both are set.
        if (requestParams == null) {
            requestParams = new RequestParams();
            requestParams.setUri("https://learning.example/app/index.php?c=Kecheng&a=getListAction");
            if (isKnowLedge) {
                requestParams.setUri("https://learning.example/app/index.php?c=Kecheng&a=getKnowledgeListAction");
            }
            if (isCase) {
                requestParams.setUri("https://learning.example/app/index.php?c=Kecheng&a=getCaseKechengListAction");
            }
        }
        // Sends the saved user token, or an empty string if none is stored, with the current page,
        // page size, order and keyword.
        requestParams.addParameter("token",
                SP.getParam(mActivity, "user_token", "").toString());
        requestParams.addParameter("page", page + "");
        requestParams.addParameter("pageSize", Constant.REQUEST_PAGE_SIZE + "");
        requestParams.addParameter("order", order);
        requestParams.addParameter("typeid", "");
        requestParams.addParameter("keyword", keyword);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject all = new JSONObject(result);
                    String code = all.getString("code");
                    // The keyword is stored in history only once the server accepts the search,
                    // and the panel is reloaded right after.
                    if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                        updateHistory(new SearchHistory(keyword,isCase));
                        upHistoryList();
                        JSONObject data = all.getJSONObject("data");
                        // 请求成功解析数据
                        List<CourseModel> dataList = praseData(data
                                .getJSONArray("rows"));
                        // A first-page response replaces the old results, shows the result frame,
                        // stops the refresh spinner and updates the header; later pages are only
                        // appended.
                        if (isFirst) {
                            coursesList.clear();
                            sv.setVisibility(View.GONE);
                            mPtrFrameLayout.setVisibility(View.VISIBLE);
                            // 更新UI显示
                            mPtrFrameLayout.refreshComplete();
                            changeUI(data);
                        }

                        // 为列表填充数据
                        coursesList.addAll(dataList);
                        mAdapter.getDataList().clear();
                        mAdapter.getDataList().addAll(coursesList);
                        mAdapter.notifyDataSetChanged();

                        // A page shorter than the page size means the end was reached, so the
                        // container stops asking for more. A full page keeps load-more enabled,
                        // even if the next page then comes back empty.
                        if (dataList.size() < Constant.REQUEST_PAGE_SIZE) {
                            mLoadMoreListViewContainer.loadMoreFinish(false,
                                    false);
                        } else {
                            mLoadMoreListViewContainer.loadMoreFinish(false,
                                    true);
                        }
                    } else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                        // Expired-login and error codes are handled like network failures; no
                        // login screen is opened from here.
                        listFailed(isFirst);
                    } else if (code.equals(Constant.REQUEST_ERROR_CODE)) {
                        listFailed(isFirst);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listFailed(isFirst);
                } catch (DbException e) {
                    e.printStackTrace();
                    listFailed(isFirst);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                listFailed(isFirst);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    // 请求失败：结束刷新，或退回页数并让底部可点击重试
    private void listFailed(boolean isFirst) {
        if (isFirst) {
            mPtrFrameLayout.refreshComplete();
        } else {
            // Stepping back keeps retries on the same page: if page 3 fails, page returns to 2,
            // and tapping the footer requests 3 again.
            page--;
            mLoadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
        }
    }

    /**
     * Bolds the label of the current order; any order other than the first two is treated as the
     * third. It also resets the view-toggle icon and fills the header titles from
     * data.current_type_name.
     */
    private void changeUI(JSONObject data) throws JSONException {
        if (order.equals("zuixin,desc")) {
            tv_order_zuixin.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tv_order_haoping
                    .setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tv_order_renqi.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else if (order.equals("renqi,desc")) {
            tv_order_zuixin
                    .setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tv_order_haoping
                    .setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tv_order_renqi.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            tv_order_zuixin
                    .setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tv_order_haoping.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tv_order_renqi.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        if (isHorizontal) {
            btn_h_v.setImageResource(R.mipmap.course_list_type_h);
        } else {
            btn_h_v.setImageResource(R.mipmap.course_list_type_v);
        }
        JSONObject current_type_name = data.getJSONObject("current_type_name");
        // 设置标题
        tv_typename1.setText(current_type_name
                .getString("current_level1_type_name"));
        // Android's org.json getString turns a JSON null into the text "null", so both that and an
        // empty name fall back to the all-courses title.
        if (current_type_name.getString("current_level1_type_name").equals(
                "null")
                || current_type_name.getString("current_level1_type_name")
                .equals("")) {
            tv_typename1.setText("全部课程");
        }
        String typename2 = current_type_name
                .getString("current_level2_type_name");
        tv_typename2.setText(typename2);
        // The second title is shown only when the server sends a non-empty level-2 name.
        if (typename2.equals("")) {
            tv_typename2.setVisibility(View.GONE);
        } else {
            tv_typename2.setVisibility(View.VISIBLE);
        }
        // Case searches always show the all-cases title, overriding whatever was set above.
        if (isCase) {
            tv_typename1.setText("全部案例");
        }
    }

    /**
     * Builds one CourseModel per row and copies the current layout flag into each. getString and
     * getInt throw on a missing key, which aborts the whole array rather than skipping the row.
     */
    private List<CourseModel> praseData(JSONArray data) throws JSONException {
        List<CourseModel> modelList = new ArrayList<CourseModel>();
        int len = data.length();
        for (int i = 0; i < len; i++) {
            JSONObject ldata = (JSONObject) data.opt(i);
            CourseModel courseModel = new CourseModel();
            courseModel.setContext(mActivity);
            courseModel.setHorizontal(isHorizontal);
            courseModel.setId(ldata.getString("id"));
            courseModel.setThumb(ldata.getString("thumb"));
            courseModel.setTitle(ldata.getString("title"));
            courseModel.setView_type_name(ldata.getString("view_type_name"));
            courseModel.setType_name(ldata.getString("type_name"));
            courseModel.setScore(ldata.getString("score"));
            courseModel.setComment_num(ldata.getString("comment_num"));
            courseModel.setLove_num(ldata.getString("love_num"));
            courseModel.setAddtime(ldata.getString("addtime"));
            courseModel.setIs_favorite(ldata.getInt("is_favorite"));
            courseModel.setIs_xuexiover(ldata.getInt("is_xuexiover"));
            courseModel.setClick_num(ldata.getString("click_num"));
            modelList.add(courseModel);
        }
        return modelList;
    }

    /**
     * Shows a loading overlay and fetches the hot terms, using the case action when isCase is set;
     * the overlay is dismissed on success or error. An expired login opens the login screen, and a
     * server error shows the returned message.
     */
    public void requestHotSearch() {
        SimpleHUD.showLoadingMessage(mActivity, "loading...", true);
        final RequestParams params = new RequestParams("https://learning.example/app/index.php?c=Search&a=getHotSearchAction");
        if (isCase) {
            params.setUri("https://learning.example/app/index.php?c=Search&a=getHotSearchCaseAction");
        }
        params.addParameter("token",
                SP.getParam(mActivity, "user_token", "").toString());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                SimpleHUD.dismiss();
                try {
                    JSONObject obj = new JSONObject(result);
                    String code = obj.getString("code");
                    if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                        JSONArray dataArr = obj.getJSONArray("data");
                        // The array is rebuilt at the new length, so grid positions always match
                        // the latest response.
                        hotArr = null;
                        hotArr = new String[dataArr.length()];
                        for (int k = 0; k < dataArr.length(); k++) {
                            hotArr[k] = dataArr.getString(k);
                        }
                        initData(hotArr);
                    } else if (code.equals(Constant.REQUEST_ERROR_CODE)) {
                        SimpleHUD.showErrorMessage(mActivity,
                                obj.getString("msg"));
                    } else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                        Intent intent = new Intent(mActivity, LoginActivity.class);
                        startActivity(intent);
                    }

                } catch (JSONException e) {
                    // A parse failure leaves the grid as it was; the overlay was already dismissed
                    // above.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                SimpleHUD.dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

        });

    }

    /**
     * Wraps each term in a one-key map so SimpleAdapter can bind it to the item's text view. Taps
     * read from hotArr, which is the same array passed in as strs, so positions line up.
     */
    private void initData(String[] strs) {

        // 生成动态数组，并且转载数据
        ArrayList<HashMap<String, Object>> hotItems = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < strs.length; i++) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("ItemText", strs[i]);// 热搜词
            hotItems.add(item);
        }

        // 生成适配器的Item和动态数组对应的元素
        SimpleAdapter hotAdapter = new SimpleAdapter(mActivity, hotItems,// 数据来源
                R.layout.tl_hot_search_gv_item,// gridview的Item格式

                // 动态数组中的键
                new String[]{"ItemText"},

                // 对应的控件ID
                new int[]{R.id.tv_hot_search_item});
        // 添加并且显示
        hotSearchGridview.setAdapter(hotAdapter);
        // 添加消息处理
        hotSearchGridview
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView,
                                            View view, int i, long l) {
                        // Same path as a typed search, with the tapped term shown in the input so
                        // a later edit starts from it.
                        keyword = hotArr[i];
                        et_search_input.setText(hotArr[i]);
                        sv.setVisibility(View.GONE);
                        mPtrFrameLayout.setVisibility(View.VISIBLE);
                        handler.sendEmptyMessageDelayed(0, 100);
                    }
                });
    }

    /**
     * Presents historyList in reverse: position p shows index size - p - 1, so with 4 entries the
     * top row is index 3 and the bottom row is index 0.
     */
    private class HistoryAdapter extends BaseAdapter {
        private Context context;

        public HistoryAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return historyList.size();
        }

        @Override
        public Object getItem(int position) {
            return historyList.get(historyList.size() - position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // Reuses recycled rows through the ViewHolder stored in the view's tag, so child views
            // are looked up only when a row is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.hotsearch_history_listitem, null);
                holder.tv_key = convertView
                        .findViewById(R.id.tv_key);
                holder.rl_delete = convertView
                        .findViewById(R.id.rl_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_key.setText(historyList.get(historyList.size()
                    - position - 1).getKey());
            // The delete listener is replaced on every bind, so a recycled row deletes the entry
            // it currently shows. It removes the matching database row by key and isCase, drops
            // the same element from memory and redraws; a database error leaves both unchanged.
            holder.rl_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        deleteHistory(historyList.get(historyList.size()
                                - position - 1));
                        historyList.remove(historyList.size() - position - 1);
                        notifyDataSetChanged();
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView tv_key;
            RelativeLayout rl_delete;
        }
    }

    /**
     * Clears and reloads from the database. If the query yields null the list stays empty and the
     * adapter is not notified; a database error is only logged.
     */
    private void upHistoryList() {
        historyList.clear();
        try {
            if (getAllHistory() != null) {
                historyList.addAll(getAllHistory());
                historyAdapter.notifyDataSetChanged();
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns only rows whose isCase matches this screen, or null when the unfiltered query yields
     * null; callers treat null as no history.
     */
    private List<SearchHistory> getAllHistory() throws DbException {
        WhereBuilder b = WhereBuilder.b();
        b.and("isCase", "=", isCase);
        if (db.selector(SearchHistory.class).findAll() != null) {
            return db.selector(SearchHistory.class).where(b).findAll();
        }
        return null;
    }

    /**
     * First removes any entry with the same key, so a repeated search moves to the end instead of
     * appearing twice. With 15 stored and a new key, the first row of the query is deleted and the
     * save brings the count back to 15. With 15 stored and an existing key, the delete leaves 14,
     * no trim runs, and the save makes 15.
     */
    private void updateHistory(SearchHistory history) throws DbException {
        deleteHistory(history);
        if (getAllHistory() != null && getAllHistory().size() >= 15) {
            deleteHistory(getAllHistory().get(0));
        }
		db.save(history);
    }

    /**
     * Matches on key and on this screen's isCase, so removing a key from case history leaves the
     * same key in course history untouched.
     */
    private void deleteHistory(SearchHistory history) throws DbException {
        WhereBuilder b = WhereBuilder.b();
        b.and("key", "=", history.getKey());
        b.and("isCase", "=", isCase);
        db.delete(SearchHistory.class, b);
    }

    /**
     * Separate from requestParams so that single-row refreshes never change the paging state of
     * the main list.
     */
    RequestParams c_Params;

    /**
     * 刷新ListView中点击的item。
     */
    private void changeClickCourse() {
        if (c_Params == null) {
            c_Params = new RequestParams();
            c_Params.setUri("https://learning.example/app/index.php?c=Kecheng&a=getListAction");
            if (isKnowLedge) {
                c_Params.setUri("https://learning.example/app/index.php?c=Kecheng&a=getKnowledgeListAction");
            }
            if (isCase) {
                c_Params.setUri("https://learning.example/app/index.php?c=Kecheng&a=getCaseKechengListAction");
            }
        }
        c_Params.addParameter("token",
                SP.getParam(mActivity, "user_token", "").toString());
        c_Params.addParameter("page", click_position + "");
        c_Params.addParameter("pageSize", 1);
        c_Params.addParameter("order", order);
        c_Params.addParameter("typeid", "");
        c_Params.addParameter("keyword", keyword);
        x.http().post(c_Params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject all = new JSONObject(result);
                    String code = all.getString("code");
                    if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                        JSONObject data = all.getJSONObject("data");
                        // 请求成功解析数据
                        List<CourseModel> dataList = praseData(data
                                .getJSONArray("rows"));
                        if (dataList.isEmpty()) {
                            return;
                        }
                        // Remove-then-insert at the same index keeps the adapter list aligned with
                        // coursesList, which is updated in place just below.
                        mAdapter.getDataList().remove(click_position - 1);
                        mAdapter.getDataList().add(click_position - 1,
                                dataList.get(0));
                        coursesList.set(click_position - 1, dataList.get(0));
                        mAdapter.notifyDataSetChanged();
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
}
