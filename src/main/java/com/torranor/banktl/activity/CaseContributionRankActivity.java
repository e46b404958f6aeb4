/*
 * Shows a ranked list of case people and their contribution percentages, fetched from a remote
 * endpoint. On creation, init wires the back button, builds an adapter over a shared list and
 * starts loadData. loadData posts the stored user token and, on a success code, fills that same
 * list and tells the adapter to refresh. Each row shows its rank, name and percent. It also draws
 * a bar whose filled part is weighted by the row's percent against the first row's percent.
 */
package com.torranor.banktl.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.model.CasePeopleModel;
import com.torranor.banktl.util.SP;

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

@ContentView(R.layout.tl_case_contribution_rank_activity)
public class CaseContributionRankActivity extends BaseActivity {

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    @ViewInject(R.id.ll_title_back)
    private RelativeLayout ll_title_back;

    private RankAdapter mAdapter;
    private List<CasePeopleModel> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init(){
        ll_title_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                CaseContributionRankActivity.this.finish();
            }
        });
        // The adapter keeps this same list reference, so loadData can add to it and only needs
        // notifyDataSetChanged to show the rows.
        list = new ArrayList<>();
        mAdapter = new RankAdapter(this, list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        loadData();
    }

    private void loadData(){
        RequestParams params = new RequestParams("https://learning.example/app/index.php?c=Kecheng&a=getContributionPercentTopAction");
        // The token is read from stored preferences under user_token, and an empty string is sent
        // when none is stored.
        params.addParameter("token", SP.getParam(this, "user_token", "").toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject all = new JSONObject(result);
                    String code = all.getString("code");
                    if (code.equals(Constant.REQUEST_SUCCESS_CODE)){//成功
                        JSONArray data = all.getJSONArray("data");
                        int len = data.length();
                        // max holds the first entry's percent and is stored on every model, so
                        // each row's bar is scaled against the first row.
                        Double max = 0.0;
                        for(int i=0; i<len;++i){
                            // A missing case_people or percent key throws JSONException, which is
                            // caught below and ends parsing at that entry; models added before it
                            // stay in the list.
                            JSONObject ldata = (JSONObject) data.opt(i);
                            CasePeopleModel model = new CasePeopleModel();
                            model.setCase_people(ldata.getString("case_people"));
                            model.setPercent(ldata.getDouble("percent"));
                            // Only index 0 sets max; with an empty data array the loop never runs,
                            // the list stays empty and the adapter is still notified.
                            if(i==0){
                                max = ldata.getDouble("percent");
                            }
                            model.setMax(max);
                            list.add(model);
                        }
                        mAdapter.notifyDataSetChanged();
                    }else if(code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)){
                    }else if(code.equals(Constant.REQUEST_ERROR_CODE)){
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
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
     * Adapter over the activity's list; each row inflates the rank item layout and is filled by
     * ViewHolder.bindData.
     */
    private class RankAdapter extends RecyclerView.Adapter<RankAdapter.ViewHolder>{

        private Context mContxt;
        private List<CasePeopleModel> list;

        public RankAdapter (Context mContxt, List<CasePeopleModel> list){
            this.mContxt = mContxt;
            this.list = list;
        }


        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContxt).inflate(R.layout.tl_case_rank_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.bindData(list.get(position), position);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView tv_rank_num;
            TextView tv_case_people;
            TextView tv_percent;
            View view1;
            View view2;

            public ViewHolder(View itemView) {
                super(itemView);
                tv_rank_num = itemView.findViewById(R.id.tv_rank_num);
                tv_case_people = itemView.findViewById(R.id.tv_case_people);
                tv_percent = itemView.findViewById(R.id.tv_percent);
                view1 = itemView.findViewById(R.id.view1);
                view2 = itemView.findViewById(R.id.view2);
            }

            public void bindData(CasePeopleModel data, int position) {
                // The int sum is computed before the string concatenation, so position 0 shows 1,
                // not 01.
                tv_rank_num.setText(position+1+"");
                tv_case_people.setText(data.getCase_people());
                tv_percent.setText(data.getPercent()+"%");
                // The two bar views must sit inside a LinearLayout, since their layout params are
                // cast to LinearLayout.LayoutParams.
                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) view1.getLayoutParams();
                // view1 gets the row's percent as weight and view2 gets the rest up to max. With
                // max 40 and percent 10 the weights are 10 and 30, so view1 fills a quarter of the
                // bar width, and the first row's bar fills all of it.
                params1.weight = (float) data.getPercent();
                view1.setLayoutParams(params1);
                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) view2.getLayoutParams();
                params2.weight = (float) (data.getMax() - data.getPercent());
                view2.setLayoutParams(params2);
            }
        }
    }
}
