/*
 * Shows two task rows, lottery and homework, plus a back button. Both rows only pop the same "no
 * task" message, the back button finishes the activity, and nothing is loaded from the server.
 */
package com.torranor.banktl.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.torranor.banktl.R;
import com.torranor.banktl.view.dialog.SimpleHUD;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.tl_my_task_activity)
public class MyTaskActivity extends Activity {

    @ViewInject(R.id.rl_my_task_choujiang)
    private RelativeLayout rl_my_task_choujiang;
    @ViewInject(R.id.rl_my_task_zuoye)
    private RelativeLayout rl_my_task_zuoye;
    @ViewInject(R.id.rl_task_title_back)
    private RelativeLayout rl_task_title_back;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
    }



    @Event(value = {R.id.rl_my_task_choujiang,R.id.rl_my_task_zuoye,R.id.rl_task_title_back})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_my_task_choujiang:  //抽奖任务

                SimpleHUD.showMessage(this,"当前暂无任务");
                break;
            case R.id.rl_my_task_zuoye:  //作业
                SimpleHUD.showMessage(this,"当前暂无任务");
                break;
            case R.id.rl_task_title_back:   //返回
                MyTaskActivity.this.finish();  //返回
                break;
        }
    }

}
