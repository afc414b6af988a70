/*
 * Stand-in for the Xiaomi mediation ad SDK's entry point MiMoNewSdk (the SDK is not served by
 * any registry). init needs a context and an app id; it reports success at once, or failure
 * (code -1) when either is missing.
 */
package com.xiaomi.ad.mediation.mimonew;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;

public class MiMoNewSdk {
    public static void init(Context context, String appId, String appName, MIMOAdSdkConfig config,
                            IMediationConfigInitListener listener) {
        if (config.isDebug()) {
            Log.d("MiMoNewSdk", "init app " + appId + " (" + appName + ")");
        }
        if (context == null || TextUtils.isEmpty(appId)) {
            listener.onFailed(-1);
        } else {
            listener.onSuccess();
        }
    }
}
