/*
 * Sizes a list row's thumbnail container to fill the screen width minus a horizontal margin on
 * each side, at a fixed aspect ratio, and loads the item's thumbnail into it. createView inflates
 * the row and keeps the two views; showData then recomputes the size from the item's own context
 * each time a row is bound.
 */
package com.torranor.banktl.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torranor.banktl.R;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.model.ManagerFinanceModel;
import com.torranor.banktl.util.AppUtil;

import in.srain.cube.views.list.ViewHolderBase;

import org.xutils.x;

public class ManagerFinanceHolder extends ViewHolderBase<ManagerFinanceModel>{

	ImageView iv_college_thumb;
	LinearLayout ll_iv;
	@Override
	public View createView(LayoutInflater layoutInflater) {
		View view = layoutInflater.inflate(R.layout.tl_manager_finance_activity_item, null);
		iv_college_thumb = view.findViewById(R.id.iv_college_thumb);
		ll_iv = view.findViewById(R.id.ll_iv);
		return view;
	}

	@Override
	public void showData(int position, ManagerFinanceModel itemData) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_iv.getLayoutParams();
		// Subtracts the margin dimension twice, once for each side, so the container spans the
		// screen width inside those margins.
		layoutParams.width = AppUtil.getDisplayMetrics(itemData.getContext()).widthPixels - itemData.getContext().getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin_15) * 2;
		// Multiplying before dividing keeps integer precision for the 100:217 ratio; a 651 px
		// width gives 651 * 100 / 217 = 300 px.
		layoutParams.height = layoutParams.width * 100 / 217;
		ll_iv.setLayoutParams(layoutParams);
		// Appending "" always hands xUtils a String; a null thumb becomes the text "null".
		x.image().bind(iv_college_thumb, itemData.getThumb()+"", Constant.thumb_options);
	}

}
