/*
 * Reports whether the app may post notifications, using the support library's
 * NotificationManagerCompat check.
 */
package com.torranor.banktl.util;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationsUtils {

    public static boolean checkNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
