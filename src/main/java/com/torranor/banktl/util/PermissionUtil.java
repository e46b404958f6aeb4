package com.torranor.banktl.util;

import android.content.pm.PackageManager;

public abstract class PermissionUtil {

    /**
     * Returns true only when every result is granted; an empty array counts as a denial, since an
     * interrupted request delivers no results.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if (grantResults.length < 1) {
            // Empty results mean nothing was granted, so this is not treated as success.
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

}
