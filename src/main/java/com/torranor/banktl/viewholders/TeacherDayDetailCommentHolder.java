/*
 * Shows one comment in a list, with the commenter's nickname, the comment text and the time it was
 * added, taken as strings from the model.
 */
package com.torranor.banktl.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.model.TeacherDetailCommentM;

import in.srain.cube.views.list.ViewHolderBase;

public class TeacherDayDetailCommentHolder extends ViewHolderBase<TeacherDetailCommentM>{

	TextView tv_teacher_ly_comment_userName,tv_teacher_ly_comment_content,tv_teacher_ly_comment_time;
	/**
	 * Inflates the comment row and keeps its three text views, so showData can fill them without
	 * looking them up again.
	 */
	@Override
	public View createView(LayoutInflater layoutInflater) {
		View view = layoutInflater.inflate(R.layout.tl_teacher_detail_comment_list_item, null);
		tv_teacher_ly_comment_userName = view.findViewById(R.id.tv_teacher_ly_comment_userName);
		tv_teacher_ly_comment_content = view.findViewById(R.id.tv_teacher_ly_comment_content);
		tv_teacher_ly_comment_time = view.findViewById(R.id.tv_teacher_ly_comment_time);
		return view;
	}

	/**
	 * Only sets text and attaches no listeners or visibility changes, so nothing from a recycled
	 * row's earlier item carries over beyond what is overwritten here.
	 */
	@Override
	public void showData(int position, TeacherDetailCommentM itemData) {
		tv_teacher_ly_comment_userName.setText(itemData.getU_nickname());
		tv_teacher_ly_comment_content.setText(itemData.getContent());
		tv_teacher_ly_comment_time.setText(itemData.getAddtime());
	}

}
