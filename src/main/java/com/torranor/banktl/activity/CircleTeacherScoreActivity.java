/*
 * Shows a rating questionnaire loaded from the server and posts the answers back. The Intent
 * extras choose one of three endpoint pairs and the name of the id parameter. Because isNewStaff
 * is checked after isPeixun, it wins when both are set. Question models parsed into questionList
 * are shared by the inner adapter, whose row listeners write answers into them, and by the submit
 * handler, which serialises those answers. The map counts answered questions so that the submit
 * button is enabled once every question has an entry. A successful submit broadcasts RateSuccess
 * and closes the screen.
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torranor.banktl.R;
import com.torranor.banktl.base.APPManager;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.eventbus.RateSuccess;
import com.torranor.banktl.model.CircleTeacherScoreItemM;
import com.torranor.banktl.model.CircleTeacherScoreM;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.ListViewForScrollView;
import com.torranor.banktl.view.dialog.SimpleHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.tl_circle_teacher_score_activity)
public class CircleTeacherScoreActivity extends Activity {
	@ViewInject(R.id.rl_circle_teacher_score_title_back)
	private RelativeLayout rl_circle_teacher_score_title_back;
	@ViewInject(R.id.lv_circle_teacher_score)
	private ListViewForScrollView lv_circle_teacher_score;
	@ViewInject(R.id.btn_teacher_score_submit)
	private Button btn_teacher_score_submit;
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	/**
	 * Questions in server order, read by the adapter, filled by parseTeacherScoreData and
	 * serialised on submit.
	 */
	private List<CircleTeacherScoreM> questionList;
	private Activity mActivity;
	private TeacherScoreAdapter mAdapter;
	/**
	 * Reused for every load, so parameters are added again on each call.
	 */
	RequestParams params;
	RequestParams submitParams;
	private String teacherrateId;
	/**
	 * Keyed by question id. Subjective questions are put with "" while parsing, and single-choice
	 * ones are put when an option is picked. Its size reaching questionList's size enables submit.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * Keeps onStart reloading until a load succeeds. A login-expired reply sets it true again, so
	 * returning from login fetches again.
	 */
	private boolean isFirst = true;
	private boolean isPeixun;
	private boolean isNewStaff;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		APPManager.getInstance().pushOneActivity(this);
		mActivity = this;
		isPeixun = getIntent().getBooleanExtra("isPeixun", false);
		isNewStaff = getIntent().getBooleanExtra("isNewStaff", false);
		teacherrateId = getIntent().getStringExtra("teacherrateId");
		// Must run before tv_title is used below, or the injected views are still null.
		x.view().inject(this);
		params = new RequestParams("https://academy.example/app/index.php?c=Teacherrate&a=getSubjectListAction");
		if (isPeixun) {
			params.setUri("https://academy.example/app/index.php?c=Peixunrate&a=getSubjectListAction");
			tv_title.setText("培训评分");
		}
		// Applied after the isPeixun branch, so with both flags set the class-rate endpoint and
		// title are the ones used.
		if (isNewStaff) {
			params.setUri("https://academy.example/app/index.php?c=Classrate&a=getSubjectListAction");
			tv_title.setText("新员工班级评分");
		}
		questionList = new ArrayList<CircleTeacherScoreM>();
		mAdapter = new TeacherScoreAdapter();
		lv_circle_teacher_score.setAdapter(mAdapter);
	}

	@Event(value = { R.id.rl_circle_teacher_score_title_back, R.id.btn_teacher_score_submit })
	private void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.rl_circle_teacher_score_title_back:
			finish();
			break;
		case R.id.btn_teacher_score_submit:
			// Clearing focus fires the focused text field's focus listener, which stores the last
			// typed subjective answer before serialising.
			lv_circle_teacher_score.clearFocus();
			// Build a JSON object mapping each question id to its answer
			StringBuffer buf = new StringBuffer();
			buf.append("{");
			// Builds {"id":"answer",...} by hand with JSONObject.quote escaping each value. For
			// example, ids "3" and "7" with answers "A" and "good" give {"3":"A","7":"good"}.
			for (int i = 0; i < questionList.size(); i++) {
				CircleTeacherScoreM scoreM = questionList.get(i);
				if (i == questionList.size() - 1) {
					buf.append(JSONObject.quote(scoreM.getId()) + ":" + JSONObject.quote(scoreM.getAnswer()) + "}");
				} else {
					buf.append(JSONObject.quote(scoreM.getId()) + ":" + JSONObject.quote(scoreM.getAnswer()) + ",");
				}
			}
			teacherScoreSubmit(buf.toString());
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart also runs when coming back from another activity such as LoginActivity, which is
		// why the flag gates the reload.
		if (isFirst) {
			getTeacherScoreData();
		}
	}

	class TeacherScoreAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return questionList.size();
		}

		@Override
		public Object getItem(int position) {
			return questionList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TeacherScoreHolder holder;
			// Holder pattern: views are looked up once per inflated row and reused when the list
			// recycles the row.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.tl_circle_teacher_score_activity_item, null);
				holder = new TeacherScoreHolder();
				holder.tv_teacher_id = convertView.findViewById(R.id.tv_teacher_id);
				holder.tv_teacher_title = convertView.findViewById(R.id.tv_teacher_title);
				holder.rg_teacher_options = convertView.findViewById(R.id.rg_teacher_options);
				holder.et_score_answer = convertView.findViewById(R.id.et_score_answer);
				holder.v_teacher_line = convertView.findViewById(R.id.v_teacher_line);
				convertView.setTag(holder);
			} else {
				holder = (TeacherScoreHolder) convertView.getTag();
			}
			final CircleTeacherScoreM itemData = questionList.get(position);
			holder.tv_teacher_id.setText(itemData.getId());
			// Subjective questions always get an empty category while parsing, so only
			// single-choice titles get the bracketed suffix.
			if (itemData.getCategory().equals("")) {
				holder.tv_teacher_title.setText(itemData.getTitle());
			} else {
				holder.tv_teacher_title.setText(itemData.getTitle() + "  [" + itemData.getCategory() + "]");
				Spannable span = new SpannableString(holder.tv_teacher_title.getText());
				// The span starts at title length + 1, which skips the first space. For example,
				// title "Clarity" (7) with category "A" gives "Clarity  [A]" (12 chars), so chars
				// 8 to 12, " [A]", become smaller and grey.
				span.setSpan(new RelativeSizeSpan(0.8f), itemData.getTitle().length() + 1,
						holder.tv_teacher_title.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black_52)),
						itemData.getTitle().length() + 1, holder.tv_teacher_title.getText().length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.tv_teacher_title.setText(span);
			}
			if (itemData.getType().equals("主观题")) {
				holder.et_score_answer.setVisibility(View.VISIBLE);
				holder.rg_teacher_options.setVisibility(View.GONE);
				// The answer is stored only when the field loses focus, not on every keystroke.
				holder.et_score_answer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// v is the EditText itself, since findViewById on a view matches its own
						// id.
						EditText answerView = v.findViewById(R.id.et_score_answer);
						if (!hasFocus) {
							itemData.setAnswer(answerView.getText().toString());
						}
					}
				});
			} else {
				holder.et_score_answer.setVisibility(View.GONE);
				holder.rg_teacher_options.setVisibility(View.VISIBLE);
				List<CircleTeacherScoreItemM> options = itemData.getOptions();
				for (int j = 0; j < options.size(); j++) {
					if (j == 0) {
						// Clears radio buttons left from a recycled row before this question's
						// options are added.
						holder.rg_teacher_options.removeAllViews();
					}
					final CircleTeacherScoreItemM item = options.get(j);
					RadioButton tempButton = new RadioButton(mActivity);
					tempButton.setButtonDrawable(R.drawable.teacher_score_bg);
					tempButton.setPadding(30, 20, 0, 20);
					tempButton.setText(item.getContent());
					// The checked state comes from the option model, so a scrolled-back or
					// recycled row shows the earlier choice.
					if (item.isSelect()) {
						tempButton.setChecked(true);
					} else {
						tempButton.setChecked(false);
					}
					// The tag ties each button to its option model so the listener can find which
					// option was picked.
					tempButton.setTag(item);
					holder.rg_teacher_options.addView(tempButton, ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
				}

				holder.rg_teacher_options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
						// Walks all buttons: the one checked marks its option selected and records
						// it, and the rest are unselected in both model and view.
						RadioButton tempButton = group.findViewById(checkedId);
						for (int k = 0; k < group.getChildCount(); k++) {
							RadioButton child = (RadioButton) group.getChildAt(k);
							if (child == tempButton) {
								if (tempButton != null) {
									CircleTeacherScoreItemM tag = (CircleTeacherScoreItemM) child.getTag();
									if (tag != null) {
										// put overwrites an earlier choice for the same question
										// id, so changing an answer does not grow the count. For
										// example, with 5 questions of which 2 are subjective, the
										// map reaches 5 once the 3 choice questions are answered.
										map.put(itemData.getId(), tag.getOption());
										if (map.size() == questionList.size()) {
											btn_teacher_score_submit.setBackgroundColor(
													getResources().getColor(R.color.teacher_yellow));
											btn_teacher_score_submit.setEnabled(true);
										}
										tag.setSelect(true);
										tempButton.setChecked(true);
										// The stored answer is the option code, not its display
										// content.
										itemData.setAnswer(tag.getOption());
									}
								}
							} else {
								CircleTeacherScoreItemM tag = (CircleTeacherScoreItemM) child.getTag();
								if (tag != null) {
									tag.setSelect(false);
									child.setChecked(false);
								}
							}
						}
					}
				});
			}
			return convertView;
		}
	}

	class TeacherScoreHolder {
		TextView tv_teacher_id;
		TextView tv_teacher_title;
		RadioGroup rg_teacher_options;
		EditText et_score_answer;
		View v_teacher_line;
	}

	public void teacherScoreSubmit(String json) {
		// Built lazily once and then reused on later submits.
		if (submitParams == null) {
			submitParams = new RequestParams("https://academy.example/app/index.php?c=Teacherrate&a=addResultAction");
			if (isPeixun) {
				submitParams.setUri("https://academy.example/app/index.php?c=Peixunrate&a=addResultAction");
			}
			if (isNewStaff) {
				submitParams.setUri("https://academy.example/app/index.php?c=Classrate&a=addResultAction");
			}
		}
		// The HUD is dismissed in onError or onSuccess.
		SimpleHUD.showLoadingMessage(mActivity, "loading...", true);
		submitParams.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
		submitParams.addParameter("teacherrate_id", teacherrateId);
		// The default id parameter is replaced so that only the name matching the chosen endpoint
		// is sent.
		if (isPeixun) {
			submitParams.removeParameter("teacherrate_id");
			submitParams.addParameter("peixunrate_id", teacherrateId);
		}
		if (isNewStaff) {
			submitParams.removeParameter("teacherrate_id");
			submitParams.addParameter("classrate_id", teacherrateId);
		}
		submitParams.addParameter("json", json);
		x.http().post(submitParams, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				SimpleHUD.dismiss();
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				SimpleHUD.dismiss();
				try {
					JSONObject obj = new JSONObject(result);
					String code = obj.getString("code");
					// On success, RateSuccess is posted for any subscribers before this screen
					// finishes. A login-expired reply opens LoginActivity and leaves this screen
					// open.
					if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
						EventBus.getDefault().post(new RateSuccess());
						Toast.makeText(mActivity, "评分成功", Toast.LENGTH_SHORT).show();
						finish();
					} else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
						startActivity(new Intent(mActivity, LoginActivity.class));
					} else {
						// Any other code shows the server's msg text, and a reply without a code
						// lands in the catch.
						SimpleHUD.showErrorMessage(mActivity, obj.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	public void getTeacherScoreData() {
		SimpleHUD.showLoadingMessage(mActivity, "loading...", true);
		// Token comes from shared preferences, with "" used when none is stored.
		params.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
		params.addParameter("teacherrate_id", teacherrateId);
		if (isPeixun) {
			params.removeParameter("teacherrate_id");
			params.addParameter("peixunrate_id", teacherrateId);
		}
		if (isNewStaff) {
			params.removeParameter("teacherrate_id");
			params.addParameter("classrate_id", teacherrateId);
		}
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				SimpleHUD.dismiss();
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				SimpleHUD.dismiss();
				try {
					JSONObject obj = new JSONObject(result);
					String code = obj.getString("code");
					if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
						// Cleared only here, so onStart stops refetching after the first
						// successful load.
						isFirst = false;
						parseTeacherScoreData(obj.getJSONArray("data"));
					} else if (code.equals(Constant.REQUEST_ERROR_CODE)) {
						SimpleHUD.showErrorMessage(mActivity, obj.getString("msg"));
					} else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
						// Keeps the reload armed so the questions are fetched again after logging
						// in.
						isFirst = true;
						startActivity(new Intent(mActivity, LoginActivity.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	private void parseTeacherScoreData(JSONArray array) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			JSONObject arrO = array.getJSONObject(i);
			CircleTeacherScoreM cam = new CircleTeacherScoreM();
			cam.setId(arrO.getString("id"));
			cam.setTitle(arrO.getString("title"));
			cam.setType(arrO.getString("type"));
			// Each answer starts as "", so an unanswered question is serialised with an empty
			// value.
			cam.setAnswer("");
			// Only single-choice questions carry a category and options. Every other type gets an
			// empty category and a map entry, so it counts as answered for enabling submit.
			if (arrO.getString("type").equals("单选题")) {
				cam.setCategory(arrO.getString("category"));
				JSONArray options = arrO.getJSONArray("options");
				List<CircleTeacherScoreItemM> list = new ArrayList<CircleTeacherScoreItemM>();
				for (int k = 0; k < options.length(); k++) {
					JSONObject item = options.getJSONObject(k);
					CircleTeacherScoreItemM itemM = new CircleTeacherScoreItemM();
					itemM.setScore(item.getString("score"));
					itemM.setContent(item.getString("content"));
					itemM.setOption(item.getString("option"));
					// Options start unselected, and the adapter reads this flag to set each
					// button's checked state.
					itemM.setSelect(false);
					list.add(itemM);
				}
				cam.setOptions(list);
			} else {
				cam.setCategory("");
				map.put(arrO.getString("id"), "");
			}
			questionList.add(cam);
		}
		// The submit button is shown only after questions are parsed, and the adapter is then told
		// to redraw from questionList.
		btn_teacher_score_submit.setVisibility(View.VISIBLE);
		mAdapter.notifyDataSetChanged();
	}
}
