/*
 * Loads the points rules and level table for the signed-in user and shows them in two lists.
 * onStart calls reqData, which shows a loading HUD and posts the stored token. On the success
 * code, it hands the "rule" and "leve" arrays of data to setData and setLeveData, and each of
 * those builds a list of maps and binds it through a SimpleAdapter. The HUD is dismissed on
 * cancel, on error, on a parse failure and after every parsed response.
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.torranor.banktl.R;
import com.torranor.banktl.base.APPManager;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.ListViewForScrollView;
import com.torranor.banktl.view.dialog.SimpleHUD;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.tl_my_user_integral_rules_activity)
public class MyUserIntegralRulesActivity extends Activity {

    @ViewInject(R.id.ll_title_back)
    private RelativeLayout ll_title_back;
    @ViewInject(R.id.lv_score_rules)
    private ListViewForScrollView lv_score_rules;
    @ViewInject(R.id.lv_score_leve)
    private ListViewForScrollView lv_score_leve;

	private Activity mActivity;

	private RequestParams params = new RequestParams(
			"https://academy.example/school/app/index.php?c=User&a=integralRuleAction");

	/**
	 * Cleared only by a successful load, so onStart fetches again on every start until one
	 * succeeds, and again after an expired login.
	 */
	private boolean isFirstLoading = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		APPManager.getInstance().pushOneActivity(this);
        x.view().inject(this);
		// mActivity is first read in reqData, which runs from onStart after onCreate returns, so
		// assigning it here last is enough.
		mActivity = this;

	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isFirstLoading) {
			reqData();
		}
	}

    @Event(R.id.ll_title_back)
    private void eventClick(View v) {
        finish();
    }

	public void reqData() {
		SimpleHUD.showLoadingMessage(mActivity, "loading...", true);
		params.addParameter("token",
				SP.getParam(mActivity, "user_token", "").toString());

		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				cex.printStackTrace();
				SimpleHUD.dismiss();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ex.printStackTrace();
				SimpleHUD.dismiss();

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
						// If "rule" or "leve" is missing, the JSONException skips the rest of this
						// block: isFirstLoading stays true, and only the rules list may already be
						// filled.
						setData(obj.getJSONObject("data").getJSONArray("rule"));
						setLeveData(obj.getJSONObject("data").getJSONArray(
								"leve"));
						isFirstLoading = false;
					} else {
						if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) { // 账户登陆过，但是登出
							isFirstLoading = true;
							startActivity(new Intent(mActivity,
									LoginActivity.class));
						} else {
							// Any code other than success and expired login, the error code
							// included, shows the server's msg text.
							SimpleHUD.showErrorMessage(mActivity,
									obj.getString("msg"));
						}
					}
					SimpleHUD.dismiss();
				} catch (JSONException e) {
					SimpleHUD.dismiss();
					e.printStackTrace();
				}

			}
		});
	}

	public void setData(JSONArray ruleArr) {
		ArrayList<HashMap<String, Object>> ruleItems = new ArrayList<HashMap<String, Object>>();

		// A rule object missing name or info is skipped and the loop goes on, so only complete
		// rows are listed.
		for (int k = 0; k < ruleArr.length(); k++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			JSONObject ruleO;
			try {
				ruleO = ruleArr.getJSONObject(k);
				item.put("itemName", ruleO.getString("name"));
				item.put("itemInfo", ruleO.getString("info"));

				ruleItems.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// SimpleAdapter puts each key's value into the view at the same index: itemName goes to
		// the name text and itemInfo to the info text.
		SimpleAdapter ruleAdapter = new SimpleAdapter(mActivity,
				ruleItems,// 数据来源
				R.layout.tl_my_user_integral_rules_activity_rule_item,

				new String[] { "itemName", "itemInfo" },

				new int[] { R.id.tv_user_integral_rules_name,
						R.id.tv_user_integral_rule_info });

		lv_score_rules.setAdapter(ruleAdapter);

	}

	public void setLeveData(JSONArray jsonArray) {
		ArrayList<HashMap<String, Object>> leveItems = new ArrayList<HashMap<String, Object>>();

		for (int k = 0; k < jsonArray.length(); k++) {
			JSONObject ruleO;
			try {
				ruleO = jsonArray.getJSONObject(k);

				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("leve", ruleO.getString("alias"));
				item.put("leveName", ruleO.getString("title"));
				// Example: min_integral "100" and max_integral "499" give the range text "100 -
				// 499".
				item.put("leveNum", ruleO.getString("min_integral") + " - "
						+ ruleO.getString("max_integral"));

				leveItems.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// A new adapter is set on each load, so earlier rows are replaced rather than added to.
		SimpleAdapter leveAdapter = new SimpleAdapter(mActivity,
				leveItems,// 数据来源
				R.layout.tl_my_user_integral_rules_activity_leve_item,

				new String[] { "leve", "leveName", "leveNum" },

				new int[] { R.id.tv_user_integral_leve,
						R.id.tv_user_integral_leveName,
						R.id.tv_user_integral_leveNum });

		lv_score_leve.setAdapter(leveAdapter);

	}

}
