package com.torranor.banktl.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.PictureFileUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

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

//圈子提问
@ContentView(R.layout.tl_circle_ask_questions_input_content)
public class CircleAskQuestionsInputContentActivity extends Activity {
    private CircleAskQuestionsInputContentActivity mActivity;
    private QuestionDetailGridImageAdapter adapter;
    private List<LocalMedia> selectList;
    private int maxSelectNum = 4;
    private int chooseMode = PictureMimeType.ofImage();
    private boolean cb_mode = true;
    private int themeId;
    private String title;
    private String categoryId;
    @ViewInject(R.id.question_detail_recycler)
    private RecyclerView question_detail_recycler;
    @ViewInject(R.id.btn_ask_question_up)
    private TextView btn_ask_question_up;
    @ViewInject(R.id.btn_ask_question_submit)
    private TextView btn_ask_question_submit;
    @ViewInject(R.id.et_ask_question_input_content)
    private EditText et_ask_question_input_content;


    private QuestionDetailGridImageAdapter.onAddPicClickListener onAddPicClickListener = new QuestionDetailGridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            chooseMode = PictureMimeType.ofImage();
            PictureSelector.create(mActivity)
                    .openGallery(chooseMode)
                    .theme(themeId)
                    .maxSelectNum(maxSelectNum)
                    .minSelectNum(1)
                    .compress(true)
                    .imageSpanCount(4)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .previewImage(true)
                    .previewVideo(true)
                    .isCamera(true)
                    .isZoomAnim(true)
                    .glideOverride(260, 260)
                    .isGif(false)
                    .selectionMedia(selectList)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        APPManager.getInstance().pushOneActivity(this);
        title = getIntent().getStringExtra("title");
        categoryId = getIntent().getStringExtra("categoryId");
        mActivity = this;
        x.view().inject(this);
        themeId = R.style.picture_default_style;
        initData();
    }

    public void initData() {
        selectList = new ArrayList<>();
        question_detail_recycler.setLayoutManager(new FullyGridLayoutManager(mActivity, 3, GridLayoutManager.VERTICAL, false));
        adapter = new QuestionDetailGridImageAdapter(mActivity, onAddPicClickListener);
        adapter.setList(selectList);
        adapter.setSelectMax(maxSelectNum);
        question_detail_recycler.setAdapter(adapter);
        adapter.setOnItemClickListener(new QuestionDetailGridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                if (selectList.size() > 0) {
                    LocalMedia media = selectList.get(position);
                    String pictureType = media.getPictureType();
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    switch (mediaType) {
                        case 1:
                            // 预览图片
                            PictureSelector.create(mActivity).externalPicturePreview(position, selectList);
                            break;
                    }
                }
            }
        });
        // 获得存储权限后清空图片缓存
        RxPermissions permissions = new RxPermissions(mActivity);
        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            PictureFileUtils.deleteCacheDirFile(CircleAskQuestionsInputContentActivity.this.mActivity);
                        } else {
                            Toast.makeText(CircleAskQuestionsInputContentActivity.this.mActivity,
                                    getString(R.string.picture_jurisdiction), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    selectList = PictureSelector.obtainMultipleResult(data);
                    adapter.setList(selectList);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    public void upload() {
        SimpleHUD.showLoadingMessage(mActivity, "提交中...", true);
        RequestParams params = new RequestParams("https://api.example/app/index.php?c=Question&a=addQuestionAction");
        params.setMultipart(true);//不开并行传多张图片是第二个覆盖第一个
        params.addParameter("token", SP.getParam(mActivity, "user_token", "").toString());
        params.addParameter("category_id", categoryId);
        params.addParameter("content", et_ask_question_input_content.getText().toString());
        params.addParameter("title", title);
        for (int i = 0; i < selectList.size(); i++) {
            //先旋转图片，后压缩
            String fPath = selectList.get(i).getPath();
            File req_photo = new File(mActivity.getCacheDir(), "ask_" + i + ".jpg");
            int degree = PictureUtil.readPictureDegree(fPath);
            Bitmap smallbitMap = PictureUtil.getSmallBitmap(fPath);
            Bitmap bitMap = PictureUtil.rotateBitmap(smallbitMap, degree);
            PictureUtil.compressBmpToFile(bitMap, req_photo);
            params.addBodyParameter("pic[]", req_photo, null);
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                SimpleHUD.dismiss();
                try {
                    JSONObject obj = new JSONObject(result);
                    String code = obj.getString("code");
                    if (code.equals(Constant.REQUEST_SUCCESS_CODE)) {
                        SimpleHUD.showSuccessMessage(mActivity, "提交成功");
                        setResult(RESULT_OK);
                        CircleAskQuestionsInputContentActivity.this.finish();
                    } else if (code.equals(Constant.REQUEST_LOGIN_EXPIRED_CODE)) {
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
                SimpleHUD.dismiss();
                SimpleHUD.showErrorMessage(mActivity, "上传失败，请稍后重试!");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Event(value = {R.id.btn_ask_question_up, R.id.btn_ask_question_submit})
    private void viewEvent(final View v) {
        switch (v.getId()) {
            case R.id.btn_ask_question_up:
                finish();
                break;
            case R.id.btn_ask_question_submit:
                if (et_ask_question_input_content.getText().toString().equals("")) {
                    SimpleHUD.showErrorMessage(mActivity, "请输问题详情");
                    return;
                }
                upload();
                break;
        }

    }

}
