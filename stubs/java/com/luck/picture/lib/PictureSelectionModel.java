// Stand-in for PictureSelector's PictureSelectionModel, written for this project's callers.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Chained options for one pick. Android's own picker is used, so only the count, the mode and
 * the earlier selection matter; the options of the library's own picker screen are accepted
 * and ignored.
 */
public class PictureSelectionModel {
    private final Activity activity;
    int maxSelectNum = 9;
    int selectionMode = PictureConfig.MULTIPLE;
    List<LocalMedia> selected = new ArrayList<>();
    Context appContext;

    PictureSelectionModel(Activity activity) {
        this.activity = activity;
    }

    public PictureSelectionModel theme(int themeStyleId) {
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel minSelectNum(int minSelectNum) {
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        return this;
    }

    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel previewImage(boolean enable) {
        return this;
    }

    public PictureSelectionModel previewVideo(boolean enable) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean isCamera) {
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean zoomAnim) {
        return this;
    }

    public PictureSelectionModel glideOverride(int width, int height) {
        return this;
    }

    public PictureSelectionModel isGif(boolean isGif) {
        return this;
    }

    /** Pictures already chosen; the result of this pick is added after them. */
    public PictureSelectionModel selectionMedia(List<LocalMedia> selectionMedia) {
        // The earlier pictures are always kept in this stub, unlike PictureSelector, whose screen
        // shows them checked and lets the user uncheck them.
        selected = selectionMedia == null ? new ArrayList<LocalMedia>() : new ArrayList<>(selectionMedia);
        return this;
    }

    /** Opens Android's picture picker for a result with the given request code. */
    public void forResult(int requestCode) {
        appContext = activity.getApplicationContext();
        PictureSelector.last = this;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (selectionMode == PictureConfig.MULTIPLE && maxSelectNum > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
