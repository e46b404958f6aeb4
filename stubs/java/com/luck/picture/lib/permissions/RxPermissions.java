// Stand-in for PictureSelector's bundled RxPermissions, written for this project's callers.
package com.luck.picture.lib.permissions;

import android.app.Activity;

import io.reactivex.Observable;

/** Same behaviour as the app's RxPermissions2 stand-in, which it delegates to. */
public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(String... permissions) {
        return com.tbruyelle.rxpermissions2.RxPermissions.getInstance(activity).request(permissions);
    }
}
