/*
 * Shows knowledge categories in a two-column grid under a header row, fetching them from the
 * server each time the pull-to-refresh view refreshes. initView wires the back and search buttons,
 * builds the adapter over the shared list field, configures the refresh view and finally calls
 * startRefresh. The refresh listener then calls requestData 200 ms later. On a success code
 * parseClassJson refills that same list object in place and notifies the adapter, so the list
 * handed to the adapter must remain the one being filled. An expired-login code opens
 * LoginActivity and an error code shows the server message.
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.andview.refreshview.XRefreshView;
import com.torranor.banktl.R;
import com.torranor.banktl.adpter.KnowledgeCategroysAdapter;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.listener.MyItemClickListener;
import com.torranor.banktl.model.CategoryModel;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.RefreshHeadview;
import com.torranor.banktl.view.RefreshLoadMoreFooter;
import com.torranor.banktl.view.dialog.SimpleHUD;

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

@ContentView(R.layout.tl_knowledge_activity)
public class KnowledgeActivity extends Activity implements View.OnClickListener {

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.xrefreshview)
    private XRefreshView xrefreshview;
    @ViewInject(R.id.ll_title_back)
    private RelativeLayout ll_title_back;
    private KnowledgeCategroysAdapter mAdapter;
    /**
     * Shared with the adapter, which was given this exact object; replacing it instead of clearing
     * and refilling would leave the grid showing a stale list.
     */
    private List<CategoryModel> list;
    private KnowledgeActivity mActivity;
    private View headview;
    /**
     * Created lazily on the first request and then kept for every later refresh rather than
     * rebuilt.
     */
    private RequestParams requestParams;
    @ViewInject(R.id.rl_btn_search)
    private RelativeLayout rl_btn_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView: it sets the layout from @ContentView and fills the @ViewInject
        // fields, which are null until then.
        x.view().inject(this);
        // Kept so the anonymous listeners and callbacks below can reach the activity, where a bare
        // this would mean the inner class.
        mActivity = this;
        initView();
    }

    @Override
    public void onClick(View view) {
    }

    private void initView() {

        ll_title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rl_btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(mActivity, HotSearchActivity.class);
                intent.putExtra("isKnowLedge", true);
                startActivity(intent);
            }
        });
        list = new ArrayList<>();
        mAdapter = new KnowledgeCategroysAdapter(new MyItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                // Position 0 is the header row added at setHeaderView, so grid items are shifted
                // by one; a tap at position 3 opens list.get(2). Header taps are ignored.
                if (postion != 0) {

                    Intent intent = new Intent(mActivity, CourseActivity.class);
                    intent.putExtra("isSpecial", true);
                    intent.putExtra("isKnowLedge", true);
                    intent.putExtra("typeid", list.get(postion - 1).getId());
                    mActivity.startActivity(intent);

                }
            }
        }, list, mActivity);
        headview = mAdapter.setHeaderView(R.layout.tl_knowledge_headview, recyclerView);
        RefreshLoadMoreFooter refreshLoadMoreFooter = new RefreshLoadMoreFooter(this);
        // Load-more is disabled below, so this footer only needs an empty no-more text.
        refreshLoadMoreFooter.setLoad_nomore("");
        mAdapter.setCustomLoadMoreView(refreshLoadMoreFooter);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        recyclerView.setAdapter(mAdapter);
        xrefreshview.setCustomHeaderView(new RefreshHeadview(mActivity));
        // With auto and pull load-more both off, onLoadMore stays empty and data arrives only
        // through refresh.
        xrefreshview.setAutoLoadMore(false);
        xrefreshview.setMoveForHorizontal(true);
        xrefreshview.setPullLoadEnable(false);
        xrefreshview.setPinnedTime(200);
        xrefreshview.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // The Handler is created on the main thread here, so requestData runs on it 200 ms
                // after the pull rather than inside the callback.
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        requestData();
                    }
                }, 200);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
            }
        });
        // Triggers onRefresh programmatically; this is the only initial load of the categories.
        xrefreshview.startRefresh();

    }

    private void requestData() {
        String url = "https://campus.example/academy/app/index.php?c=Category&a=getKnowledgeCategorysAction";
        if (requestParams == null) {
            requestParams = new RequestParams(url);
        }
        // Reads the stored login token, defaulting to an empty string when none has been saved.
        requestParams.addParameter("token", SP.getParam(this, "user_token", "").toString());
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject all = new JSONObject(result);
                    String code = all.getString("code");
                    // Only these three codes are handled; any other code changes nothing, but the
                    // refresh is still stopped below.
                    if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                        JSONArray data = all.getJSONArray("data");
                        parseClassJson(data);
                    } else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    } else if (code.equals(Constant.REQUEST_ERROR_CODE)) {
                        SimpleHUD.showErrorMessage(mActivity, all.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try/catch so the refresh indicator stops for every code and
                // also when the JSON fails to parse.
                xrefreshview.stopRefresh();
                xrefreshview.stopLoadMore();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                xrefreshview.stopRefresh();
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
     * Clears and rebuilds the list from the data array, one CategoryModel per object. A missing
     * key throws JSONException before notifyDataSetChanged, and the caller's catch only logs it.
     */
    public void parseClassJson(JSONArray data) throws JSONException {
        //安卓端加判断防止出现空指针
        if (list == null) {
            list = new ArrayList<>();
        }
        list.clear();
        for (int k = 0; k < data.length(); k++) {
            JSONObject clas = data.getJSONObject(k);
            CategoryModel model = new CategoryModel();
            model.setId(clas.getString("id"));
            model.setParentid(clas.getString("parent_id"));
            model.setThumb(clas.getString("pic"));//图片
            model.setSortid(clas.getString("sortid"));
            model.setTitle(clas.getString("title"));
            list.add(model);
        }
        mAdapter.notifyDataSetChanged();
    }
}
