package com.torranor.banktl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.base.APPManager;
import com.torranor.banktl.fragment.QuestionAndAnswerFragment;
import com.torranor.banktl.view.dialog.SimpleHUD;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//圈子提问
@ContentView(R.layout.tl_circle_ask_questions_input_title_activity)
public class CircleAskQuestionsInputTitleActivity extends Activity {

    @ViewInject(R.id.btn_ask_question_continue)
    private TextView btn_ask_question_continue;
    @ViewInject(R.id.btn_ask_question_cancel)
    private TextView btn_ask_question_cancel;
    @ViewInject(R.id.et_ask_question_input_title)
    private EditText et_ask_question_input_title;
    private String categoryId;
    private final int requestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        APPManager.getInstance().pushOneActivity(this);
        categoryId = getIntent().getStringExtra("category_id");
        x.view().inject(this);
    }

    @Event(value = {R.id.btn_ask_question_cancel, R.id.btn_ask_question_continue})
    private void viewEvent(final View v) {
        switch (v.getId()) {
            case R.id.btn_ask_question_cancel:
                finish();
                break;
            case R.id.btn_ask_question_continue:
                String title = et_ask_question_input_title.getText().toString();
                if (title.equals("")) {
                    SimpleHUD.showErrorMessage(CircleAskQuestionsInputTitleActivity.this, "请输入标题");
                    return;
                }
                Intent intent = new Intent(this,CircleAskQuestionsInputContentActivity.class);
                intent.putExtra("title",title);
                intent.putExtra("categoryId",categoryId);
                startActivityForResult(intent,requestCode);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            setResult(RESULT_OK);
            QuestionAndAnswerFragment.start_refresh = true;
            finish();
        }

    }
}
