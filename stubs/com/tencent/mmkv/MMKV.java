/*
 * Stand-in for the MMKV key-value store (its native library cannot load on the JVM); not the
 * vendor's code. The default instance is backed by the SharedPreferences file mmkv.default, so
 * values persist across instances and starts. initialize must come first and returns the root
 * directory; before it defaultMMKV throws IllegalStateException.
 */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class MMKV {
    private static volatile Context appContext;
    private final SharedPreferences sp;

    private MMKV(SharedPreferences sp) {
        this.sp = sp;
    }

    public static String initialize(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        File root = new File(context.getFilesDir(), "mmkv");
        root.mkdirs();
        return root.getAbsolutePath();
    }

    /** mode and cryptKey are accepted; the store is neither shared across processes nor encrypted. */
    public static MMKV defaultMMKV(int mode, String cryptKey) {
        if (appContext == null) {
            throw new IllegalStateException("MMKV.initialize() has not been called");
        }
        return new MMKV(appContext.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE));
    }

    public void encode(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void encode(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void encode(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public void encode(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public String decodeString(String key) {
        return sp.getString(key, null);
    }

    public int decodeInt(String key, int defaultValue) {
        return sp.getInt(key, defaultValue);
    }

    public long decodeLong(String key) {
        return sp.getLong(key, 0L);
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }

    public void clearAll() {
        sp.edit().clear().apply();
    }
}
