/*
 * Draws one entry of a study-history timeline. Flags on the model choose which parts show: a start
 * label in place of the point column, a year label, a month block with one of two line markers,
 * and the course content or a three-point marker. showData runs in two near-identical branches on
 * isShowButtom(). In each, later blocks override visibility set by earlier ones, so the order of
 * the checks decides the final state. Rows are recycled, so any view a branch leaves untouched
 * keeps the previous item's visibility.
 */
package com.torranor.banktl.viewholders;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.model.StudyHistoryModel;

import in.srain.cube.views.list.ViewHolderBase;

import org.xutils.x;

public class UserStudyHistoryHolder extends ViewHolderBase<StudyHistoryModel>{
	ImageView iv_study_course_length_point,iv_study_course_length_point2,iv_study_course_three_point,iv_study_course_thumb;
	TextView tv_study_course_month,tv_study_course_year,tv_study_course_title,tv_study_start;
	RelativeLayout rl_study_course_month;
	LinearLayout ll_study_course_content;
	LinearLayout rl_study_point;
	
	@Override
	public View createView(LayoutInflater layoutInflater) {
		View view = layoutInflater.inflate(R.layout.tl_my_user_study_history_activity_item, null);
		iv_study_course_thumb = view.findViewById(R.id.iv_study_course_thumb);
		tv_study_course_year = view.findViewById(R.id.tv_study_course_year);
		tv_study_course_title = view.findViewById(R.id.tv_study_course_title);
		tv_study_course_month = view.findViewById(R.id.tv_study_course_month);
		rl_study_course_month = view.findViewById(R.id.rl_study_course_month);
		
		iv_study_course_length_point = view.findViewById(R.id.iv_study_course_length_point);
		iv_study_course_length_point2 = view.findViewById(R.id.iv_study_course_length_point2);
		iv_study_course_three_point = view.findViewById(R.id.iv_study_course_three_point);
		ll_study_course_content = view.findViewById(R.id.ll_study_course_content);
		rl_study_point = view.findViewById(R.id.rl_study_point);
		tv_study_start = view.findViewById(R.id.tv_study_start);
		return view;
	}

	@Override
	public void showData(int position, StudyHistoryModel itemData) {
		// Both branches apply the year, month and history checks; they differ in whether the start
		// label or the point column is shown, and in whether a missing month is handled.
		if(itemData.isShowButtom()){
			
			tv_study_start.setVisibility(View.VISIBLE);
			rl_study_point.setVisibility(View.GONE);
			if(itemData.isHasYear()){
				tv_study_course_year.setVisibility(View.VISIBLE);
				tv_study_course_year.setText(itemData.getStudyYear());
			}else{
				tv_study_course_year.setVisibility(View.GONE);
			}
			// In this branch a missing month changes nothing, so the month block and markers keep
			// whatever state the recycled row last had.
			if(itemData.isHasMonth()){
				rl_study_course_month.setVisibility(View.VISIBLE);
				iv_study_course_length_point2.setVisibility(View.GONE);
				iv_study_course_length_point.setVisibility(View.VISIBLE);
				tv_study_course_month.setText(itemData.getStudyMonth());
				Log.e("22222222222222222", "====================月份有=============  "+itemData.isHasMonth()+"   ===    "+position);
			}
			// Runs after the month block. Without history it hides both line markers and shows the
			// three-point marker, even if the month check just showed the first line marker.
			if(itemData.isHasStudyHistory()){
				ll_study_course_content.setVisibility(View.VISIBLE);
				x.image().bind(iv_study_course_thumb, itemData.getStudyCourseThumb()+"", Constant.thumb_options);
				tv_study_course_title.setText(itemData.getStudyCourseTitle());
			}else{
				iv_study_course_length_point.setVisibility(View.GONE);
				iv_study_course_length_point2.setVisibility(View.GONE);
				iv_study_course_three_point.setVisibility(View.VISIBLE);
				ll_study_course_content.setVisibility(View.GONE);
			}
		}else{
			tv_study_start.setVisibility(View.GONE);
			rl_study_point.setVisibility(View.VISIBLE);
			if(itemData.isHasYear()){
				tv_study_course_year.setVisibility(View.VISIBLE);
				tv_study_course_year.setText(itemData.getStudyYear());
			}else{
				tv_study_course_year.setVisibility(View.GONE);
			}
			if(itemData.isHasMonth()){
				rl_study_course_month.setVisibility(View.VISIBLE);
				iv_study_course_length_point2.setVisibility(View.GONE);
				iv_study_course_length_point.setVisibility(View.VISIBLE);
				tv_study_course_month.setText(itemData.getStudyMonth());
				Log.e("22222222222222222", "====================月份有=============  "+itemData.isHasMonth()+"   ===    "+position);
			}else{
				tv_study_course_year.setVisibility(View.GONE);
				rl_study_course_month.setVisibility(View.GONE);
				iv_study_course_three_point.setVisibility(View.GONE);
				iv_study_course_length_point.setVisibility(View.GONE);
				iv_study_course_length_point2.setVisibility(View.VISIBLE);
				Log.e("22222222222222222", "====================月份没有=============  "+itemData.isHasMonth()+"   ===    "+position);
			}
			if(itemData.isHasStudyHistory()){
				ll_study_course_content.setVisibility(View.VISIBLE);
				x.image().bind(iv_study_course_thumb, itemData.getStudyCourseThumb()+"", Constant.thumb_options);
				tv_study_course_title.setText(itemData.getStudyCourseTitle());
			}else{
				iv_study_course_length_point.setVisibility(View.GONE);
				iv_study_course_length_point2.setVisibility(View.GONE);
				iv_study_course_three_point.setVisibility(View.VISIBLE);
				ll_study_course_content.setVisibility(View.GONE);
			}
		}
		
		
	}

}
