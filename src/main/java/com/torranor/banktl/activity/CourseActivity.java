/*
 * Shows a paged, pull-to-refresh list of courses fetched by POST from one of several list
 * endpoints, chosen by boolean flags read from the launching intent. onCreate injects views,
 * newData reads the flags and builds the header and adapter, and initEvent wires pull-to-refresh
 * to requestList(true) and scrolling to the bottom to requestList(false). Each successful response
 * is parsed by praseData, merged into coursesList and copied into the adapter. Static fields
 * (needRefresh, typeid_copy, isNeesShowClass, isHomeNewCourse) let other screens ask for a reload
 * or a category change, which onResume applies. After a row opens the detail screen, onResume
 * calls changeClickCourse to refetch just that row.
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.model.CategoryChildModel;
import com.torranor.banktl.model.CourseModel;
import com.torranor.banktl.util.ELog;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.LoadMoreFooterView;
import com.torranor.banktl.view.dialog.CategoryDialog;
import com.torranor.banktl.view.dialog.CategoryDialog.MyCategoryItemClickListener;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.tl_course_activity)
public class CourseActivity extends Activity implements
		android.view.View.OnClickListener {
	@ViewInject(R.id.load_more_list_view_container)
	private LoadMoreListViewContainer mLoadMoreListViewContainer;
	@ViewInject(R.id.load_more_list_view_ptr_frame)
	private PtrFrameLayout mPtrFrameLayout;
	@ViewInject(R.id.load_more_listview)
	private ListView mListView;
	@ViewInject(R.id.top1)
	private RelativeLayout top1;
	@ViewInject(R.id.top2)
	private LinearLayout top2;
	@ViewInject(R.id.rl_btn_class)
	private ImageView rl_btn_class;
	@ViewInject(R.id.ll_title_back)
	private RelativeLayout ll_title_back;
	@ViewInject(R.id.view_top)
	private View view_top;
	@ViewInject(R.id.rl_btn_search)
	private ImageView rl_btn_search;
	@ViewInject(R.id.tv_title_name)
	private TextView tv_title;

	/**
	 * Message 1 makes the list visible again; onResume hides the list while it opens the category
	 * dialog and posts this message 2000 ms later.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				mListView.setVisibility(View.VISIBLE);
			}
		}
	};

	private ImageView btn_h_v;
	private TextView tv_order_zuixin;
	private TextView tv_order_renqi;
	private TextView tv_order_haoping;
	private TextView tv_typename1;
	private TextView tv_typename2;
	private LinearLayout ll_filter;
	/**
	 * 1-based page of the last list request: reset to 1 on refresh, incremented on load-more, and
	 * stepped back if a load-more fails.
	 */
	private int page;
	private ListViewDataAdapter<CourseModel> mAdapter;
	/**
	 * Master copy of the loaded rows; the adapter's list is rebuilt from it after every change. A
	 * ListView position is its index plus one, because of the header view.
	 */
	private List<CourseModel> coursesList;
	/**
	 * Sort key sent as the "order" parameter; changeUI also uses it to pick which sort label is
	 * bold.
	 */
	private String order = "zuixin,desc";
	/**
	 * Category id sent with every request under one or more parameter names, depending on the mode
	 * flags.
	 */
	private String typeid = "0";
	private boolean isHorizontal = true;
	private View headerView;
	private CourseActivity mActivity;
	private RequestParams requestParams;
	private CategoryDialog categoryDialog;
	/**
	 * Set together with click_position when a row is tapped, and consumed by onResume on return.
	 */
	private boolean needChangeClickCourse = false;
	private int click_position;
	/**
	 * Reused by every changeClickCourse call; its URI is set only the first time it is created.
	 */
	RequestParams c_Params;
	/**
	 * Static, so it outlives this activity; onResume copies it into typeid unless one of
	 * isSpecial, isGangwei, isClass or isCase is set.
	 */
	private static String typeid_copy = "0";
	/**
	 * Raised through setNeedR or by a login-expired response; cleared whenever a list request
	 * succeeds or fails.
	 */
	public static boolean needRefresh = false;
	public static boolean isNeesShowClass = false;
	private boolean isGangwei = false;
	private boolean isSpecial = false;
	private boolean isClass = false;
	private boolean isKnowLedge = false;
	private boolean isManagerFinance = false;//管理层财会知识库选项
	private boolean isCase = false;
	public static boolean isHomeNewCourse = false;
	private int orderType = 0; //0 最新     1 优秀    2最热

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		newData();
		initEvent();
	}

	/**
	 * For the category-based modes the intent must carry a "typeid" string, because equals is
	 * called on it directly.
	 */
	private void newData() {
		isGangwei = getIntent().getBooleanExtra("isGangwei", false);
		isClass = getIntent().getBooleanExtra("isClass", false);
		isSpecial = getIntent().getBooleanExtra("isSpecial", false);
		isKnowLedge = getIntent().getBooleanExtra("isKnowLedge", false);
		isManagerFinance = getIntent().getBooleanExtra("isManagerFinance",false);
		isCase = getIntent().getBooleanExtra("isCase", false);
		
		if(isClass || isGangwei || isManagerFinance || isKnowLedge || isCase){
			typeid = getIntent().getStringExtra("typeid");
			// The intent's sort is applied only when typeid is "0": 0 maps to zuixin, 1 to haoping
			// and 2 to renqi, while any other value keeps the default "zuixin,desc".
			if(typeid.equals("0")){
				orderType = getIntent().getIntExtra("order", 0);
				switch (orderType) {
				case 0:
					order = "zuixin,desc";
					break;
					
				case 1:
					order = "haoping,desc";
					break;
					
				case 2:
					order = "renqi,desc";
					break;
				}
			}
			// Category-based modes swap the first title bar for the second one.
			top1.setVisibility(View.GONE);
			top2.setVisibility(View.VISIBLE);
		}
		
		mActivity = CourseActivity.this;
		headerView = getLayoutInflater()
				.inflate(R.layout.tl_course_headview, null);
		// The header row gets a fixed height of 20 dp, converted to pixels for the current screen.
		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, LocalDisplay.dp2px(20)));
		tv_typename1 = headerView.findViewById(R.id.tv_typename1);
		tv_typename2 = headerView.findViewById(R.id.tv_typename2);
		tv_order_zuixin = headerView
				.findViewById(R.id.tv_order_zuixin);
		ll_filter = headerView.findViewById(R.id.ll_filter);
		tv_order_renqi = headerView
				.findViewById(R.id.tv_order_renqi);
		tv_order_haoping = headerView
				.findViewById(R.id.tv_order_haoping);
		btn_h_v = headerView.findViewById(R.id.btn_h_v);
		// Special lists hide the filter row. If both knowledge and case are set, the case title
		// wins because it is applied last.
		if (isSpecial) {
			ll_filter.setVisibility(View.GONE);
			if (isKnowLedge) {
				tv_title.setVisibility(View.VISIBLE);
				tv_title.setText("知识库");
			}
			if (isCase) {
				tv_title.setVisibility(View.VISIBLE);
				tv_title.setText("案例库");
			}
		} else {
			ll_filter.setVisibility(View.VISIBLE);
		}

		tv_order_zuixin.setOnClickListener(this);
		tv_order_renqi.setOnClickListener(this);
		tv_order_haoping.setOnClickListener(this);
		btn_h_v.setOnClickListener(this);
		// The header is added here, before initEvent calls setAdapter; older Android versions
		// require addHeaderView to come first.
		mListView.addHeaderView(headerView);
		coursesList = new ArrayList<CourseModel>();
		mAdapter = new ListViewDataAdapter<CourseModel>();
		mAdapter.setViewHolderClass(this, CourseHolder.class);
	}

	@Override
	protected void onResume() {
		super.onResume();		
		// A one-shot request from another screen to open the category picker; the flag is cleared
		// before the dialog is shown, so it fires once.
		if (isNeesShowClass) {
			mListView.setVisibility(View.GONE);
			isNeesShowClass = false;
			showCategoryDialog();
			mHandler.sendEmptyMessageDelayed(1, 2000);
		}
		// The plain listing takes the category most recently stored through setNeedR or the
		// dialog.
		if (!(isSpecial || isGangwei || isClass || isCase)) {
			typeid = typeid_copy;
		}
		// Reloads when nothing is loaded yet or a reload was requested. When isHomeNewCourse is
		// set, sort and category are first reset to "zuixin,desc" and "0".
		if (coursesList.size() == 0 || needRefresh) {
			mPtrFrameLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					//判断是否是首页的最新值
					if (isHomeNewCourse) {
						order = "zuixin,desc";
						typeid = "0";
						typeid_copy = "0";
						isHomeNewCourse = false;
					}
					mPtrFrameLayout.autoRefresh(true);
					mListView.setSelection(0);
				}
			}, 100);
		}
		// Runs after returning from a detail screen opened by a row tap, so that row's state is
		// refetched.
		if (needChangeClickCourse) {
			changeClickCourse();
			needChangeClickCourse = false;
		}

	}

	/**
	 * Static entry point for other screens. The next onResume of a plain list reloads with this
	 * category id when b is true.
	 */
	public static void setNeedR(boolean b, String id) {
		needRefresh = b;
		typeid_copy = id;
	}

	private void initEvent() {
		// Keeps the refresh indicator visible for at least 1000 ms, even when the response arrives
		// sooner.
		mPtrFrameLayout.setLoadingMinTime(1000);
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// A pull starts a refresh only when the list is scrolled to the top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						mListView, header);
			}

			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				// The first-page request is sent 500 ms after the refresh animation begins.
				mPtrFrameLayout.postDelayed(new Runnable() {

					@Override
					public void run() {
						requestList(true);
					}
				}, 500);

			}

		});

		// Triggers the first load 1 s after creation. When the list is still empty, onResume also
		// schedules one 100 ms after it runs.
		mPtrFrameLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrameLayout.autoRefresh(true);
			}
		}, 1000);

		mLoadMoreListViewContainer.setAutoLoadMore(true);
		LoadMoreFooterView loadMoreFooterView = new LoadMoreFooterView(this);
		// The footer starts hidden; its text is shown once no more pages remain, with wording
		// specific to case lists.
		loadMoreFooterView.setVisibility(View.GONE);
		loadMoreFooterView.setLoadStr("暂无更多课程");
		if(isCase){
			loadMoreFooterView.setLoadStr("暂无更多案例");
		}
		mLoadMoreListViewContainer.setLoadMoreView(loadMoreFooterView);
		mLoadMoreListViewContainer
				.setLoadMoreUIHandler(loadMoreFooterView);
		mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// The next page is requested 400 ms after the list reaches the bottom.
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
				// Position 0 is the header, so tapping position 3 opens coursesList.get(2) and
				// records click_position 3 for changeClickCourse.
				if (position != 0 && position <= coursesList.size()) {
					Intent intent = new Intent(mActivity,
							CourseDetailActivity.class);
					intent.putExtra("id",
							coursesList.get(position - 1).getId());
					intent.putExtra("in", true);
					mActivity.startActivity(intent);
					needChangeClickCourse = true;
					click_position = position;
				}
			}
		});
		mListView.setAdapter(mAdapter);
	}

	/**
	 * isFirst true starts again from page 1 and replaces the list; false appends the following
	 * page.
	 */
	private void requestList(final boolean isFirst) {
		// One RequestParams object is reused across calls; its URI and parameters are set again on
		// each request.
		if (requestParams == null) {
			requestParams = new RequestParams();
		}
		if (isFirst) {
			page = 1;
		} else {
			page++;
		}

		// Later setUri calls override earlier ones, so case mode takes precedence over the
		// knowledge and job endpoints.
		if (isSpecial) {
			requestParams.setUri("https://course-api.example/app/index.php?c=Kecheng&a=getKechenghejiListAction");
			if(isKnowLedge){
				requestParams.setUri("https://course-api.example/app/index.php?c=Kecheng&a=getKnowledgeListAction");
			}
			if(isCase){
				requestParams.setUri("https://course-api.example/app/index.php?c=Kecheng&a=getCaseKechengListAction");
			}
		} else {
			requestParams.setUri("https://course-api.example/app/index.php?c=Kecheng&a=getListAction");
			if(isGangwei){
				requestParams.setUri("https://course-api.example/app/index.php?c=Kecheng&a=getJobListAction");
			}
			if(isCase){
				requestParams.setUri("https://course-api.example/app/index.php?c=Kecheng&a=getCaseKechengListAction");
			}
		}
		// The token comes from the "user_token" preference, read with an empty-string default.
		requestParams.addParameter("token",
				SP.getParam(mActivity, "user_token", "").toString());
		requestParams.addParameter("page", page + "");
		requestParams.addParameter("pageSize", Constant.REQUEST_PAGE_SIZE + "");
		requestParams.addParameter("order", order);
		// The same typeid is sent under each parameter name that applies: special lists use
		// ext_category_id plus the knowledge or case key, and others use typeid plus the job or
		// case key.
		if (isSpecial) {
			requestParams.addParameter("ext_category_id", typeid);
			if(isKnowLedge){
				requestParams.addParameter("knowledge_category_id", typeid);
			}
			if(isCase){
				requestParams.addParameter("case_typeid", typeid);
			}
		} else {
			requestParams.addParameter("typeid", typeid);
			if(isGangwei){
				requestParams.addParameter("jobcategory_id", typeid);
			}
			if(isCase){
				requestParams.addParameter("case_typeid", typeid);
			}
		}

		x.http().post(requestParams, new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable error, boolean isOnCallback) {
				// For a failed load-more, page is stepped back so a retry asks for the same page:
				// a failed page 3 returns page to 2, and the next load-more asks for 3 again.
				if (isFirst)
					mPtrFrameLayout.refreshComplete();
				else {
					page--;
					mLoadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
				}
				needRefresh = false;
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String responseStr) {
				try {
					JSONObject all = new JSONObject(responseStr);
					String code = all.getString("code");
					if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
						needRefresh = false;
						JSONObject data = all.getJSONObject("data");
						List<CourseModel> dataList = praseData(data.getJSONArray("rows"));

						// Only the first page clears the old rows and refreshes the header labels
						// from the response.
						if (isFirst) {
							coursesList.clear();
							mPtrFrameLayout.refreshComplete();
							changeUI(data);
						}
						coursesList.addAll(dataList);
						// The adapter's list is rebuilt from coursesList instead of appended to,
						// so both always hold the same rows.
						mAdapter.getDataList().clear();
						mAdapter.getDataList().addAll(coursesList);
						mAdapter.notifyDataSetChanged();
						// A short page means the end was reached. If REQUEST_PAGE_SIZE were 10 and
						// 7 rows came back, hasMore would be false and load-more would stop.
						if (dataList.size() < Constant.REQUEST_PAGE_SIZE) {
							mLoadMoreListViewContainer.loadMoreFinish(false,
									false);
						} else {
							mLoadMoreListViewContainer.loadMoreFinish(false,
									true);
						}
					} else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
						// Setting needRefresh makes this list reload when the user comes back from
						// the login screen.
						if (isFirst)
							mPtrFrameLayout.refreshComplete();
						needRefresh = true;
						startActivity(new Intent(mActivity, LoginActivity.class));
					} else if (code.equals(Constant.REQUEST_ERROR_CODE)) {
						if (isFirst)
							mPtrFrameLayout.refreshComplete();
						// Error responses show the server's "msg" text.
						SimpleHUD
								.showErrorMessage(mActivity, all.getString("msg"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * The bold label follows order: zuixin and renqi are matched directly, and every other value
	 * bolds the haoping label.
	 */
	private void changeUI(JSONObject data) throws JSONException {
		if (order.equals("zuixin,desc")) {
			tv_order_zuixin.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			tv_order_haoping.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			tv_order_renqi.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		} else if (order.equals("renqi,desc")) {
			tv_order_zuixin.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			tv_order_haoping.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			tv_order_renqi.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		} else {
			tv_order_zuixin.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			tv_order_haoping.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			tv_order_renqi.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		}
		if (isHorizontal)
			btn_h_v.setImageResource(R.mipmap.course_list_type_h);
		else
			btn_h_v.setImageResource(R.mipmap.course_list_type_v);
		// The response must contain current_type_name with both level names, otherwise
		// getJSONObject or getString throws JSONException.
		JSONObject current_type_name = data
				.getJSONObject("current_type_name");
		tv_typename1.setText(current_type_name
				.getString("current_level1_type_name"));
		String typename2 = current_type_name
				.getString("current_level2_type_name");
		tv_typename2.setText(typename2);
		// An empty second-level name hides its label.
		if (typename2.equals(""))
			tv_typename2.setVisibility(View.GONE);
		else
			tv_typename2.setVisibility(View.VISIBLE);
		// Job lists show the second-level name in the first label, falling back to the first-level
		// name when it is empty, and never show the second label.
		if (isGangwei) {
			tv_typename1.setText(typename2);
			if (typename2.equals(""))
				tv_typename1.setText(current_type_name
						.getString("current_level1_type_name"));
			tv_typename2.setVisibility(View.GONE);
		}
		
		// Case lists replace the first label according to the intent's orderType: 1 always gets
		// its label, 0 only when typeid is "0", and other values leave it as set above.
		if(isCase){
			switch (orderType) {
			case 1:
				tv_typename1.setText("优秀案例");
				break;
				
			case 0:
				if (typeid.equals("0"))
					tv_typename1.setText("最新案例");
				break;
			}
		}
	}

	/**
	 * Sets the layout flag on every loaded model and refills the adapter so visible rows are
	 * redrawn; no request is made.
	 */
	private void chageHoAndV() {
		int len = coursesList.size();
		for (int i = 0; i < len; i++) {
			coursesList.get(i).setHorizontal(isHorizontal);
		}
		mAdapter.getDataList().clear();
		mAdapter.getDataList().addAll(coursesList);
		mAdapter.notifyDataSetChanged();
		if (isHorizontal)
			btn_h_v.setImageResource(R.mipmap.course_list_type_h);
		else
			btn_h_v.setImageResource(R.mipmap.course_list_type_v);
	}

	/**
	 * Builds one CourseModel per row. Every listed key must be present, because a single missing
	 * key throws and the whole page is dropped by the caller's catch.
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
			// Case rows carry two extra fields, read only in case mode.
			if(isCase){
				courseModel.setCase_people(ldata.getString("case_people"));
				courseModel.setIs_love(ldata.getInt("is_love"));
			}
			modelList.add(courseModel);
		}
		return modelList;
	}

	@Override
	public void onClick(View v) {
		// The sort labels change order and start a pull refresh, which reaches requestList(true)
		// through onRefreshBegin; the layout button only redraws.
		switch (v.getId()) {
		case R.id.btn_h_v:
			if (isHorizontal)
				isHorizontal = false;
			else
				isHorizontal = true;
			chageHoAndV();
			break;
		case R.id.tv_order_haoping:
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
	 * xUtils binds the click events of these three views to this method.
	 */
	@Event({ R.id.rl_btn_class, R.id.ll_title_back, R.id.rl_btn_search })
	private void myClick(View view) {
		switch (view.getId()) {
		case R.id.rl_btn_class:
			showCategoryDialog();
			break;

		case R.id.ll_title_back:
			CourseActivity.this.finish();
			break;
		case R.id.rl_btn_search:
			startActivity(new Intent(mActivity, HotSearchActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * The dialog is built lazily with the current typeid. A selection stores the id in both typeid
	 * and typeid_copy, so onResume keeps the choice, then closes the dialog and refreshes 400 ms
	 * later.
	 */
	private void showCategoryDialog() {
		if (categoryDialog == null) {
			categoryDialog = new CategoryDialog(mActivity, typeid);
			categoryDialog.setMyCategoryItemClickListener(new MyCategoryItemClickListener() {
						@Override
						public void myClick(CategoryChildModel childModel) {
							typeid = childModel.getId();
							typeid_copy = childModel.getId();
							closeCategoryDialog();
							mPtrFrameLayout.postDelayed(new Runnable() {
								@Override
								public void run() {
									mPtrFrameLayout.autoRefresh(true);
									mListView.setSelection(0);
								}
							}, 400);
						}
					});
		}
		categoryDialog.show();
	}

	private void closeCategoryDialog() {
		if (categoryDialog.isContextValid() && categoryDialog != null
				&& categoryDialog.isShowing()) {
			categoryDialog.dismiss();
		}
		// Dropping the reference makes the next showCategoryDialog build a new dialog with the
		// updated typeid.
		categoryDialog = null;
	}

	// Reloads only the clicked course (one item per page) to refresh its state
	private void changeClickCourse() {

		// With pageSize 1, the page number equals the row number under the same order and
		// category. For example, click_position 3 fetches page 3, which is the third course and
		// replaces index 2.
		if (c_Params == null) {
			c_Params = new RequestParams();
			// The endpoint is fixed on the first call; the mode flags do not change after newData.
			if (isSpecial) {
				c_Params.setUri("https://course-api.example/app/index.php?c=Kecheng&a=getKechenghejiListAction");
				if(isKnowLedge){
					c_Params.setUri("https://course-api.example/app/index.php?c=Kecheng&a=getKnowledgeListAction");
				}
				if(isCase){
					c_Params.setUri("https://course-api.example/app/index.php?c=Kecheng&a=getCaseKechengListAction");
				}				
			} else {
				c_Params.setUri("https://course-api.example/app/index.php?c=Kecheng&a=getListAction");
				if(isGangwei){
					c_Params.setUri("https://course-api.example/app/index.php?c=Kecheng&a=getJobListAction");
				}
				if(isCase){
					c_Params.setUri("https://course-api.example/app/index.php?c=Kecheng&a=getCaseKechengListAction");
				}
			}
		}

		c_Params.addParameter("token",
				SP.getParam(mActivity, "user_token", "").toString());
		c_Params.addParameter("page", click_position + "");
		c_Params.addParameter("pageSize", 1);
		c_Params.addParameter("order", order);
		if (isSpecial) {
			c_Params.addParameter("ext_category_id", typeid);
			if(isKnowLedge){
				c_Params.addParameter("knowledge_category_id", typeid);
			}
			if(isCase){
				c_Params.addParameter("case_typeid", typeid);
			}
		} else {
			c_Params.addParameter("typeid", typeid);
			if(isGangwei){
				c_Params.addParameter("jobcategory_id", typeid);
			}
			if(isCase){
				c_Params.addParameter("case_typeid", typeid);
			}
		}

		x.http().post(c_Params, new CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException cex) {
			}

			// Failures are ignored, and the list keeps the previously loaded copy of the row.
			@Override
			public void onError(Throwable error, boolean isOnCallback) {
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String responseStr) {
				ELog.e(responseStr);
				try {
					JSONObject all = new JSONObject(responseStr);
					String code = all.getString("code");
					if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
						JSONObject data = all.getJSONObject("data");
						List<CourseModel> dataList = praseData(data.getJSONArray("rows"));
						// Expects the response to contain at least one row; the row's old entry is
						// swapped in place so the scroll position and order stay the same.
						coursesList.remove(click_position - 1);
						coursesList.add(click_position - 1, dataList.get(0));
						mAdapter.getDataList().clear();
						mAdapter.getDataList().addAll(coursesList);
						mAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
