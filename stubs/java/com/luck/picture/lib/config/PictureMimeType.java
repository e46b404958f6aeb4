// Stand-in for PictureSelector's PictureMimeType, written for this project's callers.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    private PictureMimeType() {
    }

    /** Gallery mode for pictures; the same number pictureToVideo gives for a picture type. */
    public static int ofImage() {
        return 1;
    }

    /** 1 for a picture, 2 for a video MIME type. */
    public static int pictureToVideo(String pictureType) {
        return pictureType != null && pictureType.startsWith("video") ? 2 : 1;
    }
}
