/*
 * Hosts the app's main screen as an ActivityGroup that embeds the Home, Course, Circle and User
 * activities in a TabHost, with custom bottom buttons that switch tabs through the static setTab.
 * onCreate registers the instance with APPManager, builds the tabs and receiver, wires the
 * buttons, then reads the launch intent's "sharetype" to open a detail screen; type 6 first asks
 * the server whether the user has voted. Red badge dots on the circle and user buttons are
 * refreshed by POST requests on every resume and whenever a "com.torranor.banktl.red" broadcast
 * mentions the badge key. Back needs two presses within 2000 ms to finish every activity
 * APPManager holds.
 */
package com.torranor.banktl.activity;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.torranor.banktl.R;
import com.torranor.banktl.base.APPManager;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.util.SP;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class TLMainActivity extends ActivityGroup {

	/**
	 * Assigned in onCreate to the most recently created instance and used as the Context for
	 * intents and SP reads.
	 */
	public static TLMainActivity mActivity;
	public static TabHost mTabHost;
	/**
	 * The three public arrays share one index order, 0 home, 1 course, 2 circle, 3 user, which
	 * also matches the TabHost tab indices that setTab passes on.
	 */
	public static RelativeLayout[] mrl_btns;

	public static ImageView[] tab_ivs;
	public static TextView[] tab_tvs;
	/**
	 * Badge dots shown or hidden by checkUserCenterRed and checkCircleRed.
	 */
	private ImageView iv_user_red, iv_circle_red;

	private MyRedReceiver pushReceiver;
	/**
	 * Built on the first badge check and reused on later calls, so only the token parameter is
	 * added each time.
	 */
	private RequestParams user_red_params, circle_red_params;
	/**
	 * Makes the course button set CourseActivity.isNeesShowClass only on its first click in this
	 * instance's life.
	 */
	private boolean isClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tl_main_activity);
		mActivity = this;
		APPManager.getInstance().pushOneActivity(mActivity);
		// Must run before createEvent, which loops over the mrl_btns array created here.
		createControl();
		createEvent();
		toShare();
	}

	/**
	 * Read from the launch intent; defaults to 0 when absent, and 0 or any value outside 1 to 6
	 * opens nothing.
	 */
	private int sharetype;
	private String id;

	/**
	 * Targets by type: 1 course detail, 2 circle question detail, 3 teacher detail, 4 column
	 * detail, 5 circle topic detail, 6 vote screen chosen by checkVoted; the intent key holding
	 * the id differs per target ("id", "questionId" or "msgId").
	 */
	private void toShare() {
		sharetype = getIntent().getIntExtra("sharetype", 0);
		if (sharetype == 1) {
			id = getIntent().getStringExtra("id");
			Intent intent = new Intent(TLMainActivity.this,
					CourseDetailActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("in", true);
			startActivity(intent);
		} else if (sharetype == 2) {
			id = getIntent().getStringExtra("id");
			Intent intent = new Intent(TLMainActivity.this,
					CircleQuestionsDetailActivity.class);
			intent.putExtra("questionId", id);
			intent.putExtra("isInApp", true);
			startActivity(intent);
		} else if (sharetype == 3) {
			id = getIntent().getStringExtra("id");
			Intent intent = new Intent(TLMainActivity.this,
					TeacherDetailActivity.class);
			intent.putExtra("msgId", id);
			intent.putExtra("isInApp", true);
			startActivity(intent);
		} else if (sharetype == 4) {
			id = getIntent().getStringExtra("id");
			Intent intent = new Intent(TLMainActivity.this,
					ColumnDetailActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("isInApp", true);
			startActivity(intent);
		} else if (sharetype == 5) {
			id = getIntent().getStringExtra("id");
			Intent intent=new Intent(this, CircleTopicDetailActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
		}else if (sharetype == 6) {
			id = getIntent().getStringExtra("id");
			checkVoted();
		}
	}
	
	/**
	 * Posts the stored token, or an empty string if none is stored, with the topic id. On the
	 * success code, is_voted "0" opens the vote screen and any other value opens the result
	 * screen. Other codes, network errors and cancellation open nothing, and malformed JSON is
	 * only printed.
	 */
	private void checkVoted() {
		RequestParams requestParams = new RequestParams(
				"https://api.school.example/tailong/app/index.php?c=VoteTopic&a=isVotedAction");
		requestParams.addParameter("token",
				SP.getParam(mActivity, "user_token", "").toString());
		requestParams.addParameter("vote_topic_id", id);
		x.http().post(requestParams, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject all = new JSONObject(result);
					if (all.getString("code").equals(Constant.REQUEST_SUCCESS_CODE)) {
						JSONObject data = all.getJSONObject("data");
						if (data.getString("is_voted").equals("0")) {
							Intent intent = new Intent(TLMainActivity.this,
									CircleTopicVoteDetailActivity.class);
							intent.putExtra("id", id);
							startActivity(intent);
						} else {
							Intent intent = new Intent(TLMainActivity.this,
									CircleTopicVoteResultActivity.class);
							intent.putExtra("id", id);
							startActivity(intent);
						}
						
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

	private void createControl() {
		mTabHost = findViewById(R.id.mainTabHost);
		iv_user_red = findViewById(R.id.iv_user_red);
		iv_circle_red = findViewById(R.id.iv_circle_red);

		mrl_btns = new RelativeLayout[4];
		mrl_btns[0] = findViewById(R.id.rl_home);
		mrl_btns[1] = findViewById(R.id.rl_course);
		mrl_btns[2] = findViewById(R.id.rl_circle);
		mrl_btns[3] = findViewById(R.id.rl_user);

		tab_ivs = new ImageView[4];
		tab_ivs[0] = findViewById(R.id.iv_home);
		tab_ivs[1] = findViewById(R.id.iv_course);
		tab_ivs[2] = findViewById(R.id.iv_circle);
		tab_ivs[3] = findViewById(R.id.iv_user);

		tab_tvs = new TextView[4];
		tab_tvs[0] = findViewById(R.id.tv_home);
		tab_tvs[1] = findViewById(R.id.tv_course);
		tab_tvs[2] = findViewById(R.id.tv_circle);
		tab_tvs[3] = findViewById(R.id.tv_user);

		// Passing the local activity manager is needed because each tab's content is an Intent
		// whose activity runs inside this group.
		mTabHost.setup(this.getLocalActivityManager());
		mTabHost.addTab(mTabHost
				.newTabSpec("Home")
				.setIndicator("Home")
				.setContent(new Intent(mActivity, HomeActivity.class)));
		mTabHost.addTab(mTabHost
				.newTabSpec("Course")
				.setIndicator("Course")
				.setContent(new Intent(mActivity, CourseActivity.class)));
		mTabHost.addTab(mTabHost
				.newTabSpec("Circle")
				.setIndicator("Circle")
				.setContent(new Intent(mActivity, CircleActivity.class)));
		mTabHost.addTab(mTabHost
				.newTabSpec("User")
				.setIndicator("User")
				.setContent(new Intent(mActivity, UserActivity.class)));
		// Selecting every tab from 3 down to 0 makes the TabHost build each tab's activity now,
		// while leaving Home as the visible tab.
		mTabHost.setCurrentTab(3);
		mTabHost.setCurrentTab(2);
		mTabHost.setCurrentTab(1);
		mTabHost.setCurrentTab(0);

		// Registered once per onCreate and unregistered in onDestroy, so the two calls stay
		// paired.
		pushReceiver = new MyRedReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.torranor.banktl.red");
		registerReceiver(pushReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen returns to the foreground, so badges reflect server state
		// after leaving a detail screen.
		checkCircleRed();
		checkUserCenterRed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(pushReceiver);
	}

	private void createEvent() {
		for (int i = 0; i < mrl_btns.length; i++) {
			// A final copy per iteration lets each listener keep its own index instead of the loop
			// variable.
			final int position = i;
			mrl_btns[position].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Only the course button touches the flag; every button then goes through
					// setTab.
					if (position == 1) {
						if (isClick == false) {
							CourseActivity.isNeesShowClass = true;
							isClick = true;
						}					
					}
					setTab(position);
				}
			});
		}
	}

	/**
	 * Static so other classes can switch tabs without an instance. The chosen icon is set to its
	 * pressed image and the other three to normal before the tab changes; for a pos outside 0 to 3
	 * the icons stay as they are but pos still reaches setCurrentTab.
	 */
	public static void setTab(int pos) {
		switch (pos) {
		case 0:
			tab_ivs[0].setImageResource(R.mipmap.tl_nav_home_press);
			tab_ivs[1].setImageResource(R.mipmap.tl_nav_course_normal);
			tab_ivs[2].setImageResource(R.mipmap.tl_nav_circle_normal);
			tab_ivs[3].setImageResource(R.mipmap.tl_nav_user_normal);
			break;

		case 1:
			tab_ivs[0].setImageResource(R.mipmap.tl_nav_home_normal);
			tab_ivs[1].setImageResource(R.mipmap.tl_nav_curse_press);
			tab_ivs[2].setImageResource(R.mipmap.tl_nav_circle_normal);
			tab_ivs[3].setImageResource(R.mipmap.tl_nav_user_normal);

			break;

		case 2:
			tab_ivs[0].setImageResource(R.mipmap.tl_nav_home_normal);
			tab_ivs[1].setImageResource(R.mipmap.tl_nav_course_normal);
			tab_ivs[2].setImageResource(R.mipmap.tl_nav_circle_press);
			tab_ivs[3].setImageResource(R.mipmap.tl_nav_user_normal);
			break;

		case 3:
			tab_ivs[0].setImageResource(R.mipmap.tl_nav_home_normal);
			tab_ivs[1].setImageResource(R.mipmap.tl_nav_course_normal);
			tab_ivs[2].setImageResource(R.mipmap.tl_nav_circle_normal);
			tab_ivs[3].setImageResource(R.mipmap.tl_nav_user_press);
			break;

		default:
			break;
		}
		mTabHost.setCurrentTab(pos);
	}

	/**
	 * Message 0 is posted 2000 ms after the first back press and clears isExit, ending the window
	 * for a second press.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				isExit = false;
				break;
			}
		};
	};
	private boolean isExit = false;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the BACK key's down event goes to exit and is reported handled; its up event and
		// all other keys go to the default dispatch.
		boolean isHandled = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// 按下的如果是BACK
			exit();
		} else {
			isHandled = super.dispatchKeyEvent(event);
		}
		return isHandled;
	}

	/**
	 * Example: presses at 0 ms and 1500 ms close the app, while presses at 0 ms and 2500 ms only
	 * show the toast again, because the delayed message has already reset isExit.
	 */
	public void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			APPManager.getInstance().finishAllActivity();
		}
	}

	private void checkUserCenterRed() {
		if (user_red_params == null) {
			user_red_params = new RequestParams(
					"https://api.school.example/tailong/app/index.php?c=User&a=haveRedUserCenterAction");
		}
		// The token is read from SP on each call, so a login change takes effect on the next
		// refresh.
		user_red_params.addParameter("token",
				SP.getParam(mActivity, "user_token", "").toString());
		x.http().post(user_red_params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject all = new JSONObject(result);
					if (all.getString("code").equals(Constant.REQUEST_SUCCESS_CODE)) {
						JSONObject data = all.getJSONObject("data");
						// Any value other than "0" shows the dot, and "0" hides it; other codes
						// and errors leave it unchanged.
						if (!data.getString("have_red_usercenter").equals("0")) {
							iv_user_red.setVisibility(View.VISIBLE);
						} else {
							iv_user_red.setVisibility(View.GONE);
						}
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

	private void checkCircleRed() {
		if (circle_red_params == null) {
			circle_red_params = new RequestParams(
					"https://api.school.example/tailong/app/index.php?c=User&a=haveRedStudyCenterAction");
		}
		circle_red_params.addParameter("token",
				SP.getParam(mActivity, "user_token", "").toString());
		x.http().post(circle_red_params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject all = new JSONObject(result);
					if (all.getString("code").equals(Constant.REQUEST_SUCCESS_CODE)) {
						JSONObject data = all.getJSONObject("data");
						// Same rule as the user badge, here keyed on have_red_studycenter and
						// driving the circle dot.
						if (!data.getString("have_red_studycenter")
								.equals("0")) {
							iv_circle_red.setVisibility(View.VISIBLE);
						} else {
							iv_circle_red.setVisibility(View.GONE);
						}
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
	 * Treats the JPush extra as plain text and checks for the key names by substring rather than
	 * parsing JSON, so one broadcast can trigger both refreshes.
	 */
	private class MyRedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			String json = bundle.getString(JPushInterface.EXTRA_EXTRA);
			if (json.contains("have_red_studycenter")) {
				checkCircleRed();
			}
			if (json.contains("have_red_usercenter")) {
				checkUserCenterRed();
			}
		}
	}
}
