/*
 * Stand-in for the X5 web engine's QbSdk (Tencent TBS; not the vendor's code). No X5 core exists
 * here: the version is 0 and initX5Environment reports at once that the X5 view is unavailable,
 * so web views run on the system engine. Settings are only kept.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class QbSdk {
    private static final Map<String, Object> settings = new HashMap<>();
    private static boolean downloadWithoutWifi;

    public interface PreInitCallback {
        void onViewInitFinished(boolean isX5);

        void onCoreInitFinished();
    }

    public static void initTbsSettings(Map<String, Object> map) {
        settings.putAll(map);
    }

    public static int getTbsVersion(Context context) {
        return 0;
    }

    public static void initX5Environment(Context context, PreInitCallback cb) {
        if (cb != null)
            cb.onViewInitFinished(false);
    }

    public static void setDownloadWithoutWifi(boolean enable) {
        downloadWithoutWifi = enable;
    }
}
