/*
 * Sends info messages to logcat under one fixed tag while the global debug flag is set.
 */
package com.fenterex.lib.utils;

import android.util.Log;

import app.sdk.GlobalFlags;

// 仅在调试模式下输出日志
public class Logger {
    private static final String TAG = "LSSDK";

    public static void i(String msg) {
        if (GlobalFlags.debug) {
            Log.i(TAG, msg);
        }
    }
}
