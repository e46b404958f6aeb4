/*
 * Shows a paged, pull-to-refresh list of finished trainings fetched from the server with xUtils
 * POST requests. onCreate injects the views and then calls init, which adds a list header and an
 * adapter and wires the refresh handler and the auto load-more handler. onStart starts one
 * automatic refresh until a successful load clears isFirstLoading. Both refresh and load-more end
 * in getAlreadyTrainData, which moves the shared page counter, posts token and paging parameters,
 * merges parsed rows into alreadyTrainList and mirrors that list into the adapter. Tapping a row
 * opens MyTrainCourseActivity with that row's id.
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
import com.torranor.banktl.model.AlreadyTrainModel;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.LoadMoreFooterView;
import com.torranor.banktl.view.dialog.SimpleHUD;
import com.torranor.banktl.viewholders.AlreadyTrainHolder;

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

@ContentView(R.layout.tl_my_already_train_activity)
public class MyAlreadyTrainActivity extends Activity {

	private Activity mActivity;

	@ViewInject(R.id.lv_already_train_ptr_frame)
	private PtrFrameLayout mPtrFrameLayout;
	@ViewInject(R.id.lv_already_train)
	private ListView lv_already_train;
	@ViewInject(R.id.lv_already_train_load_more_container)
	private LoadMoreListViewContainer mLoadMoreListViewContainer;

	@ViewInject(R.id.rl_already_train_title_back)
	private RelativeLayout rl_already_train_title_back;

	private View headView;
	/**
	 * Page number of the latest request; a refresh resets it to 1 and load-more increments it
	 * before sending, so the starting 0 is never sent.
	 */
	private int start = 0;
	/**
	 * Rows used by the click handler; after each successful load the adapter's own list is
	 * refilled from this one, so both hold the same items in the same order.
	 */
	private List<AlreadyTrainModel> alreadyTrainList;
	private ListViewDataAdapter<AlreadyTrainModel> adapter;

	/**
	 * One request object is reused for every page, and each call adds its token and paging
	 * parameters to it.
	 */
	RequestParams params = new RequestParams(
			"https://training.example/app/index.php?c=Train&a=getMyTrainDoneAction");
	/**
	 * True until a successful response; a login-expired response sets it back to true, so the next
	 * onStart triggers the automatic refresh again.
	 */
	private boolean isFirstLoading = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		APPManager.getInstance().pushOneActivity(this);
		// Injection must come before init, which dereferences the injected list and containers.
		x.view().inject(this);
		init();
	}

	@Event(R.id.rl_already_train_title_back)
	private void eventClick(View view) {
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isFirstLoading) {
			// The 400 ms delay lets the layout settle before autoRefresh puts the header into its
			// refreshing state, which in turn calls onRefreshBegin.
			mPtrFrameLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPtrFrameLayout.autoRefresh(false);
				}
			}, 400);
		}
	}

	public void init() {
		// The empty header makes the list's first data row sit at position 1, so clicks map
		// position p to index p - 1 (position 1 gives index 0).
		headView = new View(mActivity);
		headView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		lv_already_train.addHeaderView(headView);

		alreadyTrainList = new ArrayList<AlreadyTrainModel>();
		adapter = new ListViewDataAdapter<AlreadyTrainModel>();
		adapter.setViewHolderClass(this, AlreadyTrainHolder.class);

		lv_already_train.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(mActivity,
						MyTrainCourseActivity.class);
				intent.putExtra("trainId",
						alreadyTrainList.get(position - 1).getId());
				startActivity(intent);

			}
		});

		// Keeps the refresh indicator visible for at least 1000 ms even when the response is
		// faster.
		mPtrFrameLayout.setLoadingMinTime(1000);
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// A pull starts a refresh only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						lv_already_train, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// The request starts 500 ms after the refresh begins.
				mPtrFrameLayout.postDelayed(new Runnable() {

					@Override
					public void run() {
						getAlreadyTrainData(true);
					}
				}, 500);
			}
		});

		mLoadMoreListViewContainer.setAutoLoadMore(true);
		LoadMoreFooterView loadMoreFooterView = new LoadMoreFooterView(this);
		// The footer stays hidden until the load-more container drives it; it is both the footer
		// view and its UI handler.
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
						getAlreadyTrainData(false);
					}
				}, 1000);
			}
		});
		lv_already_train.setAdapter(adapter);
	}

	/**
	 * Refresh loads page 1 and replaces all rows; load-more requests the next page and appends.
	 * Example: after pages 1 and 2, a load-more sends page 3.
	 */
	public void getAlreadyTrainData(final boolean isRefresh) {
		if (isRefresh) {
			start = 1;
		} else {
			start++;
		}
		params.addParameter("token", SP.getParam(mActivity, "user_token", "")
				.toString());
		params.addParameter("page", "" + start);
		params.addParameter("pageSize", Constant.REQUEST_PAGE_SIZE + "");
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					String code = obj.getString("code");
					if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
						List<AlreadyTrainModel> dataList = parseAlreadyTrainData(obj
								.getJSONArray("data"));
						if (isRefresh) {
							alreadyTrainList.clear();
							alreadyTrainList.addAll(dataList);
							adapter.getDataList().clear();
							adapter.getDataList().addAll(alreadyTrainList);
							adapter.notifyDataSetChanged();
							mPtrFrameLayout.refreshComplete();
							// Clears any earlier "no more" state after a refresh; the page-size
							// check below then sets the final state.
							mLoadMoreListViewContainer.loadMoreFinish(false,
									true);
						} else {
							alreadyTrainList.addAll(dataList);
							adapter.getDataList().clear();
							adapter.getDataList().addAll(alreadyTrainList);
							adapter.notifyDataSetChanged();
						}

						// A page shorter than REQUEST_PAGE_SIZE is taken as the last one. Example:
						// with a page size of 10, 7 rows give hasMore false and auto load-more
						// stops; 10 rows leave it on.
						if (dataList.size() < Constant.REQUEST_PAGE_SIZE) {
							mLoadMoreListViewContainer.loadMoreFinish(false,
									false);
						} else {
							mLoadMoreListViewContainer
									.loadMoreFinish(false, true);
						}
						isFirstLoading = false;
					} else if (code.equals(Constant.REQUEST_ERROR_CODE)) {
						SimpleHUD.showErrorMessage(mActivity,
								obj.getString("msg"));
						mPtrFrameLayout.refreshComplete();
					} else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
						// Sends the user to LoginActivity and re-arms the automatic refresh for
						// when this screen returns.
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
					// Undoes the increment so a retry asks for the same page. Example: page 3
					// fails, start drops back to 2, and the next load-more again sends 3.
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
	 * Builds one model per array element; a missing id, pic, title or train_date field throws
	 * JSONException, which the caller catches.
	 */
	private List<AlreadyTrainModel> parseAlreadyTrainData(JSONArray arr)
			throws JSONException {
		List<AlreadyTrainModel> slist = new ArrayList<AlreadyTrainModel>();
		for (int i = 0; i < arr.length(); i++) {
			AlreadyTrainModel cam = new AlreadyTrainModel();
			JSONObject dataO = arr.getJSONObject(i);
			cam.setId(dataO.getString("id"));
			cam.setThumbe(dataO.getString("pic"));
			cam.setTitle(dataO.getString("title"));
			cam.setTime(dataO.getString("train_date"));
			slist.add(cam);
		}
		return slist;
	}
}
