/*
 * Lets the user send a free-text opinion to the server. The submit button rejects an empty field;
 * otherwise feedBackSubmit posts the text with the value SP.getParam returns for "user_token",
 * then reports the server's answer in a SimpleHUD message. The back button just finishes the
 * activity. One RequestParams object serves every submission and is cleared before each post.
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.base.APPManager;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.dialog.SimpleHUD;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.tl_user_my_more_opinion)
public class MyMoreOpinionActivity extends Activity {
	@ViewInject(R.id.tl_user_feedback) private EditText tl_user_feedback;   //意见
	@ViewInject(R.id.btn_help_feedback) private TextView btn_help_feedback;  //提交
	@ViewInject(R.id.ll_opinion_title_back) private RelativeLayout ll_opinion_title_back;  //返回
	/**
	 * Shared by every submission. feedBackSubmit clears it first so a second submit does not carry
	 * the previous content parameter.
	 */
	private RequestParams params = new RequestParams("https://academy.example/school/app/index.php?c=User&a=guestAction");  //反馈
	private Activity mActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so the anonymous HTTP callback can show HUD messages and start LoginActivity
		// against this activity.
		mActivity = this;
		APPManager.getInstance().pushOneActivity(this);
		x.view().inject(this);
	}
	@Event({
		R.id.btn_help_feedback,
		R.id.ll_opinion_title_back
	})
	private void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_help_feedback:
			// Only an exactly empty string is rejected, so text made only of spaces still passes
			// and is sent.
			if(tl_user_feedback.getText().toString().equals("")){
				SimpleHUD.showInfoMessage(mActivity, "意见不能为空");
			}else{
				feedBackSubmit();
			}
			break;
		case R.id.ll_opinion_title_back:
			finish();  //返回上级
			break;
		}
	}
	/**
	 * 反馈提交
	 */
	public void feedBackSubmit(){
		// The loading HUD is dismissed in onError and at the start of onSuccess, before any result
		// message replaces it.
		SimpleHUD.showLoadingMessage(mActivity, "loading...", true);
		params.clearParams();
		params.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());   
		params.addParameter("content", tl_user_feedback.getText().toString());   
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException cex) {
				cex.printStackTrace();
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
				SimpleHUD.dismiss();
				try {
					JSONObject obj = new JSONObject(result);
					// The code is compared as a string with the Constant values. An expired login
					// opens LoginActivity and leaves this screen on the stack. Any other code
					// shows the server's "msg". A reply that is not JSON, or lacks "code", only
					// prints the stack trace.
					if(obj.getString("code").equals(Constant.REQUEST_SUCCESS_CODE)){
						SimpleHUD.showSuccessMessage(mActivity, "提交成功!");
					}else if(obj.getString("code").equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)){
						startActivity(new Intent(mActivity, LoginActivity.class));
					}else{
						SimpleHUD.showErrorMessage(mActivity, obj.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
