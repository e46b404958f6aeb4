// Stand-in for CheckVersionLib v2's DownloadBuilder: takes the version query's answer, shows the app's dialog for
// it, and on its commit view downloads the APK into the download path and opens the installer.
package com.allenliu.versionchecklib.v2.builder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.allenliu.versionchecklib.v2.callback.CustomVersionDialogListener;
import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener;
import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadBuilder {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final RequestVersionListener requestVersionListener;
    private CustomVersionDialogListener customVersionDialogListener;
    private ForceUpdateListener forceUpdateListener;
    private String downloadAPKPath;
    private boolean forceRedownload;
    private boolean showDownloadingDialog;
    private boolean showDownloadFailDialog;
    private Context context;
    private UIData uiData;

    DownloadBuilder(RequestVersionListener requestVersionListener) {
        this.requestVersionListener = requestVersionListener;
    }

    public DownloadBuilder setCustomVersionDialogListener(CustomVersionDialogListener customVersionDialogListener) {
        this.customVersionDialogListener = customVersionDialogListener;
        return this;
    }

    public DownloadBuilder setForceUpdateListener(ForceUpdateListener forceUpdateListener) {
        this.forceUpdateListener = forceUpdateListener;
        return this;
    }

    /** The folder the APK is saved in. */
    public DownloadBuilder setDownloadAPKPath(String downloadAPKPath) {
        this.downloadAPKPath = downloadAPKPath;
        return this;
    }

    /** Whether an APK already in the download path is fetched again. */
    public DownloadBuilder setForceRedownload(boolean forceRedownload) {
        this.forceRedownload = forceRedownload;
        return this;
    }

    public DownloadBuilder setShowDownloadingDialog(boolean showDownloadingDialog) {
        this.showDownloadingDialog = showDownloadingDialog;
        return this;
    }

    public DownloadBuilder setShowDownloadFailDialog(boolean showDownloadFailDialog) {
        this.showDownloadFailDialog = showDownloadFailDialog;
        return this;
    }

    /** Shows the update dialog in the given context once the version query has offered an update. */
    public void excuteMission(Context context) {
        this.context = context;
        if (uiData != null) {
            showVersionDialog();
        }
    }

    void requestVersion(final String url) {
        new Thread() {
            @Override
            public void run() {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    fetch(url, out, null);
                    final String body = out.toString("UTF-8");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            uiData = requestVersionListener.onRequestVersionSuccess(body);
                            if (uiData != null && context != null) {
                                showVersionDialog();
                            }
                        }
                    });
                } catch (final IOException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            requestVersionListener.onRequestVersionFailure(e.getMessage());
                        }
                    });
                }
            }
        }.start();
    }

    private void showVersionDialog() {
        final Dialog dialog = customVersionDialogListener.getCustomVersionDialog(context, uiData);
        dialog.findViewById(idOf("versionchecklib_version_dialog_commit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                download();
            }
        });
        View cancel = dialog.findViewById(idOf("versionchecklib_version_dialog_cancel"));
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (forceUpdateListener != null) {
                        forceUpdateListener.onShouldForceUpdate();
                    }
                }
            });
        }
        dialog.show();
    }

    private int idOf(String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    private void download() {
        String name = Uri.parse(uiData.getDownloadUrl()).getLastPathSegment();
        final File apk = new File(downloadAPKPath, name == null ? "update.apk" : name);
        if (apk.exists() && !forceRedownload) {
            install(apk);
            return;
        }
        // Progress shows only in this dialog; CheckVersionLib also shows a notification by
        // default.
        final ProgressDialog progress = showDownloadingDialog ? new ProgressDialog(context) : null;
        if (progress != null) {
            progress.setTitle(uiData.getTitle());
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress.setCancelable(false);
            progress.show();
        }
        new Thread() {
            @Override
            public void run() {
                boolean done;
                try {
                    apk.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(apk);
                    try {
                        fetch(uiData.getDownloadUrl(), out, progress);
                    } finally {
                        out.close();
                    }
                    done = true;
                } catch (IOException e) {
                    apk.delete();
                    done = false;
                }
                final boolean ok = done;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progress != null) {
                            progress.dismiss();
                        }
                        if (ok) {
                            install(apk);
                        } else if (showDownloadFailDialog) {
                            showFailDialog();
                        }
                    }
                });
            }
        }.start();
    }

    private void showFailDialog() {
        new AlertDialog.Builder(context)
                .setMessage("下载失败")
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        download();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /** GETs the URL into out; progress, if given, gets the percentage on the main thread. */
    private void fetch(String url, OutputStream out, final ProgressDialog progress) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            long total = conn.getContentLength();
            long read = 0;
            int shown = 0;
            InputStream in = conn.getInputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                read += n;
                final int percent = total > 0 ? (int) (read * 100 / total) : 0;
                if (progress != null && percent != shown) {
                    shown = percent;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progress.setProgress(percent);
                        }
                    });
                }
            }
        } finally {
            conn.disconnect();
        }
    }
}
