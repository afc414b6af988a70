/*
 * Brings up the app's storage and third-party SDKs at startup. initNoPrivacy prepares preferences
 * and MMKV, and resets local config when the storage key prefix has changed. init runs once per
 * process and sets up logging, the local web root, the X5 WebView core and Weixin. Only in the
 * main process does it add Umeng analytics, the ad SDK and foreground/background forwarding. Some
 * SDKs finish asynchronously and report back through the volatile flags isX5Finish and adInited,
 * which stay false until the matching success callback fires.
 */
package com.talbeto.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.talbeto.common.AppApplication;
import com.talbeto.common.AppPreferences;
import com.talbeto.common.apis.ApiUtils;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.service.WebUpdateService;
import com.talbeto.common.web.FakeWebServer;
import com.tencent.mmkv.MMKV;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.yanzhenjie.andserver.util.IOUtils;
import com.yanzhenjie.andserver.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class ThirdPartySDKHelper {


    private static final String TAG = "ThirdPartySDKHelper";

    /**
     * Assigned just before the X5 environment starts; the X5 callbacks subtract it to log elapsed
     * milliseconds.
     */
    private static Long start;

    public static volatile boolean isX5Finish = false;

    public static volatile boolean adInited = false;

    public static void initNoPrivacy(Context context) {
        initPref(context);
        initMMKV(context);

        // An empty key prefix skips the check. A non-empty prefix that differs from the stored one
        // wipes local config first and only then saves the prefix.
        if (!StringUtils.isEmpty(CommonUtils.getStorageKeyPrefix())) {
            String prefix = AppConfig.getStoragePrefix();
            if (!CommonUtils.getStorageKeyPrefix().equals(prefix)) {
                AppConfig.clearLocalConfig();
                AppConfig.saveStoragePrefix();
            }
        }

    }


    private static void initPref(Context context) {
        AppPreferences.initPreferences(context);
    }

    private static boolean inited = false;
    public static void init(Context context) {
        // Repeat calls return at once, so each SDK below is initialised at most once per process.
        if(inited) {
            return;
        }
        inited = true;
        Logger.init();
        initExternWebPath(context);
        initX5(context);
        initWeixin(context);
        // Processes other than the main one get only logging, the web root, X5 and Weixin;
        // analytics, ads and lifecycle forwarding stay in the main process.
        if (UMUtils.isMainProgress(context)) {
            initUMShare(context);
            initAd(context);
            initActivityLifeCycleCallback();
        }
    }

    private static volatile String mmkv_dir;
    public static void initMMKV(Context context) {
        // Runs only when the runtime config enables MMKV. The directory returned by
        // MMKV.initialize marks it as done, so later calls skip it.
        if(AppApplication.runtimeConfig.getUserMMKV() && mmkv_dir == null){
            mmkv_dir = MMKV.initialize(context);
            Log.e(TAG, "mmkv root: " + mmkv_dir);
        }
    }

    public static void initAd(Context context) {
        // Uses the application context. adInited turns true only in onSuccess, while a failure is
        // just logged with its code.
        MiMoNewSdk.init(AppApplication.getInstance().getApplicationContext(),
                "YOUR_MIMO_APP_ID", "疯狂雪球",
                new MIMOAdSdkConfig.Builder().setDebug(AppApplication.runtimeConfig.getDebug()).build(), new IMediationConfigInitListener() {
                    @Override
                    public void onSuccess() {
                        Logger.trace(TAG, "mediation config init success");
                        adInited = true;
                    }

                    @Override
                    public void onFailed(int code) {
                        Logger.trace(TAG, "mediation config init failed:" + code);
                    }

        }
        );
        // From Android P, WebViews in different processes need separate data directories, so a
        // non-main process passes its own process name as the suffix. Any exception thrown by that
        // call is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName(context);
            if (!context.getPackageName().equals(processName)) {
                try {
                    WebView.setDataDirectorySuffix(processName);
                } catch (Exception ignored) {
                }
            }
        }

    }



    private static void initUMShare(Context context) {
        if (AppApplication.runtimeConfig.getDebug()) {
            UMConfigure.setLogEnabled(true);
        }
        // UMConfigure.init and the MobclickAgent settings run on a new thread, so the channel and
        // signature steps below may finish before Umeng is ready.
        new Thread(new Runnable() {
            @Override
            public void run() {
                UMConfigure.init(context,
                        AppApplication.runtimeConfig.getUmengAppKey(),
                        AnalyticsConfig.getChannel(context),
                        UMConfigure.DEVICE_TYPE_PHONE,
                        AppApplication.runtimeConfig.getUpushMessageSecret());

                MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
                MobclickAgent.setCatchUncaughtExceptions(true);
                initUMSharePlatformSDK();
            }
        }).start();

        //初始化分包类型
        AppConfig.setChannel(CommonUtils.getChannel());

        Logger.error(TAG, "-=====================================================================");
        PackageInfo info = null;
        PackageManager manager = context.getPackageManager();
        String pkg_name = AppApplication.runtimeConfig.getApplication_id();
        try {
            // Looks up the package named by the runtime config's application id, not the context's
            // own package. A missing package leaves info null, and then only log lines run.
            info = manager.getPackageInfo(pkg_name, PackageManager.GET_SIGNATURES);
            if (info == null) {
                Logger.error(TAG, "信息为 null, 包名 = " + pkg_name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, "包名没有找到...");
        }
        if (info != null) {
            Signature[] signs = info.signatures;
            Logger.error(TAG, "======包签名3:" + MyMd5.encryptionMD5(signs[0].toByteArray()));
        }
    }


    public static void initWeixin(Context context) {
        WeixinHelper.initWeixin(context);
    }


    /**
     * 初始化本地web根目录
     */
    private static void initExternWebPath(Context context) {
        if (AppApplication.getRootDir() != null) //已经初始化过
        {
            return;
        }
        // The external files dir is picked when present and the internal one otherwise, but the
        // next step sets the internal files dir regardless. The root therefore always becomes
        // <filesDir>/.hdd_<gtype>, for example <filesDir>/.hdd_2 when gtype is 2.
        File externFilesDir = context.getExternalFilesDir(null);
        String dir = externFilesDir == null ? null : externFilesDir.getAbsolutePath();
        if (dir == null) //极端情况
        {
            AppApplication.setRootDir(context.getFilesDir().getAbsolutePath());
        } else {
            AppApplication.setRootDir(dir);
        }
        AppApplication.setRootDir(context.getFilesDir().getAbsolutePath());
        AppApplication.setRootDir(String.format("%s/.hdd_%s", AppApplication.getRootDir(), AppApplication.runtimeConfig.getGtype()));
        File root = new File(AppApplication.getRootDir());
        // A plain file sitting at the root path is removed so that createFolder can make a
        // directory there.
        if (root.exists() && root.isFile()) {
            root.delete();
        }

        IOUtils.createFolder(root);
        new Thread(new Runnable() {
            @Override
            public void run() {
                FakeWebServer.tryScanFile();
            }
        }).start();

        //---开启web更新
        if (!TextUtils.isEmpty(ApiUtils.getWebVerUrl())) {
            context.startService(new Intent(context, WebUpdateService.class));
        }
    }


    public static void initX5(Context context) {
        // onViewInitFinished stores in isX5Finish whether the X5 view came up; both callbacks log
        // the time since start.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean isX5) {
                isX5Finish = isX5;

                Logger.error(TAG, "x5 view finished cost:" + (System.currentTimeMillis() - start));
            }

            @Override
            public void onCoreInitFinished() {
                Logger.error(TAG, "x5 core finished cost:" + (System.currentTimeMillis() - start));
            }
        };

        HashMap<String, Object> map = new HashMap<>();
        //启用speedy classloader
        map.put("use_speedy_classloader", true);
        //启用dexloader服务
        map.put("use_dexloader_service", true);
        // TBS settings are applied before initX5Environment so that this initialisation uses them.
        QbSdk.initTbsSettings(map);
        Logger.error(TAG, "x5 version:" + QbSdk.getTbsVersion(context));

        // start is set before initX5Environment because the callbacks unbox it, and a null value
        // there would throw.
        start = System.currentTimeMillis();
        QbSdk.initX5Environment(context, cb);
        // Allows the X5 core to be downloaded over mobile data as well as Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true);
    }
    /**
     * Finds the running process whose pid matches this one and returns its name. A null process
     * list, no match or any exception gives null.
     */
    private static String getProcessName(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
            if (processInfoList == null) {
                return null;
            }
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
                if (processInfo.pid == android.os.Process.myPid() && processInfo.processName != null) {
                    return processInfo.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private static void initUMSharePlatformSDK() {
    }

    private static void initActivityLifeCycleCallback() {
        ForegroundCallbacks.init(AppApplication.getInstance());
        ForegroundCallbacks.get().addListener(new ForegroundCallbacks.Listener() {
            @Override
            public void onBecameForeground() {
                // The listener is read at each event, so it may be assigned or replaced after
                // registration; while it is null the event is dropped.
                if (AppApplication.foregroundCallbacksListener != null)
                    AppApplication.foregroundCallbacksListener.onBecameForeground();
            }

            @Override
            public void onBecameBackground() {
                if (AppApplication.foregroundCallbacksListener != null)
                    AppApplication.foregroundCallbacksListener.onBecameBackground();
            }
        });
    }
}
