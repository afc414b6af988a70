/*
 * Stand-in for the AppLog attribution SDK; not the vendor's code. It accepts the calls and keeps
 * the config it was started with in a static field a run can read. init gives the device a random
 * did and tells the observers the local ids are loaded; headers, events and the other options are
 * dropped, and nothing is uploaded.
 */
package com.bytedance.applog;

import android.content.Context;

import com.bytedance.applog.alink.IALinkListener;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppLog {
    public static volatile InitConfig config;
    private static volatile String did;
    private static final List<IDataObserver> observers = new CopyOnWriteArrayList<>();

    public static void setEncryptAndCompress(boolean enable) {
    }

    public static void setALinkListener(IALinkListener listener) {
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
    }

    public static void onEventV3(String event) {
    }
}
