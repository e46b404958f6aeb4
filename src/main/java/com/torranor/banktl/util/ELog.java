/*
 * Sends error messages to Logcat under one fixed tag, printing them only while the DEBUG_MODE
 * constant is true.
 */
package com.torranor.banktl.util;

import android.util.Log;

/**
 * 定义日志的管理类,方便后期对日志数据进行管理
 *
 */
public class ELog {

    public static final String TAG = "com.security.client";

    public static final boolean DEBUG_MODE = true;

    public static void e(String log) {
        if (DEBUG_MODE)
            Log.e(TAG, log);
    }

}
