/*
 * Shows a paged list of comments on one vote topic and lets the user post a new comment or reply
 * to a listed one. onCreate reads the "vote_id" extra, injects the views and calls init, which
 * routes both pull-to-refresh and auto load-more into getCommentListData; onStart starts the first
 * refresh. getCommentListData posts a page number and page size, turns the "data" array into
 * models through parseCommentData and keeps commentList and the adapter's list holding the same
 * items. Tapping a row stores that comment's id in commentId, and addComment sends it with the
 * typed text, then refreshes from page 1 on success.
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.base.APPManager;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.model.QuestionDetailCommentM;
import com.torranor.banktl.util.AppUtil;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.LoadMoreFooterView;
import com.torranor.banktl.view.dialog.SimpleHUD;
import com.torranor.banktl.viewholders.CircleMyQuestionsDetailCommentHolder;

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

//投票话题评论列表
@ContentView(R.layout.tl_circle_question_detail_comment_list)
public class CircleTopicVoteCommentListActivity extends Activity {
	/**
	 * Gates the automatic refresh in onStart; cleared after any successful list load and set again
	 * on a login-expired reply, so coming back from the login screen reloads the list.
	 */
	private boolean isFirst = true;
	private Activity mActivity;
	//标题
	@ViewInject(R.id.rl_question_detail_comment_list_title_back)
	private RelativeLayout rl_question_detail_comment_list_title_back;
	/**
	 * 评论
	 */
	@ViewInject(R.id.lv_question_detail_comment_list)
	private ListView lv_question_detail_comment_list;
	private View headView;
	@ViewInject(R.id.et_question_detail_comment_list_inputComment)
	private EditText et_question_detail_comment_list_inputComment;
	@ViewInject(R.id.btn_question_detail_comment_list_commentSubmit)
	private TextView btn_question_detail_comment_list_commentSubmit;
	@ViewInject(R.id.v_cover)
	private View v_cover;
	@ViewInject(R.id.lv_question_detail_comment_list_ptr_frame)
	private PtrFrameLayout mPtrFrameLayout;
	@ViewInject(R.id.lv_question_detail_comment_list_load_more_container)
	private LoadMoreListViewContainer mLoadMoreListViewContainer;

	private String vote_id;
	/**
	 * Current 1-based page: reset to 1 on refresh, raised before each load-more, and lowered again
	 * when a load-more request fails.
	 */
	private int start = 1;
	private List<QuestionDetailCommentM> commentList;
	private ListViewDataAdapter<QuestionDetailCommentM> adapter;
	/**
	 * Reused for every list request; getCommentListData clears and refills it each time.
	 */
	RequestParams params = new RequestParams("https://server.example/app/index.php?c=VoteTopicComment&a=getVoteTopicCommentListAction");
	RequestParams requestParams;
	/**
	 * Id of the comment being replied to, 0 while no row is selected; reset to 0 by tapping the
	 * cover or after a successful post.
	 */
	private int commentId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		APPManager.getInstance().pushOneActivity(this);
		mActivity = this;
		vote_id = getIntent().getStringExtra("vote_id");
		x.view().inject(this);
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart also runs on each return to this screen, so the delayed auto refresh repeats
		// until a load succeeds and clears isFirst.
		if (isFirst) {
			mPtrFrameLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPtrFrameLayout.autoRefresh(false);
				}
			}, 300);
		}
	}

	public void init() {
		// Empty header occupies list position 0, which shifts every comment row by one in the item
		// click handler.
		headView = new View(mActivity);
		// Kept unfocusable until reply() runs, so the first tap goes to the click event instead of
		// plain text entry.
		et_question_detail_comment_list_inputComment.setFocusable(false);
		headView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		lv_question_detail_comment_list.addHeaderView(headView);
		commentList = new ArrayList<>();
		adapter = new ListViewDataAdapter<>();
		adapter.setViewHolderClass(this, CircleMyQuestionsDetailCommentHolder.class);
		//刷新
		mPtrFrameLayout.setLoadingMinTime(1000);
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Pull-to-refresh is allowed only when the list itself can no longer scroll up.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, lv_question_detail_comment_list, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Data is requested 500 ms after the pull; with the 1000 ms minimum loading time
				// the indicator stays at least one second.
				mPtrFrameLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						getCommentListData(true);
					}
				}, 500);
			}
		});
		//加载更多
		mLoadMoreListViewContainer.setAutoLoadMore(true);
		LoadMoreFooterView loadMoreFooterView = new LoadMoreFooterView(this);
		loadMoreFooterView.setVisibility(View.GONE); //第一次进入加载更多不显示
		mLoadMoreListViewContainer.setLoadMoreView(loadMoreFooterView);
		mLoadMoreListViewContainer.setLoadMoreUIHandler(loadMoreFooterView);
		mLoadMoreListViewContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				mLoadMoreListViewContainer.postDelayed(new Runnable() {
					@Override
					public void run() {
						getCommentListData(false);
					}
				}, 1000);
			}
		});
		lv_question_detail_comment_list.setAdapter(adapter);
		// A row tap turns the input into a reply: the hint shows "@nickname：" and commentId takes
		// that row's id, read at position - 1 because of the header.
		lv_question_detail_comment_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the header view
				String nickName = commentList.get(position - 1).getNickName();
				et_question_detail_comment_list_inputComment.setHint("@" + nickName + "：");
				commentId = commentList.get(position - 1).getId();
				reply();
			}
		});
	}

	/**
	 * Makes the input editable and focused, opens the keyboard and shows the cover view with its
	 * background alpha set to 100 of 255.
	 */
	private void reply() {
		et_question_detail_comment_list_inputComment.setFocusable(true);
		et_question_detail_comment_list_inputComment.setFocusableInTouchMode(true);
		et_question_detail_comment_list_inputComment.requestFocus();
		AppUtil.showSoftInput(mActivity);
		v_cover.setVisibility(View.VISIBLE);
		v_cover.getBackground().setAlpha(100);
	}

	/**
	 * xUtils binds this one handler to the four ids, and the switch below separates them.
	 */
	@Event({R.id.et_question_detail_comment_list_inputComment, R.id.btn_question_detail_comment_list_commentSubmit, R.id.rl_question_detail_comment_list_title_back, R.id.v_cover})
	private void onClickEvent(View v) {
		switch (v.getId()) {
			case R.id.rl_question_detail_comment_list_title_back:
				AppUtil.closeSoftInput(mActivity);
				this.finish();
				break;
			case R.id.et_question_detail_comment_list_inputComment:
				reply();
				break;
			case R.id.btn_question_detail_comment_list_commentSubmit:
				addComment();
				break;
			case R.id.v_cover:
				// Tapping the cover cancels a reply: clears the text, restores the default hint,
				// sets commentId back to 0 and hides the keyboard, the same reset a successful
				// post does.
				v_cover.setVisibility(View.GONE);
				et_question_detail_comment_list_inputComment.setText("");
				et_question_detail_comment_list_inputComment.setFocusable(false);
				et_question_detail_comment_list_inputComment.setHint("在这里输入添加回复...");
				commentId = 0;
				AppUtil.closeSoftInput(mActivity);
				break;
		}
	}

	public void addComment() {
		String content = et_question_detail_comment_list_inputComment.getText().toString();
		// Only an exactly empty string is rejected; the text is not trimmed.
		if (content.equals("")) {
			SimpleHUD.showErrorMessage(mActivity, "请输入评论内容");
			return;
		}
		// Disabled while the post is in flight so it cannot be submitted twice; the callbacks
		// enable it again.
		btn_question_detail_comment_list_commentSubmit.setEnabled(false);
		SimpleHUD.showLoadingMessage(mActivity, "loading...", true);
		// Built once and reused; clearParams drops the previous submission's fields.
		if(requestParams==null) {
			requestParams = new RequestParams("https://server.example/app/index.php?c=VoteTopicComment&a=addVoteTopicCommentAction");
		}
		requestParams.clearParams();
		requestParams.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
		requestParams.addParameter("vote_topic_id", vote_id);
		// Sends "0" when no row was tapped, otherwise the id of the comment being answered.
		requestParams.addParameter("comment_id", commentId + "");
		requestParams.addParameter("content", content);
		x.http().post(requestParams, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				SimpleHUD.dismiss();
				JSONObject obj = null;
				try {
					obj = new JSONObject(result);
					String code = obj.getString("code");
					// On success the input state is reset like a cover tap, then a refresh 100 ms
					// later reloads from page 1 so the new comment appears.
					if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
						v_cover.setVisibility(View.GONE);
						et_question_detail_comment_list_inputComment.setText("");
						et_question_detail_comment_list_inputComment.setFocusable(false);
						et_question_detail_comment_list_inputComment.setHint("在这里输入添加回复...");
						commentId = 0;
						AppUtil.closeSoftInput(mActivity);
						SimpleHUD.showSuccessMessage(mActivity, "评论成功!");
						mPtrFrameLayout.postDelayed(new Runnable() {
							@Override
							public void run() {
								mPtrFrameLayout.autoRefresh(false);
							}
						}, 100);
					} else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
						// LoginActivity is started on top; this screen stays open.
						startActivity(new Intent(mActivity, LoginActivity.class));
					} else {
						SimpleHUD.showErrorMessage(mActivity, obj.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				btn_question_detail_comment_list_commentSubmit.setEnabled(true);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				SimpleHUD.dismiss();
				btn_question_detail_comment_list_commentSubmit.setEnabled(true);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				btn_question_detail_comment_list_commentSubmit.setEnabled(true);
			}

			@Override
			public void onFinished() {
				btn_question_detail_comment_list_commentSubmit.setEnabled(true);
			}
		});
	}

	/**
	 * Loads one page and either replaces the list (isRefresh true) or appends to it. Example:
	 * after a refresh start is 1, two load-mores request pages 2 and 3; if page 3 fails, start
	 * drops back to 2, so the next load-more asks for page 3 again.
	 */
	public void getCommentListData(final boolean isRefresh) {
		if (isRefresh) {
			start = 1;
		} else {
			start = start + 1;
		}
		params.clearParams();
		params.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
		params.addParameter("vote_topic_id", vote_id);
		params.addParameter("page", start + "");
		params.addParameter("pageSize", Constant.REQUEST_PAGE_SIZE + "");
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				JSONObject obj = null;
				try {
					obj = new JSONObject(result);
					String code = obj.getString("code");
					if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
						List<QuestionDetailCommentM> dataList;
						JSONArray dataObj = obj.getJSONArray("data");
						// Refresh replaces commentList, load-more appends to it; in both cases the
						// adapter's list is rebuilt from commentList so the two stay equal.
						if (isRefresh) {
							dataList = parseCommentData(dataObj);
							commentList.clear();
							commentList.addAll(dataList);
							adapter.getDataList().clear();
							adapter.getDataList().addAll(commentList);
							adapter.notifyDataSetChanged();
							mPtrFrameLayout.refreshComplete();
							// Re-enables load-more after a refresh; the page-size check just below
							// then sets the final state.
							mLoadMoreListViewContainer.loadMoreFinish(false, true);
						} else {
							dataList = parseCommentData(dataObj);
							commentList.addAll(dataList);
							adapter.getDataList().clear();
							adapter.getDataList().addAll(commentList);
							adapter.notifyDataSetChanged();
						}
						// A short page means no more pages: with a page size of 10, a page of 7
						// items calls loadMoreFinish(false, false) and load-more stops, while 10
						// items keeps it active.
						if (dataList.size() < Constant.REQUEST_PAGE_SIZE) {
							mLoadMoreListViewContainer.loadMoreFinish(false, false);
						} else {
							mLoadMoreListViewContainer.loadMoreFinish(false, true);
						}
						isFirst = false;
					} else if (code.equals(Constant.REQUEST_ERROR_CODE)) {
						SimpleHUD.showErrorMessage(mActivity, obj.getString("msg"));
						mPtrFrameLayout.refreshComplete();
					} else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
						// Setting isFirst again makes the next onStart, after login, reload the
						// list.
						isFirst = true;
						mPtrFrameLayout.refreshComplete();
						startActivity(new Intent(mActivity, LoginActivity.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// A failed refresh only stops the indicator; a failed load-more undoes the page
				// increment and shows a tap-to-retry message in the footer.
				if (isRefresh) {
					mPtrFrameLayout.refreshComplete();
				} else {
					start = start - 1;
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
	 * Maps each element of the array to a QuestionDetailCommentM in order. A missing key or wrong
	 * type throws JSONException, which ends the loop and returns the items parsed before it; an
	 * empty array gives an empty list.
	 */
	private List<QuestionDetailCommentM> parseCommentData(JSONArray jsonArr) {
		List<QuestionDetailCommentM> slist = new ArrayList<>();
		try {
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject arrO = jsonArr.getJSONObject(i);
				QuestionDetailCommentM comment = new QuestionDetailCommentM();
				// Read as an int; this is the id a row tap copies into commentId for a reply.
				comment.setId(arrO.getInt("comment_id"));
				comment.setUserId(arrO.getString("u_userid"));
				comment.setNickName(arrO.getString("u_nickname"));
				comment.setToUserId(arrO.getString("touserid"));
				comment.setToUserName(arrO.getString("tousername"));
				comment.setAddTime(arrO.getString("addtime"));
				comment.setContent(arrO.getString("content"));
				slist.add(comment);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return slist;
	}
}
