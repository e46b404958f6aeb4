/*
 * Bottom sheet for changing the avatar, with three buttons: close, take a photo, or pick from the
 * gallery. The camera and gallery buttons launch system activities through the hosting
 * UserHeadImageLookActivity with startActivityForResult. Their results arrive in that activity
 * under request codes 4 and 3. The dialog itself stays open for those two actions.
 */
package com.torranor.banktl.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.torranor.banktl.R;
import com.torranor.banktl.activity.UserHeadImageLookActivity;

import java.io.File;

/**
 * 头像编辑Dialog
 */
public class HeadPicEditDialog extends Dialog implements View.OnClickListener {

    /**
     * 系统头像
     */
    private Button dialog_sys_headpic;
    /**
     * 拍摄
     */
    private Button dialog_camera;
    /**
     * 从相册中选择
     */
    private Button dialog_album;
    /**
     * 设置头像的名字
     */
    private static final String PHOTO_FILE_NAME = "head_img.png";
    /**
     * Must be a UserHeadImageLookActivity, because onClick casts it on every click.
     */
    private Context context;

    public HeadPicEditDialog(Context context) {
        super(context, R.style.dialogHeadPicSetting);
        this.context = context;
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialogStyle); // 添加动画
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_headpic_setting);

        dialog_album = findViewById(R.id.dialog_album);
        dialog_camera = findViewById(R.id.dialog_camera);
        dialog_sys_headpic = findViewById(R.id.dialog_sys_headpic);

        dialog_album.setOnClickListener(this);
        dialog_camera.setOnClickListener(this);
        dialog_sys_headpic.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // The cast runs before the switch, so any click, including close, throws
        // ClassCastException if the dialog was built with another Context.
        UserHeadImageLookActivity activity = (UserHeadImageLookActivity) context;

        switch (v.getId()) {
            case R.id.dialog_sys_headpic:
                dismiss();
                break;
            case R.id.dialog_camera:
                // Proceeds only when external storage is mounted; otherwise a long toast asks for
                // an SD card.
                boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                if (sdCardExist) {
                    // 启动系统相机，照片写入外部存储根目录
                    Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The FileProvider authority is the package name plus ".provider" and must
                    // match a provider declared in the manifest, or getUriForFile throws. The
                    // target file is head_img.png at the external storage root.
                    Uri photoURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", new File(Environment.getExternalStorageDirectory().getAbsolutePath(), PHOTO_FILE_NAME));
                    // With EXTRA_OUTPUT set, the camera writes the full image to that file instead
                    // of returning a thumbnail.
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                    activity.startActivityForResult(captureIntent, 4);
                } else {
                    Toast.makeText(v.getContext(), "请插入sd卡", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.dialog_album:

                // Opens a picker over the shared external images collection.
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                pickIntent.setType("image/*");//查看类型
                pickIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                activity.startActivityForResult(pickIntent, 3);

                break;
        }
    }


}
