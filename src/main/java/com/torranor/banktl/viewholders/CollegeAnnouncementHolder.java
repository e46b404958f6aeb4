/*
 * Binds a college announcement row. createView inflates the row once and keeps the image and its
 * container. showData sizes the container from the item's own context and then loads the
 * thumbnail. The container fills the screen width minus a 15 margin on each side, at a 2:1 ratio.
 */
package com.torranor.banktl.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torranor.banktl.R;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.model.CollegeAnnouncementM;
import com.torranor.banktl.util.AppUtil;

import in.srain.cube.views.list.ViewHolderBase;

import org.xutils.x;

public class CollegeAnnouncementHolder extends ViewHolderBase<CollegeAnnouncementM> {

    ImageView iv_college_thumb;
    LinearLayout ll_iv;

    @Override
    public View createView(LayoutInflater layoutInflater) {
        View v = layoutInflater.inflate(R.layout.tl_user_my_college_activity_item, null);

        iv_college_thumb = v.findViewById(R.id.iv_college_thumb);
        ll_iv = v.findViewById(R.id.ll_iv);

        return v;
    }

    @Override
    public void showData(int position, CollegeAnnouncementM itemData) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_iv.getLayoutParams();
        // For example, a 1080-pixel screen with a 45-pixel margin gives 1080 - 90 = 990 wide, and
        // the next line makes it 495 high.
        params.width = AppUtil.getDisplayMetrics(itemData.getContext()).widthPixels - itemData.getContext().getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin_15) * 2;
        params.height = params.width / 2;
        ll_iv.setLayoutParams(params);

        x.image().bind(iv_college_thumb, "" + itemData.getThumb(), Constant.thumb_options);
    }
}
