/*
 * Shows download records that are not yet complete, one row per course, and lets the user start,
 * pause or delete them. onViewCreated builds the shared adapter, list and selection set, then
 * calls loadData. loadData reads the records from RxDownload, folds them into one DownloadBean per
 * course id and keeps only courses with an unfinished record. Checkbox taps, and row taps in edit
 * mode, toggle a bean's checked flag and its membership in urlSet; deleteSet then deletes every
 * record of each selected course through the download service. edit swaps the bottom bar between
 * download and delete controls by posting to a static handler, so the static methods rely on state
 * this fragment set up.
 */
package com.torranor.banktl.fragment;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.activity.MyDownloadActivity;
import com.torranor.banktl.adpter.PtrrvBaseAdapter;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.download.DownloadBean;
import com.torranor.banktl.download.MyDownLoadView;
import com.torranor.banktl.listener.DownloadCheckboxClickListener;
import com.torranor.banktl.listener.MyItemClickListener;
import com.torranor.banktl.listener.MyItemLongClickListener;
import com.torranor.banktl.util.AppUtil;
import com.torranor.banktl.view.dialog.SimpleHUD;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.view.annotation.ContentView;

import zlc.season.rxdownload2.RxDownload;
import zlc.season.rxdownload2.entity.DownloadFlag;
import zlc.season.rxdownload2.entity.DownloadMission;
import zlc.season.rxdownload2.entity.DownloadRecord;

/**
 * Adapter, list, selection set and bars are static, so the static entry points (loadData, edit,
 * selectAll, notifyThis) only work after onViewCreated has run for some instance, and the last
 * instance to run it owns them until it is destroyed.
 */
@ContentView(R.layout.tl_downloading_fragment)
public class DownloadingFragment extends Fragment implements View.OnClickListener, MyItemLongClickListener, MyItemClickListener, DownloadCheckboxClickListener {
    /**
     * Beans for courses still downloading, in display order. The adapter reads rows from it by
     * position, so every removal must be paired with an adapter notification.
     */
    private static List<DownloadBean> mList;

    private static DownloadingAdapter mAdapter;

    private RecyclerView recycler1;

    private TextView tv_download_start_download;
    private TextView tv_download_pause_download;
    private boolean injected = false;

    public static MyDownloadActivity mActivity;
    private static RxDownload rxDownload;
    /**
     * Beans currently checked for deletion. Adding the same bean object twice keeps a single
     * entry.
     */
    private static Set<DownloadBean> urlSet;

    /**
     * Edit-mode flag. loadData copies it into new beans, and it gates both onItemClick and
     * selectAll.
     */
    private static boolean isEdit;
    private static LinearLayout ll_download_download;
    private static LinearLayout ll_delete_download;
    private MyDownloadActivity.onDeleteBack onDeleteBack;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        injected = true;
        View view = inflater.inflate(R.layout.tl_downloading_fragment, null);
        recycler1 = view.findViewById(R.id.recycler);
        tv_download_start_download = view.findViewById(R.id.tv_download_start_download);
        tv_download_pause_download = view.findViewById(R.id.tv_download_pause_download);
        ll_download_download = view.findViewById(R.id.ll_download_download);
        ll_delete_download = view.findViewById(R.id.ll_delete_download);
        // All three controls route to onClick, which dispatches by view id.
        ll_delete_download.setOnClickListener(this);
        tv_download_start_download.setOnClickListener(this);
        tv_download_pause_download.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // The cast requires the host to be MyDownloadActivity; any other host throws
        // ClassCastException here.
        mActivity = (MyDownloadActivity) getActivity();
        rxDownload = RxDownload.getInstance().context(mActivity);
        // A fresh list and set on each view creation, so checks made in an earlier view are
        // dropped.
        mList = new ArrayList<>();
        urlSet = new HashSet<>();
        mAdapter = new DownloadingAdapter(mActivity);
        mAdapter.setOnItemLongClickListener(this);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnCheckClickListener(this);
        recycler1.setLayoutManager(new LinearLayoutManager(mActivity));
        recycler1.setAdapter(mAdapter);
        recycler1.setVisibility(View.VISIBLE);

        // Creates the download and DB directories if absent, before loadData runs and before any
        // mission saves into Download_Path.
        File file = new File(Constant.Download_Path);
        if (!file.exists()) {
            file.mkdirs();
        }
        File file2 = new File(Constant.DB_Path);
        if (!file2.exists()) {
            file2.mkdirs();
        }

        // Resets edit mode so a recreated view starts outside edit mode and loadData marks new
        // beans as non-edit.
        isEdit = false;
        loadData();
    }

    public void setOnDeleteBack(MyDownloadActivity.onDeleteBack onDeleteBack){
        this.onDeleteBack = onDeleteBack;
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Message 0 shows the delete bar and hides the download bar; message 1 does the reverse. edit
     * and deleteSet post these messages instead of touching the views directly.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ll_download_download.setVisibility(View.GONE);
                    ll_delete_download.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    ll_delete_download.setVisibility(View.GONE);
                    ll_download_download.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * The list is replaced only when the subscriber's accept runs. urlSet is cleared there as
     * well, because the beans it held no longer appear in the list.
     */
    public static void loadData() {
        rxDownload.getTotalDownloadRecords()
                .map(new Function<List<DownloadRecord>, List<DownloadBean>>() {
                    @Override
                    public List<DownloadBean> apply(List<DownloadRecord> downloadRecords) throws Exception {
                        // Group records by course; a course with any record whose flag is not COMPLETED is still downloading
                        Map<String, DownloadBean> listMap = new HashMap<>();
                        // Example: records A1 (course A, completed), A2 (course A, not completed)
                        // and B1 (course B, completed). A gets both records, the sum of their
                        // sizes and download false. B keeps the bean's default download flag,
                        // since only a non-completed record clears it.
                        int dr_len = downloadRecords.size();
                        for (int i = 0; i < dr_len; i++) {
                            DownloadRecord each = downloadRecords.get(i);
                            String c_id = each.getCourseid();
                            if (listMap.containsKey(c_id)) {
                                listMap.get(c_id).getDownloadRecords().add(each);
                                // A course's total size is the sum of the status total sizes of
                                // its records.
                                listMap.get(c_id).setTotalsize(listMap.get(c_id).getTotalsize() + each.getStatus().getTotalSize());
                                if (each.getFlag() != DownloadFlag.COMPLETED) {
                                    listMap.get(c_id).setDownload(false);
                                }
                            } else {
                                DownloadBean bean = new DownloadBean();
                                List<DownloadRecord> records = new ArrayList<>();
                                records.add(each);
                                bean.setC_id(c_id);
                                bean.setDownloadRecords(records);
                                // The edit flag is set only on the bean that starts a group; later
                                // records of the same course do not touch it.
                                bean.setEdit(isEdit);
                                bean.setTotalsize(each.getStatus().getTotalSize());
                                if (each.getFlag() != DownloadFlag.COMPLETED) {
                                    bean.setDownload(false);
                                }
                                listMap.put(c_id, bean);
                            }
                        }
                        // HashMap iteration order is unspecified, so row order follows that order
                        // reversed, not the order of the records.
                        List<DownloadBean> allBeans = new ArrayList<>(listMap.values());
                        List<DownloadBean> downloadingBeans = new ArrayList<>();
                        int len = allBeans.size();
                        int j = 0;
                        for (int i = 0; i < len; i++) {
                            // Walks the values from last to first and keeps beans whose download
                            // flag is false, numbering them 0, 1, 2 in the order kept. For
                            // example, with values [A, B, C] where only A and C are unfinished, C
                            // gets position 0 and A gets position 1.
                            if (!allBeans.get(len - i - 1).isDownload()) {
                                DownloadBean downloadBean = allBeans.get(len - i - 1);
                                downloadBean.setPosition(j);
                                downloadingBeans.add(downloadBean);
                                j++;
                            }
                        }
                        return downloadingBeans;
                    }
                }).subscribe(new Consumer<List<DownloadBean>>() {
            @Override
            public void accept(List<DownloadBean> downloadBeen) throws Exception {
                mList.clear();
                mList.addAll(downloadBeen);
                urlSet.clear();
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemClick(View view, int postion) {
        // Outside edit mode a row tap does nothing here.
        if (isEdit) {
            if (mList.get(postion).isChecked()) {
                mList.get(postion).setChecked(false);
                urlSet.remove(mList.get(postion));
            } else {
                mList.get(postion).setChecked(true);
                urlSet.add(mList.get(postion));
            }
            mAdapter.notifyItemChanged(postion);
        }

    }

    /**
     * Marks every row checked and makes sure each bean is in urlSet; does nothing outside edit
     * mode.
     */
    public static void selectAll() {
        if (isEdit) {
            int len = mList.size();
            for (int i = 0; i < len; i++) {
                mList.get(i).setChecked(true);
                urlSet.remove(mList.get(i));
                mAdapter.notifyItemChanged(i);
                urlSet.add(mList.get(i));
            }
        }
    }

    /**
     * Long presses are ignored.
     */
    @Override
    public void onItemLongClick(View view, int postion) {

    }

    //提供数据绑定的类
    private class DownloadingAdapter extends PtrrvBaseAdapter<MyDownLoadView> {

        /**
         * The fragment sets these listeners right after construction, and each new holder receives
         * them. A holder created before a setter call keeps the old value.
         */
        private MyItemClickListener mListener;
        private MyItemLongClickListener myItemLongClickListener;
        private DownloadCheckboxClickListener checkboxClickListener;

        public DownloadingAdapter(Context context) {
            super(context);
        }

        @Override
        public MyDownLoadView onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyDownLoadView(parent, mListener, myItemLongClickListener, checkboxClickListener);
        }

        @Override
        public int getItemViewType(int position) {
            // A single view type serves all rows.
            return 1;
        }

        @Override
        public void onViewRecycled(MyDownLoadView holder) {
            super.onViewRecycled(holder);
            // The holder's release runs each time it is recycled, before it can be bound to
            // another bean.
            holder.release();
        }

        @Override
        public void onBindViewHolder(MyDownLoadView holder, int position) {
            // Binding reads mList directly, so the list must change before the matching notify
            // call.
            holder.setData(mList.get(position));
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        public void setOnItemClickListener(MyItemClickListener listener) {
            this.mListener = listener;
        }

        public void setOnItemLongClickListener(MyItemLongClickListener longClickListener) {
            this.myItemLongClickListener = longClickListener;
        }

        public void setOnCheckClickListener(DownloadCheckboxClickListener ckListener) {
            this.checkboxClickListener = ckListener;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_download_start_download:
                startAll();
                break;
            case R.id.tv_download_pause_download:
                pauseAll();
                break;
            case R.id.ll_delete_download:
                deleteSet();
                break;
        }
    }

    /**
     * Builds one DownloadMission per record of every listed course. Each is saved under
     * Download_Path with a name derived from its URL and carries the course id and JSON, so it can
     * be grouped again.
     */
    private void startAll() {
        int len = mList.size();
        for (int i = 0; i < len; i++) {
            DownloadBean bean = mList.get(i);
            int r_len = bean.getDownloadRecords().size();
            for (int j = 0; j < r_len; j++) {
                DownloadMission downloadMission = new DownloadMission();
                downloadMission.setTitle(bean.getDownloadRecords().get(j).getTitle());
                downloadMission.setSavePath(Constant.Download_Path);
                downloadMission.setPicUrl(bean.getDownloadRecords().get(j).getPicUrl());
                downloadMission.setUrl(bean.getDownloadRecords().get(j).getUrl());
                downloadMission.setSaveName(AppUtil.getSaveNameByUrl(bean.getDownloadRecords().get(j).getUrl()));
                downloadMission.setCourseId(bean.getC_id());
                downloadMission.setCourseJson(bean.getDownloadRecords().get(j).getCoursejson());
                // Permission is requested once per mission. Denial throws in doOnNext, which sends
                // the error to the second consumer, so transformService never starts that mission.
                RxPermissions.getInstance(mActivity)
                        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .doOnNext(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if (!granted) {  //失败后就直接抛出异常进行拦截
                                    throw new RuntimeException("no permission");
                                }
                            }
                        })
                        .compose(rxDownload.transformService(downloadMission))
                        .subscribe(new Consumer<Object>() {
                            @Override
                            public void accept(Object o) throws Exception {

                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Denied: this mission is skipped.
                            }
                        });
            }
        }

    }

    /**
     * Pauses each record of every listed course by its URL; the pause results are not observed.
     */
    private void pauseAll() {
        int len = mList.size();
        for (int i = 0; i < len; i++) {
            DownloadBean bean = mList.get(i);
            int r_len = bean.getDownloadRecords().size();
            for (int j = 0; j < r_len; j++) {
                rxDownload.pauseServiceDownload(bean.getDownloadRecords().get(j).getUrl()).subscribe();
            }
        }
    }

    @Override
    public void ckOnclick(int postion) {
        if (mList.get(postion).isChecked()) {
            mList.get(postion).setChecked(false);
            urlSet.remove(mList.get(postion));
        } else {
            mList.get(postion).setChecked(true);
            urlSet.add(mList.get(postion));
        }
        mAdapter.notifyItemChanged(postion);
    }

    /**
     * Returns true only when there were rows to update; the bar swap is posted in both cases. For
     * example, edit(true) with an empty list posts message 0 and returns false.
     */
    public static boolean edit(boolean b_edit) {
        isEdit = b_edit;
        boolean changed = false;
        int len = mList.size();
        if (len == 0) {
            if (b_edit) {
                handler.sendEmptyMessage(0);
            } else
                handler.sendEmptyMessage(1);
        } else {
            if (b_edit) {
                handler.sendEmptyMessage(0);
            } else {
                handler.sendEmptyMessage(1);
            }
            for (int i = 0; i < len; i++) {
                mList.get(i).setEdit(b_edit);
            }
            mAdapter.notifyDataSetChanged();
            changed = true;
        }
        return changed;
    }

    /**
     * Removes the row at po and animates its removal. An out-of-range po throws inside the try and
     * is swallowed, which leaves the list unchanged.
     */
    public static void notifyThis(int po) {
        Log.e("ss", "" + po);
        try {
            mList.remove(po);
            mAdapter.notifyItemRemoved(po);
        } catch (Exception e) {
        }
    }

    /**
     * Acts only on checked beans. With an empty selection nothing is deleted and no message is
     * shown.
     */
    private void deleteSet() {
        if (urlSet.size() != 0) {
            Iterator<DownloadBean> iterator = urlSet.iterator();

            while (iterator.hasNext()) {
                DownloadBean bean = iterator.next();
                // Service deletion runs asynchronously; the bean leaves mList at once, without
                // waiting for it.
                deleteSingle(bean);
                mList.remove(bean);
            }
            urlSet.clear();
            mAdapter.notifyDataSetChanged();
            // When the last row goes, the host is told through onDeleteBack if one is set, and the
            // bar returns to the download controls.
            if (mList.size() == 0) {
                if (onDeleteBack!=null) {
                    onDeleteBack.onDeleteBack();
                }
                handler.sendEmptyMessage(1);
            }
            SimpleHUD.showSuccessMessage(mActivity,"删除成功");
        }
    }

    private void deleteSingle(DownloadBean bean) {
        int len = bean.getDownloadRecords().size();
        for (int i = 0; i < len; i++) {
            // Each record URL of the course is passed to deleteServiceDownload with true; both the
            // results and the errors are ignored.
            rxDownload.deleteServiceDownload(bean.getDownloadRecords().get(i).getUrl(), true).subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The rows let go of their timers and subscriptions, and the statics of this screen go.
        recycler1.setAdapter(null);
        // Clears the statics only while they still belong to this fragment's activity, so a
        // fragment already shown in another activity keeps its state.
        if (mActivity == getActivity()) {
            mActivity = null;
            mAdapter = null;
            ll_download_download = null;
            ll_delete_download = null;
        }
    }

}
