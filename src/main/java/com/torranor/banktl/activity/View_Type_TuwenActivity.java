/*
 * Shows one study image full-width with pinch zoom and, for items not yet studied, reports
 * completion to the server after a set number of seconds. newData picks the image source: a
 * completed download record is opened from disk, and anything else is loaded over the network with
 * xUtils. A delayed Runnable on a Handler triggers setXuexiOver, and a success reply sets isxuexi.
 * That flag controls exit: leaving early while online asks for confirmation, and every exit path
 * returns the flag to the caller as the "isover" extra. If the login has expired, the completion
 * request is retried on the next onResume.
 */
package com.torranor.banktl.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;

import com.torranor.banktl.R;
import com.torranor.banktl.base.APPManager;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.util.AppUtil;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.dialog.AlertDialog;
import com.torranor.banktl.view.dialog.SimpleHUD;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import zlc.season.rxdownload2.RxDownload;
import zlc.season.rxdownload2.db.DataBaseHelper;
import zlc.season.rxdownload2.entity.DownloadFlag;
import zlc.season.rxdownload2.entity.DownloadRecord;

/**
 * Expects the intent extras "url", and optionally "isover", "time" (seconds) and "id"; it finishes
 * with RESULT_OK and an "isover" extra.
 */
@ContentView(R.layout.view_type_tuwen_activity)
public class View_Type_TuwenActivity extends AppCompatActivity {
    @ViewInject(R.id.scale_imageview)
    private SubsamplingScaleImageView scale_imageview;

    private String url;
    /**
     * Ratio of screen width to image width, so that the image's width fills the screen at the
     * minimum zoom.
     */
    private float scale;
    private DataBaseHelper mDb;
    /**
     * True once the item counts as studied, either from the launching intent or after the server
     * accepts the completion request.
     */
    private boolean isxuexi;
    private String id = "";
    /**
     * Set when completion failed because the login expired, so onResume retries once the user
     * comes back from the login screen.
     */
    private boolean needrefresh = false;
    private AlertDialog t_dialog;
    private int studytime;
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            setXuexiOver();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        APPManager.getInstance().pushOneActivity(this);
        newData();
    }

    private void newData() {
        mDb = DataBaseHelper.getSingleton(this);
        url = getIntent().getStringExtra("url");
        isxuexi = getIntent().getBooleanExtra("isover", true);
        if (!isxuexi) {
            studytime = getIntent().getIntExtra("time", 0);
            id = getIntent().getStringExtra("id");
            // The time extra is in seconds, so 30 posts the runnable after 30000 ms; a missing
            // value gives 0 and posts it at once.
            handler.postDelayed(runnable, studytime * 1000);
        }
        SimpleHUD.showLoadingMessage(this, "loading...", true);
        scale_imageview
                .setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);
        // Only a record flagged COMPLETED is read from disk; a partial download or no record at
        // all goes to the network.
        if (mDb.recordExists(url)) {
            DownloadRecord record = mDb.readSingleRecord(url);
            if (record.getFlag() == DownloadFlag.COMPLETED) {
                loadLocal(record);
            } else {
                loadNet();
            }
        } else {
            loadNet();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared right after the retry, so a later resume sends no further requests.
        if (needrefresh) {
            setXuexiOver();
            needrefresh = false;
        }
    }

    private void loadLocal(DownloadRecord record) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // Reads only the image's size into outWidth and outHeight, without loading the pixels,
        // which is enough to work out the scale.
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(
                RxDownload.getInstance().context(this)
                        .getRealFiles(record.getSaveName(), record.getSavePath())[0].getAbsolutePath(),
                newOpts);// 此时返回bm为空
        // For example, a 1080-pixel-wide screen and a 540-pixel-wide image give 2.0, so the zoom
        // range is 2.0 to 3.0.
        scale = new Float(
                AppUtil.getDisplayMetrics(this).widthPixels)
                / new Float(newOpts.outWidth);
        scale_imageview.setMinScale(scale);
        scale_imageview.setMaxScale(scale + 1);
        Uri uri = Uri
                .fromFile(RxDownload.getInstance().context(this)
                        .getRealFiles(record.getSaveName(), record.getSavePath())[0]);

        // The image opens at the fitted scale, so the user starts at the lowest zoom.
        scale_imageview.setImage(ImageSource.uri(uri), new ImageViewState(
                scale, new PointF(0, 0), 0));
        SimpleHUD.dismiss();
    }

    private void loadNet() {
        // onCache and onSuccess run the same sizing and display steps on the file they receive.
        x.image().loadFile(url, null, new Callback.CacheCallback<File>() {
            @Override
            public boolean onCache(File result) {
                BitmapFactory.Options newOpts = new BitmapFactory.Options();
                newOpts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(result.getAbsolutePath(), newOpts);// 此时返回bm为空
                scale = new Float(
                        AppUtil.getDisplayMetrics(View_Type_TuwenActivity.this).widthPixels)
                        / new Float(newOpts.outWidth);
                scale_imageview.setMinScale(scale);
                scale_imageview.setMaxScale(scale + 1);
                Uri uri = Uri.fromFile(result);
                scale_imageview.setImage(ImageSource.uri(uri),
                        new ImageViewState(scale, new PointF(0, 0), 0));
                SimpleHUD.dismiss();
                return false;
            }

            @Override
            public void onSuccess(File result) {
                BitmapFactory.Options newOpts = new BitmapFactory.Options();
                newOpts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(result.getAbsolutePath(), newOpts);// 此时返回bm为空
                scale = new Float(
                        AppUtil.getDisplayMetrics(View_Type_TuwenActivity.this).widthPixels)
                        / new Float(newOpts.outWidth);
                scale_imageview.setMinScale(scale);
                scale_imageview.setMaxScale(scale + 1);
                Uri uri = Uri.fromFile(result);
                scale_imageview.setImage(ImageSource.uri(uri),
                        new ImageViewState(scale, new PointF(0, 0), 0));
                SimpleHUD.dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure only the loading overlay is hidden, and the view stays empty.
                SimpleHUD.dismiss();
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
     * A tap on the image follows the same exit path as the back key.
     */
    @Event({R.id.scale_imageview})
    private void myClick(View v) {
        switch (v.getId()) {
            case R.id.scale_imageview:
                exit();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pending completion request is removed, so it is not sent after the screen closes
        // early.
        scale_imageview.recycle();
        mDb.closeDataBase();
        handler.removeCallbacks(runnable);
    }

    // 标记学习完成
    private void setXuexiOver() {
        // Sends the token and item id; only the success code sets isxuexi, which lets exit skip
        // the confirmation and makes the returned result report the item as done.
        RequestParams requestParams = new RequestParams("https://school.example/app/index.php?c=Kecheng&a=setxuexifileoverAction");
        requestParams.addParameter("token", SP.getParam(this,
                "user_token", "").toString());
        requestParams.addParameter("id", id);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    String code = obj.getString("code");
                    if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                        isxuexi = true;
                    } else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                        // The flag makes onResume send the request again after the user returns
                        // from the login screen.
                        needrefresh = true;
                        startActivity(new Intent(
                                View_Type_TuwenActivity.this,
                                LoginActivity.class));
                    } else if(code.equals(Constant.REQUEST_ERROR_CODE)){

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
     * Offline, or once the item is done, the screen closes at once; online and still unfinished,
     * it asks first.
     */
    private void exit() {
        if(AppUtil.isNetworkAvailable(this)) {
            if (isxuexi) {
                setBackData();
                supportFinishAfterTransition();
            } else {
                showAlertDialog();
            }
        } else {
            setBackData();
            supportFinishAfterTransition();
        }
    }

    /**
     * The caller gets RESULT_OK and the current isxuexi as the boolean extra "isover".
     */
    private void setBackData(){
        Bundle bundle = new Bundle();
        bundle.putBoolean("isover", isxuexi);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
    }

    private void showAlertDialog() {
        // The dialog is built once and reused until it is dismissed, when the listener below
        // clears the field so the next exit builds it again.
        if (t_dialog == null) {
            t_dialog = new AlertDialog(this);
            t_dialog.setTitle("掐指一算你还没学完,确定退出吗?");
            t_dialog.setPositiveClickListener(new AlertDialog.onPositiveClickListener() {
                @Override
                public void onPositiveClick() {
                    closeDialog();
                    setBackData();
                    supportFinishAfterTransition();
                }
            });
            t_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    t_dialog = null;
                }
            });
            t_dialog.setNegativeClickListener(new AlertDialog.onNegativeClickListener() {
                @Override
                public void onNegativeClick() {
                    closeDialog();
                }
            });
        }
        t_dialog.show();
    }

    private void closeDialog() {
        // superDismiss runs only while the dialog's context is valid and the dialog is showing;
        // the field is cleared in every case.
        if (t_dialog != null && t_dialog.isContextValid() && t_dialog.isShowing()) {
            t_dialog.superDismiss();
        }
        t_dialog = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Only the first key-down of a back press goes to exit and is consumed; repeat events from
        // holding the key, and all other keys, go to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            exit();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
