/*
 * Thin wrappers over android.util.Log that write info and error messages under one shared tag.
 */
package com.vallaria.support.utils;

import android.util.Log;

/**
 * Logs under the tag "yoyo" that the rest of the library uses.
 */
public class LogUtil {

    private static final String TAG = "yoyo";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
