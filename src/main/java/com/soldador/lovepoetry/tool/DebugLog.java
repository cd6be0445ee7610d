package com.soldador.lovepoetry.tool;

import android.util.Log;

/**
 * Thin wrappers over android.util.Log, silenced when DEBUG is false.
 */
public class DebugLog {
    public static boolean DEBUG = true;
    private static final String TAG = "lovepoetry";

    public static void logd(String tag, String msg) {
        if (DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void logd(String msg) {
        logd(TAG, msg);
    }

    public static void loge(String tag, String msg) {
        if (DEBUG) Log.e(tag, String.valueOf(msg));
    }

    public static void loge(String msg) {
        loge(TAG, msg);
    }

    public static void logi(String tag, String msg) {
        if (DEBUG) Log.i(tag, String.valueOf(msg));
    }

    public static void logi(String msg) {
        logi(TAG, msg);
    }

    public static void logw(String tag, String msg) {
        if (DEBUG) Log.w(tag, String.valueOf(msg));
    }
}
