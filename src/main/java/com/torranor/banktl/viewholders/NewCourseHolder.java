/*
 * Fills one cell of a two-column grid of new courses. The cell shows a thumbnail sized from the
 * screen width, the title and two counters, and toggles left and right spacer views by the item's
 * index parity. createView keeps the child views; showData recomputes the thumbnail size and the
 * spacer visibility on every bind.
 */
package com.torranor.banktl.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.model.HomeNewCourseModel;
import com.torranor.banktl.util.AppUtil;

import in.srain.cube.views.list.ViewHolderBase;

import org.xutils.x;

public class NewCourseHolder extends ViewHolderBase<HomeNewCourseModel> {
	ImageView iv_home_new_course_thumb;
	TextView tv_home_new_course_title, tv_home_new_course_read_account, tv_home_new_course_love_account;
	View left;
	View right;

	@Override
	public View createView(LayoutInflater layoutInflater) {
		View view = layoutInflater.inflate(R.layout.tl_home_activity_new_course_gvitem, null);
		iv_home_new_course_thumb = view.findViewById(R.id.iv_home_new_course_thumb);
		tv_home_new_course_title = view.findViewById(R.id.tv_home_new_course_title);
		tv_home_new_course_read_account = view.findViewById(R.id.tv_home_new_course_read_account);
		tv_home_new_course_love_account = view.findViewById(R.id.tv_home_new_course_love_account);
		left = view.findViewById(R.id.left);
		right = view.findViewById(R.id.right);
		return view;
	}

	@Override
	public void showData(int position, HomeNewCourseModel itemData) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iv_home_new_course_thumb.getLayoutParams();
		int  margin = itemData.getContext().getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_10);
		// Three margins cover the outer left, the middle gap and the outer right. A 1080 px screen
		// with a 30 px margin gives (1080 - 90) / 2 = 495 px per cell.
		layoutParams.width = (AppUtil.getDisplayMetrics(itemData.getContext()).widthPixels -  margin * 3 )/ 2;
		// Keeps a 3:2 thumbnail; a 495 px width gives 495 * 2 / 3 = 330 px.
		layoutParams.height = layoutParams.width * 2 / 3;
		iv_home_new_course_thumb.setLayoutParams(layoutParams);
		
		x.image().bind(iv_home_new_course_thumb, itemData.getCourseThumb() + "", Constant.thumb_options);
		tv_home_new_course_title.setText(itemData.getCourseTitle());
		tv_home_new_course_read_account.setText(itemData.getCourseCommentNum());
		tv_home_new_course_love_account.setText(itemData.getCourseLoveNum());
		// Parity comes from the model's own index, not from position. Even indexes show only the
		// left spacer, odd ones show both. Both branches set both views because recycled cells
		// keep the previous item's visibility.
		if (itemData.getIndex() % 2 == 0) {
			left.setVisibility(View.VISIBLE);
			right.setVisibility(View.GONE);
		} else {
			left.setVisibility(View.VISIBLE);
			right.setVisibility(View.VISIBLE);
		}
	}

}
