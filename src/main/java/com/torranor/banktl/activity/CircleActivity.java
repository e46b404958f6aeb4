/*
 * Shows a screen of three swipeable fragment pages, question and answer, column and topic, with a
 * tab row and a line image that slides under the tabs while swiping. onCreate binds views, builds
 * the pager, registers a broadcast receiver, records the screen width used by the slide math and
 * requests the user's avatar. A red dot on the avatar is set by checkCircleRed, which runs on
 * every resume and whenever a matching push broadcast arrives. Tab clicks move the pager, and
 * onPageSelected recolours the tabs and shows the ask button only on the first page.
 */
package com.torranor.banktl.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.torranor.banktl.R;
import com.torranor.banktl.adpter.FragmentViewPagerAdapter;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.fragment.ColumnFragment;
import com.torranor.banktl.fragment.QuestionAndAnswerFragment;
import com.torranor.banktl.fragment.TopicFragment;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.MyCircleImageView;
import com.torranor.banktl.view.dialog.SimpleHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.tl_circle_qa_4qi)
public class CircleActivity extends FragmentActivity {
    @ViewInject(R.id.id_qa_tv)
    private TextView mTabQaTv;
    @ViewInject(R.id.id_column_tv)
    private TextView mTabColumnTv;
    @ViewInject(R.id.id_topic_tv)
    private TextView mTabTopicTv;
    @ViewInject(R.id.id_tab_line_iv)
    private ImageView mTabLineIv;
    @ViewInject(R.id.civ_circle_head)
    private MyCircleImageView civ_circle_head;
    @ViewInject(R.id.iv_circle_head_red)
    private ImageView iv_circle_head_red;


    @ViewInject(R.id.circle_viewpager)
    private ViewPager viewPager;//页卡内容

    @ViewInject(R.id.tv_ask)
    private TextView tv_ask;

    /**
     * params is built in onCreate for the user-info request; circle_red_params is created on the
     * first red-dot check.
     */
    private RequestParams params,circle_red_params;

    private MyRedReceiver pushReceiver;

    private ColumnFragment columnFragment;
    private QuestionAndAnswerFragment questionAnswerfragment;
    private TopicFragment topicFragment;

    private List<Fragment> mFragmentList;
    private FragmentViewPagerAdapter mFragmentAdapter;

    /**
     * Width in pixels set by initTabLineWidth and used to place the tab line in onPageScrolled.
     */
    private int screenWidth;
    /**
     * Index of the selected page, starting at 0; onPageSelected reads the old value before
     * replacing it.
     */
    private int currentIndex;//当前页卡编号
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before init, which uses viewPager and the tab views.
        x.view().inject(this);
        // Has to exist before reqUserData adds the token to it.
        params=new RequestParams("https://academy.example/app/index.php?c=User&a=indexAction");
        init();
        pushReceiver=new MyRedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torranor.banktl.red");
        // Receives broadcasts with the custom red action, which may carry push extras.
        registerReceiver(pushReceiver, filter);
        initTabLineWidth();
        reqUserData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks the red dot whenever the screen becomes visible again.
        checkCircleRed();
    }
    private class MyRedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Only broadcasts whose push extra text contains "have_red_studycenter" trigger a new
            // check.
            if(bundle.getString(JPushInterface.EXTRA_EXTRA).contains("have_red_studycenter")) {
                checkCircleRed();
            }
        }
    }
    /**
     * Posts the user token; a count above zero shows the dot and zero or less hides it, while
     * other codes, parse errors and network errors leave it as it was.
     */
    private void checkCircleRed(){
        if(circle_red_params==null)
        circle_red_params=new RequestParams("https://academy.example/app/index.php?c=User&a=haveRedStudyCenterAction");
        circle_red_params.addParameter("token", SP.getParam(this, "user_token", "").toString());
        x.http().post(circle_red_params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject all=new JSONObject(result);
                    if(all.getString("code").equals(Constant.REQUEST_SUCCESS_CODE)){
                        int have_red_studycenter=all.getJSONObject("data").getInt("have_red_studycenter");
                        if(have_red_studycenter>0)
                            iv_circle_head_red.setVisibility(View.VISIBLE);
                        else
                            iv_circle_head_red.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }
    /**
     * Loads the avatar into civ_circle_head on success and shows the server message for any other
     * code.
     */
    public void reqUserData(){
        params.addParameter("token", SP.getParam(this, "user_token", "").toString());
        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj=new JSONObject(result);
                    if(obj.getString("code").equals(Constant.REQUEST_SUCCESS_CODE)){
                        JSONObject dataO=obj.getJSONObject("data");
                        x.image().bind(civ_circle_head,""+dataO.getString("avatar"), Constant.ava_options);
                    }else
                        SimpleHUD.showErrorMessage(CircleActivity.this, obj.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }
            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 初始化ViewPager
     */
    public void init() {
        // The order of this list fixes the page indices: 0 question and answer, 1 column, 2 topic,
        // matching the tab cases in onClickEvent and onPageSelected.
        mFragmentList = new ArrayList<Fragment>();

        questionAnswerfragment = new QuestionAndAnswerFragment();
        columnFragment = new ColumnFragment();
        topicFragment = new TopicFragment();

        mFragmentList.add(questionAnswerfragment);
        mFragmentList.add(columnFragment);
        mFragmentList.add(topicFragment);

        mFragmentAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), viewPager, mFragmentList);
        viewPager.setAdapter(mFragmentAdapter);
        // A limit of 3 keeps the fragments of all pages alive, so swiping does not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(0);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Each tab is screenWidth/3 wide, and adding screenWidth/6 - lp.width/2 centres
                // the line under a tab. With width 1080, line width 60, currentIndex 0, position 0
                // and offset 0.5, leftMargin = 180 + 0 + 180 - 30 = 330.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv.getLayoutParams();
                if (currentIndex == 0 && position == 0)// 0->1
                {
                    lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3)) + screenWidth/6 - lp.width / 2;

                } else if (currentIndex == 1 && position == 0) // 1->0
                {
                    // Swiping back from page 1, position is 0 and the offset shrinks toward 0;
                    // with offset 0.25 the margin is -270 + 360 + 180 - 30 = 240. Combinations not
                    // listed here keep the previous margin.
                    lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3)) + screenWidth/6 - lp.width / 2;

                } else if (currentIndex == 1 && position == 1) // 1->2
                {
                    lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3)) + screenWidth/6 - lp.width / 2;

                } else if (currentIndex == 2 && position == 1) // 2->1
                {
                    lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3)) + screenWidth/6 - lp.width/2;
                }
                mTabLineIv.setLayoutParams(lp);
            }

            @Override
            public void onPageSelected(int position) {
                resetTextView();
                // The fragments' onPause and onResume are called directly, and the incoming one
                // only if it is already added.
                mFragmentList.get(currentIndex).onPause();
                if (mFragmentList.get(position).isAdded()) {
                    mFragmentList.get(position).onResume();
                }

                currentIndex = position;
                switch (currentIndex) {
                    case 0:
                        // The ask button is shown only on the question and answer page.
                        tv_ask.setVisibility(View.VISIBLE);
                        mTabQaTv.setTextColor(getResources().getColor(R.color.black));
                        mTabColumnTv.setTextColor(getResources().getColor(R.color.gray_8B));
                        mTabTopicTv.setTextColor(getResources().getColor(R.color.gray_8B));
                        break;
                    case 1:
                        tv_ask.setVisibility(View.GONE);
                        mTabQaTv.setTextColor(getResources().getColor(R.color.gray_8B));
                        mTabColumnTv.setTextColor(getResources().getColor(R.color.black));
                        mTabTopicTv.setTextColor(getResources().getColor(R.color.gray_8B));
                        break;
                    case 2:
                        tv_ask.setVisibility(View.GONE);
                        mTabQaTv.setTextColor(getResources().getColor(R.color.gray_8B));
                        mTabColumnTv.setTextColor(getResources().getColor(R.color.gray_8B));
                        mTabTopicTv.setTextColor(getResources().getColor(R.color.black));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * A tab click only moves the pager; onPageSelected then does the recolouring.
     */
    @Event({R.id.id_qa_tv, R.id.id_column_tv, R.id.id_topic_tv, R.id.tv_ask, R.id.civ_circle_head})
    private void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.id_qa_tv:
                viewPager.setCurrentItem(0);
                tv_ask.setVisibility(View.VISIBLE);
                break;
            case R.id.id_column_tv:
                tv_ask.setVisibility(View.GONE);
                viewPager.setCurrentItem(1);
                break;
            case R.id.id_topic_tv:
                tv_ask.setVisibility(View.GONE);
                viewPager.setCurrentItem(2);
                break;
            case R.id.tv_ask:
                startActivity(new Intent(this, CircleAskQuestionsInputTitleActivity.class));
                break;
            case R.id.civ_circle_head:
                startActivity(new Intent(this, CircleAnswerAndQuestionActivity.class));
                break;
        }
    }

    /**
     * 记录屏幕宽度，用于计算滑动条的位置
     */
    public void initTabLineWidth() {
        // widthPixels is the width of the default display in pixels.
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
        screenWidth = dpMetrics.widthPixels;
    }

    /**
     * Greys all three tabs before onPageSelected turns the selected one black.
     */
    public void resetTextView() {
        mTabQaTv.setTextColor(getResources().getColor(R.color.gray_8b));
        mTabColumnTv.setTextColor(getResources().getColor(R.color.gray_8b));
        mTabTopicTv.setTextColor(getResources().getColor(R.color.gray_8b));
    }
}
