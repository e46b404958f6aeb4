/*
 * Shows a list of job categories fetched from the server and, when one is tapped, expands it in
 * place into a two-column grid of its subcategories. Tapping a subcategory opens CourseActivity
 * for it. onResume calls requestData, which fills homeGangweiList and the main adapter; a row tap
 * calls open, and the close button calls close. Both run as timed chains of Handler messages
 * spaced 300 to 500 ms apart, so each animation can play before the next layout change: open posts
 * 1 then 2, and close posts 3, then 4, then 7 when needOpen is set. clickP holds the expanded row
 * (-1 for none), and isOpen tells the scroll listener whether to lock the list.
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torranor.banktl.R;
import com.torranor.banktl.adpter.HomeGangweiAdapter;
import com.torranor.banktl.adpter.HomeGangweiChildAdapter;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.listener.MyItemClickListener;
import com.torranor.banktl.model.HomeGangwei;
import com.torranor.banktl.model.HomeGangweiChild;
import com.torranor.banktl.util.AnimationUtil;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.CustomLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(value = R.layout.tl_home_gang_wei_activity)
public class HomeGangWeiActivity extends Activity {
    private HomeGangWeiActivity mActivity;
    @ViewInject(value = R.id.ll_title_back)
    private RelativeLayout ll_title_back;

    /**
     * Parsed categories, each with its own child list; rebuilt on every successful request and
     * read by the handler through clickP.
     */
    private List<HomeGangwei> homeGangweiList;
    private HomeGangweiAdapter homeGangweiAdapter;
    private CustomLinearLayoutManager customLinearLayoutManager ;
    @ViewInject(value = R.id.recyclerview)
    private RecyclerView recyclerview;
    private HomeGangweiChildAdapter homeGangweiChildAdapter;

    @ViewInject(R.id.recyclerview_child2)
    private RecyclerView recyclerview_child2;
    private HomeGangweiChildAdapter homeGangweiChildAdapter2;

    @ViewInject(R.id.recyclerview_child)
    private RecyclerView recyclerview_child;
    /**
     * Row that message 7 opens after a close finishes, when needOpen is true.
     */
    private int newClickP;
    @ViewInject(R.id.rl_close)
    private RelativeLayout rl_close;
    /**
     * Cleared after a successful load so onResume does not fetch again; set back to true on login
     * expiry or any other error code so the next resume retries, for example on return from
     * LoginActivity.
     */
    private boolean needRefresh = true;
    private boolean isOpen =false;
    /**
     * Index of the expanded row, or -1 when nothing is open; the row click listener only opens
     * when it is -1, so taps during an expansion are ignored.
     */
    private int clickP =-1;
    private boolean needOpen =false;

    @ViewInject(R.id.view_top1)
    private View view_top1;

    @ViewInject(R.id.view_top2)
    private View view_top2;

    @ViewInject(R.id.top)
    private RelativeLayout top;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);//绑定view
        mActivity = this;

        initEvent();
    }

    /**
     * Runs each step of the open and close sequences on the main thread; each case posts the next
     * step with a delay so the animation started in the previous step has time to play.
     */
    private Handler handler =new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 1:

                    view_top2.setVisibility(View.GONE);
                    view_top2.setAnimation(AnimationUtil.moveToViewBottom());

                    // Both grids get the same children: recyclerview_child animates in, then
                    // message 2 swaps it for recyclerview_child2, whose adapter carries the click
                    // listener.
                    homeGangweiChildAdapter.setData(homeGangweiList.get(clickP).getChildList());
                    homeGangweiChildAdapter2.setData(homeGangweiList.get(clickP).getChildList());
                    rl_close.setVisibility(View.VISIBLE);
                    recyclerview_child.setVisibility(View.VISIBLE);
                    recyclerview_child.setAnimation(AnimationUtil.moveupToViewLocation());

                    handler.sendEmptyMessageDelayed(2,500);

                    break;

                case 2:
                    recyclerview_child2.setVisibility(View.VISIBLE);
                    recyclerview_child.setVisibility(View.GONE);

                    break;

                case 3:
                    top.setVisibility(View.GONE);
                    customLinearLayoutManager.setScrollEnabled(true);
                    // Drops the placeholder row that open inserted directly below the clicked row,
                    // while clickP still points at that row.
                    homeGangweiAdapter.remove(clickP+1,true);
                    clickP = -1;
                    handler.sendEmptyMessageDelayed(4,500);

                    break;
                case 4:
                    moveToPosition(0);
                    // Removes the two trailing placeholders added by open, higher index first so
                    // removing one does not shift the position of the other.
                    homeGangweiAdapter.remove(homeGangweiList.size()+1, false);
                    homeGangweiAdapter.remove(homeGangweiList.size(), false);
                    homeGangweiChildAdapter2.clear();
                    homeGangweiChildAdapter.clear();
                    if(needOpen){
                        handler.sendEmptyMessageDelayed(7,500);
                    }

                    break;

                case 6:
                    // Sent by the scroll listener once the opened row is the first visible one,
                    // locking the list so the grid stays lined up under that row.
                    customLinearLayoutManager.setScrollEnabled(false);
                    break;
                case 7:
                    open(newClickP);
                    break;

            }
        }
    };


    /**
     * Inserts empty rows at the end of the list and one directly after the clicked row, enables
     * scrolling and scrolls the clicked row into place. It then shows the top overlay and starts
     * message 1 after 500 ms. Message 4 removes all three placeholders in reverse.
     */
    private void open(int pressP){
        clickP = pressP;
        isOpen=true;

            homeGangweiAdapter.insertEmpty(homeGangweiList.size(),false);
            homeGangweiAdapter.insertEmpty(homeGangweiList.size() + 1,false);;
            homeGangweiAdapter.insertEmpty(clickP + 1,true);
            customLinearLayoutManager.setScrollEnabled(true);
            moveToPosition(clickP);

            top.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(1,500);
    }

    /**
     * Reverses open: hides the close button and grids, and resets both grids to their first item
     * so a later open starts at the top. recyclerview_child plays its upward animation before
     * message 3 restores the list.
     */
    private void close(){
        isOpen =false;
        rl_close.setVisibility(View.GONE);
        view_top2.setVisibility(View.VISIBLE);
        view_top2.setAnimation(AnimationUtil.moveToViewLocation());

        recyclerview_child2.scrollToPosition(0);
        recyclerview_child2.setVisibility(View.INVISIBLE);
        recyclerview_child.setVisibility(View.VISIBLE);
        recyclerview_child.scrollToPosition(0);
        recyclerview_child.setVisibility(View.GONE);
        recyclerview_child.setAnimation(AnimationUtil.moveToViewup());
        handler.sendEmptyMessageDelayed(3,500);

    }

    /**
     * RecyclerView 移动到当前位置，
     *
     * @param n
     *            要跳转的位置
     */
    private void moveToPosition(int n) {
        // Picks a scroll method by where n lies against the visible window. At or above the first
        // visible row, and below the last, smoothScrollToPosition is used. Inside the window, the
        // row's view is found by its offset from firstItem and the list is scrolled by that view's
        // top. For example, with firstItem 3, n 5 and a row top of 240 px, getChildAt(2) is read
        // and the list scrolls by 240 px.
        int firstItem = customLinearLayoutManager.findFirstVisibleItemPosition();
        int lastItem = customLinearLayoutManager.findLastVisibleItemPosition();
        if (n <= firstItem) {
            recyclerview.smoothScrollToPosition(n);
        } else if (n <= lastItem) {
            int top = recyclerview.getChildAt(n - firstItem).getTop();
            recyclerview.scrollBy(0, top);
        } else {
            recyclerview.smoothScrollToPosition(n);
        }
    }


    /**
     * Creates the adapters and wires the listeners; it runs from onCreate, before onResume,
     * because requestData and the handler use these adapters.
     */
    private void initEvent(){

        homeGangweiList = new ArrayList<>();
        homeGangweiAdapter = new HomeGangweiAdapter(mActivity);
        homeGangweiChildAdapter =new HomeGangweiChildAdapter(mActivity);
        homeGangweiChildAdapter2 =new HomeGangweiChildAdapter(mActivity);
        recyclerview_child.setLayoutManager(new GridLayoutManager(this,2));
        recyclerview_child.setAdapter(homeGangweiChildAdapter);
        recyclerview_child2.setLayoutManager(new GridLayoutManager(this,2));
        recyclerview_child2.setAdapter(homeGangweiChildAdapter2);
        customLinearLayoutManager = new CustomLinearLayoutManager(this);
        customLinearLayoutManager.setScrollEnabled(true);
        recyclerview.setLayoutManager(customLinearLayoutManager);
        recyclerview.setAdapter(homeGangweiAdapter);
        rl_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                needOpen=false;
                close();
            }
        });

        ll_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Only the second grid's adapter gets a click listener; it opens the course list filtered
        // by the tapped subcategory's id.
        homeGangweiChildAdapter2.setMyItemClickListener(new MyItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                Intent intent = new Intent(mActivity, CourseActivity.class);
                intent.putExtra("isGangwei",true);
                intent.putExtra("typeid", homeGangweiChildAdapter2.getItem(postion).getId());
                CourseActivity.isHomeNewCourse = false;
                CourseActivity.isNeesShowClass = false;
                mActivity.startActivity(intent);
            }
        });
        homeGangweiAdapter.setMyItemClickListener(new MyItemClickListener() {
            @Override
            public void onItemClick(View view, final int postion) {
                // Opens only when no row is expanded and the layout manager reports that it can
                // scroll vertically.
                if((clickP==-1)&&customLinearLayoutManager.canScrollVertically()){
                    open(postion);
                }
            }
        });
        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }




            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // While a row is open, this watches for the opened row becoming the first visible
                // one and then schedules the scroll lock. It can fire on several scroll frames,
                // and each fire posts another message 6, which repeats the same
                // setScrollEnabled(false).
                if(customLinearLayoutManager.canScrollVertically()) {
                    int firstItem = customLinearLayoutManager.findFirstVisibleItemPosition();
                    if (isOpen && (firstItem == clickP)) {
                        handler.sendEmptyMessageDelayed(6, 300);
                    }
                }
            }
        });

    }
    @Override
    protected void onResume() {
        super.onResume();

        if(needRefresh){
            requestData();
        }

    }
    RequestParams requestParams;
    private void requestData(){
        // Built once and reused across requests; the token is added on each call.
        if (requestParams==null){
            requestParams =new RequestParams("https://college.example/school/app/index.php?c=Category&a=getJobCategorysAction");
        }

        requestParams.addParameter("token", SP.getParam(mActivity,"user_token","").toString());
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject all =new JSONObject(result);
                    String code =all.getString("code");
                    // Each category needs id, title and _child, and each child needs id and title.
                    // A missing key throws JSONException, caught below, after homeGangweiList was
                    // cleared and before the adapter is updated.
                    if(code.equals(Constant.REQUEST_SUCCESS_CODE)){
                        needRefresh=false;
                        JSONArray data =all.getJSONArray("data");
                        int len =data.length();
                        JSONObject lData;
                        homeGangweiList.clear();
                        for(int i =0;i<len;i++){
                            lData =(JSONObject)data.opt(i);

                            HomeGangwei homeGangwei= new HomeGangwei();
                            homeGangwei.setId(lData.getString("id"));
                            homeGangwei.setTitle(lData.getString("title"));
                            homeGangwei.setMain(false);
                            JSONArray child = lData.getJSONArray("_child");
                            homeGangwei.setType(1);
                            List<HomeGangweiChild> homeGangweiChildren =new ArrayList<>();
                            int len2 =child.length();
                            JSONObject lChild;
                            for(int j =0;j<len2;j++){
                                lChild =(JSONObject)child.opt(j);
                                HomeGangweiChild homeGangweiChild =new HomeGangweiChild();
                                homeGangweiChild.setId(lChild.getString("id"));
                                homeGangweiChild.setTitle(lChild.getString("title"));
                                homeGangweiChildren.add(homeGangweiChild);
                            }
                            homeGangwei.setChildList(homeGangweiChildren);
                            homeGangweiList.add(homeGangwei);
                        }
                        // The adapter is cleared before setData so rows from an earlier load do
                        // not remain.
                        homeGangweiAdapter.clear();
                        homeGangweiAdapter.setData(homeGangweiList);

                    }
                    else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)){
                        needRefresh=true;
                        startActivity(new Intent(mActivity,LoginActivity.class));
                    }else{
                        needRefresh=true;
                        Toast.makeText(mActivity,all.getString("msg"),Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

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
}
