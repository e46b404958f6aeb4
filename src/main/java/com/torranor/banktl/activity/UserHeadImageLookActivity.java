/*
 * Shows the user's avatar at full screen width in a zoomable view, and replaces it with a new
 * picture. The edit button opens HeadPicEditDialog, and results are handled under request code 3,
 * with a content Uri, or 4, with a photo at the fixed head_img.png path. In both cases the picture
 * is downscaled and rotated into the bitmap field, then a handler message runs updateHeadImg.
 * updateHeadImg compresses the bitmap to that same file and uploads it. A successful upload
 * redisplays the returned URL and passes it to UserActivity.setNewAvatar, and the file is deleted
 * again in onDestroy.
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;

import com.torranor.banktl.R;
import com.torranor.banktl.base.APPManager;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.util.AppUtil;
import com.torranor.banktl.util.PictureUtil;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.dialog.HeadPicEditDialog;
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

@ContentView(R.layout.tl_user_head_image_look)
public class UserHeadImageLookActivity extends Activity {

    private UserHeadImageLookActivity mActivity;
    /**
     * Set only by the edit click and dismissed in onActivityResult.
     */
    private Dialog dialog;

    /**
     * Reused for every upload; uploadAvatar clears its parameters before each post.
     */
    private RequestParams params = new RequestParams("https://college-app.example/app/index.php?c=User&a=setAvatarAction");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        APPManager.getInstance().pushOneActivity(this);
        x.view().inject(mActivity);
        setImage(""+getIntent().getStringExtra("avatar"));
    }

    /**
     * path plus picName is the single file shared by the code-4 photo, the compressed upload and
     * the cleanup in onDestroy.
     */
    private String path = Environment.getExternalStorageDirectory().getAbsolutePath();
    private String picName = "head_img.png";
    @ViewInject(R.id.iv_user_head_img_show)
    private SubsamplingScaleImageView iv_user_head_img_show;
    @ViewInject(R.id.rl_user_head_img_edit)
    private RelativeLayout rl_user_head_img_edit;
    @ViewInject(R.id.rl_user_title_back)
    private RelativeLayout rl_user_title_back;

    @Event({R.id.rl_user_head_img_edit, R.id.rl_user_title_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_user_head_img_edit:
                dialog = new HeadPicEditDialog(mActivity);
                dialog.show();
                break;
            case R.id.rl_user_title_back:
                finish();
                break;
        }
    }

    /**
     * Reads only the image bounds, without decoding pixels, to get its width, then sets the scale
     * to screen width divided by image width. For example, a 1080 px screen and a 540 px image
     * give 2.0. That scale is also the minimum, so the image cannot shrink below full width, and
     * it is anchored at the top-left.
     */
    private void setImage(String url) {
        x.image().loadFile(url, null, new Callback.CacheCallback<File>() {
            @Override
            public boolean onCache(File result) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(result.getAbsolutePath(), options);
                float scale = new Float(AppUtil.getDisplayMetrics(mActivity).widthPixels) / new Float(options.outWidth);
                iv_user_head_img_show.setMinScale(scale);
                iv_user_head_img_show.setImage(ImageSource.uri(Uri.fromFile(result)), new ImageViewState(scale, new PointF(0, 0), 0));
                // Returning false does not accept the cached copy as final, so the request
                // continues and onSuccess repeats the same display with its result.
                return false;
            }

            @Override
            public void onSuccess(File result) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(result.getAbsolutePath(), options);
                float scale = new Float(AppUtil.getDisplayMetrics(mActivity).widthPixels) / new Float(options.outWidth);
                iv_user_head_img_show.setMinScale(scale);
                iv_user_head_img_show.setImage(ImageSource.uri(Uri.fromFile(result)), new ImageViewState(scale, new PointF(0, 0), 0));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing happens unless the result is RESULT_OK, and in that case the edit dialog also
        // stays open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3:
                    // A null intent for code 3 is skipped, but the dialog is still dismissed
                    // below.
                    if (data != null) {
                        SimpleHUD.showLoadingMessage(mActivity, "请稍后...", true);
                        Uri originalUri = data.getData();
                        fpath = changeUriToPath(originalUri);
                        // The picture is downscaled first, then rotated by the degree PictureUtil
                        // reads for the same path.
                        int degree = PictureUtil.readPictureDegree(fpath);
                        bitmap = PictureUtil.getSmallBitmap(fpath);
                        bitmap = PictureUtil.rotateBitmap(bitmap, degree);
                        // The handler runs updateHeadImg later, on the thread that created it,
                        // after this method has returned.
                        handler.sendEmptyMessage(0);
                    }
                    break;

                case 4:
                    // 判断存储卡是否可以用，可用进行存储
                    String status = Environment.getExternalStorageState();
                    // If external storage is not mounted, no upload happens and only the dialog is
                    // dismissed.
                    if (status.equals(Environment.MEDIA_MOUNTED)) {
                        SimpleHUD.showLoadingMessage(mActivity, "请稍后...", true);
                        bitmap = PictureUtil.getSmallBitmap(path + File.separator + picName);
                        int degree = PictureUtil.readPictureDegree(path + File.separator + picName);
                        bitmap = PictureUtil.rotateBitmap(bitmap, degree);
                        handler.sendEmptyMessage(0);
                    }
                    break;
            }
            dialog.dismiss();
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private String fpath;
    private Bitmap bitmap;

    /**
     * Looks up the MediaStore DATA column for the Uri and returns the first row, so the query must
     * return at least one row.
     */
    private String changeUriToPath(Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};

        Cursor actualImageCursor = getContentResolver().query(uri, proj, null, null, null);

        int actual_image_column_index = actualImageCursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        actualImageCursor.moveToFirst();
        return actualImageCursor.getString(actual_image_column_index);
    }

    /**
     * Created with the activity, so it is tied to the main thread's Looper; message 0 is the only
     * case it handles.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    updateHeadImg();
                    break;
            }
        }
    };

    private void updateHeadImg() {
        // Any old file is removed first, so the upload holds only the new compressed image.
        File file = new File(path, picName);
        if (file.exists())
            file.delete();

        PictureUtil.compressBmpToFile(bitmap, file);
        uploadAvatar(file);
    }

    private void uploadAvatar(File file) {
        // Multipart is needed to send the file body; clearing the parameters stops the token and
        // file from a previous upload from being sent again.
        params.setMultipart(true);
        params.clearParams();
        params.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
        params.addBodyParameter("avatar", file);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The loading HUD shown in onActivityResult is dismissed before the response is
                // parsed.
                SimpleHUD.dismiss();
                try {
                    JSONObject obj = new JSONObject(result);
                    String code = obj.getString("code");
                    if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                        SimpleHUD.showInfoMessage(mActivity, "设置成功");
                        // The server returns the new avatar URL under data.avatar, and both this
                        // screen and the profile page are updated with it.
                        String newAvatar = obj.getJSONObject("data").getString("avatar");
                        // 加载图片
                        setImage(""+newAvatar);
                        // 设置首页头像
                        UserActivity.setNewAvatar(newAvatar);
                    } else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                        // The login screen opens while this screen stays in the back stack.
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    } else {
                        SimpleHUD.showInfoMessage(mActivity, obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network error the HUD is closed without any message; on a cancel it is not
                // closed.
                ex.printStackTrace();
                SimpleHUD.dismiss();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the temporary picture once the screen is destroyed, whether or not an upload
        // succeeded.
        File file = new File(path, picName);
        if (file.exists())
            file.delete();
    }
}
