/*
 * Signs the user in. onCreate clears any stored token and reads launch extras, and the text
 * watchers show each clear button only while its field has text. login posts the entered
 * credentials; on a success code it stores the token, opens TLMainActivity with the share extras,
 * stores the uid, queues the uid as the JPush alias and finishes. The alias is set through
 * mHandler so that a failed attempt (code 6002) can be retried by the same message after a minute.
 * login_type decides whether every activity tracked by APPManager is finished first.
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.torranor.banktl.R;
import com.torranor.banktl.base.APPManager;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.dialog.SimpleHUD;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.tl_login_activity)
public class LoginActivity extends Activity {

    @ViewInject(R.id.tv_login_login)
    private TextView tv_login_login;

    @ViewInject(R.id.btn_clear_username)
    private RelativeLayout btn_clear_username;

    @ViewInject(R.id.btn_clear_password)
    private RelativeLayout btn_clear_password;

    @ViewInject(R.id.login_username)
    private EditText login_username;

    @ViewInject(R.id.login_password)
    private EditText login_password;

    /**
     * Launch mode read from the "type" extra; only the value 1 keeps existing activities alive
     * after login.
     */
    private int login_type;
    /**
     * Forwarded unchanged to TLMainActivity; a non-zero value also makes onCreate read the "id"
     * extra.
     */
    private int share_type;
    /**
     * Stays "" unless sharetype is non-zero; then it takes the "id" extra, which is null if that
     * extra is absent.
     */
    private String id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        login_type = getIntent().getIntExtra("type", 0);
        share_type = getIntent().getIntExtra("sharetype", 0);
        if (share_type != 0) {
            id = getIntent().getStringExtra("id");
        }
        // Any screen reading user_token gets an empty string from here until a login succeeds.
        SP.setParam(this, "user_token", "");
        initEvent();
    }


    private void initEvent() {

        login_username.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setText("") from the clear buttons also fires this watcher, so clearing a field
                // hides its own button.
                if (s.toString().equals("")) {
                    btn_clear_username.setVisibility(View.GONE);
                } else {
                    btn_clear_username.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        login_password.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().equals("")) {
                    btn_clear_password.setVisibility(View.GONE);
                } else {
                    btn_clear_password.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * xUtils binds clicks on all three ids to this method during inject in onCreate.
     */
    @Event({R.id.tv_login_login, R.id.btn_clear_username, R.id.btn_clear_password})
    private void viewEvent(View v) {
        switch (v.getId()) {
            case R.id.tv_login_login:
                login();
                break;
            case R.id.btn_clear_username:
                login_username.setText("");
                break;
            case R.id.btn_clear_password:
                login_password.setText("");
                break;
            default:
                break;
        }

    }

    public void login() {
        // Dismissed in both onSuccess and onError before anything else happens.
        SimpleHUD.showLoadingMessage(this, "loading...", true);
        RequestParams params = new RequestParams("https://campus.example/academy/app/index.php?c=Public&a=loginAction");
        // Sent exactly as typed, without trimming or an empty check.
        params.addBodyParameter("usercard", login_username.getText().toString());
        params.addBodyParameter("password", login_password.getText().toString());
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only the loading HUD is dismissed here; nothing else reaches the user.
                SimpleHUD.dismiss();
                if (ex instanceof HttpException) {
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                SimpleHUD.dismiss();
                try {
                    JSONObject obj = new JSONObject(result);
                    // The token is saved before TLMainActivity is started, so the new screen can
                    // read it from SP.
                    if (obj.getString("code").equals(Constant.REQUEST_SUCCESS_CODE)) {
                        SP.setParam(LoginActivity.this, "user_token", obj.getJSONObject("data").getString("token"));
                        // Type 1 simply adds the main screen on top; any other type first finishes
                        // all activities registered with APPManager, so the main screen starts on
                        // a clean stack.
                        if (login_type == 1) {
                            Intent intent = new Intent(LoginActivity.this, TLMainActivity.class);
                            intent.putExtra("sharetype", share_type);
                            intent.putExtra("id", id);
                            startActivity(intent);
                        } else {
                            APPManager.getInstance().finishAllActivity();
                            Intent intent = new Intent(LoginActivity.this, TLMainActivity.class);
                            intent.putExtra("sharetype", share_type);
                            intent.putExtra("id", id);
                            startActivity(intent);
                        }
                        SP.setParam(LoginActivity.this, "userid", obj.getJSONObject("data").getString("uid"));
                        // Going through mHandler rather than calling JPush directly lets the retry
                        // in mAliasCallback reuse the same MSG_SET_ALIAS path.
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, obj.getJSONObject("data").getString("uid")));//设置别名
                        finish();
                    } else {
                        // Every non-success code, expired or error alike, just shows the server's
                        // msg as a toast and leaves the activity open.
                        Toast.makeText(LoginActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static final int MSG_SET_ALIAS = 1001;
    /**
     * Created with the activity on the main thread, so alias requests and delayed retries run
     * there.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    // Sets only the alias; tags are passed as null and the result goes to
                    // mAliasCallback.
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;

                default:
                    break;
            }
        }
    };
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            // 0 needs no action; 6002 re-sends the same alias after 60,000 ms; any other code is
            // dropped with no retry.
            switch (code) {
                case 0:
                    break;

                case 6002:
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    break;
            }
        }

    };
}
