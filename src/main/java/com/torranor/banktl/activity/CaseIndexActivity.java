/*
 * Shows a case-library home screen as one vertical RecyclerView. Its header holds a four-column
 * grid of case types, two horizontal strips of excellent and popular cases, and a top-three
 * contributor panel, and the paged list of newest cases follows it. A pull-down refresh runs
 * getHeadData, whose success path fills the header through praseHeadData and then calls
 * requestData(true) for page one, so the list reloads only after the header has loaded. Load-more
 * calls requestData(false), which advances the shared page counter and appends to coursesList.
 * Taps on header links, strip items and list rows open detail, list, search or rank screens with
 * intent extras.
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.torranor.banktl.R;
import com.torranor.banktl.adpter.CourseListAdapter;
import com.torranor.banktl.adpter.PtrrvBaseAdapter;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.listener.MyItemClickListener;
import com.torranor.banktl.model.CaseIndexSampleModel;
import com.torranor.banktl.model.CourseModel;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.RefreshHeadview;
import com.torranor.banktl.view.RefreshLoadMoreFooter;
import com.torranor.banktl.view.dialog.SimpleHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 案例库首页
 */
@ContentView(R.layout.tl_activity_case_index)
public class CaseIndexActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds this activity as the Context inside the anonymous listeners and callbacks, where a
     * bare this would refer to the inner object.
     */
    private Activity mActivity;
    /**
     * The injected fields are dereferenced in init, so injection must already have happened by the
     * time onCreate calls it.
     */
    @ViewInject(R.id.ll_title_back)
    private RelativeLayout ll_title_back;
    @ViewInject(R.id.recycler)
    private RecyclerView recycler;
    @ViewInject(R.id.xrefreshview)
    private XRefreshView xrefreshview;

    /**
     * One-based page of the newest-case list. It is reset to 1 on a first load, raised before each
     * load-more, and lowered again when a load-more request errors.
     */
    private int page = 1;
    /**
     * The same list instance is handed to mAdapter, so clearing or appending here and calling
     * notifyDataSetChanged is how the rows change.
     */
    private List<CourseModel> coursesList;
    private CourseListAdapter mAdapter;
    /**
     * Inflated by mAdapter as its header. Every header child view below is looked up inside it
     * rather than in the activity layout.
     */
    private View headView;
    private HeadTypeAdapter type_adapter;
    /**
     * Each header list is shared by reference with its adapter and refilled in place by
     * praseHeadData.
     */
    private List<CaseIndexSampleModel> type_list;
    private HorizontalHotAdapter exc_adpter;
    private List<CaseIndexSampleModel> exc_list;
    private HorizontalHotAdapter pop_adapter;
    private List<CaseIndexSampleModel> pop_list;
    private RecyclerView rv_type;
    private RecyclerView rv_excellent_case;
    private RecyclerView rv_popularity_case;
    private LinearLayout ll_more_case_all;
    private LinearLayout ll_more_case_exc;
    private LinearLayout ll_more_case_pop;
    private LinearLayout ll_more_case_new;
    @ViewInject(R.id.rl_btn_search)
    private RelativeLayout rl_btn_search;
    /**
     * The three people/percent pairs are the fixed slots of the contributor panel, filled by index
     * from contribution_percent.
     */
    private TextView tv_case_people_no1;
    private TextView tv_case_people_no2;
    private TextView tv_case_people_no3;
    private TextView tv_case_percent_no1;
    private TextView tv_case_percent_no2;
    private TextView tv_case_percent_no3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before init so that the content view and the injected views exist when init touches
        // them.
        super.onCreate(savedInstanceState);
        mActivity = this;
        init();
    }

    /**
     * Wires the list, the header and the refresh view, then starts a refresh. The header lookups
     * must come after setHeaderView, because headView is null until then.
     */
    private void init() {
        coursesList = new ArrayList<>();
        mAdapter = new CourseListAdapter(this, coursesList);
        headView = mAdapter.setHeaderView(R.layout.tl_activity_case_index_headview, recycler);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(mAdapter);
        RefreshLoadMoreFooter refreshLoadMoreFooter = new RefreshLoadMoreFooter(this);
        // Sets the text the footer shows once no more cases can be loaded.
        refreshLoadMoreFooter.setLoad_nomore("暂无更多案例");
        mAdapter.setCustomLoadMoreView(refreshLoadMoreFooter);
        mAdapter.setMyItemClickListener(new MyItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                // position 0 is the header view
                if (postion != 0) {
                    Intent intent = new Intent(mActivity, CourseDetailActivity.class);
                    // Adapter position p maps to coursesList index p - 1. For example, the first
                    // case row sits at position 1 and reads index 0.
                    intent.putExtra("id", coursesList.get(postion - 1).getId());
                    intent.putExtra("in", true);
                    startActivity(intent);
                }
            }
        });
        ll_more_case_all = headView.findViewById(R.id.ll_more_case_all);
        // The "all cases" link is hidden, so its listener and its onClick branch only take effect
        // if something makes it visible again.
        ll_more_case_all.setVisibility(View.GONE);

        ll_more_case_exc = headView.findViewById(R.id.ll_more_case_exc);
        ll_more_case_pop = headView.findViewById(R.id.ll_more_case_pop);

        ll_more_case_new = headView.findViewById(R.id.ll_more_case_new);
        // This field is declared further down in the class but is assigned here with the other
        // header views.
        ll_more_case_people_rank = headView.findViewById(R.id.ll_more_case_people_rank);
        tv_case_percent_no1 = headView.findViewById(R.id.tv_case_percent_no1);
        tv_case_percent_no2 = headView.findViewById(R.id.tv_case_percent_no2);
        tv_case_percent_no3 = headView.findViewById(R.id.tv_case_percent_no3);
        tv_case_people_no1 = headView.findViewById(R.id.tv_case_people_no1);
        tv_case_people_no2 = headView.findViewById(R.id.tv_case_people_no2);
        tv_case_people_no3 = headView.findViewById(R.id.tv_case_people_no3);

        ll_more_case_all.setOnClickListener(this);
        ll_more_case_exc.setOnClickListener(this);
        ll_more_case_pop.setOnClickListener(this);
        ll_more_case_new.setOnClickListener(this);
        ll_more_case_people_rank.setOnClickListener(this);

        rl_btn_search.setOnClickListener(this);
        ll_title_back.setOnClickListener(this);

        // Two separate horizontal managers are needed because a RecyclerView refuses a
        // LayoutManager that is already attached to another one.
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this);
        linearLayoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this);
        linearLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_popularity_case = headView.findViewById(R.id.rv_popularity_case);
        rv_type = headView.findViewById(R.id.rv_type);
        rv_excellent_case = headView.findViewById(R.id.rv_excellent_case);
        // The type grid lays out four items per row. With six types, the second row holds two.
        rv_type.setLayoutManager(new GridLayoutManager(this, 4));
        rv_popularity_case.setLayoutManager(linearLayoutManager1);
        rv_excellent_case.setLayoutManager(linearLayoutManager2);

        exc_list = new ArrayList<>();
        pop_list = new ArrayList<>();
        type_list = new ArrayList<>();
        exc_adpter = new HorizontalHotAdapter(this, exc_list);
        pop_adapter = new HorizontalHotAdapter(this, pop_list);
        type_adapter = new HeadTypeAdapter(this, type_list);
        // The strip listeners are set before setAdapter. Each ViewHolder copies the adapter's
        // listener when it is created, so holders made earlier would keep a null listener.
        exc_adpter.setOnItemClickListener(new MyItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                Intent intent = new Intent(mActivity, CourseDetailActivity.class);
                // Strip positions index their list directly, because the strips have no header
                // row.
                intent.putExtra("id", exc_list.get(postion).getId());
                intent.putExtra("in", true);
                startActivity(intent);
            }
        });
        pop_adapter.setOnItemClickListener(new MyItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                Intent intent = new Intent(mActivity, CourseDetailActivity.class);
                intent.putExtra("id", pop_list.get(postion).getId());
                intent.putExtra("in", true);
                startActivity(intent);
            }
        });
        type_adapter.setOnItemClickListener(new MyItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                // A type tap opens the case list filtered by that type's id, which praseHeadData
                // took from case_typeid.
                Intent intent = new Intent(mActivity, CourseActivity.class);
                intent.putExtra("isSpecial", true);
                intent.putExtra("isCase", true);
                intent.putExtra("typeid", type_list.get(postion).getId());
                startActivity(intent);
            }
        });
        rv_excellent_case.setAdapter(exc_adpter);
        rv_popularity_case.setAdapter(pop_adapter);
        rv_type.setAdapter(type_adapter);

        xrefreshview.setPullLoadEnable(true);
        xrefreshview.setCustomHeaderView(new RefreshHeadview(this));
        xrefreshview.setAutoLoadMore(true);
        xrefreshview.setMoveForHorizontal(true);
        xrefreshview.setPullLoadEnable(true);
        xrefreshview.setPinnedTime(200);
        // Both callbacks wait 200 ms on a Handler bound to the calling thread's Looper before they
        // start the request.
        xrefreshview.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh fetches only the header. The list's first page is requested
                        // from praseHeadData once the header parses.
                        getHeadData();
                    }
                }, 200);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Load-more skips the header and asks for the next list page.
                        requestData(false);
                    }
                }, 200);
            }
        });
        // Sends the first load through onRefresh, so the opening load and later pulls share one
        // path.
        xrefreshview.startRefresh();
    }

    /**
     * Created on first use and reused afterwards. The token parameter is added again on every
     * call.
     */
    RequestParams headParams;

    /**
     * Posts the user token and dispatches on the response's code. Success hands "data" to
     * praseHeadData, which leaves the refresh indicator running until praseData stops it. An
     * expired login stops it and opens LoginActivity, and an error code stops it and shows the
     * server's msg. A parse failure or a network error also stops it.
     */
    private void getHeadData() {
        if (headParams == null) {
            headParams = new RequestParams("https://school.example/app/index.php?c=Kecheng&a=getCaseIndexAction");
        }
        headParams.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
        x.http().post(headParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject all = new JSONObject(result);
                    String code = all.getString("code");
                    if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                        // A JSONException thrown inside praseHeadData lands in the catch below,
                        // which stops the refresh instead of chaining to the list request.
                        praseHeadData(all.getJSONObject("data"));
                    } else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                        xrefreshview.stopRefresh();
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    } else if (code.equals(Constant.REQUEST_ERROR_CODE)) {
                        xrefreshview.stopRefresh();
                        SimpleHUD.showErrorMessage(mActivity, all.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    xrefreshview.stopRefresh();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                xrefreshview.stopRefresh();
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
     * Clears the three header lists first, so a refresh replaces the header content instead of
     * appending to it. A missing array key throws JSONException before the adapters are notified.
     */
    private void praseHeadData(JSONObject data) throws JSONException {
        exc_list.clear();
        pop_list.clear();
        type_list.clear();
        JSONArray contribution_percent = data.getJSONArray("contribution_percent");
        int len = contribution_percent.length();
        for (int i = 0; i < len; i++) {
            JSONObject ldata = (JSONObject) contribution_percent.opt(i);
            // Entries 0, 1 and 2 fill slots one to three. Any later entry also writes slot three,
            // so with five entries that slot ends up showing the fifth. With fewer than three
            // entries, the unused slots keep their earlier text.
            switch (i) {
                case 0:
                    tv_case_people_no1.setText(ldata.getString("case_people"));
                    // The raw percent gets a sign appended, so "12" is shown as "12%".
                    tv_case_percent_no1.setText(ldata.getString("percent") + "%");
                    break;
                case 1:
                    tv_case_people_no2.setText(ldata.getString("case_people"));
                    tv_case_percent_no2.setText(ldata.getString("percent") + "%");
                    break;
                case 2:
                    tv_case_people_no3.setText(ldata.getString("case_people"));
                    tv_case_percent_no3.setText(ldata.getString("percent") + "%");
                    break;
                default:
                    tv_case_people_no3.setText(ldata.getString("case_people"));
                    tv_case_percent_no3.setText(ldata.getString("percent") + "%");
                    break;
            }
        }

        JSONArray best_case_kecheng = data.getJSONArray("best_case_kecheng");
        int len1 = best_case_kecheng.length();
        for (int i = 0; i < len1; i++) {
            JSONObject kecheng = (JSONObject) best_case_kecheng.opt(i);
            CaseIndexSampleModel model = new CaseIndexSampleModel();
            model.setId(kecheng.getString("id"));
            model.setThumb(kecheng.getString("thumb"));
            model.setTitle(kecheng.getString("title"));
            // Excellent cases hide the rank badge, while popular cases below turn it on, and
            // HorizontalHotAdapter reads that flag per item.
            model.setShowRank(false);
            exc_list.add(model);
        }
        JSONArray renqi_case_kecheng = data.getJSONArray("renqi_case_kecheng");
        int len2 = renqi_case_kecheng.length();
        for (int i = 0; i < len2; i++) {
            JSONObject kecheng = (JSONObject) renqi_case_kecheng.opt(i);
            CaseIndexSampleModel model = new CaseIndexSampleModel();
            model.setId(kecheng.getString("id"));
            model.setThumb(kecheng.getString("thumb"));
            model.setTitle(kecheng.getString("title"));
            model.setShowRank(true);
            pop_list.add(model);
        }
        JSONArray case_type_list = data.getJSONArray("case_type_list");
        int len3 = case_type_list.length();
        for (int i = 0; i < len3; i++) {
            JSONObject kecheng = (JSONObject) case_type_list.opt(i);
            CaseIndexSampleModel model = new CaseIndexSampleModel();
            // Type entries use their own keys, case_typeid, pic and case_type_name, mapped onto
            // the same id/thumb/title model.
            model.setId(kecheng.getString("case_typeid"));
            model.setThumb(kecheng.getString("pic"));
            model.setTitle(kecheng.getString("case_type_name"));
            type_list.add(model);
        }

        exc_adpter.notifyDataSetChanged();
        pop_adapter.notifyDataSetChanged();
        type_adapter.notifyDataSetChanged();

        // Chained here, so page one of the list is requested only after a header response has
        // parsed without error.
        requestData(true);
    }

    /**
     * The same lazy, reused setup as headParams. The token, page and pageSize parameters are added
     * on each call.
     */
    RequestParams requestParams;

    /**
     * Computes the page, then posts it. For example, after a first load page is 1, a load-more
     * sends 2, and if that request errors page drops back to 1 so the next load-more asks for 2
     * again.
     */
    private void requestData(boolean isFirst) {
        if (isFirst) {
            // A first load always restarts at page 1, whatever page the list had reached.
            page = 1;
        } else {
            page = page + 1;
        }
        if (requestParams == null) {
            requestParams = new RequestParams("https://school.example/app/index.php?c=Kecheng&a=getNewCaseKechengAction");
        }
        requestParams.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
        requestParams.addParameter("page", "" + page);
        requestParams.addParameter("pageSize", "" + Constant.REQUEST_PAGE_SIZE);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject all = new JSONObject(result);
                    String code = all.getString("code");
                    if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                        praseData(all.getJSONArray("data"), isFirst);
                        // Success reveals the list, which stays visible on later calls.
                        recycler.setVisibility(View.VISIBLE);
                    } else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                        // Only a first load had started the refresh indicator, so only that case
                        // stops it here.
                        if (isFirst) {
                            xrefreshview.stopRefresh();
                        }
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    } else if (code.equals(Constant.REQUEST_ERROR_CODE)) {
                        if (isFirst) {
                            xrefreshview.stopRefresh();
                        }
                        SimpleHUD.showErrorMessage(mActivity, all.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A parse failure is only printed. Neither the refresh nor the load-more
                    // indicator is stopped here.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (isFirst) {
                    xrefreshview.stopRefresh();
                } else {
                    // Undoes the increment made before the request, so a retry asks for the page
                    // that failed.
                    page = page - 1;
                    xrefreshview.stopLoadMore();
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
     * On a first load, stops the refresh indicator and clears coursesList so that page one
     * replaces the old rows. Otherwise the rows are appended. modelList counts only this page's
     * rows and is used for the end-of-list test.
     */
    private void praseData(JSONArray data, boolean isFirst) throws JSONException {
        if (isFirst) {
            xrefreshview.stopRefresh();
            coursesList.clear();
        }
        List<CourseModel> modelList = new ArrayList<>();
        int len = data.length();
        for (int i = 0; i < len; i++) {
            JSONObject ldata = (JSONObject) data.opt(i);
            CourseModel courseModel = new CourseModel();
            courseModel.setContext(this);
            courseModel.setHorizontal(true);
            courseModel.setId(ldata.getString("id"));
            courseModel.setThumb(ldata.getString("thumb"));
            courseModel.setTitle(ldata.getString("title"));
            courseModel.setView_type_name(ldata.getString("view_type_name"));
            courseModel.setType_name(ldata.getString("type_name"));
            courseModel.setScore(ldata.getString("score"));
            courseModel.setComment_num(ldata.getString("comment_num"));
            courseModel.setLove_num(ldata.getString("love_num"));
            courseModel.setAddtime(ldata.getString("addtime"));
            // The favorite and finished flags are read as ints, and the other fields as strings. A
            // missing key throws and stops the parse partway through.
            courseModel.setIs_favorite(ldata.getInt("is_favorite"));
            courseModel.setIs_xuexiover(ldata.getInt("is_xuexiover"));
            courseModel.setClick_num(ldata.getString("click_num"));
            courseModel.setCase_people(ldata.getString("case_people"));
            modelList.add(courseModel);
            coursesList.add(courseModel);
        }
        mAdapter.notifyDataSetChanged();
        // A page shorter than REQUEST_PAGE_SIZE is taken as the last page. With a page size of 10,
        // a page of 7 rows calls stopLoadMore(false), and a full page of 10 calls the plain
        // stopLoadMore().
        if (modelList.size() < Constant.REQUEST_PAGE_SIZE) {
            xrefreshview.stopLoadMore(false);
        } else {
            xrefreshview.stopLoadMore();
        }
    }

    /**
     * Used only as a header link. It is assigned in init and routed to onClick.
     */
    private LinearLayout ll_more_case_people_rank;

    /**
     * Builds a fresh Intent on each click and fills it according to the clicked view's id.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.ll_more_case_all://点击案例库全部
                intent.setClass(this, CourseActivity.class);
                intent.putExtra("isSpecial", false);
                intent.putExtra("isCase", true);
                intent.putExtra("typeid", "0");
                startActivity(intent);
                break;
            case R.id.ll_more_case_exc://点击优秀案例
                intent.setClass(this, CourseActivity.class);
                intent.putExtra("isSpecial", true);
                intent.putExtra("isCase", true);
                intent.putExtra("typeid", "0");
                // The "order" extra is what separates this link from the newest-cases link below,
                // which sends 0 with the same other extras.
                intent.putExtra("order", 1);
                startActivity(intent);
                break;
            case R.id.ll_more_case_new://点击最新案例
                intent.setClass(this, CourseActivity.class);
                intent.putExtra("isSpecial", true);
                intent.putExtra("isCase", true);
                intent.putExtra("typeid", "0");
                intent.putExtra("order", 0);
                startActivity(intent);
                break;
            case R.id.ll_more_case_people_rank://点击贡献排行榜
                intent.setClass(this, CaseContributionRankActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_more_case_pop://点击人气案例
                intent.setClass(this, CasePopActivity.class);
                // The popular-cases link opens a separate screen with a type of 2, not the course
                // list used by the other links.
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            case R.id.rl_btn_search://点击搜索按钮
                intent.setClass(this, HotSearchActivity.class);
                intent.putExtra("isCase", true);
                startActivity(intent);
                break;
            case R.id.ll_title_back://点击返回
                finish();
                break;
        }
    }

    /**
     * Backs both horizontal strips. It draws a thumbnail, a title, an optional rank badge and edge
     * spacers, and it inflates through mInflater from PtrrvBaseAdapter.
     */
    private class HorizontalHotAdapter extends PtrrvBaseAdapter<HorizontalHotAdapter.ViewHolder> {
        private List<CaseIndexSampleModel> list;
        private MyItemClickListener mListener;

        public HorizontalHotAdapter(Context context, List<CaseIndexSampleModel> list) {
            super(context);
            this.list = list;
        }

        public void setOnItemClickListener(MyItemClickListener listener) {
            mListener = listener;
        }

        /**
         * This constructor leaves list unset. Only the two-argument form is used in this class.
         */
        public HorizontalHotAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(HorizontalHotAdapter.ViewHolder holder, int position) {
            CaseIndexSampleModel hot = list.get(position);
            x.image().bind(holder.thumb, "" + hot.getThumb(), Constant.thumb_options);
            // setTransitionName exists only from API 21 on, hence the guard. The item id serves as
            // the transition name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.thumb.setTransitionName(hot.getId());
            }
            holder.title.setText(hot.getTitle());
            if (hot.isShowRank()) {
                holder.tv_rank.setVisibility(View.VISIBLE);
                // The badge shows the one-based position, so the third item reads "3".
                holder.tv_rank.setText("" + (position + 1));
            } else {
                holder.tv_rank.setVisibility(View.GONE);
            }
            // The left spacer shows only on the first item and the right spacer only on the last,
            // which pads the strip's two ends. A single-item strip shows both.
            if (position == 0) {
                holder.left.setVisibility(View.VISIBLE);
            } else {
                holder.left.setVisibility(View.GONE);
            }
            if (position == list.size() - 1) {
                holder.right.setVisibility(View.VISIBLE);
            } else {
                holder.right.setVisibility(View.GONE);
            }
        }

        @Override
        public HorizontalHotAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent means the item root gets no layout params from the
            // RecyclerView.
            View view = mInflater.inflate(R.layout.tl_case_index_horizontal_item, null);
            return new HorizontalHotAdapter.ViewHolder(view, mListener);
        }

        /**
         * Copies the adapter's listener when it is created and reports clicks with the thumbnail
         * view and the holder's position.
         */
        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private MyItemClickListener mListener;
            ImageView thumb;
            TextView title;
            TextView tv_rank;
            View left;
            View right;


            public ViewHolder(View itemview, MyItemClickListener listener) {
                super(itemview);
                left = itemview.findViewById(R.id.left);
                right = itemview.findViewById(R.id.right);
                thumb = itemview.findViewById(R.id.thumb);
                title = itemview.findViewById(R.id.title);
                tv_rank = itemview.findViewById(R.id.tv_rank);
                mListener = listener;
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Passes the thumbnail rather than the clicked row as the view argument.
                mListener.onItemClick(thumb, getPosition());
            }
        }
    }

    /**
     * Backs the four-column type grid. It works like HorizontalHotAdapter but extends
     * RecyclerView.Adapter directly, keeps its own inflater, and has no rank or spacers.
     */
    private class HeadTypeAdapter extends RecyclerView.Adapter<HeadTypeAdapter.ViewHolder> {
        private List<CaseIndexSampleModel> list;
        private MyItemClickListener mListener;
        protected LayoutInflater mInflater;


        public HeadTypeAdapter(Context mContext, List<CaseIndexSampleModel> list) {
            this.list = list;
            // The inflater comes from the context given here, because this adapter has no base
            // class supplying one.
            mInflater = LayoutInflater.from(mContext);
        }

        public void setOnItemClickListener(MyItemClickListener listener) {
            mListener = listener;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            CaseIndexSampleModel hot = list.get(position);
            x.image().bind(holder.thumb, "" + hot.getThumb(), Constant.thumb_options);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Uses the same API-21 guard and id-based transition name as the strip adapter.
                holder.thumb.setTransitionName(hot.getId());
            }
            holder.title.setText(hot.getTitle());
        }

        @Override
        public HeadTypeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates the grid item layout with no parent, as the strip adapter does.
            View view = mInflater.inflate(R.layout.tl_case_index_head_type_item, null);
            return new ViewHolder(view, mListener);
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private MyItemClickListener mListener;
            ImageView thumb;
            TextView title;

            public ViewHolder(View itemview, MyItemClickListener listener) {
                super(itemview);
                thumb = itemview.findViewById(R.id.thumb);
                title = itemview.findViewById(R.id.title);
                mListener = listener;
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // The listener was captured at holder creation, so it must have been set on the
                // adapter before the grid first laid out its items.
                mListener.onItemClick(thumb, getPosition());
            }
        }
    }
}
