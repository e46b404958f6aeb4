// Stand-in for PictureSelector's LocalMedia, written for this project's callers.
package com.luck.picture.lib.entity;

import java.io.Serializable;

/** A picked picture: a readable file path and its MIME type. */
public class LocalMedia implements Serializable {
    private final String path;
    private final String pictureType;

    public LocalMedia(String path, String pictureType) {
        this.path = path;
        this.pictureType = pictureType;
    }

    public String getPath() {
        return path;
    }

    public String getPictureType() {
        return pictureType;
    }
}
