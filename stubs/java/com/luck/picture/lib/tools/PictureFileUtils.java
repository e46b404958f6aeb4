// Stand-in for PictureSelector's PictureFileUtils, written for this project's callers.
package com.luck.picture.lib.tools;

import android.content.Context;

import java.io.File;

public class PictureFileUtils {
    /** Folder in the app's cache where picked content: pictures are copied. */
    public static File getPictureCacheDir(Context context) {
        return new File(context.getCacheDir(), "picture_selector");
    }

    /** Deletes the copies made by PictureSelector.obtainMultipleResult. */
    public static void deleteCacheDirFile(Context context) {
        File[] files = getPictureCacheDir(context).listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
