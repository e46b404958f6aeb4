/*
 * Shows a list of course titles as a full-width dialog anchored to the bottom of the screen, with
 * the title showing how many courses there are. The caller passes in the list, an optional scroll
 * position to restore and an animation choice before the dialog is first shown, because onCreate
 * reads them only once. Taps on a row or on the cancel area, and the scroll position each time
 * scrolling stops, go out through three optional callback interfaces. The reported position can
 * later be handed back through setScrollPosition so a new dialog opens where the last one was
 * left.
 */
package com.torranor.banktl.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.model.CourseXilieModel;

import java.util.List;

public class XilieKCDialog extends Dialog {
    private ListView listview;
    private List<CourseXilieModel> list;
    private MyAdapter adapter;
    /**
     * -1 means no position to restore; otherwise X is the adapter position to jump to and Y is
     * that row's top offset in pixels.
     */
    private int scrollPositionX = -1;
    private int scrollPositionY = -1;
    /**
     * Picks between the two window animation styles in initView; it has an effect only if set
     * before the dialog is first shown.
     */
    private boolean ani_th = false;
    private Context context;
    private TextView tv_list_num;
    private RelativeLayout rl_cancle;


    public XilieKCDialog(@NonNull Context context) {
        super(context, R.style.XilieKCDialoStyle);
        this.context=context;
    }

    /**
     * Dialog calls this once, when the dialog is first shown, so addList, setScrollPosition and
     * setAnimTh must all be called before then; later calls change the fields but not the built
     * view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_xiliekc_layout);
        initView();
        initEvent();
    }

    private void initView() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        if (ani_th) {
            window.setWindowAnimations(R.style.dialog_down_to_up);
        } else {
            window.setWindowAnimations(R.style.dialog_down_to_up2);
        }
        // Clears the decor view's padding so the content can reach both screen edges under the
        // MATCH_PARENT width set below.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        listview = findViewById(R.id.listview);
        rl_cancle = findViewById(R.id.rl_cancle);
        tv_list_num = findViewById(R.id.tv_list_num);
    }

    private onMyitemClickListener onMyitemClickListener;
    private onScroPosition onScroPosition;
    private onCancleClickListener onCancleClickListener;

    private void initEvent() {
        // With no list there is no adapter: the ListView stays empty and the count text keeps
        // whatever the layout gives it.
        if (list != null) {
            adapter = new MyAdapter(list);
            listview.setAdapter(adapter);
            tv_list_num.setText("课程列表（" + list.size() + "）");
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // For example, (12, -40) puts row 12 at the top with 40 px of it scrolled out of view.
        if (scrollPositionX != -1) {
            listview.setSelectionFromTop(scrollPositionX, scrollPositionY);
        }
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onMyitemClickListener != null) {
                    // The position indexes the caller's list directly, because the adapter is
                    // backed by that same list and has no header rows.
                    onMyitemClickListener.onItemClik(list.get(position), position);
                }
            }
        });
        rl_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog does not dismiss itself here; closing is left to the callback.
                if (onCancleClickListener != null) {
                    onCancleClickListener.onCancleClik(v);
                }
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (onScroPosition != null){
                            // The first visible position and the top of child 0 are reported as
                            // the pair that setScrollPosition takes. The top is negative when that
                            // row is partly scrolled off, and becomes 0 when there are no
                            // children.
                            Log.e("xy",""+listview.getFirstVisiblePosition());
                            View v = listview.getChildAt(0);
                            onScroPosition.onPositionXY(listview.getFirstVisiblePosition(), v == null ? 0 : v.getTop());
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
    }

    /**
     * Keeps the same list reference passed to addList, so row positions match the list the
     * item-click callback reads from.
     */
    private class MyAdapter extends BaseAdapter {
        private List<CourseXilieModel> xilieModels;

        public MyAdapter(List<CourseXilieModel> xilieModels) {
            this.xilieModels = xilieModels;
        }

        @Override
        public int getCount() {
            return xilieModels.size();
        }

        @Override
        public Object getItem(int position) {
            return xilieModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when there is no recycled view; recycled rows reuse the TextView
            // cached in their tag. Text and colour are set on every call, so a reused row never
            // keeps the previous item's state.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.xiliekecheng_listitem, null);
                holder.tv = convertView.findViewById(R.id.tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CourseXilieModel xilieModel = xilieModels.get(position);
            holder.tv.setText(xilieModel.getTitle());
            // Items whose getIs_xuexiover is true are drawn in gray and all others in near-black.
            if (xilieModel.getIs_xuexiover()) {
                holder.tv.setTextColor(context.getResources().getColor(R.color.gray_8B));
            } else {
                holder.tv.setTextColor(context.getResources().getColor(R.color.black_45));
            }
            return convertView;
        }

        class ViewHolder {
            TextView tv;
        }
    }


    /**
     * Returns false when there is no context, or when the context is an Activity that is
     * finishing; any other context counts as valid.
     */
    public boolean isContextValid() {
        if (context == null) {
            return false;
        } else {
            if (context instanceof Activity) {
                Activity act = (Activity) context;
                if (act.isFinishing()) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * 设置动画
     */
    public void setAnimTh(boolean ani_th) {
        this.ani_th = ani_th;
    }

    public void setScrollPosition(int positionx, int positiony) {
        this.scrollPositionX = positionx;
        this.scrollPositionY = positiony;
    }

    /**
     * Stores the reference without copying it, and has an effect only before the dialog is first
     * shown.
     */
    public void addList(List<CourseXilieModel> list) {
        this.list = list;
    }


    public void setOnMyitemClickListener(XilieKCDialog.onMyitemClickListener onMyitemClickListener) {
        this.onMyitemClickListener = onMyitemClickListener;
    }

    public void setonScroPosition(XilieKCDialog.onScroPosition onScroPosition) {
        this.onScroPosition = onScroPosition;
    }

    public void setOnCancleClickListener(XilieKCDialog.onCancleClickListener onCancleClickListener) {
        this.onCancleClickListener = onCancleClickListener;
    }

    public interface onMyitemClickListener {
        void onItemClik(CourseXilieModel xilieModel, int position);
    }

    /**
     * Receives the first visible position and its top offset, matching the arguments of
     * setScrollPosition.
     */
    public interface onScroPosition {
        void onPositionXY(int x, int y);
    }

    public interface onCancleClickListener {
        void onCancleClik(View view);
    }
}
