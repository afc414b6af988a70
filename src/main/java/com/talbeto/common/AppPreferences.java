/*
 * App-wide key/value settings over one SharedPreferences file. A getter returns null for a key
 * that was never stored.
 */
package com.talbeto.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every method reads the static preferences field, so initPreferences must run first. Before that,
 * any getter or setter throws a NullPointerException.
 */
public class AppPreferences {
    private static SharedPreferences preferences;

    public static void initPreferences(Context context) {
        preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    /**
     * If the key holds a non-string value, SharePreferences.getString throws a ClassCastException.
     * The same goes for the other getters when the stored type differs.
     */
    public static String getStringValue(String key) {
        return preferences.getString(key, null);
    }

    public static void setStringValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * contains() separates an absent key from a stored default. A key that was never set returns
     * null. After setIntegerValue("x", 0), getIntegerValue("x") returns 0, not null.
     */
    public static Integer getIntegerValue(String key) {
        return preferences.contains(key) ? preferences.getInt(key, 0) : null;
    }

    /**
     * apply() updates the in-memory map at once, so a getter right after sees the value. The write
     * to disk happens asynchronously.
     */
    public static void setIntegerValue(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static Long getLongValue(String key) {
        return preferences.contains(key) ? preferences.getLong(key, 0) : null;
    }

    public static void setLongValue(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public static Boolean getBooleanValue(String key) {
        return preferences.contains(key) ? preferences.getBoolean(key, false) : null;
    }

    public static void setBooleanValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * After removal, every getter returns null for the key again.
     */
    public static void delete(String key) {
        preferences.edit().remove(key).apply();
    }
}
