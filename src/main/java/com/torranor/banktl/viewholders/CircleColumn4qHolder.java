/*
 * Row holder for circle column posts, showing author avatar, name, title, subtitle, time, comment
 * and like counts, plus an optional wide thumbnail. createView caches the views once, and showData
 * rebinds every field for each item. The static mActivity is shared by all instances and must be
 * set before any row with a thumbnail is bound, because it supplies the screen width used to size
 * the image.
 */
package com.torranor.banktl.viewholders;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.model.Circle4QiColumnM;
import com.torranor.banktl.util.AppUtil;
import com.torranor.banktl.view.MyCircleImageView;

import in.srain.cube.views.list.ViewHolderBase;

import org.xutils.x;

public class CircleColumn4qHolder extends ViewHolderBase<Circle4QiColumnM> {
    /**
     * Shared by all holders of this class and used only to read the display metrics.
     */
    public static Activity mActivity;
    MyCircleImageView civ_circle_4column_item_head;
    TextView tv_circle_4column_item_userName,
            tv_circle_4column_item_class,
            tv_circle_4column_item_addTime,
            tv_circle_4column_item_zanNum,
            tv_circle_4column_item_commentNum,
            tv_circle_4column_item_title,
            tv_circle_4column_item_content;
    ImageView iv_circle_4column_item_thumb;

    @Override
    public View createView(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.tl_circle_column_4qi_item, null);
        civ_circle_4column_item_head = view.findViewById(R.id.civ_circle_4column_item_head);
        tv_circle_4column_item_userName = view.findViewById(R.id.tv_circle_4column_item_userName);
        tv_circle_4column_item_class = view.findViewById(R.id.tv_circle_4column_item_class);
        tv_circle_4column_item_addTime = view.findViewById(R.id.tv_circle_4column_item_addTime);
        tv_circle_4column_item_commentNum = view.findViewById(R.id.tv_circle_4column_item_commentNum);
        tv_circle_4column_item_zanNum = view.findViewById(R.id.tv_circle_4column_item_zanNum);
        tv_circle_4column_item_title = view.findViewById(R.id.tv_circle_4column_item_title);
        iv_circle_4column_item_thumb = view.findViewById(R.id.iv_circle_4column_item_thumb);
        tv_circle_4column_item_content = view.findViewById(R.id.tv_circle_4column_item_content);
        return view;
    }

    @Override
    public void showData(int i, final Circle4QiColumnM itemData) {
        // The avatar is loaded without the thumb options that the post image uses.
        x.image().bind(civ_circle_4column_item_head, itemData.getAutho_avatar());
        tv_circle_4column_item_title.setText(itemData.getTitle());
        tv_circle_4column_item_userName.setText(itemData.getAuthor_name());
        tv_circle_4column_item_class.setText(itemData.getAppellation());
        tv_circle_4column_item_content.setText(itemData.getSubtitle());
        tv_circle_4column_item_addTime.setText(itemData.getAddtime());
        // The counts are shown as the number followed by a space and a label.
        tv_circle_4column_item_commentNum.setText(itemData.getComment_number() + " 评论");
        tv_circle_4column_item_zanNum.setText(itemData.getPraise_number() + " 赞");
        // getThumb must not be null, because equals is called on it. An empty string hides the
        // image, and any other value shows it and sets its size. Both branches set the visibility
        // so a recycled row never keeps the previous item's state.
        if (itemData.getThumb().equals("")) {
            iv_circle_4column_item_thumb.setVisibility(View.GONE);
        } else {
            iv_circle_4column_item_thumb.setVisibility(View.VISIBLE);
            // The cast requires the image's parent in the item layout to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_circle_4column_item_thumb.getLayoutParams();
            params.width = AppUtil.getDisplayMetrics(mActivity).widthPixels;
            // The height is half the screen width, so a 1080 px wide screen gives a 1080 x 540
            // image.
            params.height = params.width / 2;
            iv_circle_4column_item_thumb.setLayoutParams(params);
            x.image().bind(iv_circle_4column_item_thumb, itemData.getThumb(), Constant.thumb_options);
        }
        tv_circle_4column_item_commentNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        civ_circle_4column_item_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
}
