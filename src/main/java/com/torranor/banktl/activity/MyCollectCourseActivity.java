/*
 * Shows a paged, pull-to-refresh list of the user's favourite courses, loaded with xUtils POST
 * requests. onCreate injects the views and calls init, which adds an inflated header, sets up the
 * adapter, the refresh and auto load-more handlers, and a click handler that opens
 * CourseDetailActivity. onStart triggers one automatic refresh while isFirstLoading is true.
 * getCollectData clears and refills the shared request parameters, sets the page from the counter
 * start, and on success merges parsed rows into collectCourseList and copies that list into the
 * adapter. Load failures roll the page counter back so a retry fetches the same page.
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torranor.banktl.R;
import com.torranor.banktl.base.APPManager;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.model.CollectCourseModel;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.LoadMoreFooterView;
import com.torranor.banktl.view.dialog.SimpleHUD;
import com.torranor.banktl.viewholders.CollectCourseHolder;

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

@ContentView(R.layout.tl_user_my_collect_course_activity)
public class MyCollectCourseActivity extends Activity {

	private MyCollectCourseActivity mActivity;
	private List<CollectCourseModel> collectCourseList;

	@ViewInject(R.id.lv_collect_course)
	private ListView lv_collect_course;

	@ViewInject(R.id.ll_title_back)
	private RelativeLayout ll_title_back;

	@ViewInject(R.id.lv_collect_course_ptr_frame)
	private PtrFrameLayout mPtrFrameLayout;
	@ViewInject(R.id.lv_collect_course_load_more_container)
	private LoadMoreListViewContainer mLoadMoreListViewContainer;

	private ListViewDataAdapter<CollectCourseModel> adapter;

	/**
	 * Page number of the latest request; the first load is a refresh, which sets it to 1 again, so
	 * the initial value only matters if load-more ran first.
	 */
	private int start = 1;

	/**
	 * Shared request object; getCollectData clears its parameters before each call, so only the
	 * current token, page and pageSize are sent.
	 */
	RequestParams params = new RequestParams(
			"https://training.example/app/index.php?c=User&a=favoriteAction");
	/**
	 * True until a successful response, and set back to true on a login-expired response so
	 * onStart refreshes again when the screen reappears.
	 */
	private boolean isFirstLoading = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		APPManager.getInstance().pushOneActivity(this);
		// Injection must run before init, which uses the injected list and containers.
		x.view().inject(this);
		init();
	}

	@Event(R.id.ll_title_back)
	private void eventClick(View view) {
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isFirstLoading) {
			// After 300 ms, autoRefresh puts the header into its refreshing state, which calls
			// onRefreshBegin and so getCollectData(true).
			mPtrFrameLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPtrFrameLayout.autoRefresh(false);
				}
			}, 300);
		}
	}

	public void init() {
		// The inflated header occupies list position 0, shifting every data row down by one.
		View headView = mActivity.getLayoutInflater().inflate(
				R.layout.tl_user_my_collect_course_headerview, null);
		lv_collect_course.addHeaderView(headView);

		collectCourseList = new ArrayList<CollectCourseModel>();
		adapter = new ListViewDataAdapter<CollectCourseModel>();
		adapter.setViewHolderClass(this, CollectCourseHolder.class);

		// Keeps the refresh indicator visible for at least 1000 ms.
		mPtrFrameLayout.setLoadingMinTime(1000);
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// A pull only refreshes when the list is already at its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						lv_collect_course, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// The request starts 500 ms after the refresh begins.
				mPtrFrameLayout.postDelayed(new Runnable() {

					@Override
					public void run() {
						getCollectData(true);
					}
				}, 500);
			}
		});

		mLoadMoreListViewContainer.setAutoLoadMore(true);
		LoadMoreFooterView loadMoreFooterView = new LoadMoreFooterView(this);
		// The footer starts hidden; it serves as both the load-more view and its UI handler.
		loadMoreFooterView.setVisibility(View.GONE);
		mLoadMoreListViewContainer.setLoadMoreView(loadMoreFooterView);
		mLoadMoreListViewContainer.setLoadMoreUIHandler(loadMoreFooterView);
		mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// Load-more requests start 1000 ms after the end of the list is reached.
				mLoadMoreListViewContainer.postDelayed(new Runnable() {
					@Override
					public void run() {
						getCollectData(false);
					}
				}, 1000);
			}
		});
		lv_collect_course.setAdapter(adapter);
		lv_collect_course.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps on the header (position 0) are ignored; position p opens the course at
				// index p - 1, so position 1 opens the first row.
				if (position != 0) {
					Intent intent = new Intent(mActivity,
							CourseDetailActivity.class);
					intent.putExtra("id", collectCourseList
							.get(position - 1).getCourseId());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Refresh sends page 1 and replaces the rows; load-more sends the next page and appends.
	 * Example: start 2 becomes 3 on load-more and returns to 1 on refresh.
	 */
	public void getCollectData(final boolean isRefresh) {
		if (isRefresh) {
			start = 1;
		} else {
			start++;
		}
		// Without clearing, parameters from earlier calls would remain on the reused request
		// object.
		params.clearParams();
		params.addParameter("token", SP.getParam(mActivity, "user_token", "")
				.toString());
		params.addParameter("page", "" + start);
		params.addParameter("pageSize", "" + Constant.REQUEST_PAGE_SIZE);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					String code = obj.getString("code");
					if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
						List<CollectCourseModel> dataList = parseCollectData(obj
								.getJSONArray("data"));
						if (isRefresh) {
							collectCourseList.clear();
							collectCourseList.addAll(dataList);
							adapter.getDataList().clear();
							adapter.getDataList().addAll(collectCourseList);
							adapter.notifyDataSetChanged();
							mPtrFrameLayout.refreshComplete();
							// Resets the footer to "more available" after a refresh; the size
							// check below decides the final state.
							mLoadMoreListViewContainer.loadMoreFinish(false,
									true);
						} else {
							collectCourseList.addAll(dataList);
							adapter.getDataList().clear();
							adapter.getDataList().addAll(collectCourseList);
							adapter.notifyDataSetChanged();
						}

						// Fewer rows than REQUEST_PAGE_SIZE marks the last page. Example: with a
						// page size of 10, 4 rows disable further auto loading, while 10 rows keep
						// it enabled.
						if (dataList.size() < Constant.REQUEST_PAGE_SIZE) {
							mLoadMoreListViewContainer.loadMoreFinish(false,
									false);
						} else {
							mLoadMoreListViewContainer
									.loadMoreFinish(false, true);
						}
						isFirstLoading = false;
					} else if (code.equals(Constant.REQUEST_ERROR_CODE)) {
						// Shows the server's msg text and ends the refresh indicator; the rows
						// already in the list are kept.
						SimpleHUD.showErrorMessage(mActivity,
								obj.getString("msg"));
						mPtrFrameLayout.refreshComplete();
					} else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
						// Re-arms the automatic refresh and opens LoginActivity.
						isFirstLoading = true;
						mPtrFrameLayout.refreshComplete();
						startActivity(new Intent(mActivity, LoginActivity.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (isRefresh) {
					mPtrFrameLayout.refreshComplete();
				} else {
					// Restores the page counter so the footer's retry requests the same page.
					// Example: page 4 fails, start returns to 3, and the retry sends 4.
					start--;
					mLoadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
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
	 * Builds one model per element of the data array; any missing field throws JSONException,
	 * which the caller catches and prints.
	 */
	private List<CollectCourseModel> parseCollectData(JSONArray array)
			throws JSONException {
		List<CollectCourseModel> slist = new ArrayList<CollectCourseModel>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject arrO = array.getJSONObject(i);
			CollectCourseModel cam = new CollectCourseModel();
			cam.setCourseId(arrO.getString("id"));
			cam.setCourseName(arrO.getString("title"));
			cam.setThumbUrl(arrO.getString("thumb"));
			cam.setLoveNum(arrO.getString("love_num"));
			cam.setCourseScore(arrO.getString("score"));
			cam.setCommentNum(arrO.getString("comment_num"));
			cam.setCourseClassify(arrO.getString("type_name"));
			cam.setClick_num(arrO.getString("click_num"));
			// Only the exact string "0" marks a course as unread; any other value, including an
			// empty string, marks it read.
			if (arrO.getString("is_xuexiover").equals("0")) {
				cam.setRead(false);
			} else {
				cam.setRead(true);
			}
			cam.setTypeName(arrO.getString("view_type_name"));
			slist.add(cam);

		}
		return slist;
	}

}
