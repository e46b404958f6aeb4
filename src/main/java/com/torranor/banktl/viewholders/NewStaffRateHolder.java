/*
 * Shows one training-session row with batch name, course title, teacher, class, date and time,
 * plus a score button. Tapping the button opens CircleTeacherScoreActivity with the isNewStaff
 * flag and the item's id. It takes the context from the clicked view, so no static activity is
 * needed. PeixunrateListHolder opens the same screen, but with isPeixun instead.
 */
package com.torranor.banktl.viewholders;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.activity.CircleTeacherScoreActivity;
import com.torranor.banktl.model.CircleTeacherM;

import in.srain.cube.views.list.ViewHolderBase;

public class NewStaffRateHolder extends ViewHolderBase<CircleTeacherM>{
	TextView tv_teacher_batch_name,tv_teacher_kengcheng_title,
	tv_teacher_teacher_name,tv_teacher_class,
	tv_teacher_kengcheng_date,tv_teacher_kengcheng_time,btn_teacher_kengcheng_score;
	
	@Override
	public View createView(LayoutInflater layoutInflater) {
		View view = layoutInflater.inflate(R.layout.tl_train_newstaffrate_list_item, null);
		tv_teacher_batch_name = view.findViewById(R.id.tv_teacher_batch_name);
		tv_teacher_kengcheng_title = view.findViewById(R.id.tv_teacher_kengcheng_title);
		tv_teacher_teacher_name = view.findViewById(R.id.tv_teacher_teacher_name);
		tv_teacher_class = view.findViewById(R.id.tv_teacher_class);
		tv_teacher_kengcheng_date = view.findViewById(R.id.tv_teacher_kengcheng_date);
		tv_teacher_kengcheng_time = view.findViewById(R.id.tv_teacher_kengcheng_time);
		btn_teacher_kengcheng_score = view.findViewById(R.id.btn_teacher_kengcheng_score);
		return view;
	}

	@Override
	public void showData(int position, final CircleTeacherM itemData) {
		tv_teacher_batch_name.setText(itemData.getPeixunName());
		tv_teacher_kengcheng_title.setText(itemData.getTitle());
		tv_teacher_teacher_name.setText(itemData.getTeacher());
		tv_teacher_class.setText(itemData.getClassName());
		tv_teacher_kengcheng_date.setText(itemData.getKechengDate());
		tv_teacher_kengcheng_time.setText(itemData.getKechengTime());
		// The handler is replaced on each bind so the button always sends the id of the item now
		// shown in the row.
		btn_teacher_kengcheng_score.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(),CircleTeacherScoreActivity.class);
				// This flag and the teacherrateId key are the extras read by
				// CircleTeacherScoreActivity; the key names must stay in step with that screen.
				intent.putExtra("isNewStaff", true);
				intent.putExtra("teacherrateId", itemData.getId());
				v.getContext().startActivity(intent);
			}
		});
	}

}
