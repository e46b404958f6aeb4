/*
 * Lets the user edit a nickname, submit it to the server and return it to the calling screen on
 * success. An empty input is rejected locally. Otherwise a loading HUD is shown, the shared
 * request params are cleared and refilled, and the reply code decides the outcome: finish with
 * RESULT_OK and a nickName extra, open the login screen, or show the server's message.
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

/**
 * 昵称修改界面
 */
@ContentView(R.layout.tl_nick_name_edit_activity)
public class NickNameEditActivity extends Activity {
    private Activity mActivity;
    @ViewInject(R.id.ll_nick_name_title_back)
    private RelativeLayout ll_nick_name_title_back;
    @ViewInject(R.id.et_nick_name_input)
    private EditText et_nick_name_input;
    @ViewInject(R.id.btn_nick_name_submit)
    private TextView btn_nick_name_submit;

    /**
     * Reused across submits; nickNameSubmit clears it before each post.
     */
    private RequestParams params = new RequestParams("https://training.example/app/index.php?c=User&a=editnicknameAction");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        APPManager.getInstance().pushOneActivity(this);
        this.mActivity = this;
        // Fills the view fields and binds viewEvent to the back and submit views.
        x.view().inject(this);
    }

    @Event(value = {R.id.ll_nick_name_title_back, R.id.btn_nick_name_submit})
    private void viewEvent(View view) {
        switch (view.getId()) {
            case R.id.ll_nick_name_title_back:
                finish();
                break;
            case R.id.btn_nick_name_submit:
                nickNameSubmit();
                break;
        }
    }

    public void nickNameSubmit() {
        final String nickname = et_nick_name_input.getText().toString();
        // Only an exactly empty string is rejected; text of spaces alone is sent as is.
        if (nickname.equals("")) {
            SimpleHUD.showInfoMessage(mActivity, "昵称不能为空");
        } else {
            SimpleHUD.showLoadingMessage(mActivity, "请稍后...", true);
            // Clearing first keeps a second submit from sending the earlier token and nickname
            // again.
            params.clearParams();
            params.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
            params.addParameter("nickname", nickname);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // The loading HUD is dismissed before parsing, so whichever message follows
                    // replaces it.
                    SimpleHUD.dismiss();
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(result);
                        String code = obj.getString("code");
                        if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                            SimpleHUD.showSuccessMessage(mActivity, "设置成功");
                            Intent intent = new Intent();
                            intent.putExtra("nickName", nickname);
                            // The caller gets the new nickname under nickName with RESULT_OK; the
                            // success message is shown just before this screen finishes.
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                            // An expired login opens LoginActivity while this screen stays open
                            // underneath.
                            startActivity(new Intent(mActivity, LoginActivity.class));
                        } else {
                            // Any other code, the error code included, shows the server's msg.
                            SimpleHUD.showInfoMessage(mActivity, obj.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // A network failure only prints the trace and dismisses the loading HUD, with
                    // no message to the user.
                    ex.printStackTrace();
                    SimpleHUD.dismiss();
                }
                @Override
                public void onCancelled(CancelledException cex) {
                    cex.printStackTrace();
                }
                @Override
                public void onFinished() {
                }
            });
        }

    }
}
