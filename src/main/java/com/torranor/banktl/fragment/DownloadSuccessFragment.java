/*
 * Lists courses whose downloads are all complete and lets the user select and delete them.
 * loadData turns the download library's records into one bean per course id, keeps only the fully
 * downloaded ones, and puts them into the shared list shown by the inner adapter. In edit mode,
 * taps and checkbox clicks toggle a bean's checked flag and its membership in the selection set,
 * and the delete bar removes the downloads of every selected course. Most state lives in static
 * fields so the static loadData, edit and selectAll work without an instance; each new view
 * overwrites those fields with its own objects.
 */
package com.torranor.banktl.fragment;

import android.content.Context;
import android.content.Intent;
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

import com.torranor.banktl.R;
import com.torranor.banktl.activity.CourseDetailActivity;
import com.torranor.banktl.activity.MyDownloadActivity;
import com.torranor.banktl.adpter.PtrrvBaseAdapter;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.download.DownloadBean;
import com.torranor.banktl.download.MyDownLoadView;
import com.torranor.banktl.listener.DownloadCheckboxClickListener;
import com.torranor.banktl.listener.MyItemClickListener;
import com.torranor.banktl.listener.MyItemLongClickListener;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.dialog.SimpleHUD;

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
import zlc.season.rxdownload2.entity.DownloadRecord;

/**
 * Description:下载完成
 */
@ContentView(R.layout.tl_downloadsuccess_fragment)
public class DownloadSuccessFragment extends Fragment implements View.OnClickListener,
        MyItemLongClickListener, MyItemClickListener, DownloadCheckboxClickListener {
    /**
     * Static, like the list, adapter and selection below, so the static methods can reach them;
     * the latest onCreateView and onViewCreated replace them.
     */
    private static MyDownloadActivity mActivity;
    private RecyclerView recycler1;
    private boolean injected = false;
    private static LinearLayout ll_delete_download;
    private static DownloadSuccessAdapter madapter;
    /**
     * Beans on screen in adapter order; onItemClick, ckOnclick and the adapter index it directly
     * by position.
     */
    private static List<DownloadBean> mList;
    private static RxDownload rxDownload;
    /**
     * Whether the screen is in selection mode; beans built by loadData copy it as their edit flag.
     */
    private static boolean isEdit;
    /**
     * Beans checked for deletion, kept in step with each bean's checked flag by the click
     * handlers.
     */
    private static Set<DownloadBean> urlSet;

    /**
     * Called after a deletion leaves the list empty.
     */
    private MyDownloadActivity.onDeleteBack onDeleteBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated and bound by hand with findViewById; clicks on the delete bar go to onClick.
        View view = inflater.inflate(R.layout.tl_downloadsuccess_fragment, null);
        recycler1 = view.findViewById(R.id.recycler);
        ll_delete_download = view.findViewById(R.id.ll_delete_download);
        ll_delete_download.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActivity = (MyDownloadActivity) getActivity();
        rxDownload = RxDownload.getInstance().context(mActivity);
        mList = new ArrayList<>();
        urlSet = new HashSet<>();
        // The fragment itself is the click, long-click and checkbox listener handed to every row.
        madapter = new DownloadSuccessAdapter(mActivity);
        madapter.setOnItemLongClickListener(this);
        madapter.setOnItemClickListener(this);
        madapter.setOnCheckClickListener(this);
        recycler1.setLayoutManager(new LinearLayoutManager(mActivity));
        recycler1.setAdapter(madapter);
        // Creates the download and database directories if missing; mkdirs also creates absent
        // parent directories.
        File file = new File(Constant.Download_Path);
        if (!file.exists()) {
            file.mkdirs();
        }
        File file2 = new File(Constant.DB_Path);
        if (!file2.exists()) {
            file2.mkdirs();
        }
        // A new view always starts out of edit mode.
        isEdit = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list on every resume, so it matches the download records at that moment.
        loadData();
    }

    public void setOnDeleteBack(MyDownloadActivity.onDeleteBack onDeleteBack) {
        this.onDeleteBack = onDeleteBack;
    }

    /**
     * Adapter over the static mList; each row is a MyDownLoadView given the three listeners when
     * it is created.
     */
    private class DownloadSuccessAdapter extends PtrrvBaseAdapter<MyDownLoadView> {
        private MyItemClickListener mListener;
        private MyItemLongClickListener myItemLongClickListener;
        private DownloadCheckboxClickListener checkboxClickListener;

        public DownloadSuccessAdapter(Context context) {
            super(context);
        }

        @Override
        public MyDownLoadView onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyDownLoadView(parent, mListener, myItemLongClickListener, checkboxClickListener);
        }

        @Override
        public int getItemViewType(int position) {
            // Every row has the same view type.
            return 1;
        }

        @Override
        public void onViewRecycled(MyDownLoadView holder) {
            super.onViewRecycled(holder);
            // Each row gets release() when it is recycled, before the holder is reused.
            holder.release();
        }

        @Override
        public void onBindViewHolder(final MyDownLoadView holder, final int position) {
            holder.setData(mList.get(position));
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        public void setOnItemClickListener(MyItemClickListener listener) {
            this.mListener = listener;
        }

        public void setOnItemLongClickListener(MyItemLongClickListener listener) {
            this.myItemLongClickListener = listener;
        }

        public void setOnCheckClickListener(DownloadCheckboxClickListener listener) {
            this.checkboxClickListener = listener;
        }
    }

    /**
     * Reads every download record, groups them by course id and replaces the list; it needs
     * rxDownload, mList, urlSet, madapter and mActivity set by onViewCreated.
     */
    public static void loadData() {
        rxDownload.getTotalDownloadRecords()
                .map(new Function<List<DownloadRecord>, List<DownloadBean>>() {
                    @Override
                    public List<DownloadBean> apply(List<DownloadRecord> downloadRecords) throws Exception {
                        DownloadBean bean;
                        List<DownloadRecord> records;
                        Map<String, DownloadBean> listMap = new HashMap<>();
                        for (DownloadRecord each : downloadRecords) {
                            // Records of a course already seen join its bean and their total sizes
                            // are summed; records of 10 and 25 bytes give a bean total of 35.
                            if (listMap.containsKey(each.getCourseid())) {
                                listMap.get(each.getCourseid()).getDownloadRecords().add(each);
                                listMap.get(each.getCourseid()).setTotalsize(listMap.get(each.getCourseid()).getTotalsize() + each.getStatus().getTotalSize());
                                // A single record not in the COMPLETED state marks the whole
                                // course as not downloaded.
                                if (each.getFlag() != DownloadFlag.COMPLETED)
                                    listMap.get(each.getCourseid()).setDownload(false);
                            } else {
                                bean = new DownloadBean();
                                records = new ArrayList<>();
                                records.add(each);
                                bean.setC_id(each.getCourseid());
                                bean.setDownloadRecords(records);
                                bean.setTotalsize(each.getStatus().getTotalSize());
                                bean.setEdit(isEdit);
                                bean.setChecked(false);
                                if (each.getFlag() != DownloadFlag.COMPLETED)
                                    bean.setDownload(false);
                                listMap.put(each.getCourseid(), bean);
                            }
                            try {
                                Log.e("cid", each.getCourseid());
                            } catch (Exception e) {
                            }
                        }
                        // HashMap order is unspecified, so the shown course order does not follow
                        // record order.
                        List<DownloadBean> allBeans = new ArrayList<>(listMap.values());
                        List<DownloadBean> downloadedBeans = new ArrayList<>();
                        int len = allBeans.size();
                        int j = 0;
                        // Keeps only courses with isDownload true and numbers them 0, 1, 2 in list
                        // order; of three beans where the middle one is unfinished, the other two
                        // get positions 0 and 1.
                        for (int i = 0; i < len; i++) {
                            if (allBeans.get(i).isDownload()) {
                                DownloadBean downloadBean = allBeans.get(i);
                                downloadBean.setPosition(j);
                                downloadedBeans.add(downloadBean);
                                j++;
                            }
                        }
                        return downloadedBeans;
                    }
                }).subscribe(new Consumer<List<DownloadBean>>() {
            @Override
            public void accept(List<DownloadBean> downloadBeen) throws Exception {
                // The selection is cleared along with the list, since the old beans are replaced.
                mList.clear();
                urlSet.clear();
                mList.addAll(downloadBeen);
                madapter.notifyDataSetChanged();
                // Saves the number of completed courses in shared preferences under download_size.
                SP.setParam(mActivity, "download_size", mList.size());
                Log.e("MLIST", "" + mList.size());
            }
        });
    }

    @Override
    public void onItemLongClick(View view, int postion) {

    }

    @Override
    public void onItemClick(View view, int postion) {
        // In edit mode a tap toggles selection like the checkbox does; otherwise it opens the
        // course detail with the download extra set to true.
        if (isEdit) {
            if (mList.get(postion).isChecked()) {
                mList.get(postion).setChecked(false);
                urlSet.remove(mList.get(postion));
            } else {
                mList.get(postion).setChecked(true);
                urlSet.add(mList.get(postion));
            }
            madapter.notifyItemChanged(postion);
        } else {
            Intent intent = new Intent(mActivity, CourseDetailActivity.class);
            intent.putExtra("download", true);
            intent.putExtra("id", mList.get(postion).getC_id());
            mActivity.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_delete_download:
                deleteSet();
                break;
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
        madapter.notifyItemChanged(postion);
    }

    /**
     * Does nothing outside edit mode; each bean ends checked and in urlSet, and its row is
     * redrawn.
     */
    public static void selectAll() {
        if (isEdit) {
            int len = mList.size();
            for (int i = 0; i < len; i++) {
                mList.get(i).setChecked(true);
                urlSet.remove(mList.get(i));
                madapter.notifyItemChanged(i);
                urlSet.add(mList.get(i));
            }
        }
    }

    /**
     * Sets edit mode and shows (message 0) or hides (message 1) the delete bar; on an empty list
     * it returns false without touching any bean, otherwise it returns true.
     */
    public static boolean edit(boolean b_edit) {
        isEdit = b_edit;
        int len = mList.size();
        if (len == 0) {
            if (b_edit) {
                handler.sendEmptyMessage(0);
            } else {
                handler.sendEmptyMessage(1);
            }
            return false;
        } else {
            if (b_edit) {
                handler.sendEmptyMessage(0);
            } else {
                handler.sendEmptyMessage(1);
            }
            // Copies the mode into every bean, then redraws all rows.
            for (int i = 0; i < len; i++) {
                mList.get(i).setEdit(b_edit);
            }
            madapter.notifyDataSetChanged();
            return true;
        }
    }

    /**
     * Message 0 shows the delete bar and message 1 hides it; other codes do nothing.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ll_delete_download.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    ll_delete_download.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Runs only with a non-empty selection: every selected course has its downloads deleted and
     * its bean removed from the list, then the selection is cleared.
     */
    private void deleteSet() {
        if (urlSet.size() != 0) {
            Iterator<DownloadBean> it = urlSet.iterator();
            while (it.hasNext()) {
                DownloadBean bean = it.next();
                deleteSingle(bean);
                mList.remove(bean);
            }
            urlSet.clear();
            madapter.notifyDataSetChanged();
            // A list emptied by deletion notifies the host through onDeleteBack, when one is set,
            // and hides the delete bar.
            if (mList.size() == 0) {
                if (null != onDeleteBack)
                    onDeleteBack.onDeleteBack();
                handler.sendEmptyMessage(1);
            }
            SimpleHUD.showSuccessMessage(mActivity, "删除成功");
        }
    }

    /**
     * Asks the download library to delete every record of the course by its URL, passing true;
     * each call is subscribed with empty success and error handlers, so outcomes are not reported.
     */
    private void deleteSingle(DownloadBean bean) {
        DownloadRecord record;
        int len = bean.getDownloadRecords().size();
        for (int i = 0; i < len; i++) {
            record = bean.getDownloadRecords().get(i);
            rxDownload.deleteServiceDownload(record.getUrl(), true).subscribe(new Consumer<Object>() {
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
        // Clears the statics only while they still belong to this fragment's activity, leaving
        // alone any that a newer instance has set.
        if (mActivity == getActivity()) {
            mActivity = null;
            madapter = null;
            ll_delete_download = null;
        }
    }
}
