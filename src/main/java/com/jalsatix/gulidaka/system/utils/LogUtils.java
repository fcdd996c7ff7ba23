package com.jalsatix.gulidaka.system.utils;

import android.util.Log;

import com.jalsatix.gulidaka.system.constant.AppConfig;

/**
 * Wrapper over android.util.Log. i and d only log when AppConfig.isDebug is set; e always logs.
 * A null msg is logged as "null".
 */
public class LogUtils {

    public static void i(String tag, String msg) {
        if (AppConfig.isDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (AppConfig.isDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (AppConfig.isDebug) {
            Log.d(tag, String.valueOf(msg), tr);
        }
    }

    /**
     * Errors are logged even when AppConfig.isDebug is off, so failures stay visible.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
