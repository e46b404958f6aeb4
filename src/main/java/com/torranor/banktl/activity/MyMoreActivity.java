/*
 * Offers a back button and menu entries for feedback, about-us and logout. Logout clears the
 * stored token and user id in SP, closes the activities tracked by APPManager and opens
 * LoginActivity with a "type" extra of 1.
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.base.APPManager;
import com.torranor.banktl.util.SP;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 更多
 */
@ContentView(R.layout.tl_user_my_more_activity)
public class MyMoreActivity extends Activity {
    @ViewInject(R.id.ll_title_back)
    private RelativeLayout ll_title_back;

    @ViewInject(R.id.tv_user_more_opinion)
    private TextView tv_user_more_opinion;

    @ViewInject(R.id.tv_user_more_about_us)
    private TextView tv_user_more_about_us;

    @ViewInject(R.id.tv_user_more_logout)
    private TextView tv_user_more_logout;

    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity=this;
        // Registering here lets finishAllActivity close this screen along with the others during
        // logout.
        APPManager.getInstance().pushOneActivity(mActivity);
        x.view().inject(mActivity);
    }

    @Event(value={
            R.id.ll_title_back,

            R.id.tv_user_more_opinion,
            R.id.tv_user_more_about_us,
            R.id.tv_user_more_logout
    })
    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.ll_title_back:
                finish();
                break;

            case R.id.tv_user_more_opinion:
                startActivity(new Intent(mActivity, MyMoreOpinionActivity.class));
                break;
            case R.id.tv_user_more_about_us:
                startActivity(new Intent(mActivity, MyMoreAboutUsActivity.class));
                break;
            case R.id.tv_user_more_logout:
                // The saved credentials are overwritten with empty strings; screens that read
                // "user_token" from SP will then send an empty token.
                SP.setParam(mActivity,"user_token","");
                SP.setParam(mActivity,"userid","");
                // Finishes the activities registered through pushOneActivity, which each activity
                // here does in onCreate, before the login screen starts.
                APPManager.getInstance().finishAllActivity();
                Intent intent=new Intent(mActivity, LoginActivity.class);
                intent.putExtra("type",1);
                startActivity(intent);
                break;
        }

    }
}
