/*
 * Shows the user's profile page: name, avatar, points and level progress, course counts and badges
 * for messages, training and downloads. Every onStart re-posts the stored token to the server to
 * refresh the views, and counts fully downloaded course packages through RxDownload to toggle the
 * download badge. The click handler opens the related screens; a nickname changed on
 * NickNameEditActivity is written back in onActivityResult. The head view and avatar URL are
 * static, so UserHeadImageLookActivity can call setNewAvatar after an upload without holding this
 * activity.
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.download.DownloadBean;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.MyCircleImageView;
import com.torranor.banktl.view.dialog.SimpleHUD;
import com.torranor.banktl.view.dialog.UserInfoDialog;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import zlc.season.rxdownload2.RxDownload;
import zlc.season.rxdownload2.entity.DownloadFlag;
import zlc.season.rxdownload2.entity.DownloadRecord;

/**
 * 我的
 */
@ContentView(R.layout.tl_user_activity)
public class UserActivity extends Activity {

    /**
     * Context used for requests, SP access, intents and dialogs.
     */
    private Activity mActivity;
    // 修改名字
    @ViewInject(R.id.rl_user_name_edit)
    private ImageView rl_user_name_edit;
    // 昵称
    @ViewInject(R.id.tv_user_username)
    private TextView tv_user_username;
    // 我的消息
    @ViewInject(R.id.tv_user_msg_number)
    private TextView tv_user_msg_number;
    // 总积分
    @ViewInject(R.id.tv_user_total_integral)
    private TextView tv_user_total_integral;
    // 当前等级名称
    @ViewInject(R.id.tv_user_index_score_name)
    private TextView tv_user_index_score_name;
    // 当前等级
    @ViewInject(R.id.tv_user_grade)
    private TextView tv_user_grade;
    // 当前积分
    @ViewInject(R.id.tv_user_current_integral)
    private TextView tv_user_current_integral;
    // 学习课程数
    @ViewInject(R.id.tv_user_study_course)
    private TextView tv_user_study_course;
    // 收藏课程数
    @ViewInject(R.id.tv_user_collect_course)
    private TextView tv_user_collect_course;
    // 学习课程
    @ViewInject(R.id.ll_user_study_course)
    private LinearLayout ll_user_study_course;
    // 收藏课程
    @ViewInject(R.id.ll_user_collect_course)
    private LinearLayout ll_user_collect_course;
    // 积分规则
    @ViewInject(R.id.ll_grade_rules)
    private LinearLayout ll_grade_rules;
    // 积分进度
    @ViewInject(R.id.pb_user_grade_progressbar)
    private ProgressBar pb_user_grade_progressbar;
    // 等级图标
    @ViewInject(R.id.iv_user_position)
    private ImageView iv_user_position;
    // 头像
    private static MyCircleImageView iv_user_head;
    /**
     * Last known avatar URL, set by reqUserData and setNewAvatar and passed to the image viewer on
     * a head tap; it stays "" until one of them runs.
     */
    private static String avatar = "";

    /**
     * One request object is created with the activity and reused by every reqUserData call.
     */
    private RequestParams params = new RequestParams("https://college-app.example/app/index.php?c=User&a=indexAction");
    // 我的消息
    @ViewInject(R.id.rl_my_one_msg)
    private RelativeLayout rl_my_one_msg;
    // 我的下载
    @ViewInject(R.id.rl_my_two_download)
    private RelativeLayout rl_my_two_download;
    // 我的培训
    @ViewInject(R.id.rl_my_three_train)
    private RelativeLayout rl_my_three_train;
    /**
     * Training badge, hidden when the server's is_have_train is "0" and shown for any other value.
     */
    @ViewInject(R.id.iv_main_user_train_remind)
    private ImageView iv_main_user_train_remind;
    /**
     * Download badge, toggled by loadDownloadCpSize.
     */
    @ViewInject(R.id.iv_main_user_download_remind)
    private ImageView iv_main_user_download_remind;
    // 学校公告
    @ViewInject(R.id.rl_my_four_announcement)
    private RelativeLayout rl_my_four_announcement;
    // 更多
    @ViewInject(R.id.rl_my_five_more)
    private RelativeLayout rl_my_five_more;

    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // Binds the @ViewInject fields and the @Event click handler; without this call they stay
        // null and clicks do nothing.
        x.view().inject(mActivity);
        // The static head view is looked up by hand instead of through @ViewInject.
        iv_user_head = findViewById(R.id.iv_user_head);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both loads run in onStart, so the page refreshes each time it comes back into view, such
        // as after returning from the message or download screens.
        reqUserData();
        loadDownloadCpSize();
    }

    /**
     * Sends the saved token (an empty string if none is stored) and branches on the response's
     * code: success fills the views, the expired code opens the login screen, and any other code
     * shows the server's msg.
     */
    public void reqUserData() {
        params.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    String code = obj.getString("code");
                    if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                        JSONObject dataO = obj.getJSONObject("data");
                        // The user id is cached in SP here; the level icon's click later reads it
                        // back to open UserInfoDialog.
                        SP.setParam(mActivity, "userid", dataO.getString("userid"));
                        avatar = dataO.getString("avatar");
                        x.image().bind(iv_user_head, "" + dataO.getString("avatar"), Constant.ava_options);
                        tv_user_username.setText(dataO.getString("nickname"));
                        // jifen and max_level_jifen are shown as text and also parsed as ints
                        // below, so both must be numeric or getInt throws and the later views are
                        // left unchanged.
                        tv_user_total_integral.setText("总积分" + dataO.getString("jifen") + "点积分");
                        tv_user_index_score_name.setText(dataO.getString("level_name"));
                        tv_user_grade.setText(dataO.getString("level_num"));
                        tv_user_current_integral.setText(dataO.getString("jifen") + " / " + dataO.getString("max_level_jifen"));
                        tv_user_study_course.setText(dataO.getString("learn_num"));
                        tv_user_collect_course.setText(dataO.getString("favorite_num"));
                        // The bar uses the same numbers as the text; for example 120 / 300 sets
                        // max 300 and progress 120, which fills 40% of the bar.
                        pb_user_grade_progressbar.setMax(dataO.getInt("max_level_jifen"));
                        pb_user_grade_progressbar.setProgress(dataO.getInt("jifen"));
                        // A positive message count shows the badge with that number; zero or less
                        // hides it.
                        if (dataO.getInt("message_num")>0){
                            tv_user_msg_number.setVisibility(View.VISIBLE);
                            tv_user_msg_number.setText(dataO.getString("message_num"));
                        }else {
                            tv_user_msg_number.setVisibility(View.GONE);
                        }
                        if (dataO.getString("is_have_train").equals("0"))
                            iv_main_user_train_remind.setVisibility(View.GONE);
                        else
                            iv_main_user_train_remind.setVisibility(View.VISIBLE);
                    } else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                        // The login screen is opened on top and this page stays in the back stack.
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    } else {
                        SimpleHUD.showErrorMessage(mActivity, obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A malformed body or a missing key lands here, and the views keep whatever
                    // they showed before.
                    e.printStackTrace();
                }
            }

            // Network failures are silent, so the page keeps its previous values until the next
            // onStart.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    // 修改头像后更新头像
    public static void setNewAvatar(String url) {
        // Storing the URL means a later head tap opens the new image; this bind uses no options,
        // unlike the bind in reqUserData.
        avatar = url;
        x.image().bind(iv_user_head, url);
    }

    @Event({R.id.ll_user_study_course, R.id.iv_user_head,
            R.id.rl_my_one_msg, R.id.rl_my_two_download, R.id.rl_my_three_train, R.id.rl_my_four_announcement,
            R.id.rl_my_five_more, R.id.rl_user_name_edit,R.id.ll_user_collect_course, R.id.ll_grade_rules, R.id.iv_user_position})

    private void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.iv_user_head:
                Intent it = new Intent(mActivity, UserHeadImageLookActivity.class);
                // The cached URL is passed, which is "" if the profile has not loaded yet.
                it.putExtra("avatar", avatar);
                startActivity(it);
                break;
            case R.id.rl_user_name_edit:
                Intent intent = new Intent(mActivity, NickNameEditActivity.class);
                // Request code 1 is the one onActivityResult checks for a changed nickname.
                startActivityForResult(intent, 1);
                break;
            case R.id.ll_user_study_course:
                startActivity(new Intent(mActivity, MyUserStudyHistoryActivity.class));
                break;
            case R.id.ll_user_collect_course:
                startActivity(new Intent(mActivity, MyCollectCourseActivity.class));
                break;
            case R.id.ll_grade_rules:
                startActivity(new Intent(mActivity, MyUserIntegralRulesActivity.class));
                break;
            case R.id.rl_my_one_msg:
                // 消息
                startActivity(new Intent(mActivity, MyMessageActivity.class));
                break;
            case R.id.rl_my_two_download:
                // 下载
                startActivity(new Intent(mActivity, MyDownloadActivity.class));
                break;
            case R.id.rl_my_three_train:
                // 培训
                startActivity(new Intent(mActivity, MyTrainActivity.class));
                break;
            case R.id.rl_my_four_announcement:
                // 公告
                startActivity(new Intent(mActivity, MyCollegeAnnouncementActivity.class));
                break;
            case R.id.rl_my_five_more:
                // 更多
                startActivity(new Intent(mActivity, MyMoreActivity.class));
                break;
            case R.id.iv_user_position:
                // Uses the user id saved by reqUserData, or "" if the profile never loaded.
                UserInfoDialog dialog = new UserInfoDialog(mActivity, SP.getParam(mActivity, "userid", "").toString());
                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // Gravity is set on the window's attributes before show so the dialog opens
                // centred.
                lp.gravity = Gravity.CENTER;  //设置对话框位置
                dialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored; on success the returned intent is expected to
        // carry nickName.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Only the label is updated here; the next onStart reloads the full profile
                    // from the server.
                    tv_user_username.setText(data.getStringExtra("nickName"));
                    break;
            }
        }
    }


    // 加载课件包下载数量
    private void loadDownloadCpSize() {
        // Groups every RxDownload record by course id into one DownloadBean per course, keeps only
        // the courses whose records are all complete, and compares that count with the
        // download_size value stored in SP (0 if absent). For example, records A1 and A2 complete
        // and B1 still running give two courses, but only A counts; if the stored value is 0, the
        // badge shows, and if it is 1, the badge hides.
        RxDownload.getInstance().context(mActivity)
                .getTotalDownloadRecords()
                .map(new Function<List<DownloadRecord>, List<DownloadBean>>() {
                    @Override
                    public List<DownloadBean> apply(@NonNull List<DownloadRecord> downloadRecords) throws Exception {
                        // Keyed by course id, so each course gets exactly one bean no matter how
                        // many records it has.
                        Map<String, DownloadBean> listMap = new HashMap<>();
                        for (DownloadRecord each : downloadRecords)
                            // 之前已经存在
                            if (listMap.containsKey(each.getCourseid())) {
                                // 添加课件
                                listMap.get(each.getCourseid()).getDownloadRecords().add(each);
                                // 添加大小
                                listMap.get(each.getCourseid()).setTotalsize(listMap.get(each.getCourseid()).getTotalsize() + each.getStatus().getTotalSize());
                                // 课件都下载完成了才返回true
                                if (each.getFlag() != DownloadFlag.COMPLETED) {
                                    // A single unfinished record marks the whole course as not
                                    // downloaded, and nothing below sets it back.
                                    listMap.get(each.getCourseid()).setDownload(false);
                                }
                            } else {
                                DownloadBean bean = new DownloadBean();
                                List<DownloadRecord> records = new ArrayList<>();
                                records.add(each);
                                bean.setC_id(each.getCourseid());
                                bean.setDownloadRecords(records);
                                bean.setTotalsize(each.getStatus().getTotalSize());
                                bean.setChecked(false);
                                if (each.getFlag() != DownloadFlag.COMPLETED) {
                                    // When a course's first record is complete, the flag keeps
                                    // DownloadBean's own default until a later record changes it.
                                    bean.setDownload(false);
                                }
                                listMap.put(each.getCourseid(), bean);
                            }

                        // The order follows HashMap iteration, so the course order is not the
                        // order of the records.
                        List<DownloadBean> allBeans = new ArrayList<>(listMap.values());

                        List<DownloadBean> downloadedBeans = new ArrayList<>();
                        int len = allBeans.size();
                        // 适配器位置是下载完成的才会在此适配器显示
                        int j = 0;
                        for (int i = 0; i < len; i++) {
                            // 是否下载完成
                            if (allBeans.get(i).isDownload()) {
                                DownloadBean downloadBean = allBeans.get(i);
                                // j counts only finished courses, so their positions run 0, 1, 2
                                // with no gaps.
                                downloadBean.setPosition(j);
                                downloadedBeans.add(downloadBean);
                                j++;
                            }
                        }

                        return downloadedBeans;
                    }
                })
                .subscribe(new Consumer<List<DownloadBean>>() {
                    @Override
                    public void accept(@NonNull List<DownloadBean> downloadBeen) throws Exception {
                        // Shows the badge only when more courses have finished than the stored
                        // count; an equal or smaller count hides it.
                        if ((int)SP.getParam(mActivity, "download_size", 0) < downloadBeen.size()){
                            iv_main_user_download_remind.setVisibility(View.VISIBLE);
                        }else {
                            iv_main_user_download_remind.setVisibility(View.GONE);
                        }
                    }
                });
    }


}
