/*
 * Sends the library's log lines to android.util.Log at info, verbose, debug, warn or error level.
 * The one-argument info and error use the fixed tag below; every other method takes the caller's
 * tag.
 */
package com.alrilor.driver.utils;

import android.util.Log;

/**
 * The library's logging, over android.util.Log. Calls without a tag log under "Alrilor".
 */
public class AlrilorLog {
    /**
     * Used only by the overloads that take no tag.
     */
    private static final String TAG = "Alrilor";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
