/*
 * Thin wrappers over android.util.Log; "" + msg logs a null message as "null".
 */
package com.zaltator.secondary.utils;

import android.util.Log;

/**
 * 描述：logcat日志输出
 */
public class LogUtils {

    public static void e(String tag, String msg) {
        Log.e(tag, "" + msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, "" + msg, tr);
    }
}
