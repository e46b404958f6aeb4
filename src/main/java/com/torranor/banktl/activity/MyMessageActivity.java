/*
 * Shows two paged lists of comments for the signed-in user: comments others left on the user and
 * the user's own comments. Each list is a pull-to-refresh frame with load-more paging, and only
 * one frame is visible at a time. A shared header holds the tab buttons that switch between them.
 * onCreate injects the views and init wires the adapters and handlers. Each fetch posts the stored
 * token, page and page size, then parses the JSON "data" array into models. Replies and deletions
 * arrive as messages on a static handler and rely on static fields filled in by the latest
 * activity and message.
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.base.APPManager;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.model.CommentMeModel;
import com.torranor.banktl.model.MyCommentModel;
import com.torranor.banktl.util.AppUtil;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.HSlidableListView;
import com.torranor.banktl.view.LoadMoreFooterView;
import com.torranor.banktl.view.dialog.MsgReplyDialog;
import com.torranor.banktl.view.dialog.SimpleHUD;
import com.torranor.banktl.viewholders.MyMsgCommentMeHolder;
import com.torranor.banktl.viewholders.MyMsgMyCommentHolder;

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
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * xUtils applies this layout when x.view().inject(this) runs in onCreate, so there is no
 * setContentView call.
 */
@ContentView(R.layout.tl_user_my_message_activity)
public class MyMessageActivity extends Activity implements View.OnClickListener {



	@ViewInject(R.id.lv_my_message)
	private HSlidableListView lv_my_message;
	@ViewInject(R.id.lv_my_message2)
	private HSlidableListView lv_my_comment;
	
	@ViewInject(R.id.rl_my_msg_title_back)
	private RelativeLayout rl_my_msg_title_back;
	@ViewInject(R.id.tv_title_click)
	private TextView tv_title_click;

	@ViewInject(R.id.lv_my_message_ptr_frame)
	private PtrFrameLayout mPtrFrameLayout;

	@ViewInject(R.id.lv_my_message_load_more_container)
	private LoadMoreListViewContainer mLoadMoreListViewContainer;


	/**
	 * Static so that the static deleteComment callback can refresh the my-comments list after a
	 * deletion succeeds.
	 */
	@ViewInject(R.id.lv_my_message_ptr_frame2)
	private static PtrFrameLayout mPtrFrameLayout2;
	
	@ViewInject(R.id.lv_my_message_load_more_container2)
	private LoadMoreListViewContainer mLoadMoreListViewContainer2;

	/**
	 * Each adapter's own list is cleared and refilled from its backing list (commentMeList or
	 * myCommentList) after every fetch, so the backing list is where loaded pages accumulate.
	 */
	private ListViewDataAdapter<CommentMeModel> adapter;
	private List<CommentMeModel> commentMeList;

	private ListViewDataAdapter<MyCommentModel> myCommentAdapter;
	private List<MyCommentModel> myCommentList;
	
	@ViewInject(R.id.ll_msg_reply_commentMe)
	private LinearLayout ll_msg_reply_commentMe;
	@ViewInject(R.id.ll_msg_reply_myComment)
	private LinearLayout ll_msg_reply_myComment;
	
	@ViewInject(R.id.tv_msg_reply_commentMe)
	private TextView tv_msg_reply_commentMe;
	@ViewInject(R.id.tv_msg_reply_myComment)
	private TextView tv_msg_reply_myComment;
	/**
	 * Set in init, then used as the context by the static handler, addComment and deleteComment
	 * for dialogs, HUD messages, preferences and starting LoginActivity.
	 */
	private static MyMessageActivity mActivity;
	private View headView;
	// 标识页面状态 true 评论我的页面（默认） false 我的评论页面
	private boolean isCommentMe = true;
	// 标识第一次加载时是否加载我的评论数据
	private boolean isFirstLoadingMyComment = false;
	// 标识是否需要刷新评论数据
	private boolean isNeedLoadingCommentData= true;
	// 标识是否第一次加载评论我的数据
	private boolean isFirstLoadingCommentMe = true;
	
	
	// 我的评论接口开始标识
	private int myCommentStart = 0;
	// 我的评论接口的参数
	RequestParams myCommentParams = new RequestParams("https://college.example/app/index.php?c=User&a=mycommentAction");
	// 评论我的接口开始标识
	private int commentMeStart = 0;
	// 评论我接口的参数
	RequestParams commentMeParams = new RequestParams("https://college.example/app/index.php?c=User&a=commentmeAction");
	// 回复评论
	private static RequestParams comment_param;
	/**
	 * Filled in by handler message 0 (commentId also by message 2) and read later by addComment or
	 * deleteComment, so a reply uses the ids of the most recent message 0.
	 */
	private static String kechengId;
	private static String commentId;
	static MsgReplyDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		APPManager.getInstance().pushOneActivity(this);
		// Injection must come before init, because init configures the injected lists and frames.
		x.view().inject(this);
		// Gives both view holder classes a reference to this activity through their static field.
		MyMsgCommentMeHolder.mActivity = this;
		MyMsgMyCommentHolder.mActivity = this;
		mPtrFrameLayout2 = findViewById(R.id.lv_my_message_ptr_frame2);
		init();
		// Listeners are attached only after init, because init reassigns these tab views to the
		// copies inside the inflated header, so the clicks register on the header's tabs.
		ll_msg_reply_commentMe.setOnClickListener(this);
		ll_msg_reply_myComment.setOnClickListener(this);
		rl_my_msg_title_back.setOnClickListener(this);
		tv_title_click.setOnClickListener(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// isFirstLoadingCommentMe stays true until a successful comment-me load and is set back to
		// true on login expiry, so coming back after a re-login refreshes this list again.
		if (isFirstLoadingCommentMe) {
			mPtrFrameLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPtrFrameLayout.autoRefresh(false);
				}
			}, 200);
		}
		// This flag starts false and only a login-expired response sets it true, so the
		// my-comments list auto-refreshes on start only after a re-login.
		if (isFirstLoadingMyComment) {
			mPtrFrameLayout2.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPtrFrameLayout2.autoRefresh(true);
				}
			}, 200);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 评论我的
		case R.id.ll_msg_reply_commentMe:
			commentMeClick();
			
			break;
		// 我的评论
		case R.id.ll_msg_reply_myComment:
			myCommentClick();
			break;
		// 左上角返回
		case R.id.rl_my_msg_title_back:
			finish();
			break;
		// 标题点击事件
		case R.id.tv_title_click:
			// 评论我的页面 点击到顶部
			if (isCommentMe) {
				// Position 0 is the shared header, so this scrolls to the very top of the list.
				lv_my_message.setSelection(0);
			} 
			// 我的评论页面 点击到顶部
			else {
				lv_my_comment.setSelection(0);
			}
			
			break;
		default:
			break;
		}
	}

	/**
	 * @Title: commentMeClick 
	 * @Description: 评论我的点击事件 
	 * @return void 返回类型 
	 */
	public void commentMeClick(){
		// No fetch here: the comment-me list is loaded by onStart, so switching back only changes
		// visibility and tab styling.
		isCommentMe = true;
		mPtrFrameLayout.setVisibility(View.VISIBLE);
		mPtrFrameLayout2.setVisibility(View.GONE);
		mPtrFrameLayout.disableWhenHorizontalMove(true);
		tv_msg_reply_commentMe.setTextColor(getResources().getColor(R.color.my_msg_comment_select));
		tv_msg_reply_myComment.setTextColor(getResources().getColor(R.color.my_msg_comment_normal));
		
		tv_msg_reply_commentMe.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		tv_msg_reply_myComment.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
	}
	/**
	 * @Title: myCommentClick 
	 * @Description: 我的评论点击事件 
	 * @return void 返回类型 
	 */
	public void myCommentClick(){
		isCommentMe = false;
		tv_msg_reply_commentMe.setTextColor(getResources().getColor(R.color.my_msg_comment_normal));
		tv_msg_reply_myComment.setTextColor(getResources().getColor(R.color.my_msg_comment_select));
		tv_msg_reply_myComment.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		tv_msg_reply_commentMe.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		mPtrFrameLayout.setVisibility(View.GONE);
		mPtrFrameLayout2.setVisibility(View.VISIBLE);
		mPtrFrameLayout2.disableWhenHorizontalMove(true);
		// The flag is cleared before the delayed refresh, so only the first switch to this tab
		// loads data automatically; later switches keep the list as it was loaded.
		if (isNeedLoadingCommentData) {
			isNeedLoadingCommentData = false;
			mPtrFrameLayout2.postDelayed(new Runnable() {
				@Override
				public void run() {
					
					mPtrFrameLayout2.autoRefresh(true);
				}
			}, 200);
		}
	}
	
	public void init(){
		mActivity = this;
		// Inflated without a parent, because the header is attached through addHeaderView below.
		headView = mActivity.getLayoutInflater().inflate(R.layout.tl_user_my_message_activity_headview, null);
		ll_msg_reply_commentMe = headView.findViewById(R.id.ll_msg_reply_commentMe);
		ll_msg_reply_myComment = headView.findViewById(R.id.ll_msg_reply_myComment);
		tv_msg_reply_commentMe = headView.findViewById(R.id.tv_msg_reply_commentMe);
		tv_msg_reply_myComment = headView.findViewById(R.id.tv_msg_reply_myComment);
		
		// The same header instance is added to both lists; only one list's frame is visible at a
		// time.
		lv_my_message.addHeaderView(headView);
		
		commentMeList = new ArrayList<>();
		adapter = new ListViewDataAdapter<>();
		adapter.setViewHolderClass(this,MyMsgCommentMeHolder.class);
		
		// A left fling on the comment-me list opens the my-comments tab, and a right fling on the
		// other list (below) comes back.
		lv_my_message.setOnFlingListener(new HSlidableListView.OnFlingListener() {
			@Override
			public void onLeftFling() {
				myCommentClick();
			}
			@Override
			public void onRightFling() {
			}
		});
		
		lv_my_comment.addHeaderView(headView);
		myCommentList = new ArrayList<>();
		myCommentAdapter = new ListViewDataAdapter<>();
		myCommentAdapter.setViewHolderClass(this,MyMsgMyCommentHolder.class);
		lv_my_comment.setOnFlingListener(new HSlidableListView.OnFlingListener() {
			@Override
			public void onLeftFling() {
				
			}
			@Override
			public void onRightFling() {
				commentMeClick();
			}
		});
		
		// 评论我的刷新功能初始化 开始
		mPtrFrameLayout.setLoadingMinTime(1000);

		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Pull-to-refresh starts only when the list itself is scrolled to the top and
				// cannot move down any further.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, lv_my_message, header);
			}

			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				// The request is sent 500 ms after the refresh begins; the result handler calls
				// refreshComplete.
				mPtrFrameLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						getCommentMeData(true);
					}
				}, 500);
			}
		});
		// 评论我的刷新功能初始化 结束

		// 评论我 上拉加载功能
		mLoadMoreListViewContainer.setAutoLoadMore(true);
		final LoadMoreFooterView loadMoreFooterView = new LoadMoreFooterView(this);
		loadMoreFooterView.setVisibility(View.GONE);
		mLoadMoreListViewContainer.setLoadMoreView(loadMoreFooterView);
		mLoadMoreListViewContainer.setLoadMoreUIHandler(loadMoreFooterView);
		mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// After a 300 ms delay, asks for the next page (isRefresh false), which increments
				// commentMeStart.
				mLoadMoreListViewContainer.postDelayed(new Runnable() {
					@Override
					public void run() {
						getCommentMeData(false);
					}
				}, 300);
			}
		});

		// 我的评论刷新功能初始化 开始
		mPtrFrameLayout2.setLoadingMinTime(1000);

		mPtrFrameLayout2.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, lv_my_comment, header);
			}

			@Override
			public void onRefreshBegin(final PtrFrameLayout frame) {
				mPtrFrameLayout2.postDelayed(new Runnable() {
					@Override
					public void run() {
						getMyCommentData(true);
					}
				}, 500);
			}
		});
		// 我的评论刷新功能初始化 结束
		// 我的评论 上拉加载功能
		mLoadMoreListViewContainer2.setAutoLoadMore(true);
		final LoadMoreFooterView loadMoreFooterView2 = new LoadMoreFooterView(this);
		loadMoreFooterView2.setVisibility(View.GONE);
		mLoadMoreListViewContainer2.setLoadMoreView(loadMoreFooterView2);
		mLoadMoreListViewContainer2.setLoadMoreUIHandler(loadMoreFooterView2);
		mLoadMoreListViewContainer2.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// Same load-more flow as the comment-me list, but it advances myCommentStart.
				mLoadMoreListViewContainer2.postDelayed(new Runnable() {
					@Override
					public void run() {
						getMyCommentData(false);
					}
				}, 300);
			}
		});
		
		
		// Adapters are set last, after the headers are added; on older Android versions, calling
		// addHeaderView after setAdapter throws.
		lv_my_message.setAdapter(adapter);
		lv_my_comment.setAdapter(myCommentAdapter);
	}
	
	/**
	 * 回复评论的handle
	 */
	public static Handler handler = new Handler(){
		// Message codes: 0 stores the course and comment ids and opens a reply dialog titled with
		// the commenter; 1 posts the reply text; 2 stores a comment id and deletes it; 3 closes
		// the dialog and the soft keyboard.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 弹出回复我评论的对话框
			case 0:
				
				kechengId = msg.getData().getString("kecheng_id");
				commentId = msg.getData().getString("comment_id");
				
				String commentUser = msg.getData().getString("commentUser");
				
				dialog = new MsgReplyDialog(mActivity, commentUser);
				dialog.show();
				
				break;
			// 回复我的评论
			case 1:
				String content = msg.getData().getString("content");
				
				addComment(content);
				break;
			case 2:// 删除评论
				commentId = msg.getData().getString("comment_id");
				deleteComment();
				break;
			//关闭对话框和键盘
			case 3:
				// Assumes a dialog was created by an earlier message 0; message 3 is also sent by
				// addComment after a reply succeeds.
				dialog.dismiss();
				AppUtil.closeSoftInput(mActivity);
				break;
			default:
				break;
			}
			super.handleMessage(msg);		
		}
	};
	/**
	 * @Title: addComment 
	 * @Description: 回复评论我的 
	 * @参数： @param content 内容
	 * @return void 返回类型 
	 */
	private static void addComment(String content){
		SimpleHUD.showLoadingMessage(mActivity, "loading...", true);
		// The params object is created once and then reused, and clearParams removes the previous
		// call's values before the new ones are added.
		if (comment_param == null) {
			comment_param = new RequestParams("https://college.example/app/index.php?c=KechengComment&a=addCommentAction");
		}
		comment_param.clearParams();
		// The token is read from preferences under "user_token", with an empty string as the
		// default.
		comment_param.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
		comment_param.addParameter("kecheng_id", kechengId);
		comment_param.addParameter("comment_id", commentId);
		comment_param.addParameter("content", content);
		x.http().post(comment_param, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				SimpleHUD.dismiss();
				JSONObject all;
				try {
					all = new JSONObject(result);
					String code = all.getString("code");
					// Codes are compared as strings: success closes the dialog through message 3,
					// error shows the server's msg, and login expiry opens LoginActivity; any
					// other code only dismisses the loading HUD.
					if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
						SimpleHUD.showSuccessMessage(mActivity,
								"回复成功");
						
						handler.sendEmptyMessage(3);
					} else if (code.equals(Constant.REQUEST_ERROR_CODE)) {
						String msg = all.getString("msg");
						SimpleHUD.showErrorMessage(mActivity, msg);
					} else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
						mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}	
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// On a network failure only the HUD is dismissed, and the reply dialog stays open
				// for another try.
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
	
	private static RequestParams delCommentParam;
	
	/**
	 * @Title: deleteComment 
	 * @Description: 删除评论 
	 * @return void 返回类型 
	 */
	private static void deleteComment() {
		SimpleHUD.showLoadingMessage(mActivity, "loading...", true);
		if (delCommentParam == null) {
			delCommentParam = new RequestParams("https://college.example/app/index.php?c=KechengComment&a=delCommentAction");
		}
		delCommentParam.clearParams();
		delCommentParam.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
		delCommentParam.addParameter("comment_id", commentId);
		x.http().post(delCommentParam, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				SimpleHUD.dismiss();
				JSONObject all;
				try {
					all = new JSONObject(result);
					String code = all.getString("code");
					if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
						SimpleHUD.showSuccessMessage(mActivity,"删除成功");
						// After a successful delete, the my-comments list is refreshed after 200
						// ms, reloading from page 1.
						mPtrFrameLayout2.postDelayed(new Runnable() {
							@Override
							public void run() {
								mPtrFrameLayout2.autoRefresh(true);
							}
						}, 200);
						
					} else if (code.equals(Constant.REQUEST_ERROR_CODE)) {
						String msg = all.getString("msg");
						SimpleHUD.showErrorMessage(mActivity, msg);
					} else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
						mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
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
	
	
	/**
	 * @Title: getCommentMeData 
	 * @Description: 评论我的数据请求 
	 * @参数： @param isRefresh  是否是刷新
	 * @return void 返回类型 
	 */
	public void getCommentMeData(final boolean isRefresh) {
		// Pages start at 1. A refresh sends page 1, and two load-mores then send 2 and 3; onError
		// undoes the increment, so a retry asks for the same page again.
		if (isRefresh) {
			commentMeStart = 1;
		}
		else {
			commentMeStart ++;
		}
		commentMeParams.clearParams();
		commentMeParams.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
		
		commentMeParams.addParameter("page",commentMeStart);
		commentMeParams.addParameter("pageSize","" + Constant.REQUEST_PAGE_SIZE);
		x.http().post(commentMeParams, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					String code = obj.getString("code");
					if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
						JSONArray array = obj.getJSONArray("data");
						List<CommentMeModel> dataList = parseCommentMeList(array);
						
						// 刷新
						if (isRefresh) {
							commentMeList.clear();
							commentMeList.addAll(dataList);
							// The adapter list is rebuilt from the backing list each time instead
							// of receiving only the new page.
							adapter.getDataList().clear();
							adapter.getDataList().addAll(commentMeList);
							adapter.notifyDataSetChanged();
							mPtrFrameLayout.refreshComplete();
							// A refresh first resets load-more to "more available"; the page-size
							// check below can then switch it off.
							mLoadMoreListViewContainer.loadMoreFinish(false, true);

						} else {
							commentMeList.addAll(dataList);
							adapter.getDataList().clear();
							adapter.getDataList().addAll(commentMeList);
							adapter.notifyDataSetChanged();
						}
						// A short page ends paging. If the page size were 10, a page of 7 items
						// (or 0) turns load-more off, while a full page of 10 keeps it on.
						if (dataList.size() < Constant.REQUEST_PAGE_SIZE) {// 每页显示的条数
							// 不显示加载更多
							mLoadMoreListViewContainer.loadMoreFinish(false, false);
						} else {
							mLoadMoreListViewContainer.loadMoreFinish(false, true);
						}
						
						// Clearing the flag stops onStart from auto-refreshing this list on later
						// starts.
						isFirstLoadingCommentMe = false;
					} else if (code.equals(Constant.REQUEST_ERROR_CODE)) {
						String msg = obj.getString("msg");
						SimpleHUD.showErrorMessage(mActivity, msg);
						// On a server error the pull indicator is stopped, and the list keeps its
						// current items.
						mPtrFrameLayout.refreshComplete();
					} else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
						// 当重新登录的时候set 标识为 true 这样不管在哪个界面再次返回这个界面都会自动刷新
						isFirstLoadingCommentMe = true;
						// 当重新登录的时候set 标识为 true 这样不管在哪个界面再次返回这个界面都会自动刷新
						isFirstLoadingMyComment = true;
						mPtrFrameLayout.refreshComplete();
						// Both flags are set before opening the login screen, so onStart refreshes
						// both lists when this activity comes back to the front.
						startActivity(new Intent(mActivity, LoginActivity.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// A failed refresh only stops the indicator; a failed load-more rolls back the
				// page number and shows a tap-to-retry message in the footer.
				if (isRefresh) {
					mPtrFrameLayout.refreshComplete();
				} else {
					commentMeStart--;
					mLoadMoreListViewContainer.loadMoreError(0, "加载失败，点击加载更多");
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
	 * @Title: getMyCommentData 
	 * @Description: 我的评论数据请求 
	 * @参数： @param isRefresh  是否刷新
	 * @return void 返回类型 
	 */
	public void getMyCommentData(final boolean isRefresh) {
		// Same paging scheme as getCommentMeData, but with myCommentStart, the my-comments adapter
		// and the second frame and container.
		if (isRefresh) {
			myCommentStart = 1;
		}
		else {
			myCommentStart ++;
		}
		myCommentParams.clearParams();
		myCommentParams.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
		myCommentParams.addParameter("page",myCommentStart);
		myCommentParams.addParameter("pageSize","" + Constant.REQUEST_PAGE_SIZE);
		x.http().post(myCommentParams, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					String code = obj.getString("code");
					if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
						JSONArray array = obj.getJSONArray("data");
						List<MyCommentModel> dataList = parseMyCommentList(array);
						
						// 刷新
						if (isRefresh) {
							myCommentList.clear();
							myCommentList.addAll(dataList);
							myCommentAdapter.getDataList().clear();
							myCommentAdapter.getDataList().addAll(myCommentList);
							myCommentAdapter.notifyDataSetChanged();
							mPtrFrameLayout2.refreshComplete();
							mLoadMoreListViewContainer2.loadMoreFinish(false, true);

						} else {
							myCommentList.addAll(dataList);
							myCommentAdapter.getDataList().clear();
							myCommentAdapter.getDataList().addAll(myCommentList);
							myCommentAdapter.notifyDataSetChanged();
							
						}
						if (dataList.size() < Constant.REQUEST_PAGE_SIZE) {// 每页显示的条数
							// 不显示加载更多
							mLoadMoreListViewContainer2.loadMoreFinish(false, false);
						} else {
							mLoadMoreListViewContainer2.loadMoreFinish(false, true);
						}
						// Clearing the flag keeps onStart from refreshing this list again until a
						// login-expired response sets it back.
						isFirstLoadingMyComment = false;
					} else if (code.equals(Constant.REQUEST_ERROR_CODE)) {
						String msg = obj.getString("msg");
						SimpleHUD.showErrorMessage(mActivity, msg);
						
						mPtrFrameLayout2.refreshComplete();
					} else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
						// 当重新登录的时候set 标识为 true 这样不管在哪个界面再次返回这个界面都会自动刷新
						isFirstLoadingMyComment = true;
						isFirstLoadingCommentMe = true;
						mPtrFrameLayout2.refreshComplete();
						startActivity(new Intent(mActivity, LoginActivity.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (isRefresh) {
					mPtrFrameLayout2.refreshComplete();
				} else {
					// Undoing the increment makes the next load-more request the same page again.
					myCommentStart--;
					mLoadMoreListViewContainer2.loadMoreError(0, "加载失败，点击加载更多");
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
	 * @Title: parseCommentMeList 
	 * @Description: 解析评论我的数据 
	 * @参数： @param array
	 * @参数： @return
	 * @参数： @throws JSONException
	 * @return List<CommentMeModel> 返回类型 
	 */
	private List<CommentMeModel> parseCommentMeList(JSONArray array) throws JSONException {
		// Every field is read with getString, so a missing key throws JSONException, which the
		// caller's catch only logs, and that whole page is dropped.
		List<CommentMeModel> slist = new ArrayList<CommentMeModel>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject commentO = array.getJSONObject(i);
			CommentMeModel cam = new CommentMeModel() ;
			// comment_id and kecheng_id are kept on the model, and message 0 sends them back as
			// the ids used when replying.
			cam.setId(commentO.getString("comment_id"));
			cam.setKeChengId(commentO.getString("kecheng_id"));
			cam.setCommentUid(commentO.getString("u_userid"));
			cam.setCommentUserName(commentO.getString("u_nickname"));
			cam.setUserHeadUrl(commentO.getString("u_avater"));
			cam.setReplyTime(commentO.getString("addtime"));
			cam.setReplyContent(commentO.getString("content"));
			cam.setMeComment(commentO.getString("mycommentcontent"));
			cam.setCommentTitle(commentO.getString("kecheng_title"));
			slist.add(cam);
		}
		return slist;
	}
	/**
	 * @Title: parseMyCommentList 
	 * @Description: 解析我的评论数据 
	 * @参数： @param array
	 * @参数： @return
	 * @参数： @throws JSONException
	 * @return List<MyCommentModel> 返回类型 
	 */
	private List<MyCommentModel> parseMyCommentList(JSONArray array) throws JSONException {
		// Same all-or-nothing parsing as parseCommentMeList: one item with a missing key drops the
		// whole page.
		List<MyCommentModel> slist = new ArrayList<MyCommentModel>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject arrO = array.getJSONObject(i);
			MyCommentModel cam = new MyCommentModel() ;
			// commentId
			cam.setId(arrO.getString("comment_id"));
			// commentMyIcon
			cam.setMyIcon(arrO.getString("u_avater"));
			// 我的id
			cam.setU_userid(arrO.getString("u_userid"));
			// commentMyNameView
			cam.setMyUname(arrO.getString("u_nickname"));
			// 回复谁的id
			cam.setToUserId(arrO.getString("touserid"));
			// commentNameView 回复谁
			cam.setToUser(arrO.getString("tousername"));
			// commentTime
			cam.setReplyTime(arrO.getString("addtime"));
			// commentContentView
			cam.setCommentContent(arrO.getString("content"));
			// commentKechengTitleView
			cam.setCommentTitle(arrO.getString("kecheng_title"));
			// 课程id
			cam.setKeChengId(arrO.getString("kecheng_id"));
			
			slist.add(cam);
		}
		return slist;
	}
}
