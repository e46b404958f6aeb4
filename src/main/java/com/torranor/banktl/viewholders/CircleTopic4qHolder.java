/*
 * Binds one circle topic into a list row. createView inflates the row once and keeps its child
 * views in fields, so it has to run before showData. showData then sizes the thumbnail to the
 * screen width at a 2:1 ratio and loads the picture through xUtils. It also writes the member
 * count, title, subtitle and type label into the row.
 */
package com.torranor.banktl.viewholders;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.model.CircleTopicM;
import com.torranor.banktl.util.AppUtil;

import in.srain.cube.views.list.ViewHolderBase;

import org.xutils.x;

public class CircleTopic4qHolder extends ViewHolderBase<CircleTopicM> {

    /**
     * This field is static, so every row shares it; showData passes it to AppUtil to read the
     * screen width.
     */
    public static Activity mActivity;

    ImageView iv_circle_4topic_item_thumb;
    LinearLayout ll_people_num;
    TextView tv_people_num;
    TextView tv_circle_4topic_item_title;
    TextView tv_circle_4topic_item_content;
    TextView tv_circle_4topic_item_category;

    @Override
    public View createView(LayoutInflater layoutInflater) {
        View v = layoutInflater.inflate(R.layout.tl_circle_topic_4qi_item, null);

        iv_circle_4topic_item_thumb = v.findViewById(R.id.iv_circle_4topic_item_thumb);
        ll_people_num = v.findViewById(R.id.ll_people_num);
        tv_people_num = v.findViewById(R.id.tv_people_num);
        tv_circle_4topic_item_title = v.findViewById(R.id.tv_circle_4topic_item_title);
        tv_circle_4topic_item_content = v.findViewById(R.id.tv_circle_4topic_item_content);
        tv_circle_4topic_item_category = v.findViewById(R.id.tv_circle_4topic_item_category);

        return v;
    }

    @Override
    public void showData(int position, CircleTopicM itemData) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iv_circle_4topic_item_thumb.getLayoutParams();
        // On a 1080-pixel-wide screen the thumbnail becomes 1080 by 540, because the height is
        // half the width with integer division.
        params.width = AppUtil.getDisplayMetrics(mActivity).widthPixels;
        params.height = params.width / 2;
        iv_circle_4topic_item_thumb.setLayoutParams(params);

        x.image().bind(iv_circle_4topic_item_thumb, itemData.getPic(), Constant.thumb_options);
        // Drawable alpha runs from 0 to 255, so 127 makes the count badge background about half
        // transparent.
        ll_people_num.getBackground().setAlpha(127);
        // The count gets the suffix 人, so a value of 12 shows as "12人".
        tv_people_num.setText(itemData.getPeople_num() + "人");
        tv_circle_4topic_item_title.setText(itemData.getTitle());
        tv_circle_4topic_item_content.setText(itemData.getSubtitle());
        tv_circle_4topic_item_category.setText(itemData.getTypeValue());
    }
}
