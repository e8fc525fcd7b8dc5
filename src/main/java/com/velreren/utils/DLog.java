package com.velreren.utils;

import android.util.Log;

/**
 * Log helpers; messages without a tag go under "DLog".
 */
public class DLog {
    private static final String TAG = "DLog";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
