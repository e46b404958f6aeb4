/*
 * Binds one course entry to a list row and shows its download progress, tracking the course's
 * records one at a time. setData fills the row. For an unfinished course it calls resetData, which
 * subscribes to the status of the record at index. Each status event feeds the DownloadController,
 * stores the latest event and status, and starts a repeating timer once. Every tick posts runnable
 * to the handler, which draws progress, size and speed, resubscribes when bytes stop growing, and
 * moves index on when a record completes. Clicks on the start button go through DownloadController
 * to start, pause or cancel the course's downloads.
 */
package com.torranor.banktl.download;

import android.Manifest;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torranor.banktl.R;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.fragment.DownloadingFragment;
import com.torranor.banktl.listener.DownloadCheckboxClickListener;
import com.torranor.banktl.listener.MyItemClickListener;
import com.torranor.banktl.listener.MyItemLongClickListener;
import com.torranor.banktl.util.AppUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import zlc.season.rxdownload2.RxDownload;
import zlc.season.rxdownload2.entity.DownloadEvent;
import zlc.season.rxdownload2.entity.DownloadFlag;
import zlc.season.rxdownload2.entity.DownloadMission;
import zlc.season.rxdownload2.entity.DownloadRecord;
import zlc.season.rxdownload2.entity.DownloadStatus;
import zlc.season.rxdownload2.function.Utils;

public class MyDownLoadView extends MyAbstratViewHolder<DownloadBean>
        implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Count of records in the bound course, refreshed by each setData. Index runs from 0 to size -
     * 1.
     */
    int size;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * row.
     */
    private Handler handler;
    @ViewInject(R.id.ll_all)
    private LinearLayout ll_all;
    @ViewInject(R.id.iv_thumb)
    private ImageView iv_thumb;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_download_speed)
    private TextView tv_download_speed;
    @ViewInject(R.id.ll_state)
    private LinearLayout ll_state;
    @ViewInject(R.id.tv_state)
    private TextView tv_state;
    @ViewInject(R.id.progressbar)
    private ProgressBar progressbar;
    @ViewInject(R.id.tv_size)
    private TextView tv_size;
    @ViewInject(R.id.iv_start_btn)
    private ImageView iv_start_btn;
    @ViewInject(R.id.view_state)
    private View view_state;
    @ViewInject(R.id.tv_index)
    private TextView tv_index;

    @ViewInject(R.id.ck)
    private CheckBox ck;
    @ViewInject(R.id.rl_check)
    private RelativeLayout rl_check;
    private Context mContext;
    private RxDownload mRxDownload;
    private Disposable mDisposable;
    private DownloadEvent d_Event;
    private DownloadStatus status;
    private DownloadController mDownloadController;
    private DownloadBean mData;
    private MyItemClickListener myItemClickListener;
    private MyItemLongClickListener myItemLongClickListener;
    private DownloadCheckboxClickListener checkboxClickListener;
    /**
     * Record being tracked. It is kept when the same bean is bound again and reset to 0 for a
     * different bean.
     */
    private int index = 0;
    /**
     * oldtime and oldsize hold the clock and byte count of the previous drawn tick. Speed is
     * computed only once oldtime is non-zero, so the first tick shows the initial speed text.
     */
    private long oldtime = 0;
    private long nowtime = 0;
    private long nowsize = 0;
    private long oldsize = 0;
    /**
     * Sum of the total sizes of records already completed in this course.
     */
    private long currtSize=0;
    /**
     * Combined progress (completed totals plus current bytes) at the last drawn tick. The bar is
     * only updated when the new combined value is not lower than this.
     */
    private int oldPro=0;
    /**
     * Set when the timer is scheduled; only release clears it, so later events do not create more
     * timers.
     */
    private boolean scheduled;
public MyDownLoadView(ViewGroup parent, MyItemClickListener listener,
                      MyItemLongClickListener myItemLongClickListener, DownloadCheckboxClickListener checkboxClickListener) {
    super(parent, R.layout.download_listitem);
    // Injection must run before the controller is built, because the controller receives tv_state
    // and iv_start_btn, which are only filled by this call.
    x.view().inject(this, itemView);
    mContext = parent.getContext();
    mRxDownload = RxDownload.getInstance().context(mContext);
    mDownloadController = new DownloadController(tv_state, iv_start_btn);
    myItemClickListener = listener;
    this.myItemLongClickListener = myItemLongClickListener;
    this.checkboxClickListener = checkboxClickListener;
    itemView.setOnClickListener(this);
    itemView.setOnLongClickListener(this);
    handler = new Handler();
}
    @Override
    public void setData(DownloadBean data) {
        // Compared by reference, not equals, so the same bean instance keeps its index and
        // progress counters.
        if (data != mData) {
            // A row bound to another course starts at that course's first record.
            index = 0;
            currtSize = 0;
            oldPro = 0;
        }
        mData = data;
        // Index must be valid for the record list, so a course needs at least one record.
        x.image().bind(iv_thumb, mData.getDownloadRecords().get(index).getPicUrl(), Constant.thumb_options);
        tv_title.setText(mData.getDownloadRecords().get(index).getTitle());
        ck.setChecked(mData.isChecked());
        if (mData.isEdit()) {
            rl_check.setVisibility(View.VISIBLE);
        } else {
            rl_check.setVisibility(View.GONE);
        }
        size = mData.getDownloadRecords().size();
        if (mData.isDownload()) {
            ll_state.setVisibility(View.GONE);
            view_state.setVisibility(View.GONE);
            progressbar.setVisibility(View.GONE);
            tv_download_speed.setVisibility(View.GONE);
            tv_size.setText(Utils.formatSize(mData.getTotalsize()));
            if (size == 1) {
                tv_index.setVisibility(View.GONE);
            } else {
                tv_index.setVisibility(View.VISIBLE);
                // A finished course of 3 records shows 3/3.
                tv_index.setText(size + "/" + size);
            }

        } else {
            ll_state.setVisibility(View.VISIBLE);
            view_state.setVisibility(View.VISIBLE);
            progressbar.setVisibility(View.VISIBLE);
            progressbar.setIndeterminate(false);
            tv_download_speed.setVisibility(View.VISIBLE);
            if (size == 1) {
                tv_index.setVisibility(View.GONE);
            } else {
                // Shows the tracked record one-based: index 1 of 3 records gives 2/3.
                tv_index.setText((index + 1) + "/" + size);
            }
            resetData();
        }

    }


    private void resetData() {
        // Disposing first keeps at most one status subscription per row, even when resetData runs
        // again on a stall, after a pause, or on the next record.
        Utils.dispose(mDisposable);
        mDisposable = mRxDownload.receiveDownloadStatus(mData.getDownloadRecords().get(index).getUrl())
                .subscribe(new Consumer<DownloadEvent>() {
                    @Override
                    public void accept(DownloadEvent downloadEvent) throws Exception {
                        mDownloadController.setEvent(downloadEvent);
                        d_Event = downloadEvent;
                        status = downloadEvent.getDownloadStatus();
                        // A FAILED event carries an error, which is only logged; the progress step
                        // still runs.
                        if (downloadEvent.getFlag() == DownloadFlag.FAILED) {
                            Throwable throwable=downloadEvent.getError();
                            Log.w("TAG",throwable);
                        }
                        updateProgressStatus();
                    }
                });

    }

    /**
     * Daemon timer, so it does not keep the process alive; its task only posts to the handler,
     * because views must be touched on the main thread. A new one is made for each scheduling.
     */
    private Timer timer;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // COMPLETED means the current record finished: show it full, then either stop after
            // the last record or move index on and resubscribe.
            if (d_Event.getFlag() == DownloadFlag.COMPLETED) {
                // Sizes are cast to int because the progress bar works in int.
                progressbar.setMax((int) status.getTotalSize());
                progressbar.setProgress((int) status.getDownloadSize());
                tv_size.setText(Utils.formatSize(status.getDownloadSize()) + "/"
                        + Utils.formatSize(status.getTotalSize()));
                // For example, when a first record of 100 bytes completes, currtSize goes from 0
                // to 100 before the second record is tracked.
                currtSize = currtSize + status.getTotalSize();
                if (index == size - 1) {
                    timer.cancel();
                    // The row's adapter position is handed to DownloadingFragment once the last
                    // record completes.
                    DownloadingFragment.notifyThis(getPosition());

                    // The timer is cancelled while scheduled stays true, so no new timer starts
                    // until release.
                    handler.removeCallbacks(runnable);
                } else {
                    index++;
                    if (size==1){
                        tv_index.setVisibility(View.GONE);
                    }else{
                        tv_index.setText((index + 1) + "/" + size);
                    }

                    // The timer keeps running and the next tick reads the new record's events.
                    resetData();
                }

            } else {
                nowsize = status.getDownloadSize();
                nowtime = System.currentTimeMillis();
                // No growth since the last tick while the network is up and the flag is not PAUSED
                // is treated as stalled, and the status subscription is rebuilt.
                if (AppUtil.isNetworkAvailable(mContext) &&
                        (nowsize - oldsize == 0)&&d_Event.getFlag()!=DownloadFlag.PAUSED) {
                    resetData();
                } else {
                    progressbar.setMax((int) status.getTotalSize());
                    // With currtSize 100 and oldPro 180, a tick at 90 bytes gives 190, so the bar
                    // moves; a tick at 70 gives 170, so it stays.
                    if ((int)(nowsize+currtSize)>=oldPro){
                        progressbar.setProgress((int) nowsize);
                    }
                    tv_size.setText(Utils.formatSize(nowsize)
                            + "/"
                            + Utils.formatSize(status
                            .getTotalSize()));
                    if (oldtime != 0 && nowtime != 0) {
                        // Bytes per millisecond, truncated by long division, then times 1000. For
                        // example, 250000 bytes in 500 ms gives 500, which is 500000 B/s, while
                        // 400 bytes in 500 ms gives 0.
                        speed = Utils
                                .formatSpeed(((nowsize - oldsize) / (nowtime - oldtime)) * 1000);
                    }
                    // A negative value appears when nowsize drops below oldsize, as when tracking
                    // moves to a new record that starts from fewer bytes.
                    if (speed.contains("-")) {
                        tv_download_speed.setText("0.00B/s");
                    } else {
                        tv_download_speed.setText(speed);
                    }
                    oldsize = nowsize;
                    oldtime = nowtime;
                    // oldsize, oldtime and oldPro are only updated on drawn ticks, not on the
                    // stall branch.
                    oldPro= (int) (nowsize+currtSize);

                }

            }

        }
    };


    /**
     * Shown as the speed until two ticks have been drawn.
     */
    private String speed = "0.00b/s";


    private void updateProgressStatus() {
        // Schedules the timer on the first status event: first run after 100 ms, then every 500 ms.
        if (!scheduled) {
            scheduled = true;
            timer = new Timer(true);
            timer.schedule(new TimerTask() {
                public void run() {
                    handler.post(runnable);
                }
            }, 100,500);
        }
    }

    /**
     * Stops the row's timer and status subscription when the list lets the row go; binding the
     * row again subscribes and schedules anew.
     */
    public void release() {
        if (timer != null) {
            timer.cancel();
        }
        scheduled = false;
        handler.removeCallbacks(runnable);
        Utils.dispose(mDisposable);
    }


    @Override
    public void onClick(View v) {
        // The adapter position is passed so the listener can find the entry.
        myItemClickListener.onItemClick(v, getPosition());
    }

    @Override
    public boolean onLongClick(View v) {
        myItemLongClickListener.onItemLongClick(v, getPosition());
        // Returning false leaves the long press unconsumed.
        return false;
    }

    /**
     * xUtils routes clicks on the checkbox and start button here once the constructor's injection
     * has run.
     */
    @Event({R.id.ck, R.id.iv_start_btn})
    private void myClick(View v) {
        switch (v.getId()) {
            case R.id.ck:
                // The checkbox is not toggled here; the listener receives the position and
                // decides.
                checkboxClickListener.ckOnclick(getPosition());
                break;
            case R.id.iv_start_btn:
                // The controller picks start, pause or cancel from the last event it was given in
                // the status subscriber.
                mDownloadController.handleClick(new DownloadController.Callback() {
                    @Override
                    public void startDownload() {
                        start();
                    }

                    @Override
                    public void pauseDownload() {
                        pause();
                    }

                    @Override
                    public void cancelDownload() {
                        cancel();
                    }

                    @Override
                    public void install() {
                    }
                });

                break;
            default:
                break;
        }
    }


    private void start() {
        // One mission is built and submitted for each record of the course, all under the same
        // course id and save path.
        for (int i = 0; i < size; i++) {
            DownloadMission downloadMission = new DownloadMission();
            downloadMission.setTitle(mData.getDownloadRecords().get(i).getTitle());
            downloadMission.setSavePath(Constant.Download_Path);
            downloadMission.setPicUrl(mData.getDownloadRecords().get(i).getPicUrl());
            downloadMission.setUrl(mData.getDownloadRecords().get(i).getUrl());
            downloadMission.setSaveName(AppUtil.getSaveNameByUrl(mData.getDownloadRecords().get(i).getUrl()));
            downloadMission.setCourseId(mData.getC_id());
            downloadMission.setCourseJson(mData.getDownloadRecords().get(i).getCoursejson());
            // Storage permission is requested separately for each mission.
            RxPermissions.getInstance(mContext)
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .doOnNext(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            if (!aBoolean) {
                                // Throwing turns a denial into an error, so the chain ends in the
                                // error consumer below.
                                throw new RuntimeException("no permission");
                            }
                        }
                    })
                    .compose(mRxDownload.transformService(downloadMission))
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object o) throws Exception {
                            // The toast is shown on each emission, so a course with several
                            // records can show it several times.
                            Toast.makeText(mContext, "下载开始", Toast.LENGTH_SHORT).show();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Denied: this mission is skipped.
                        }
                    });
        }
    }


    private void pause() {
        // Every record of the course is paused, not just the tracked one.
        for (int i = 0; i < size; i++) {
            mRxDownload.pauseServiceDownload(mData.getDownloadRecords().get(i).getUrl())
                    .subscribe();
        }
        // Resubscribing to the tracked record lets the controller and the row pick up its new
        // status.
        resetData();


    }

    private void cancel() {
        // Only the record at index is cancelled.
        mRxDownload.cancelServiceDownload(mData.getDownloadRecords().get(index).getUrl()).subscribe();


    }

    private void delete() {
        // Deletes only the record at index, passing true as the second argument, and stops the
        // status subscription when the call emits.
        mRxDownload.deleteServiceDownload(mData.getDownloadRecords().get(index).getUrl(), true)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        Utils.dispose(mDisposable);
                    }
                });
    }

}
