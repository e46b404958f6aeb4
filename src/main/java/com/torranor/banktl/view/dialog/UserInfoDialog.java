/*
 * Shows a profile card for the user whose uid is passed in, filling it from a server request made
 * when the dialog is created. initData posts the stored token and the uid with the xUtils HTTP
 * client. On a success code it binds the avatar and seven text fields from the data object; an
 * error code shows the server message, and a login-expired code opens the login screen. Network
 * errors and cancellations are ignored and leave the layout's default contents. The close icon
 * dismisses with the zoom-out animation, and the card bounces in when attached.
 */
package com.torranor.banktl.view.dialog;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.activity.LoginActivity;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.MyCircleImageView;
import com.torranor.banktl.view.dialog.animatorSet.BaseAnimatorSet;
import com.torranor.banktl.view.dialog.animatorSet.BounceEnter;
import com.torranor.banktl.view.dialog.animatorSet.ZoomOutExit;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UserInfoDialog extends Dialog implements View.OnClickListener {
    private MyCircleImageView civ_user_info_head;
    private TextView tv_user_info_userName , tv_user_info_userName2;
    private TextView tv_user_info_userId;
    private TextView tv_user_info_userGrade;
    private TextView tv_user_info_userIntegral;
    private TextView tv_user_info_department;
    private TextView tv_user_info_agency;
    private ImageView iv_user_info_cha;

    private BaseAnimatorSet mShowSet;
    private BaseAnimatorSet mHideSet;
    /**
     * Typed as Activity because it is used to start the login screen and is passed as the context
     * for SP and the error message.
     */
    private Activity context;
    private String uid;
    private View main_view;
    /**
     * The theme must be applied before onCreate calls setContentView, which is why it runs in the
     * constructor.
     */
    public UserInfoDialog(Activity context,String uid) {
        super(context);
        setDialogTheme();
        this.context= context;
        this.uid = uid;
    }
    private void setDialogTheme() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        main_view = LayoutInflater.from(context).inflate(R.layout.tl_user_info_dialog,null);
        setContentView(main_view);
        initView();
        // initData must follow initView because its callback writes straight into the views found
        // there.
        initData();
    }

    private void initView(){
        mShowSet = new BounceEnter();
        mHideSet = new ZoomOutExit();
        civ_user_info_head = findViewById(R.id.civ_user_info_head);
        iv_user_info_cha = findViewById(R.id.iv_user_info_cha);
        tv_user_info_userName = findViewById(R.id.tv_user_info_userName);
        tv_user_info_userName2 = findViewById(R.id.tv_user_info_userName2);
        tv_user_info_userId = findViewById(R.id.tv_user_info_userId);
        tv_user_info_userGrade = findViewById(R.id.tv_user_info_userGrade);
        tv_user_info_userIntegral = findViewById(R.id.tv_user_info_userIntegral);
        tv_user_info_department = findViewById(R.id.tv_user_info_department);
        tv_user_info_agency = findViewById(R.id.tv_user_info_agency);

        // The dialog is its own click listener, and onClick tells the views apart by id.
        iv_user_info_cha.setOnClickListener(this);
        civ_user_info_head.setOnClickListener(this);

    }
    /**
     * Plays the bounce-in on the content view whenever the window is attached.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mShowSet.listener(new BaseAnimatorSet.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).playOn(main_view);
    }

    /**
     * Closing waits for the zoom-out: superDismiss is called only from onAnimationEnd.
     */
    @Override
    public void dismiss() {
        mHideSet.listener(new BaseAnimatorSet.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                superDismiss();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).playOn(main_view);

    }


    /**
     * Closes without the exit animation.
     */
    public void superDismiss() {
        super.dismiss();
    }

    /**
     * Sends one request per onCreate, and the results arrive asynchronously on the callback. The
     * token is read from SP under user_token, with a default when none is stored.
     */
    public void initData(){
        RequestParams params = new RequestParams("https://school-server.example/academy/app/index.php?c=User&a=userinfoAction");
        params.addParameter("token", SP.getParam(context,"user_token","").toString());
        params.addParameter("uid", uid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    // The code is compared as a string against the three Constant values, and a
                    // code that matches none of them is ignored.
                    String code = obj.getString("code");
                    if(code.equals(Constant.REQUEST_SUCCESS_CODE)){
                        JSONObject infoObj = obj.getJSONObject("data");
                        // The avatar is loaded asynchronously by the xUtils image loader using the
                        // shared avatar options.
                        x.image().bind(civ_user_info_head, ""+infoObj.getString("avatar"), Constant.ava_options);
                        tv_user_info_userName.setText(infoObj.getString("nickname"));
                        tv_user_info_userName2.setText(infoObj.getString("username"));
                        tv_user_info_userId.setText(infoObj.getString("usercard"));
                        tv_user_info_userGrade.setText(infoObj.getString("level"));
                        tv_user_info_userIntegral.setText(infoObj.getString("jifen"));
                        tv_user_info_department.setText(infoObj.getString("department"));
                        tv_user_info_agency.setText(infoObj.getString("unit"));
                    }else if(code.equals(Constant.REQUEST_ERROR_CODE)){
                        SimpleHUD.showErrorMessage(context, obj.getString("msg"));
                    }else if(code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)){
                        // Opens the login screen but leaves this dialog showing.
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                } catch (JSONException e) {
                    // getString throws on a missing key, so the fields before it stay updated
                    // while those after it keep their previous text.
                    e.printStackTrace();
                }
            }

            // Failures produce no message, and the card keeps whatever the layout shows.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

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
     * Only the close icon is handled, and it goes through the animated dismiss.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_user_info_cha :
                dismiss();
                break;
            default:
                break;
        }
    }
}
