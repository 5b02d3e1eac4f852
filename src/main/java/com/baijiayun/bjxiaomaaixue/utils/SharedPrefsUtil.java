/*
 * Thin static accessors for typed values in a named private SharedPreferences file, with one
 * overload per type for get and put. Each call opens the file by name, so a reader must use the
 * same fileName and key as the writer. Writes use apply, which updates memory at once and saves in
 * the background without reporting failure.
 */
package com.baijiayun.bjxiaomaaixue.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * desc: SharedPreferences 读写
 */
public class SharedPrefsUtil {

    private static SharedPreferences sp(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static int getValue(Context context, String fileName, String key, int defValue) {
        return sp(context, fileName).getInt(key, defValue);
    }

    public static boolean getValue(Context context, String fileName, String key, boolean defValue) {
        return sp(context, fileName).getBoolean(key, defValue);
    }

    public static String getValue(Context context, String fileName, String key, String defValue) {
        return sp(context, fileName).getString(key, defValue);
    }

    public static void putValue(Context context, String fileName, String key, int value) {
        sp(context, fileName).edit().putInt(key, value).apply();
    }

    public static void putValue(Context context, String fileName, String key, boolean value) {
        sp(context, fileName).edit().putBoolean(key, value).apply();
    }

    public static void putValue(Context context, String fileName, String key, String value) {
        sp(context, fileName).edit().putString(key, value).apply();
    }
}
