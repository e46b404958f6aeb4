/*
 * Shows the signed-in user's training notices in a pull-to-refresh list and opens a course screen
 * for the tapped notice. onStart starts the first refresh after a short delay. The refresh handler
 * then waits again and calls getTrainNoticeData, which posts the stored token. On success,
 * parseTrainNoticeData refills trainNoticeList, the one list read by both the adapter and the
 * click listener. An empty result swaps the list for an empty-state text, and an expired login
 * opens LoginActivity.
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.base.APPManager;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.model.TrainNoticeModel;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.dialog.SimpleHUD;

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

@ContentView(R.layout.tl_my_train_notice_activity)
public class MyTrainNoticeActivity extends Activity {

    @ViewInject(R.id.rl_train_notice_title_back)
    private RelativeLayout rl_train_notice_title_back;
    @ViewInject(R.id.lv_train_notice)
    private ListView lv_train_notice;

	private TrainNoticeAdapter myAdapter;

    @ViewInject(R.id.lv_train_notice_ptr_frame)
    private PtrFrameLayout mPtrFrameLayout;
    @ViewInject(R.id.tv_empty)
    private TextView tv_empty;

	private Activity mActivity;
	/**
	 * One request object is kept for the life of the screen, and every refresh posts through it.
	 */
	RequestParams params = new RequestParams(
			"https://academy.example/school/app/index.php?c=Train&a=getTrainKechengListAction");
	private List<TrainNoticeModel> trainNoticeList;
	/**
	 * Becomes false only after a response with the success code. An expired login sets it back to
	 * true, so onStart keeps starting a refresh until data has loaded once.
	 */
	private boolean isFirstLoading = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		APPManager.getInstance().pushOneActivity(this);

        x.view().inject(this);
		init();
	}

    @Event(R.id.rl_train_notice_title_back)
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
					// Runs 300 ms after each onStart while isFirstLoading is still true, and
					// drives onRefreshBegin below, which leads to the first fetch.
					mPtrFrameLayout.autoRefresh(false);
				}
			}, 300);
		}
	}
	public void init() {
		View headView;
		headView = new View(mActivity);
		headView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		// The empty header row shifts every ListView click position up by one, while the adapter's
		// getView receives positions that already exclude the header and indexes trainNoticeList
		// directly.
		lv_train_notice.addHeaderView(headView);

		trainNoticeList = new ArrayList<TrainNoticeModel>();
		myAdapter = new TrainNoticeAdapter();
		// Keeps the refresh header shown for at least 1000 ms even when the response arrives
		// sooner.
		mPtrFrameLayout.setLoadingMinTime(1000);
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// Refresh is allowed only when lv_train_notice itself is scrolled to the top,
				// checked against it rather than the content view passed in.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						lv_train_notice, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// The fetch starts 500 ms after the pull is released, and the request callback is
				// where refreshComplete closes the header.
				mPtrFrameLayout.postDelayed(new Runnable() {

					@Override
					public void run() {
						getTrainNoticeData();
					}
				}, 500);
			}
		});

		lv_train_notice.setAdapter(myAdapter);

		lv_train_notice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position 0 is the header view
				TrainNoticeModel model = trainNoticeList.get(position - 1);
				// Example: tapping the first notice row gives position 1, so entry 0 is read, and
				// its id is passed to MyTrainCourseActivity as "trainId".
				Intent intent = new Intent(mActivity,
						MyTrainCourseActivity.class);
				intent.putExtra("trainId", model.getId());
				startActivity(intent);
			}
		});
	}

	public void getTrainNoticeData() {

		params.addParameter("token", SP
				.getParam(mActivity, "user_token", "").toString());
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				mPtrFrameLayout.refreshComplete();
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					String code = obj.getString("code");
					// Codes are compared as strings against Constant, and a code matching none of
					// the three handled values gets no handling.
					if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
						JSONArray data = obj.getJSONArray("data");
						// An empty array hides the refresh frame and shows tv_empty.
						// trainNoticeList is not parsed here, so it keeps its earlier rows.
						if (data.length() == 0) {
							mPtrFrameLayout.refreshComplete();
							mPtrFrameLayout.setVisibility(View.GONE);
							tv_empty.setVisibility(View.VISIBLE);
						} else {
							// The list is refilled before notifyDataSetChanged, and both views are
							// switched back in case an earlier empty result hid the frame.
							parseTrainNoticeData(data);
							myAdapter.notifyDataSetChanged();
							mPtrFrameLayout.refreshComplete();
							mPtrFrameLayout.setVisibility(View.VISIBLE);
							tv_empty.setVisibility(View.GONE);
						}
						isFirstLoading = false;
					} else {
						if (code.equals(Constant.REQUEST_ERROR_CODE)) {
							SimpleHUD.showErrorMessage(mActivity,
									obj.getString("msg"));
							mPtrFrameLayout.refreshComplete();
						} else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) { // 账户登陆过，但是登出
							// Resetting the flag makes onStart run a new refresh when the user
							// returns from LoginActivity.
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

	private void parseTrainNoticeData(JSONArray arr) {
		// Clearing first means each successful refresh replaces the rows instead of appending. An
		// element missing any of the five keys throws inside the try and is skipped, while later
		// elements are still added.
		trainNoticeList.clear();
		for (int i = 0; i < arr.length(); i++) {
			JSONObject arrO;
			try {
				arrO = arr.getJSONObject(i);
				TrainNoticeModel cam = new TrainNoticeModel();
				cam.setId(arrO.getString("id"));
				cam.setTitle(arrO.getString("title"));
				cam.setPic(arrO.getString("pic"));
				cam.setTrainDate(arrO.getString("train_date"));
				cam.setContent(arrO.getString("content"));
				trainNoticeList.add(cam);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	class TrainNoticeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return trainNoticeList.size();
		}

		@Override
		public Object getItem(int position) {
			return trainNoticeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NoticeHolder holder;
			// New rows get a NoticeHolder whose views xUtils injects from the item layout.
			// Recycled rows take the holder back from the view tag.
			if (convertView == null) {
				holder = new NoticeHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.tl_my_train_notice_activity_item, null);
				x.view().inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (NoticeHolder) convertView.getTag();
			}
			final TrainNoticeModel itemData = trainNoticeList.get(position);
			x.image().bind(holder.iv_notice_thumb , itemData.getPic());
			holder.tv_notice_title.setText(itemData.getTitle());
			holder.tv_notice_time.setText(itemData.getTrainDate());
			holder.tv_notice_content.setText(itemData.getContent());
			return convertView;
		}
	}

	class NoticeHolder {
		@ViewInject(R.id.iv_notice_thumb)
		ImageView iv_notice_thumb;
		@ViewInject(R.id.tv_notice_title)
		TextView tv_notice_title;
		@ViewInject(R.id.tv_notice_time)
		TextView tv_notice_time;
		@ViewInject(R.id.tv_notice_content)
		TextView tv_notice_content;
	}

}
