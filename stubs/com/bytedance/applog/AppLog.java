/*
 * Stand-in for the AppLog attribution SDK; not the vendor's code. It accepts the calls and keeps
 * what was reported (events, headers, the config) in static fields a run can read. init gives
 * the device a random did and tells the observers the local ids are loaded; nothing is uploaded.
 */
package com.bytedance.applog;

import android.content.Context;

import com.bytedance.applog.alink.IALinkListener;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppLog {
    public static final List<String> events = new CopyOnWriteArrayList<>();
    public static final Map<String, Object> headers = new ConcurrentHashMap<>();
    public static volatile InitConfig config;
    public static volatile boolean encryptAndCompress;
    private static volatile String did;
    private static volatile IALinkListener aLinkListener;
    private static final List<IDataObserver> observers = new CopyOnWriteArrayList<>();

    public static void setEncryptAndCompress(boolean enable) {
        encryptAndCompress = enable;
    }

    public static void setALinkListener(IALinkListener listener) {
        aLinkListener = listener;
    }

    public static void addDataObserver(IDataObserver observer) {
        observers.add(observer);
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        if (did == null) {
            did = UUID.randomUUID().toString();
        }
        for (IDataObserver o : observers) {
            o.onIdLoaded(did, null, null);
        }
    }

    public static String getDid() {
        return did;
    }

    public static void setHeaderInfo(String key, Object value) {
        headers.put(key, value);
    }

    public static void onEventV3(String event) {
        events.add(event);
    }
}
