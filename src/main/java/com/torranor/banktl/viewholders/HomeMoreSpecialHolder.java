/*
 * Binds one special topic row in the more-specials list. createView inflates the row once and
 * keeps the image, title and image container. showData sizes the container to the screen width
 * minus a 15 margin on each side, then loads the picture and sets the title. The container's width
 * and height follow a 217:100 ratio.
 */
package com.torranor.banktl.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.model.HomeSpecialModel;
import com.torranor.banktl.util.AppUtil;

import in.srain.cube.views.list.ViewHolderBase;

import org.xutils.x;

public class HomeMoreSpecialHolder extends ViewHolderBase<HomeSpecialModel> {

    ImageView iv_more_special_img;
    TextView tv_more_special_name;
    FrameLayout fl_more_special;

    @Override
    public View createView(LayoutInflater layoutInflater) {
        View v = layoutInflater.inflate(R.layout.tl_home_more_special_activity_item, null);

        // 缩略图
        iv_more_special_img = v.findViewById(R.id.iv_more_special_img);
        // 专题名称
        tv_more_special_name = v.findViewById(R.id.tv_more_special_name);
        // 专题图片容器
        fl_more_special = v.findViewById(R.id.fl_more_special);

        return v;
    }

    @Override
    public void showData(int position, HomeSpecialModel itemData) {

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fl_more_special.getLayoutParams();
        params.width = AppUtil.getDisplayMetrics(itemData.getContext()).widthPixels - itemData.getContext().getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin_15) * 2;
        // Multiplying before dividing keeps precision: a 990-pixel width gives 99000 / 217 = 456
        // high, whereas 990 / 217 * 100 would give only 400.
        params.height = params.width * 100 / 217;
        fl_more_special.setLayoutParams(params);

        // 缩略图
        x.image().bind(iv_more_special_img, "" + itemData.getPic(), Constant.thumb_options);
        // 专题名称
        tv_more_special_name.setText(itemData.getTitle());
    }
}
