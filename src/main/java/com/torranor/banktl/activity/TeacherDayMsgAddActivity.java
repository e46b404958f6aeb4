/*
 * Collects the text and up to four pictures of a wall message and posts them, with the type id and
 * title passed in as intent extras, as one multipart request. The same selectList instance is used
 * by the grid adapter, the picture picker and upload(). When the picker returns, a new list
 * replaces it and is handed back to the adapter. Submitting checks for text and then calls
 * upload(), which makes compressed copies of the pictures and posts them. A success code flags the
 * wall list for reload, returns RESULT_OK and closes the screen.
 */
package com.torranor.banktl.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.adpter.QuestionDetailGridImageAdapter;
import com.torranor.banktl.base.APPManager;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.util.PictureUtil;
import com.torranor.banktl.util.SP;
import com.torranor.banktl.view.FullyGridLayoutManager;
import com.torranor.banktl.view.dialog.SimpleHUD;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 发布老师日留言, step 2: the content and up to four pictures of a wall message whose title was given in
 * TeacherDayMsgAddTitleActivity.
 */
@ContentView(R.layout.tl_teacher_day_msg_add)
public class TeacherDayMsgAddActivity extends BaseActivity {
    /**
     * Holds this activity so the anonymous listeners and the HTTP callback can use it as their
     * Context, since inside them `this` is the inner object.
     */
    private TeacherDayMsgAddActivity mActivity;
    @ViewInject(R.id.btn_teacher_day_content_up)
    private TextView btn_teacher_day_content_up;
    @ViewInject(R.id.btn_teacher_day_content_submit)
    private TextView btn_teacher_day_content_submit;
    @ViewInject(R.id.et_teacher_day_input_content)
    private EditText et_teacher_day_input_content;
    @ViewInject(R.id.rv_teacher_day_pics)
    private RecyclerView rv_teacher_day_pics;
    private QuestionDetailGridImageAdapter adapter;
    /**
     * The current picture choice; it is replaced as a whole after each picker result, not edited
     * in place.
     */
    private List<LocalMedia> selectList;
    /**
     * Caps both the picker and the adapter's grid at four pictures.
     */
    private int maxSelectNum = 4;
    private String typeId;
    private String title;

    /**
     * Called when the grid's add tile is tapped. It opens an image-only, multiple-choice picker,
     * and selectionMedia(selectList) starts it with the current choices ticked. The picker's
     * result therefore replaces the whole list in onActivityResult.
     */
    private QuestionDetailGridImageAdapter.onAddPicClickListener onAddPicClickListener = new QuestionDetailGridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            PictureSelector.create(mActivity)
                    .openGallery(PictureMimeType.ofImage())
                    .theme(R.style.picture_default_style)
                    .maxSelectNum(maxSelectNum)
                    .minSelectNum(1)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .isGif(false)
                    .selectionMedia(selectList)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        APPManager.getInstance().pushOneActivity(this);
        typeId = getIntent().getStringExtra("typeId");
        title = getIntent().getStringExtra("title");
        selectList = new ArrayList<>();
        // A three-column grid for the chosen pictures and the add tile.
        rv_teacher_day_pics.setLayoutManager(new FullyGridLayoutManager(mActivity, 3, GridLayoutManager.VERTICAL, false));
        adapter = new QuestionDetailGridImageAdapter(mActivity, onAddPicClickListener);
        // The adapter shares this list instance, so it must be given the new list whenever
        // selectList is reassigned.
        adapter.setList(selectList);
        adapter.setSelectMax(maxSelectNum);
        rv_teacher_day_pics.setAdapter(adapter);
        adapter.setOnItemClickListener(new QuestionDetailGridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Previews from the tapped index across all chosen pictures.
                PictureSelector.create(mActivity).externalPicturePreview(position, selectList);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed picker result is handled; a cancelled pick leaves the current selection
        // as it was.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // This is a new list object, so the adapter would keep the old one without setList
            // below.
            selectList = PictureSelector.obtainMultipleResult(data);
            adapter.setList(selectList);
            adapter.notifyDataSetChanged();
        }
    }

    @Event(value = {R.id.btn_teacher_day_content_up, R.id.btn_teacher_day_content_submit})
    private void viewEvent(View v) {
        switch (v.getId()) {
            case R.id.btn_teacher_day_content_up:
                finish();
                break;
            case R.id.btn_teacher_day_content_submit:
                // Empty content shows an error and sends nothing. Pictures are optional, and with
                // an empty selectList only the text fields are posted.
                if (et_teacher_day_input_content.getText().toString().equals("")) {
                    SimpleHUD.showErrorMessage(mActivity, "请输入留言内容");
                    return;
                }
                upload();
                break;
        }
    }

    public void upload() {
        // The loading HUD is closed in onSuccess and onError.
        SimpleHUD.showLoadingMessage(mActivity, "提交中...", true);
        RequestParams params = new RequestParams("https://api.wall.example/campus/app/index.php?c=TeacherdayMessage&a=addTeacherdayMessageAction");
        // Multipart is needed to carry the picture files.
        params.setMultipart(true);
        // The session token comes from SP under "user_token", and is an empty string when none is
        // stored.
        params.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
        params.addParameter("typeid", typeId);
        params.addParameter("title", title);
        params.addParameter("content", et_teacher_day_input_content.getText().toString());
        // rotate and compress each picture into a copy in the cache; the person's own file stays as it is
        File dir = new File(getCacheDir(), "teacherday_upload");
        dir.mkdirs();
        // Each picture is decoded small, turned by the degree read from its file, then written as
        // pic_0.jpg … pic_3.jpg. Because names follow the index, every submit overwrites the
        // previous copies. Every file goes under the repeated field "pic[]", in selection order.
        for (int i = 0; i < selectList.size(); i++) {
            String fPath = selectList.get(i).getPath();
            Bitmap bitMap = PictureUtil.rotateBitmap(PictureUtil.getSmallBitmap(fPath), PictureUtil.readPictureDegree(fPath));
            File pic = new File(dir, "pic_" + i + ".jpg");
            PictureUtil.compressBmpToFile(bitMap, pic);
            params.addBodyParameter("pic[]", pic, null);
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                SimpleHUD.dismiss();
                try {
                    JSONObject obj = new JSONObject(result);
                    String code = obj.getString("code");
                    // The code is compared as a string with the constant; every other value falls
                    // through to the branches below.
                    if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                        SimpleHUD.showSuccessMessage(mActivity, "发布成功");
                        // The static flag tells TeacherExpressWallActivity to reload. RESULT_OK
                        // goes to whichever activity started this one for a result.
                        TeacherExpressWallActivity.isNeedRefresh = true;
                        setResult(RESULT_OK);
                        finish();
                    } else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
                        // On an expired login the login screen opens, and this screen stays open
                        // with its input underneath.
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    } else {
                        // Any other code shows the server's own msg text.
                        SimpleHUD.showInfoMessage(mActivity, obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On a network or server failure the HUD switches to an error, and the text and
                // pictures stay so the person can submit again.
                SimpleHUD.dismiss();
                SimpleHUD.showErrorMessage(mActivity, "上传失败，请稍后重试!");
            }

            // Nothing is needed here; the HUD is already closed in onSuccess and onError.
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
