/*
 * Stand-in for the X5 web engine's QbSdk (Tencent TBS; not the vendor's code). No X5 core exists
 * here: the version is 0 and initX5Environment reports at once that the X5 view is unavailable,
 * so web views run on the system engine. Settings and the download option are taken and dropped.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

import java.util.Map;

public class QbSdk {
    public interface PreInitCallback {
        void onViewInitFinished(boolean isX5);

        void onCoreInitFinished();
    }

    public static void initTbsSettings(Map<String, Object> map) {
    }

    public static int getTbsVersion(Context context) {
        return 0;
    }

    public static void initX5Environment(Context context, PreInitCallback cb) {
        if (cb != null)
            cb.onViewInitFinished(false);
    }

    public static void setDownloadWithoutWifi(boolean enable) {
    }
}
