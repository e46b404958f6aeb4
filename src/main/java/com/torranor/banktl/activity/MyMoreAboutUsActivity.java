/*
 * Shows the app's installed version name and fetches the about-us text from the server. It
 * registers with APPManager and reads the version in onCreate. Then each onStart repeats the
 * request until one succeeds, showing a loading HUD until the reply or an error arrives.
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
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
 * 关于我们
 */
@ContentView(R.layout.tl_user_my_more_about_us)
public class MyMoreAboutUsActivity extends Activity {
    @ViewInject(R.id.ll_title_back)
    private RelativeLayout ll_title_back;

    @ViewInject(R.id.tv_about_us_content)
    private TextView tv_about_us_content;

    @ViewInject(R.id.tv_about_us_appVersion)
    private TextView tv_about_us_appVersion;

    /**
     * This activity, stored for use as the Context inside the HTTP callback.
     */
    private Activity mActivity;

    /**
     * The request is built once, as a field, and reused by every call to getAboutUsContent.
     */
    private RequestParams params =new RequestParams("https://college.example/app/index.php?c=User&a=aboutAction");

    /**
     * Stays true until a successful reply, so onStart fetches again after an error or a
     * login-expired reply.
     */
    private boolean isFirstLoading=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        APPManager.getInstance().pushOneActivity(this);
        mActivity=this;
        x.view().inject(this);
        try {
            // The version name comes from this app's own package info; if the lookup fails, the
            // error is only logged and the label keeps its layout text.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            tv_about_us_appVersion.setText(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isFirstLoading){
            getAboutUsContent();
        }
    }

    @Event(R.id.ll_title_back)
    private void eventClick(View view) {
        finish();
    }

    public void getAboutUsContent(){
        SimpleHUD.showLoadingMessage(mActivity,"loading...",true);
        // The token is read from SP at send time, so a token saved after login is used on the next
        // attempt.
        params.addParameter("token",SP.getParam(mActivity,"user_token","").toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject obj=new JSONObject(s);
                    // A success code fills the text, a login-expired code opens LoginActivity and
                    // re-arms the fetch, and any other code shows the server's "msg".
                    if (obj.getString("code").equals(Constant.REQUEST_SUCCESS_CODE)){
                        tv_about_us_content.setText(obj.getString("data"));
                        isFirstLoading=false;
                    }else if(obj.getString("code").equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)){
                        isFirstLoading=true;
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    }else{
                        SimpleHUD.showErrorMessage(mActivity,obj.getString("msg"));
                    }
                    // The HUD is dismissed after every handled code, and also when parsing fails
                    // or the request errors.
                    SimpleHUD.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    SimpleHUD.dismiss();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                throwable.printStackTrace();
                SimpleHUD.dismiss();
            }

            @Override
            public void onCancelled(CancelledException e) {
                e.printStackTrace();
            }

            @Override
            public void onFinished() {

            }
        });
    }
}
