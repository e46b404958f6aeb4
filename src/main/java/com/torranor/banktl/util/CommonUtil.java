package com.torranor.banktl.util;

import android.hardware.Camera;

public class CommonUtil {

    /** True when the camera can be opened (it is released again at once). */
    public static boolean isCameraCanUse() {
        Camera camera = null;
        try {
            camera = Camera.open();
        } catch (Exception e) {
            return false;
        }
        // Camera.open returns null when the device has no back-facing camera, which also counts as
        // unusable.
        if (camera == null) {
            return false;
        }
        camera.release();
        return true;
    }
}
