/*
 * Shows the user's study history as a paged list grouped by year and month, with pull-to-refresh
 * to reload and automatic load-more at the bottom. Both gestures go through getStudyHistory. A
 * refresh resets the page counter and grouping state and replaces the rows, and a load-more
 * requests the next page and appends it. getStudyHistoryData turns each page into models and uses
 * the shared year and month fields to flag which rows open a new group, so grouping carries across
 * page boundaries. Tapping a row opens CourseDetailActivity.
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torranor.banktl.R;
import com.torranor.banktl.base.APPManager;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.model.StudyHistoryModel;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.LoadMoreFooterView;
import com.torranor.banktl.view.dialog.SimpleHUD;
import com.torranor.banktl.viewholders.UserStudyHistoryHolder;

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

@ContentView(R.layout.tl_my_user_study_history_activity)
public class MyUserStudyHistoryActivity extends Activity {
    @ViewInject(R.id.ll_title_back)
    private RelativeLayout ll_title_back;
    @ViewInject(R.id.lv_study_history)
    private ListView lv_study_history;
    @ViewInject(R.id.lv_study_history_ptr_frame)
    private PtrFrameLayout mPtrFrameLayout;
    @ViewInject(R.id.lv_study_history_load_more_container)
    private LoadMoreListViewContainer mLoadMoreListViewContainer;

	private MyUserStudyHistoryActivity mActivity;
	private ListViewDataAdapter<StudyHistoryModel> adapter;
	private List<StudyHistoryModel> studyHistoryList;
	private View headView;
	/**
	 * Holds the last page requested. Refresh sets it to 1, each load-more increments it before
	 * posting, and a failed load-more undoes the increment.
	 */
	private int start = 0;
	/**
	 * year and month hold the group of the last parsed row and persist across pages, and
	 * getStudyHistory resets both on refresh.
	 */
	private String year = "";
	private String month = "";
	RequestParams params = new RequestParams(
			"https://academy.example/school/app/index.php?c=User&a=historyAction");

	private boolean isFirstLoading = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;

		APPManager.getInstance().pushOneActivity(this);
        x.view().inject(this);
		init();
	}

	public void init() {
		headView = new View(mActivity);
		headView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		lv_study_history.addHeaderView(headView);

		studyHistoryList = new ArrayList<StudyHistoryModel>();
		adapter = new ListViewDataAdapter<StudyHistoryModel>();
		// Adapter rows come from the adapter's own data list, which getStudyHistory refills from
		// studyHistoryList after every load.
		adapter.setViewHolderClass(this, UserStudyHistoryHolder.class);
		lv_study_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(mActivity,
						CourseDetailActivity.class);
				// position 0 is the header view
				intent.putExtra("id",
						studyHistoryList.get(position - 1).getStudyCourseId());
				// The course id comes from the entry at position minus one, so position 1 maps to
				// entry 0, and "in" is passed as true from this screen.
				intent.putExtra("in", true);
				startActivity(intent);
			}
		});
		mPtrFrameLayout.setLoadingMinTime(1000);
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						lv_study_history, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				mPtrFrameLayout.postDelayed(new Runnable() {

					@Override
					public void run() {
						getStudyHistory(true);
					}
				}, 500);
			}
		});

		// Load-more fires on its own when the list reaches the bottom. The footer starts hidden
		// and also acts as the UI handler for the loading, error and finished states.
		mLoadMoreListViewContainer.setAutoLoadMore(true);
		LoadMoreFooterView loadMoreFooterView = new LoadMoreFooterView(this);
		loadMoreFooterView.setVisibility(View.GONE);
		mLoadMoreListViewContainer.setLoadMoreView(loadMoreFooterView);
		mLoadMoreListViewContainer.setLoadMoreUIHandler(loadMoreFooterView);
		mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {

			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				mLoadMoreListViewContainer.postDelayed(new Runnable() {

					@Override
					public void run() {
						getStudyHistory(false);
					}
				}, 1000);
			}
		});
		lv_study_history.setAdapter(adapter);

	}

    @Event(R.id.ll_title_back)
    private void eventClick(View v) {
        finish();
    }

	@Override
	protected void onStart() {
		super.onStart();
		if (isFirstLoading) {
			mPtrFrameLayout.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Runs 400 ms after each onStart until a load succeeds, and the refresh
					// reaches getStudyHistory(true) through onRefreshBegin.
					mPtrFrameLayout.autoRefresh(false);
				}
			}, 400);
		}
	}
	public void getStudyHistory(boolean isRefresh) {
		if (isRefresh) {
			year = "";
			month = "";
			start = 1;
		} else {
			start++;
		}
		// Clearing first stops token, page and pageSize from piling up on the shared request
		// object.
		params.clearParams();
		params.addParameter("token", SP
				.getParam(mActivity, "user_token", "").toString());
		params.addParameter("page", "" + start);
		params.addParameter("pageSize", "" + Constant.REQUEST_PAGE_SIZE);

		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (isRefresh) {
					mPtrFrameLayout.refreshComplete();
				} else {
					// Undoing the increment makes the next load-more retry the same page. For
					// example, a failed page 3 leaves start at 2, and the retry raises it back to
					// 3.
					start--;
					mLoadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
				}
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					String code = obj.getString("code");
					if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
						List<StudyHistoryModel> dataList = getStudyHistoryData(obj
								.getJSONArray("data"));
						if (isRefresh) {
							studyHistoryList.clear();
							studyHistoryList.addAll(dataList);
							// Both branches rebuild the adapter's list from studyHistoryList, so
							// the two hold the same rows in the same order, which the click
							// listener's index relies on.
							adapter.getDataList().clear();
							adapter.getDataList().addAll(studyHistoryList);
							adapter.notifyDataSetChanged();
							mPtrFrameLayout.refreshComplete();
							mLoadMoreListViewContainer.loadMoreFinish(false,
									true);
						} else {
							studyHistoryList.addAll(dataList);
							adapter.getDataList().clear();
							adapter.getDataList().addAll(studyHistoryList);
							adapter.notifyDataSetChanged();
						}

						// Paging stops when a page is empty or its last row reports isShowButtom,
						// and the second loadMoreFinish argument tells the container whether more
						// pages remain.
						if (dataList.isEmpty()
								|| dataList.get(dataList.size() - 1).isShowButtom()) {
							mLoadMoreListViewContainer.loadMoreFinish(false,
									false);
						} else {
							mLoadMoreListViewContainer.loadMoreFinish(false,
									true);
						}
						isFirstLoading = false;
					} else {
						if (code.equals(Constant.REQUEST_ERROR_CODE)) {
							SimpleHUD.showErrorMessage(mActivity,
									obj.getString("msg"));
							mPtrFrameLayout.refreshComplete();
						} else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) { // 账户登陆过，但是登出
							isFirstLoading = true;
							mPtrFrameLayout.refreshComplete();
							startActivity(new Intent(mActivity,
									LoginActivity.class));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * One malformed element ends the whole page: the exception reaches onSuccess, which only
	 * prints it, and year and month may already have moved on.
	 */
	private List<StudyHistoryModel> getStudyHistoryData(JSONArray arr)
			throws JSONException {
		List<StudyHistoryModel> slist = new ArrayList<StudyHistoryModel>();
		for (int i = 0; i < arr.length(); i++) {
			StudyHistoryModel cam = new StudyHistoryModel();
			JSONObject dataO = arr.getJSONObject(i);
			// Example: rows (Y,5), (Y,5), (Y,4) on one page and then (Y,4) on the next, starting
			// from a different stored year, give hasYear/hasMonth of true/true, false/false,
			// false/true and false/false.
			if (year.equals(dataO.getString("year"))) {
				cam.setHasYear(false);
				if (month.equals(dataO.getString("month"))) {
					cam.setHasMonth(false);
				} else {
					month = dataO.getString("month");
					cam.setHasMonth(true);
				}
			} else {
				year = dataO.getString("year");
				month = dataO.getString("month");
				cam.setHasYear(true);
				cam.setHasMonth(true);
			}

			int isLast = dataO.getInt("floor");
			// A floor of 1 forces the month flag on even inside the same month, and the value is
			// stored as the end marker that getStudyHistory checks on a page's last row.
			if (isLast == 1) {// 该月是否显示有“底线”
				cam.setHasMonth(true);
			}
			cam.setShowButtom(isLast);

			cam.setHasStudyHistory(true);
			cam.setStudyCourseId(dataO.getString("id"));
			cam.setStudyYear(dataO.getString("year"));
			cam.setStudyMonth(dataO.getString("month"));
			cam.setStudyCourseThumb(dataO.getString("thumb"));
			cam.setStudyCourseTitle(dataO.getString("title"));
			slist.add(cam);
		}
		return slist;
	}

}
