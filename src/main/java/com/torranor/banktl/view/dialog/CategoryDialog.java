/*
 * Full-screen category picker that loads a two-level category tree from the server and shows each
 * top-level category as a header above a grid of its children. onCreate wires the header buttons,
 * attaches ClassAdapter to an empty list and calls reqClassData. A successful reply goes to
 * parseClassJson, which rebuilds classList and notifies the adapter. ClassAdapter gives each row a
 * GridViewAdapter over that category's children, and tapping a grid cell hands the child model to
 * the MyCategoryItemClickListener. The typeid given at construction is passed to every child
 * through setSelect so the grid can mark the current choice.
 */
package com.torranor.banktl.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torranor.banktl.R;
import com.torranor.banktl.activity.HotSearchActivity;
import com.torranor.banktl.activity.LoginActivity;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.model.CategoryChildModel;
import com.torranor.banktl.model.CategoryModel;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CategoryDialog extends Dialog implements View.OnClickListener {
    private Activity mActivity;
    private RelativeLayout rl_class, rl_search;
    private ListView lv_curse_class;
    private RelativeLayout rl_category_dismiss;
    private MyCategoryItemClickListener myCategoryItemClickListener;
    private ClassAdapter mAdapter;
    private List<CategoryModel> classList;
    /**
     * Current category id from the caller, handed to each child model to decide which child is
     * shown as selected.
     */
    private String typeid;
    public CategoryDialog(Activity context, String typeId) {
        super(context, R.style.ShareDialoStyle);
        this.typeid = typeId;
        this.mActivity = context;
        // Window setup runs in the constructor so it is in place before the first show: centered,
        // animated, with no decor padding and stretched to the full screen.
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.dialogStyle); // 添加动画
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tl_course_class_activity);
        lv_curse_class = findViewById(R.id.lv_curse_class);
        rl_category_dismiss = findViewById(R.id.rl_category_dismiss);
        rl_search = findViewById(R.id.rl_search);
        rl_class = findViewById(R.id.rl_class);
        rl_category_dismiss.setOnClickListener(this);
        rl_class.setOnClickListener(this);
        rl_search.setOnClickListener(this);

        // Starts empty, so the list shows nothing until the request returns.
        classList = new ArrayList<>();

        mAdapter = new ClassAdapter();
        lv_curse_class.setAdapter(mAdapter);
        // The request runs on each onCreate, and its callback fills classList later.
        reqClassData();
    }

    public void setMyCategoryItemClickListener(MyCategoryItemClickListener itemClickListener) {
        this.myCategoryItemClickListener = itemClickListener;
    }

    @Override
    public void onClick(View v) {
        // Both the close area and the class header dismiss the dialog. The search entry opens
        // HotSearchActivity and leaves the dialog open.
        switch (v.getId()) {
            case R.id.rl_category_dismiss:
                dismiss();
                break;
            case R.id.rl_class:
                dismiss();
                break;
            case R.id.rl_search:
                mActivity.startActivity(new Intent(mActivity, HotSearchActivity.class));
                break;
        }
    }

    /**
     * mActivity is declared as Activity, so the instanceof check passes for any non-null value.
     * The result is therefore true exactly when mActivity is non-null and not finishing.
     */
    public boolean isContextValid() {
        boolean flag = false;
        if (mActivity != null) {
            if (mActivity instanceof Activity) {
                if (mActivity.isFinishing()) {

                } else {
                    flag = true;
                }
            } else {
                flag = true;
            }
        }
        return flag;
    }
    /**
     * 加载课程分类
     */

    public void reqClassData() {
        RequestParams pa = new RequestParams("https://api.example/app/index.php?c=Category&a=getCategorysAction");
        // Sends the stored user token, or an empty string when none is saved.
        pa.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
        x.http().post(pa, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String s) {
                try {

                    JSONObject obj = new JSONObject(s);
                    // Handles three outcomes by code: success parses data, the login-expired code
                    // opens LoginActivity, and any other code shows the server's msg in a toast.
                    if (obj.getString("code").equals(Constant.REQUEST_SUCCESS_CODE)) {
                        parseClassJson(obj.getJSONArray("data"));
                    } else if (obj.getString("code").equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {//Token错误
                        mActivity.startActivity(new Intent(mActivity, LoginActivity.class));
                    } else {
                        Toast.makeText(mActivity, obj.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                    // SimpleHUD.dismiss runs after each handled reply, after a JSON error and on a
                    // network error.
                    SimpleHUD.dismiss();

                } catch (JSONException e) {
                    // This path covers a malformed body and also a missing key inside
                    // parseClassJson, since getString and getJSONArray throw for absent keys.
                    e.printStackTrace();
                    SimpleHUD.dismiss();
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                SimpleHUD.dismiss();
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Rebuilds classList as one synthetic entry plus one entry per array element, so the list has
     * array.length() + 1 rows. For example, one category with id "5" and two items in _child gives
     * two rows. The second row holds three children: the two from _child and a trailing "全部" child
     * with id "5".
     */
    public void parseClassJson(JSONArray array) throws JSONException {

        Log.e("==========>","=================>"+typeid);

        classList.clear();
        // Synthetic row with id "0". ClassAdapter hides the header views at position 0, so only
        // its single "全部课程" child shows.
        CategoryModel first=new CategoryModel();
        first.setId("0");
        first.setParentid("");
        first.setTitle("");
        first.setThumb("");
        List<CategoryChildModel> firstList=new ArrayList<CategoryChildModel>();
        CategoryChildModel firstC=new CategoryChildModel();
        firstC.setId("0");
        firstC.setTitle("全部课程");
        firstC.setSelect(typeid);
        firstC.setParentid("");
        firstC.setSortid("");
        firstList.add(firstC);

        first.setChilds(firstList);
        classList.add(first);

        for (int k = 0; k < array.length(); k++) {
            JSONObject catM = array.getJSONObject(k);
            CategoryModel model = new CategoryModel();

            model.setId(catM.getString("id"));
            model.setParentid(catM.getString("parent_id"));
            model.setThumb(catM.getString("pic"));
            model.setSortid(catM.getString("sortid"));
            model.setTitle(catM.getString("title"));

            // getJSONArray throws if _child is absent, so every category must carry it, even as an
            // empty array.
            JSONArray childArr = catM.getJSONArray("_child");
            List<CategoryChildModel> childList = new ArrayList<CategoryChildModel>();
            if (childArr.length() > 0) {
                for (int j = 0; j < childArr.length(); j++) {
                    CategoryChildModel ccm = new CategoryChildModel();
                    JSONObject childO = childArr.getJSONObject(j);
                    ccm.setId(childO.getString("id"));
                    ccm.setTitle(childO.getString("title"));
                    ccm.setParentid(childO.getString("parent_id"));
                    ccm.setSortid(childO.getString("sortid"));
                    Log.e("==========>","=========="+"ccm=======>"+ccm.getId()+" =========== "+typeid);
                    ccm.setSelect(typeid);
                    childList.add(ccm);
                }
            }
            // Appended after the real children, this entry uses the category's own id as both id
            // and parentid, so picking it selects the whole category.
            CategoryChildModel catCM = new CategoryChildModel();
            catCM.setId(catM.getString("id"));
            catCM.setTitle("全部");
            catCM.setParentid(catM.getString("id"));
            Log.e("==========>","=========="+"catCM=======>"+catCM.getId()+" =========== "+typeid);
            catCM.setSelect(typeid);
            childList.add(catCM);
            model.setChilds(childList);
            classList.add(model);
        }
        // The list view picks up the rebuilt rows only after this notification.
        mAdapter.notifyDataSetChanged();
    }

    public class ClassAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return classList.size();
        }

        @Override
        public Object getItem(int position) {
            return classList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses row views through a holder whose fields xUtils injects; the holder is stored
            // in the view's tag.
            ClassHolder cHolder = null;
            if (convertView == null) {
                cHolder = new ClassHolder();
                convertView = View.inflate(mActivity, R.layout.tl_course_class_item, null);
                x.view().inject(cHolder, convertView);

                convertView.setTag(cHolder);
            } else {
                cHolder = (ClassHolder) convertView.getTag();
            }
            // Row 0 is the synthetic entry. Because row views are recycled, the other branch must
            // turn these views back on.
            if (position == 0) {
                cHolder.v_category_line.setVisibility(View.GONE);
                cHolder.iv_category_thumb.setVisibility(View.GONE);
                cHolder.tv_category_title.setVisibility(View.GONE);
            } else {
                cHolder.v_category_line.setVisibility(View.VISIBLE);
                cHolder.iv_category_thumb.setVisibility(View.VISIBLE);
                cHolder.tv_category_title.setVisibility(View.VISIBLE);
            }
            CategoryModel category = classList.get(position);

            x.image().bind(cHolder.iv_category_thumb, category.getThumb());
            cHolder.tv_category_title.setText(category.getTitle());
            // Creates a new GridViewAdapter on each bind, wrapping the category's child list
            // directly.
            cHolder.gv_category_content.setAdapter(new GridViewAdapter(category.getChilds()));
            cHolder.gv_category_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int childPosition, long id) {

                    if (myCategoryItemClickListener != null) {
                        // position is the row index captured for this bind and childPosition is
                        // the grid index, so the listener receives the exact child model. The
                        // dialog is not dismissed here.
                        myCategoryItemClickListener.myClick(classList.get(position).getChilds().get(childPosition));
                    }
                }
            });
            return convertView;
        }

        private class ClassHolder {
            @ViewInject(R.id.v_category_line)
            View v_category_line;

            @ViewInject(R.id.iv_category_thumb)
            ImageView iv_category_thumb;

            @ViewInject(R.id.tv_category_title)
            TextView tv_category_title;

            @ViewInject(R.id.gv_category_content)
            MyGridView gv_category_content;
        }
    }

    public class GridViewAdapter extends BaseAdapter {
        /**
         * Holds the list passed in, not a copy of it.
         */
        private List<CategoryChildModel> childsData;

        public GridViewAdapter(List<CategoryChildModel> childsList) {
            childsData = childsList;
        }

        @Override
        public int getCount() {
            return childsData.size();
        }

        @Override
        public Object getItem(int position) {
            return childsData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GvHolder gHolder = null;
            if (convertView == null) {
                gHolder = new GvHolder();
                convertView = View.inflate(mActivity, R.layout.tl_course_class_item_addview, null);
                x.view().inject(gHolder, convertView);

                convertView.setTag(gHolder);
            } else {
                gHolder = (GvHolder) convertView.getTag();
            }
            CategoryChildModel child = childsData.get(position);
            gHolder.tv_category_content1.setText(child.getTitle());

            // Selected children get bold text and the marker icon. The else branch resets both for
            // recycled cells.
            if (child.isSelect()) {
                gHolder.tv_category_content1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                gHolder.tv_class_select.setVisibility(View.VISIBLE);
                gHolder.tv_class_select.getBackground().setAlpha(225);

            } else {
                gHolder.tv_category_content1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                gHolder.tv_class_select.setVisibility(View.GONE);

            }

            return convertView;
        }

        class GvHolder {

            @ViewInject(R.id.tv_category_content1)
            TextView tv_category_content1;

            @ViewInject(R.id.tv_class_select)
            ImageView tv_class_select;
        }
    }

    /**
     * Implemented by the caller to receive the tapped child.
     */
    public interface MyCategoryItemClickListener {
        void myClick(CategoryChildModel childM);
    }
}
