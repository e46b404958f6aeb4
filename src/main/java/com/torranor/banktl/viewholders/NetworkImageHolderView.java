/*
 * A banner page holder for ConvenientBanner: createView makes one center-cropped ImageView, and
 * UpdateUI loads the page's url into it through xUtils with Constant.thumb_options.
 */
package com.torranor.banktl.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.torranor.banktl.base.Constant;

import org.xutils.x;

/**
 * One page of the home banner: an image loaded from its url.
 */
public class NetworkImageHolderView implements Holder<String> {

    /**
     * Set by createView, so UpdateUI has to come after it on the same holder.
     */
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String url) {
        x.image().bind(imageView, url, Constant.thumb_options);
    }
}
