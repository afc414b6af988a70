/*
 * Store for the page's H5 data when MMKV is off: string values by key in their own
 * SharedPreferences file, so clearAll leaves the other settings alone.
 */
package com.talbeto.common.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.talbeto.common.AppApplication;

public class HddConfig {
    private static SharedPreferences prefs() {
        return AppApplication.getInstance().getSharedPreferences("hdd_config", Context.MODE_PRIVATE);
    }

    public static void save(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static String get(String key) {
        return prefs().getString(key, null);
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    public static void clearAll() {
        prefs().edit().clear().apply();
    }
}
