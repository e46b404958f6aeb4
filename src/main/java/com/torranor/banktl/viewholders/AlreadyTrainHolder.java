/*
 * Row holder for the cube list view: createView inflates the item layout once and caches its image
 * and two text views. showData then fills them for each item, loading the thumbnail through the
 * xUtils image loader with the shared thumb options.
 */
package com.torranor.banktl.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torranor.banktl.R;
import com.torranor.banktl.base.Constant;
import com.torranor.banktl.model.AlreadyTrainModel;

import in.srain.cube.views.list.ViewHolderBase;

import org.xutils.x;

public class AlreadyTrainHolder extends ViewHolderBase<AlreadyTrainModel> {


    ImageView iv_already_train_thumb;
    TextView tv_already_train_title, tv_already_train_time;

    @Override
    public View createView(LayoutInflater layoutInflater) {
        View view = layoutInflater.inflate(R.layout.tl_my_already_train_activity_item, null);
        iv_already_train_thumb = view.findViewById(R.id.iv_already_train_thumb);
        tv_already_train_time = view.findViewById(R.id.tv_already_train_time);
        tv_already_train_title = view.findViewById(R.id.tv_already_train_title);
        return view;
    }

    @Override
    public void showData(int i, AlreadyTrainModel itemData) {
        // Appending an empty string always gives a String, so a null thumbnail value becomes the
        // text "null" rather than a null reference.
        x.image().bind(iv_already_train_thumb, itemData.getThumbe() + "", Constant.thumb_options);
        tv_already_train_title.setText(itemData.getTitle());
        tv_already_train_time.setText(itemData.getTime());
    }
}
