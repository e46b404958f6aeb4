/*
 * Shows one answer to a question, with the answerer's details and praise control in a list header
 * above a paged list of comments on that answer. Pull-to-refresh calls reqHeadData and
 * getQuestionDetailCommentData(true) together; scrolling to the end calls
 * getQuestionDetailCommentData(false) for the next page. Tapping a comment stores its id in
 * commentId so the next addComment posts a reply; a successful post clears that state and triggers
 * another refresh. A share dialog sends a link built from questionId to QQ, to WeChat or to the
 * clipboard. Leaving by either back path returns result code 4 carrying position, praiseNum,
 * isPraise and commentNum to the caller.
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.base.APPManager;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.base.TLApplication;
import com.torranor.banktl.model.QuestionDetailCommentM;
import com.torranor.banktl.util.AppUtil;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.LoadMoreFooterView;
import com.torranor.banktl.view.MyCircleImageView;
import com.torranor.banktl.view.dialog.ShareDialog;
import com.torranor.banktl.view.dialog.SimpleHUD;
import com.torranor.banktl.view.dialog.UserInfoDialog;
import com.torranor.banktl.viewholders.CircleMyQuestionsDetailCommentHolder;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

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

@ContentView(R.layout.tl_circle_question_detail_comment_list)
public class CircleQuestionDetailCommentList extends Activity {
	private Activity mActivity;
	private MyCircleImageView civ_circle_question_comment_head;
	private TextView tv_circle_question_comment_userName;
	private TextView tv_circle_question_comment_subtime;
	private TextView tv_circle_question_comment_zanNum;
	private TextView tv_circle_question_comment_head_content;
	private TextView tv_circle_question_comment_commentNum;
	private View headView;
	private ImageView iv_circle_question_comment_zan;
	/**
	 * One-based page number sent as "page": reset to 1 on refresh, raised by one before each
	 * load-more, and lowered again when a load-more fails, so a retry asks for the same page.
	 */
	private int start = 1;
	private List<QuestionDetailCommentM> commentList;
	private ListViewDataAdapter<QuestionDetailCommentM> adapter;
	@ViewInject(R.id.et_question_detail_comment_list_inputComment)
	private EditText et_question_detail_comment_list_inputComment;
	@ViewInject(R.id.btn_question_detail_comment_list_commentSubmit)
	private TextView btn_question_detail_comment_list_commentSubmit;
	/**
	 * Whether the current user has praised this answer. It is set from "is_praise" in the header
	 * response and by a successful zanSubmit, blocks further praise requests once true, and is
	 * returned to the caller.
	 */
	private boolean isPraise = false;
	/**
	 * Id of the comment being replied to, sent as "comment_id"; 0 means a top-level comment on the
	 * answer. It returns to 0 after a cover tap or a successful submit.
	 */
	private int commentId = 0;
	@ViewInject(R.id.lv_question_detail_comment_list_ptr_frame)
	private PtrFrameLayout mPtrFrameLayout;
	@ViewInject(R.id.lv_question_detail_comment_list)
	private ListView lv_question_detail_comment_list;
	@ViewInject(R.id.lv_question_detail_comment_list_load_more_container)
	private LoadMoreListViewContainer mLoadMoreListViewContainer;
	@ViewInject(R.id.v_cover)
	private View v_cover;
	RequestParams requestParams;
	private RequestParams headParams;
	private RequestParams zan_Params;
	private String questionId;
	private String answerId;
	private String userId;
	private LinearLayout ll_comment_head;
	private LinearLayout ll_comment_zan;
	@ViewInject(R.id.iv_question_commentList_share)
	private ImageView iv_question_commentList_share;
	@ViewInject(R.id.rl_question_detail_comment_list_title_back)
	private RelativeLayout rl_question_detail_comment_list_title_back;
	@ViewInject(R.id.iv_question_commentList_title)
	private TextView iv_question_commentList_title;
	@ViewInject(R.id.iv_question_commentList_commentNum)
	private TextView iv_question_commentList_commentNum;
	/**
	 * List position supplied by the caller and handed back unchanged in the result, so the caller
	 * can find the row to update.
	 */
	private int position;
	private ShareDialog sharedialog;
	private int shareType=1;
	private String shareTitle;
	private String shareContent;
	private String shareImgUrl;
	private Tencent mTencent;
	/**
	 * A single bundle reused for every QQ share; doShareToQQ rewrites all six of its keys before
	 * each send.
	 */
	final Bundle qqshare_params = new Bundle();	
	/**
	 * praiseNum comes from the header response and is raised locally by zanSubmit; commentNum
	 * comes only from the header response. Both go back in the result intent.
	 */
	private int praiseNum;
	private int commentNum;
	private String praise;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		APPManager.getInstance().pushOneActivity(this);
		mActivity = this;
		// answerId is sent with every request, while questionId is used for comment submission and
		// the share link. A missing extra leaves the field null.
		questionId = getIntent().getStringExtra("questionId");
		answerId = getIntent().getStringExtra("answerId");
		position = getIntent().getIntExtra("position", 0);
		// Must run before init(), which uses the injected input field, refresh frame, list and
		// load-more container.
		x.view().inject(this);
		init();
	}
	@Override
	protected void onStart() {
		super.onStart();
		// isFirst is true at creation and is set true again after a login-expired page response,
		// so the refresh runs on the first start and again when the user comes back from
		// LoginActivity. After a successful page load it is false and returning here does not
		// reload.
		if (isFirst) {
			mPtrFrameLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Triggers onRefreshBegin below, which loads both the header and page 1.
					mPtrFrameLayout.autoRefresh(false);
				}
			}, 300);
		}
	}

	/**
	 * Inflates and wires the header view, then sets up the adapter, pull-to-refresh, auto
	 * load-more and comment taps. It must run before onStart posts the first autoRefresh.
	 */
	public void init() {
		headView = mActivity.getLayoutInflater().inflate(
				R.layout.tl_circle_questions_detail_comment_headview, null);
		civ_circle_question_comment_head = headView
				.findViewById(R.id.civ_circle_question_comment_head);
		tv_circle_question_comment_userName = headView
				.findViewById(R.id.tv_circle_question_comment_userName);
		tv_circle_question_comment_subtime = headView
				.findViewById(R.id.tv_circle_question_comment_subtime);
		tv_circle_question_comment_zanNum = headView
				.findViewById(R.id.tv_circle_question_comment_zanNum);
		tv_circle_question_comment_head_content = headView
				.findViewById(R.id.tv_circle_question_comment_head_content);
		tv_circle_question_comment_commentNum = headView
				.findViewById(R.id.tv_circle_question_comment_commentNum);
		iv_circle_question_comment_zan = headView
				.findViewById(R.id.iv_circle_question_comment_zan);
		ll_comment_head = headView
				.findViewById(R.id.ll_comment_head);
		ll_comment_zan = headView
				.findViewById(R.id.ll_comment_zan);
		civ_circle_question_comment_head
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UserInfoDialog dialog = new UserInfoDialog(mActivity,
								userId);
						dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
						dialog.show();
					}
				});
		ll_comment_zan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// There is no path for removing a praise; once isPraise is true, taps do nothing.
				if(!isPraise){
					zanSubmit();
				}
			}
		});
		// Kept unfocusable so a tap is delivered as a click to onClickEvent, which calls reply()
		// to focus the field and raise the keyboard.
		et_question_detail_comment_list_inputComment.setFocusable(false);
		// Header rows inside a ListView need AbsListView.LayoutParams; they are set before
		// addHeaderView.
		headView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));

		// The header takes list position 0, so a comment at list position p is commentList.get(p -
		// 1).
		lv_question_detail_comment_list.addHeaderView(headView);

		commentList = new ArrayList<QuestionDetailCommentM>();
		adapter = new ListViewDataAdapter<QuestionDetailCommentM>();
		adapter.setViewHolderClass(this,
				CircleMyQuestionsDetailCommentHolder.class);
		// Keeps the refresh indicator on screen for at least one second even when both requests
		// return sooner.
		mPtrFrameLayout.setLoadingMinTime(1000);
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// Passes the ListView rather than the content argument, so a pull starts a refresh
				// only when the list itself is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						lv_question_detail_comment_list, header);

			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// After 500 ms both requests start together; their responses arrive and update the
				// screen independently.
				mPtrFrameLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						reqHeadData();
						getQuestionDetailCommentData(true);
					}
				}, 500);
			}

		});
		// Load-more fires on its own when the list reaches its end; the footer view starts hidden
		// and acts as the container's load-more UI.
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
						getQuestionDetailCommentData(false);
					}
				}, 1000);
			}
		});
		lv_question_detail_comment_list.setAdapter(adapter);
		lv_question_detail_comment_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position 0 is the header view; anything past the list is the footer
						if (position < 1 || position > commentList.size()) {
							return;
						}
						// For example, tapping list position 3 selects commentList index 2; the
						// hint becomes "@" plus that user's nickname.
						String nickName = commentList.get(position - 1).getNickName();
						et_question_detail_comment_list_inputComment.setHint("@" + nickName + "：");
						commentId = commentList.get(position - 1).getId();
						reply();
					}
				});
	}

	/**
	 * Opens the input for typing: focusable again, focused, keyboard shown, and the cover shown to
	 * catch a tap outside the input. Alpha 100 of 255 makes the cover background about 39% opaque.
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
	 * Single click handler for five views, bound by xUtils during injection and dispatched on the
	 * view id.
	 */
	@Event({ R.id.btn_question_detail_comment_list_commentSubmit,
			R.id.v_cover,
			R.id.et_question_detail_comment_list_inputComment,
			R.id.iv_question_commentList_share,
			R.id.rl_question_detail_comment_list_title_back })
	private void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_question_detail_comment_list_commentSubmit:
			addComment();
			break;
		// A tap on the cover cancels the reply: text cleared, input returned to its unfocusable
		// state, default hint restored, commentId back to 0 so the next post is top-level,
		// keyboard closed.
		case R.id.v_cover:
			v_cover.setVisibility(View.GONE);
			et_question_detail_comment_list_inputComment.setText("");
			et_question_detail_comment_list_inputComment.setFocusable(false);
			et_question_detail_comment_list_inputComment.setHint("在这里输入添加回复...");
			commentId = 0;
			AppUtil.closeSoftInput(mActivity);
			break;
		case R.id.et_question_detail_comment_list_inputComment:
			reply();
			break;
		case R.id.iv_question_commentList_share:
			showShareDialog();
			break;
		// Same result extras and code as dispatchKeyEvent sets for the hardware back key, so the
		// caller gets the same data whichever way the user leaves.
		case R.id.rl_question_detail_comment_list_title_back:
			AppUtil.closeSoftInput(mActivity);
			Intent intent = new Intent();
			intent.putExtra("position", position);
			intent.putExtra("praiseNum", praiseNum);
			intent.putExtra("isPraise", isPraise);
			intent.putExtra("commentNum", commentNum);
			setResult(4, intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Only the exact empty string is rejected here; any other text, spaces included, is posted
	 * with the current commentId.
	 */
	public void addComment() {
		final String content = et_question_detail_comment_list_inputComment
				.getText().toString();
		if (content.equals("")) {
			SimpleHUD.showErrorMessage(mActivity, "请输入评论内容");
		} else {
			// The submit button stays disabled while the request is in flight; each callback path
			// re-enables it.
			btn_question_detail_comment_list_commentSubmit.setEnabled(false);
			SimpleHUD.showLoadingMessage(mActivity, "loading...", true);
			// Built on the first submit and reused afterwards; each submit adds the five
			// parameters to it again.
			if (requestParams == null) {
				requestParams = new RequestParams(
						"https://school.example/portal/app/index.php?c=Question&a=addCommentAction");
			}
			requestParams.addParameter("token",
					SP.getParam(mActivity, "user_token", "").toString());
			requestParams.addParameter("question_id", questionId);
			requestParams.addParameter("answer_id", answerId);
			requestParams.addParameter("comment_id", commentId + "");
			requestParams.addParameter("content", content);
			x.http().post(requestParams, new Callback.CommonCallback<String>() {

				@Override
				public void onCancelled(Callback.CancelledException cex) {
					btn_question_detail_comment_list_commentSubmit
							.setEnabled(true);
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					SimpleHUD.dismiss();
					btn_question_detail_comment_list_commentSubmit
							.setEnabled(true);
				}

				@Override
				public void onFinished() {
					btn_question_detail_comment_list_commentSubmit
							.setEnabled(true);
				}

				@Override
				public void onSuccess(String result) {
					SimpleHUD.dismiss();
					try {
						JSONObject obj = new JSONObject(result);
						String code = obj.getString("code");
						// On success the input is reset the same way a cover tap resets it; 100 ms
						// later an automatic refresh reloads the header, with its new comment
						// count, and page 1.
						if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
							v_cover.setVisibility(View.GONE);
							et_question_detail_comment_list_inputComment
									.setText("");
							et_question_detail_comment_list_inputComment
									.setFocusable(false);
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
							startActivity(new Intent(mActivity,
									LoginActivity.class));
						}else{
							SimpleHUD.showErrorMessage(mActivity, obj.getString("msg"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					btn_question_detail_comment_list_commentSubmit
							.setEnabled(true);
				}
			});
		}
	}

	/**
	 * Loads the answer ("answer_info") and its question ("question_info") for the header and title
	 * bar, and stores the share text, the answerer id for the avatar dialog, isPraise, praiseNum
	 * and commentNum. Params are built anew on each call.
	 */
	public void reqHeadData() {
		headParams = new RequestParams(
				"https://school.example/portal/app/index.php?c=Question&a=getAnswerDetailAction");
		headParams.addParameter("token",
				SP.getParam(mActivity, "user_token", "").toString());
		headParams.addParameter("answer_id", answerId);
		x.http().post(headParams, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					String code = obj.getString("code");
					JSONObject data = obj.getJSONObject("data");
					if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
						JSONObject info = data.getJSONObject("answer_info");
						JSONObject qInfo = data.getJSONObject("question_info");
						userId = info.getString("u_userid");
						
						shareTitle=qInfo.getString("title");
						shareContent=info.getString("content");
						shareImgUrl="";
						iv_question_commentList_title.setText(qInfo
								.getString("title"));
						iv_question_commentList_commentNum.setText(qInfo
								.getString("answer_num") + "个回答 >");
						x.image().bind(civ_circle_question_comment_head,
								info.getString("u_avater"),
								Constant.ava_options);
						tv_circle_question_comment_userName.setText(info
								.getString("u_nickname"));
						tv_circle_question_comment_subtime.setText(info
								.getString("addtime"));
						tv_circle_question_comment_head_content.setText(info
								.getString("content"));
						tv_circle_question_comment_zanNum.setText(info
								.getString("praise_num"));
						// Only "0" counts as not praised; any other value takes the praised icon
						// and colour.
						if(info.getString("is_praise").equals("0")){
							isPraise=false;
							iv_circle_question_comment_zan.setImageResource(R.mipmap.zan1);
							tv_circle_question_comment_zanNum.setTextColor(Color.parseColor("#4E4E4E"));
						}else{
							isPraise=true;
							iv_circle_question_comment_zan.setImageResource(R.mipmap.zan2);
							tv_circle_question_comment_zanNum.setTextColor(Color.parseColor("#FFB32D"));
						}
						// JSONObject.getInt also accepts a numeric string, so the count parses
						// whether the server sends a number or text.
						praiseNum=info.getInt("praise_num");
						commentNum =info.getInt("comment_num");
						tv_circle_question_comment_commentNum.setText(info
								.getString("comment_num") + "条回复");
						// The header content is shown only after the first successful load, and
						// the list is told to redraw so the filled header is laid out.
						ll_comment_head.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
					} else if (code.equals(Constant.REQUEST_ERROR_CODE)) {
						SimpleHUD.showErrorMessage(mActivity,
								obj.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Sends a one-way praise for the answer; its params are created once and reused, like the
	 * comment params.
	 */
	private void zanSubmit() {
		
		if (zan_Params == null) {
			zan_Params = new RequestParams(
					"https://school.example/portal/app/index.php?c=Question&a=praiseAction");
		}
		zan_Params.addParameter("token",
				SP.getParam(mActivity, "user_token", "").toString());
		zan_Params.addParameter("answer_id", answerId);
		x.http().post(zan_Params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject all = new JSONObject(result);
					String code = all.getString("code");
					if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
						JSONObject data = all.getJSONObject("data");
						// The screen changes only when the server replies is_praise "1". The count
						// is taken from the displayed text, so "12" becomes "13" and praiseNum is
						// set to 13.
						if(data.getString("is_praise").equals("1")){
							SimpleHUD.showSuccessMessage(mActivity, "点赞成功");
							iv_circle_question_comment_zan.setImageResource(R.mipmap.zan2);
							int num=Integer.parseInt(tv_circle_question_comment_zanNum.getText().toString());
							tv_circle_question_comment_zanNum.setText((num+1)+"");
							praiseNum=num+1;
							isPraise=true;
						}
						
					} else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
						mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
					}else if (code.equals(Constant.REQUEST_ERROR_CODE)) {
						SimpleHUD.showErrorMessage(mActivity,
								all.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Comment-list params, created with the activity and reused for every page; each call sets the
	 * token, answer id, page and page size on it again.
	 */
	RequestParams params = new RequestParams(
			"https://school.example/portal/app/index.php?c=Question&a=getCommentListAction");
	private boolean isFirst=true;

	/**
	 * 获取评论数据
	 * 
	 * @param isRefresh
	 *            是否是刷新操作
	 */
	public void getQuestionDetailCommentData(final boolean isRefresh) {

		// Example: a refresh sends page 1, the next load-more page 2; if page 2 fails, start goes
		// back to 1 so the retry asks for page 2 again.
		if (isRefresh) {
			start = 1;
		} else {
			start++;
		}
		params.addParameter(
				"token",
				SP.getParam(mActivity, "user_token", "").toString());
		
		params.addParameter("answer_id", answerId);
		params.addParameter("page", start + "");
		params.addParameter("pageSize", Constant.REQUEST_PAGE_SIZE + "");
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// A failed refresh only stops the indicator and keeps the old list; a failed
				// load-more rolls start back and shows the footer error text, which can be tapped
				// to retry.
				if (isRefresh) {
					mPtrFrameLayout.refreshComplete();
				} else {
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
						JSONArray dataObj = obj.getJSONArray("data");
						List<QuestionDetailCommentM> dataList;
						// A refresh replaces commentList while a load-more appends to it; either
						// way the adapter's list is rebuilt from commentList, so list position p -
						// 1 always matches commentList.
						if (isRefresh) {
							dataList = parseCommentData(dataObj);
							commentList.clear();
							commentList.addAll(dataList);
							adapter.getDataList().clear();
							adapter.getDataList().addAll(commentList);
							adapter.notifyDataSetChanged();
							mPtrFrameLayout.refreshComplete();
							mLoadMoreListViewContainer.loadMoreFinish(false,
									true);
						} else {
							dataList = parseCommentData(dataObj);
							commentList.addAll(dataList);
							adapter.getDataList().clear();
							adapter.getDataList().addAll(commentList);
							adapter.notifyDataSetChanged();
						}
						// A short page marks the end. With a page size of 10, getting 7 items
						// stops further load-more; getting exactly 10 leaves it on, and the next
						// request may return nothing.
						if (dataList.size() < Constant.REQUEST_PAGE_SIZE) {
							mLoadMoreListViewContainer.loadMoreFinish(false,
									false);
						} else {
							mLoadMoreListViewContainer.loadMoreFinish(false,
									true);
						}
						// Stops onStart from reloading when the user comes back to this screen.
						isFirst=false;
					} else if (code.equals(Constant.REQUEST_ERROR_CODE)) {
						SimpleHUD.showErrorMessage(mActivity,
								obj.getString("msg"));
						mPtrFrameLayout.refreshComplete();
					} else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
						// Set so that onStart reloads the list once the user comes back from
						// LoginActivity.
						isFirst=true;
						mPtrFrameLayout.refreshComplete();
						startActivity(new Intent(mActivity,
								LoginActivity.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 解析评论数据
	 * **/
	private List<QuestionDetailCommentM> parseCommentData(JSONArray jsonArr) {
		// Every listed key is required. If an element lacks one, the JSONException ends the loop
		// and the items parsed before it are still returned.
		List<QuestionDetailCommentM> slist = new ArrayList<QuestionDetailCommentM>();
		try {
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject arrO = jsonArr.getJSONObject(i);
				QuestionDetailCommentM comment = new QuestionDetailCommentM();
				comment.setId(arrO.getInt("id"));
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
	/**
	 * The dialog and its listeners are built only when sharedialog is null; closeShareDialog nulls
	 * it, so each opening after a close builds a new one.
	 */
	private void showShareDialog() {
		if (sharedialog == null) {
			sharedialog = new ShareDialog(mActivity
			);
			sharedialog
					.setShareQQListener(new ShareDialog.onShareQQOnclickListener() {
						@Override
						public void onShareQQClick() {
							// The QQ click does not close the dialog here; qqShareListener closes
							// it when the QQ share reports its result.
							share(0);
						}
					});
			sharedialog
					.setShareWechatListener(new ShareDialog.onShareWechatOnclickListener() {
						@Override
						public void onWechatClick() {
							share(1);
							closeShareDialog();
						}
					});
			sharedialog
					.setShareMomentListener(new ShareDialog.onShareMomentOnclickListener() {
						@Override
						public void onShareMomentClick() {
							share(2);
							closeShareDialog();
						}
					});
			sharedialog
					.setShareCopyListener(new ShareDialog.onShareCopyOnclickListener() {
						@Override
						public void onShareCopyClick() {
							// Puts the share page link for this questionId on the system
							// clipboard, the same link the QQ and WeChat shares send.
							ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
							// 将文本内容放到系统剪贴板里
							cmb.setText("http://school.example/portal/share/index.php?module=wendadetail&id=" + questionId);
							SimpleHUD.showSuccessMessage(mActivity, "复制链接成功");
							closeShareDialog();
						}
					});
			sharedialog
					.setCancleListener(new ShareDialog.onCancleDialogOnclickListener() {
						@Override
						public void onCancleClick() {
							closeShareDialog();
						}
					});
		}
		sharedialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		sharedialog.show();

	}
	// 点击分享按钮
		private void share(int platform) {
			// Platform codes: 0 is QQ, 1 is a WeChat chat and 2 is WeChat Moments. The Tencent
			// instance is created on the first QQ share and kept.
			switch (platform) {
			case 0:// QQ
				if (mTencent == null) {
					mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
				}

				doShareToQQ();
				break;
			case 1:// 微信好友
				doShareToWx(platform);
				break;
			case 2:// 朋友圈
				doShareToWx(platform);
				break;
			default:
				break;

			}
		}

		/**
		 * flag 1 selects WXSceneSession; any other value selects WXSceneTimeline.
		 */
		private void doShareToWx(int flag) {
			WXWebpageObject webpage = new WXWebpageObject();
			
			webpage.webpageUrl = "http://school.example/portal/share/index.php?module=wendadetail&id=" + questionId;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = shareTitle;
			msg.description = shareContent;

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction tag is "webpage" followed by the current time in milliseconds, which
			// gives each request its own tag.
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			if (flag == 1)
				req.scene = SendMessageToWX.Req.WXSceneSession;
			else
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			// Sends through the IWXAPI instance held statically by TLApplication.
			TLApplication.iwxapi.sendReq(req);
		}

		/**
		 * Returns the type followed by the current time in milliseconds, or the time alone when
		 * type is null.
		 */
		private String buildTransaction(final String type) {
			return (type == null) ? String.valueOf(System.currentTimeMillis())
					: type + System.currentTimeMillis();
		}

		/**
		 * QQ分享
		 */
		IUiListener qqShareListener = new IUiListener() {
			// Cancel, complete and error each show a message and close the share dialog; cancel
			// and error show the same text.
			@Override
			public void onCancel() {
				SimpleHUD.showSuccessMessage(mActivity, "分享失败");
				closeShareDialog();
			}

			@Override
			public void onComplete(Object response) {
				SimpleHUD.showSuccessMessage(mActivity, "分享成功");

				closeShareDialog();
			}

			@Override
			public void onError(UiError e) {
				SimpleHUD.showSuccessMessage(mActivity, "分享失败");

				closeShareDialog();
			}
		};

		/**
		 * Fills the shared bundle with link, title, image URL, summary, app name and request type,
		 * then posts the share to the SDK's main-thread handler; nothing is sent if mTencent is
		 * null.
		 */
		private void doShareToQQ() {
			qqshare_params
					.putString(
							"targetUrl",
							"http://school.example/portal/share/index.php?module=wendadetail&id=" + questionId);
			qqshare_params.putString("title", shareTitle);
			qqshare_params.putString("imageUrl", shareImgUrl);
			qqshare_params.putString("summary", shareContent);
			qqshare_params.putString("appName", "示例学院");
			qqshare_params.putInt("req_type", shareType);

			ThreadManager.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					if (mTencent != null) {
						mTencent.shareToQQ(mActivity, qqshare_params, qqShareListener);
					}
				}
			});
		}

		/**
		 * Dismisses only a showing dialog whose context is still valid, and always drops the
		 * reference, so the next showShareDialog builds a fresh dialog.
		 */
		private void closeShareDialog() {
			if (sharedialog != null && sharedialog.isContextValid()) {
				if (sharedialog.isShowing()) {
					sharedialog.dismiss();
				}
			}

			sharedialog = null;
		}
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Hands the result to the Tencent SDK, which is how QQ share outcomes reach
			// qqShareListener.
			Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
		}
		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			// Sets the result on both the down and the up event of the back key. The event is
			// still passed on, so the default back handling finishes the activity with that
			// result.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				Intent intent = new Intent();
				intent.putExtra("position", position);
				intent.putExtra("praiseNum", praiseNum);
				intent.putExtra("isPraise", isPraise);
				intent.putExtra("commentNum", commentNum);
				setResult(4, intent);
			}
			return super.dispatchKeyEvent(event);
		}
}
