/*
 * The application named in the manifest. It keeps the process-wide state the rest of the code
 * reads: the runtime config (this build's RuntimeConfig), the instance, the local web root, the
 * device oaid, and the listener that ThirdPartySDKHelper forwards foreground changes to.
 */
package com.talbeto.common;

import android.app.Application;

import com.talbeto.common.config.IRuntimeConfig;
import com.talbeto.common.config.RuntimeConfig;
import com.talbeto.common.utils.ForegroundCallbacks;
import com.talbeto.common.utils.ThirdPartySDKHelper;

public class AppApplication extends Application {
    public static IRuntimeConfig runtimeConfig = new RuntimeConfig();
    public static volatile boolean initiated = false;
    public static ForegroundCallbacks.Listener foregroundCallbacksListener;
    public static String oaid;
    private static AppApplication instance;
    private static String rootDir;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ThirdPartySDKHelper.initNoPrivacy(this);
        initiated = true;
    }

    public static AppApplication getInstance() {
        return instance;
    }

    public static String getRootDir() {
        return rootDir;
    }

    public static void setRootDir(String dir) {
        rootDir = dir;
    }
}
