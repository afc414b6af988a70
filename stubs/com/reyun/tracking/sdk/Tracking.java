/*
 * Stand-in for the Reyun Tracking attribution SDK; not the vendor's code. It accepts the calls
 * and keeps what was reported in static fields a run can read: the key of init and each event as
 * "register:<account>" or "login:<account>"; the debug mode and channel are dropped.
 */
package com.reyun.tracking.sdk;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tracking {
    public static final List<String> events = new CopyOnWriteArrayList<>();
    public static volatile String appKey;

    public static void setDebugMode(boolean debug) {
    }

    public static void initWithKeyAndChannelId(Context context, String key, String channel) {
        appKey = key;
    }

    public static void setRegisterWithAccountID(String accountId) {
        events.add("register:" + accountId);
    }

    public static void setLoginSuccessBusiness(String accountId) {
        events.add("login:" + accountId);
    }
}
