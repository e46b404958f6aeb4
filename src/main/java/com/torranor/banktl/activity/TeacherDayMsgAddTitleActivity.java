/*
 * Asks for a title before a Teacher's Day message is written. onCreate reads typeId from the
 * launching intent and picks the input hint from it. The submit button refuses an empty title,
 * then hands typeId and the title to TeacherDayMsgAddActivity with request code 101. When that
 * screen comes back with RESULT_OK, this one closes as well.
 */
package com.torranor.banktl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torranor.banktl.R;
import com.torranor.banktl.base.APPManager;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.tl_teacher_day_msg_add_title_activity)
public class TeacherDayMsgAddTitleActivity extends BaseActivity{

    /**
     * Kept as the Context for the toasts and the Intent built in viewEvent.
     */
    private TeacherDayMsgAddTitleActivity mActivity;

    @ViewInject(R.id.btn_teacher_day_title_up)
    private TextView btn_teacher_day_title_up;
    @ViewInject(R.id.btn_teacher_day_title_submit)
    private TextView btn_teacher_day_title_submit;
    @ViewInject(R.id.et_teacher_day_input_title)
    private EditText et_teacher_day_input_title;

    private String typeId ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        APPManager.getInstance().pushOneActivity(this);
        // typeId has to be supplied by the launcher, because it is compared straight away; "85"
        // selects the story hint and any other value selects the greeting hint.
        typeId = getIntent().getStringExtra("typeId");
        if (typeId.equals("85"))
            et_teacher_day_input_title.setHint("请给你的故事取个名字...");
        else
            et_teacher_day_input_title.setHint("请给你的祝福取个名字...");
    }

    @Event({R.id.btn_teacher_day_title_up, R.id.btn_teacher_day_title_submit})
    private void viewEvent(View v){
        switch (v.getId()){
            case R.id.btn_teacher_day_title_up:
                finish();
                break;
            case R.id.btn_teacher_day_title_submit:
                // Only a truly empty title is rejected, so a title of only spaces still goes
                // through.
                if (et_teacher_day_input_title.getText().toString().equals("")){
                    if (typeId.equals("85"))
                        Toast.makeText(mActivity, "请给你的故事取个名字...", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(mActivity, "请给你的祝福取个名字...", Toast.LENGTH_SHORT).show();
                    // Returning here stops the next screen from opening without a title.
                    return;
                }
                Intent intentTeacherDayMsgAddActivity = new Intent(mActivity,TeacherDayMsgAddActivity.class);
                intentTeacherDayMsgAddActivity.putExtra("typeId",typeId);
                intentTeacherDayMsgAddActivity.putExtra("title",et_teacher_day_input_title.getText().toString());
                // Request code 101 is what onActivityResult checks for.
                startActivityForResult(intentTeacherDayMsgAddActivity,101);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 101:
                // Only RESULT_OK closes this screen; on a cancel it stays open so the title can be
                // edited and submitted again.
                if (resultCode == RESULT_OK){
                    finish();
                }
                break;
        }
    }
}
