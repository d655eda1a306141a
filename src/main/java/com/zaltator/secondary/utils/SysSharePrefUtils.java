/*
 * Static access to one SharedPreferences file, named by SHARE_PREF_NAME, through a single
 * SharePrefHelper that every method delegates to. The helper is built on first use with the
 * context UIUtils returns at that moment. getHelper is synchronized, so concurrent first calls
 * build only one helper.
 */
package com.zaltator.secondary.utils;

import com.zaltator.secondary.utils.helper.SharePrefHelper;

import java.util.ArrayList;

/**
 * 描述：应用的SharedPreferences配置存取
 */
public class SysSharePrefUtils {
    private static final String SHARE_PREF_NAME = "ets_secondary_sys_pref";
    /**
     * Created once by getHelper and kept for the process; read it only through getHelper.
     */
    private static SharePrefHelper sHelper;

    private static synchronized SharePrefHelper getHelper() {
        if (sHelper == null) {
            sHelper = new SharePrefHelper(SHARE_PREF_NAME, UIUtils.getContext());
        }
        return sHelper;
    }

    public static String getStrVal(String key) {
        return getHelper().getStrVal(key);
    }

    public static String getStrVal(String key, String defaultValue) {
        return getHelper().getStrVal(key, defaultValue);
    }

    public static void putStr(String key, String value) {
        getHelper().putStr(key, value);
    }

    public static boolean getBoolean(String key) {
        return getHelper().getBoolean(key);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return getHelper().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        getHelper().putBoolean(key, value);
    }

    public static int getInt(String key, int defaultValue) {
        return getHelper().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        getHelper().putInt(key, value);
    }

    public static float getFloat(String key, float defaultValue) {
        return getHelper().getFloat(key, defaultValue);
    }

    public static void putFloat(String key, float value) {
        getHelper().putFloat(key, value);
    }

    public static long getLong(String key, long defaultValue) {
        return getHelper().getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        getHelper().putLong(key, value);
    }

    public static void remove(String key) {
        getHelper().remove(key);
    }

    /**
     * Removes every key that starts with the prefix.
     */
    public static void clearAllTagByPrefix(String prefix) {
        // Keys are copied into a list first, so the loop walks a snapshot while remove changes the
        // stored values; prefix "set_" removes "set_1" and "set_2" but keeps "user".
        for (String key : new ArrayList<String>(getHelper().getAll().keySet())) {
            if (key.startsWith(prefix)) {
                getHelper().remove(key);
            }
        }
    }

    public static void clear() {
        // Empties the file by removing each current key one by one through the helper.
        for (String key : new ArrayList<String>(getHelper().getAll().keySet())) {
            getHelper().remove(key);
        }
    }
}
