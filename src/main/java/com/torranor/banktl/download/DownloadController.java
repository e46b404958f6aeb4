package com.torranor.banktl.download;

import android.widget.ImageView;
import android.widget.TextView;

import zlc.season.rxdownload2.entity.DownloadEvent;
import zlc.season.rxdownload2.entity.DownloadFlag;

/**
 * Keeps a download row's state text and action button in step with the latest DownloadEvent, and
 * turns a tap on the button into the action that fits that state: a running download pauses, a
 * queued one is cancelled, a finished one installs, anything else (new, paused, cancelled, failed,
 * deleted) starts.
 */
public class DownloadController {

    public interface Callback {
        void startDownload();

        void pauseDownload();

        void cancelDownload();

        void install();
    }

    private final TextView mStatusText;
    private final ImageView mActionImage;
    /**
     * Starts as NORMAL, so a tap before any event starts the download.
     */
    private int mFlag = DownloadFlag.NORMAL;

    public DownloadController(TextView statusText, ImageView actionImage) {
        mStatusText = statusText;
        mActionImage = actionImage;
    }

    /**
     * Call on every event before handleClick, which acts on the last flag stored here.
     */
    public void setEvent(DownloadEvent event) {
        mFlag = event.getFlag();
        String text;
        // The play icon is the default for every state in which a tap starts the download.
        int image = android.R.drawable.ic_media_play;
        switch (mFlag) {
            case DownloadFlag.WAITING:
                text = "等待中";
                // A queued download shows the pause icon, but a tap on it cancels.
                image = android.R.drawable.ic_media_pause;
                break;
            case DownloadFlag.STARTED:
                text = "下载中";
                image = android.R.drawable.ic_media_pause;
                break;
            case DownloadFlag.PAUSED:
                text = "已暂停";
                break;
            case DownloadFlag.CANCELED:
                text = "已取消";
                break;
            case DownloadFlag.FAILED:
                text = "下载失败";
                break;
            case DownloadFlag.COMPLETED:
                text = "已完成";
                image = android.R.drawable.stat_sys_download_done;
                break;
            case DownloadFlag.DELETED:
                text = "已删除";
                break;
            default:
                text = "未开始";
                break;
        }
        mStatusText.setText(text);
        mActionImage.setImageResource(image);
    }

    public void handleClick(Callback callback) {
        // This must stay in step with setEvent, so that the icon shown matches what a tap does.
        switch (mFlag) {
            case DownloadFlag.STARTED:
                callback.pauseDownload();
                break;
            case DownloadFlag.WAITING:
                callback.cancelDownload();
                break;
            case DownloadFlag.COMPLETED:
                callback.install();
                break;
            default:
                callback.startDownload();
                break;
        }
    }
}
