/*
 * Shows a points leaderboard: one request fetches two rankings, all-time and monthly, and the two
 * header tabs switch which one is drawn without a new request. getData stores both JSON arrays in
 * fields, and setList rebuilds the screen from whichever one isAll selects. The first three
 * entries fill a podium in the list header, and entries from the fourth onward go to the adapter's
 * list. Tapping a podium avatar or a list row opens a user-info dialog for that entry. initView
 * must run after view injection, and it starts the screen on the monthly tab before the first
 * load.
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.torranor.banktl.R;
import com.torranor.banktl.adpter.JifenAdapter;
import com.torranor.banktl.base.APPManager;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.listener.MyItemClickListener;
import com.torranor.banktl.model.JiFen;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.MyCircleImageView;
import com.torranor.banktl.view.dialog.SimpleHUD;
import com.torranor.banktl.view.dialog.UserInfoDialog;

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

@ContentView(R.layout.tl_user_jifen_activity)
public class UserJifenActivity extends Activity {
    @ViewInject(R.id.ll_title_back)
    private RelativeLayout ll_title_back;
    @ViewInject(R.id.xrefreshview)
    private XRefreshView xrefreshview;
    @ViewInject(R.id.recycler)
    private RecyclerView recycler;
    private JifenAdapter adapter;
    /**
     * list is the adapter's backing list and holds only ranks four and below; list_copy holds
     * every parsed entry in rank order, so index 0 to 2 match the podium avatars.
     */
    private List<JiFen> list, list_copy;
    private UserJifenActivity mActivity;
    private View headview;
    private MyCircleImageView iv_first_head, iv_second_head, iv_third_head;
    private TextView tv_first_jifen, tv_second_jifen, tv_third_jifen,
            tv_first_name, tv_second_name, tv_third_name, tv_first_level,
            tv_second_level, tv_third_level, tv_all, tv_month;

    private RequestParams params;
    /**
     * Both stay null until the first response with the success code, and setList returns early
     * while the selected one is still null.
     */
    private JSONArray month_jifen_top, all_jifen_top;
    /**
     * Starts true, but initView sets it false before the first load, so the monthly ranking is the
     * one shown first.
     */
    private boolean isAll = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, which uses the injected refresh view and recycler.
        x.view().inject(this);
        mActivity = this;
        APPManager.getInstance().pushOneActivity(mActivity);
        initView();
    }

    @Event(R.id.ll_title_back)
    private void onMyClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_back:
                finish();
                break;
        }
    }

    private void initView() {
        list = new ArrayList<JiFen>();
        list_copy = new ArrayList<JiFen>();
        // All pull gestures are turned off, so the list only changes when setList runs.
        xrefreshview.setAutoLoadMore(false);
        xrefreshview.setMoveForHorizontal(true);
        xrefreshview.setPullLoadEnable(false);
        xrefreshview.setPullRefreshEnable(false);
        adapter = new JifenAdapter(this, list);
        adapter.setMyItemClickListener(new MyItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                // The header takes adapter position 0, so position 1 maps to list index 0, which
                // is the fourth-ranked entry.
                UserInfoDialog userInfoDialog = new UserInfoDialog(mActivity, list.get(postion - 1).getU_userid());
                userInfoDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
                userInfoDialog.show();
            }
        });
        // setHeaderView returns the inflated header, and every podium and tab view below is looked
        // up inside it rather than in the activity layout.
        headview = adapter.setHeaderView(R.layout.tl_user_jifen_headview,
                recycler);
        iv_first_head = (MyCircleImageView) headview
                .findViewById(R.id.iv_first_head);
        iv_second_head = (MyCircleImageView) headview
                .findViewById(R.id.iv_second_head);
        iv_third_head = (MyCircleImageView) headview
                .findViewById(R.id.iv_third_head);
        // Each avatar reads the entry at its own rank from list_copy, and the size check makes a
        // tap on an empty slot do nothing; with two entries, for example, the third avatar ignores
        // taps.
        iv_third_head.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(list_copy.size() > 2) {
                    UserInfoDialog userInfoDialog = new UserInfoDialog(mActivity, list_copy.get(2).getU_userid());
                    userInfoDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
                    userInfoDialog.show();
                }
            }
        });
        iv_first_head.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(list_copy.size() > 0) {
                    UserInfoDialog userInfoDialog = new UserInfoDialog(mActivity, list_copy.get(0).getU_userid());
                    userInfoDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
                    userInfoDialog.show();
                }
            }
        });
        iv_second_head.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(list_copy.size() > 1) {
                    UserInfoDialog userInfoDialog = new UserInfoDialog(mActivity, list_copy.get(1).getU_userid());
                    userInfoDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
                    userInfoDialog.show();
                }
            }
        });

        tv_first_name = headview.findViewById(R.id.tv_first_name);
        tv_second_name = headview.findViewById(R.id.tv_second_name);
        tv_third_name = headview.findViewById(R.id.tv_third_name);
        tv_first_jifen = headview.findViewById(R.id.tv_first_jifen);
        tv_second_jifen = headview
                .findViewById(R.id.tv_second_jifen);
        tv_third_jifen = headview.findViewById(R.id.tv_third_jifen);
        tv_first_level = headview.findViewById(R.id.tv_first_level);
        tv_second_level = headview
                .findViewById(R.id.tv_second_level);
        tv_third_level = headview.findViewById(R.id.tv_third_level);

        tv_all = headview.findViewById(R.id.tv_all);
        tv_month = headview.findViewById(R.id.tv_month);

        tv_all.setSelected(true);
        tv_month.setSelected(false);

        // The guard makes a tap on the tab that is already active do nothing; otherwise setList
        // redraws from the cached arrays without a new request.
        tv_all.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAll) {
                    isAll = true;
                    tv_all.setSelected(true);
                    tv_month.setSelected(false);
                    tv_month.setTextColor(getResources().getColor(R.color.black));
                    tv_all.setTextColor(getResources().getColor(
                            R.color.white_color));
                    setList();
                }
            }
        });
        tv_month.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAll) {
                    isAll = false;
                    tv_all.setSelected(false);
                    tv_all.setTextColor(getResources().getColor(R.color.black));
                    tv_month.setTextColor(getResources().getColor(
                            R.color.white_color));
                    tv_month.setSelected(true);
                    setList();
                }
            }
        });

        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
        // These lines select the monthly tab the same way its click handler does, but skip
        // setList, because no data has arrived yet.
        isAll = false;
        tv_all.setSelected(false);
        tv_all.setTextColor(getResources().getColor(R.color.black));
        tv_month.setTextColor(getResources().getColor(R.color.white_color));
        tv_month.setSelected(true);
        getData();
    }

    // 获取数据
    private void getData() {
        // The request object is built once and kept in a field; the token parameter is added again
        // on each call.
        if (params == null) {
            params = new RequestParams("https://school.example/app/index.php?c=UserJifen&a=indexAction");
        }
        params.addParameter("token", SP.getParam(this, "user_token", "").toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    String code = obj.getString("code");
                    // Both arrays are stored before setList runs, so a later tab switch can draw
                    // the other ranking without fetching.
                    if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                        JSONObject dataO = obj.getJSONObject("data");
                        all_jifen_top = dataO.getJSONArray("all_jifen_top");
                        month_jifen_top = dataO.getJSONArray("month_jifen_top");
                        setList();
                    } else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                        // A login-expired code opens the login screen, and this activity stays on
                        // the stack underneath it.
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    } else {
                        // Any other code shows the server's msg text as an error message.
                        SimpleHUD.showErrorMessage(mActivity, obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A response that is not valid JSON, or lacks one of the expected keys, leaves
                    // the screen as it was.
                    e.printStackTrace();
                }
            }

            // Network errors and cancellations are ignored, so the screen keeps its previous
            // content.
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

    /**
     * Rebuilds the podium and list from the ranking that isAll selects, first clearing everything
     * so that a shorter ranking leaves no names from the other tab behind.
     */
    private void setList() {
        // Before data arrives both arrays are null, so a tab tap at that point only changes the
        // tab styling.
        if ((isAll ? all_jifen_top : month_jifen_top) == null) {
            return;
        }
        // Every podium label is blanked and every avatar is reset to the default image first;
        // slots with no entry in the new ranking keep those values.
        for (TextView t : new TextView[]{tv_first_jifen, tv_first_level, tv_first_name, tv_second_jifen,
                tv_second_level, tv_second_name, tv_third_jifen, tv_third_level, tv_third_name}) {
            t.setText("");
        }
        iv_first_head.setImageResource(R.mipmap.tl_user_default_head_img);
        iv_second_head.setImageResource(R.mipmap.tl_user_default_head_img);
        iv_third_head.setImageResource(R.mipmap.tl_user_default_head_img);
        list.clear();
        list_copy.clear();
        // Both branches run the same steps and differ only in which stored array they read.
        if (isAll) {
            int len = all_jifen_top.length();
            for (int i = 0; i < len; i++) {
                try {
                    // One entry lacking any of the six keys throws inside this try, so that entry
                    // alone is skipped and added to neither list.
                    JSONObject object = all_jifen_top.getJSONObject(i);
                    JiFen jiFen = new JiFen();
                    jiFen.setU_avatar(object.getString("u_avatar"));
                    jiFen.setU_jifen(object.getString("u_jifen"));
                    jiFen.setU_level_name(object.getString("u_level_name"));
                    jiFen.setU_level_num(object.getString("u_level_num"));
                    jiFen.setU_username(object.getString("u_username"));
                    jiFen.setU_userid(object.getString("u_userid"));
                    if (i == 0) {
                        // Index 0 is the top rank; the avatar loads from its URL with the shared
                        // avatar options.
                        x.image().bind(iv_first_head, jiFen.getU_avatar(),
                                Constant.ava_options);
                        tv_first_jifen.setText(jiFen.getU_jifen());
                        // Level text is the level name followed by " Lv." and the number, e.g.
                        // name "Gold" and number "3" give "Gold Lv.3".
                        tv_first_level.setText(jiFen.getU_level_name()
                                + " Lv." + jiFen.getU_level_num());
                        tv_first_name.setText(jiFen.getU_username());
                    }
                    if (i == 1) {
                        x.image().bind(iv_second_head, jiFen.getU_avatar(),
                                Constant.ava_options);
                        tv_second_jifen.setText(jiFen.getU_jifen());
                        tv_second_level.setText(jiFen.getU_level_name()
                                + " Lv." + jiFen.getU_level_num());
                        tv_second_name.setText(jiFen.getU_username());
                    }
                    if (i == 2) {
                        x.image().bind(iv_third_head, jiFen.getU_avatar(),
                                Constant.ava_options);
                        tv_third_jifen.setText(jiFen.getU_jifen());
                        tv_third_level.setText(jiFen.getU_level_name()
                                + " Lv." + jiFen.getU_level_num());
                        tv_third_name.setText(jiFen.getU_username());
                    }
                    // With five entries, indexes 0 to 2 fill the podium, 3 and 4 go to list, and
                    // list_copy holds all five.
                    if (i > 2) {
                        list.add(jiFen);
                    }
                    list_copy.add(jiFen);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The adapter shares the list object, so one notify after the loop redraws every row.
            adapter.notifyDataSetChanged();
        } else {
            int len = month_jifen_top.length();
            for (int i = 0; i < len; i++) {
                try {
                    JSONObject object = month_jifen_top.getJSONObject(i);
                    JiFen jiFen = new JiFen();
                    jiFen.setU_avatar(object.getString("u_avatar"));
                    jiFen.setU_jifen(object.getString("u_jifen"));
                    jiFen.setU_level_name(object.getString("u_level_name"));
                    jiFen.setU_level_num(object.getString("u_level_num"));
                    jiFen.setU_username(object.getString("u_username"));
                    jiFen.setU_userid(object.getString("u_userid"));
                    if (i == 0) {
                        x.image().bind(iv_first_head, jiFen.getU_avatar(),
                                Constant.ava_options);
                        tv_first_jifen.setText(jiFen.getU_jifen());
                        tv_first_level.setText(jiFen.getU_level_name()
                                + " Lv." + jiFen.getU_level_num());
                        tv_first_name.setText(jiFen.getU_username());
                    }
                    if (i == 1) {
                        x.image().bind(iv_second_head, jiFen.getU_avatar(),
                                Constant.ava_options);
                        tv_second_jifen.setText(jiFen.getU_jifen());
                        tv_second_level.setText(jiFen.getU_level_name()
                                + " Lv." + jiFen.getU_level_num());
                        tv_second_name.setText(jiFen.getU_username());
                    }
                    if (i == 2) {
                        x.image().bind(iv_third_head, jiFen.getU_avatar(),
                                Constant.ava_options);
                        tv_third_jifen.setText(jiFen.getU_jifen());
                        tv_third_level.setText(jiFen.getU_level_name()
                                + " Lv." + jiFen.getU_level_num());
                        tv_third_name.setText(jiFen.getU_username());
                    }
                    if (i > 2) {
                        list.add(jiFen);
                    }
                    list_copy.add(jiFen);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
}
