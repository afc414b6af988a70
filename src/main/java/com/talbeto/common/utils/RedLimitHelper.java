/*
 * Keeps a process-wide RedLimitResult configuration: init loads it from the saved copy in
 * AppConfig, and fetchRedLimit refreshes it from the server. A refresh first makes sure the device
 * has been registered through DeviceApi, then posts a request for the configuration. On success it
 * stores the result in memory and in AppConfig, and passes it to TrackingHelper and
 * InterstitialInterval. The volatile updating flag lets only one refresh start at a time. Error
 * replies and bad response codes trigger another attempt three seconds later.
 */
package com.talbeto.common.utils;

import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.AppApplication;
import com.talbeto.common.apis.ApiUtils;
import com.talbeto.common.apis.DeviceApi;
import com.talbeto.common.apis.HttpUtils;
import com.talbeto.common.apis.PlainResponse;
import com.talbeto.common.apis.Response;
import com.talbeto.common.apis.ResponseResult;
import com.talbeto.common.apis.entity.RedLimitResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.manager.InterstitialInterval;

import java.util.HashMap;
import java.util.Map;

// 库配置及红包下发相关
public class RedLimitHelper {
    private static final String TAG = RedLimitHelper.class.getSimpleName();
    /**
     * Null until init parses the saved copy or a fetch succeeds, so readers must handle null.
     */
    public static RedLimitResult redLimitResult;
    /**
     * Volatile so that a reset made on a callback thread is visible to the next fetchRedLimit
     * call.
     */
    private static volatile boolean updating = false;

    /**
     * Parses only when nothing is in memory, so a freshly fetched result is never replaced by the
     * older saved copy; a parse error leaves the field unchanged.
     */
    public static void init() {
        if (redLimitResult == null) {
            try {
                redLimitResult = JSONObject.parseObject(AppConfig.getRedLimit(), RedLimitResult.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * If AppConfig already marks the device as registered, completeFunc runs at once. Otherwise it
     * runs only after the server answers code 200 with data true; any other answer, error or
     * exception leaves it unrun and ends the refresh, so a later fetchRedLimit tries again.
     */
    private static void updateDeviceInfo(final Runnable completeFunc) {
        try {
            if (!AppConfig.getDeviceInfo()) {
                final AppApplication application = AppApplication.getInstance();
                JSONObject data = new JSONObject();
                String deviceId = CommonUtils.getDeviceId(application);
                String imei = DeviceUtils.getIMEI(application);
                String oaid = AppApplication.oaid;
                String androidid = CommonUtils.getAndroidId(application);
                data.put("id", deviceId);
                data.put("os_type", 0);
                data.put("os_version", android.os.Build.VERSION.RELEASE);
                // Empty identifiers are left out rather than sent blank.
                if (!TextUtils.isEmpty(imei)) {
                    data.put("imei", imei);
                }
                if (!TextUtils.isEmpty(oaid)) {
                    data.put("oaid", oaid);
                }
                if (!TextUtils.isEmpty(androidid)) {
                    data.put("androidid", androidid);
                }
                data.put("gtype", AppApplication.runtimeConfig.getGtype());
                data.put("brand", Build.BRAND);
                data.put("model", Build.MODEL);
                DeviceApi api = new DeviceApi(data.toJSONString());
                api.sendRequest(new Response() {
                    @Override
                    public void onSuccess(ResponseResult result) {
                        try {
                            Boolean info = null;
                            if (result.getCode() == 200) {
                                // A data value that is not a Boolean throws here and is only
                                // logged by the catch below.
                                info = (Boolean) result.getData();
                            }

                            if (info != null && info) {
                                // Recorded before completeFunc runs, so later refreshes skip the
                                // device request.
                                AppConfig.setDeviceInfo();
                                if (completeFunc != null) {
                                    completeFunc.run();
                                }
                            } else {
                                updating = false;
                            }
                        } catch (Exception e) {
                            updating = false;
                            Logger.error(TAG, "device api onsuccess handle error:" + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Integer reason, String errorTips) {
                        updating = false;
                        Logger.error(TAG, "err:" + errorTips);
                    }

                });
            } else {
                if (completeFunc != null) {
                    completeFunc.run();
                }
            }
        } catch (Exception e) {
            updating = false;
            Logger.error(TAG, "device info exception:" + e.getMessage());
        }
    }

    // 获取雪球
    public static void fetchRedLimit(final Integer cpm) {
        // Returns without doing anything while an earlier refresh is still marked as running.
        if (updating) {
            return;
        }

        // Set before the device step and cleared in the config request's callbacks, which lets the
        // delayed retries call fetchRedLimit again.
        updating = true;
        updateDeviceInfo(new Runnable() {
            @Override
            public void run() {
                RedLimitHelper._fetchRedLimit(cpm);
            }
        });
    }
    
    // 拉下发数据
    private static void _fetchRedLimit(final Integer cpm) {
        final String url = ApiUtils.getRedLimitUrl();
        Map<String, Object> paramsObj = new HashMap<>();
        paramsObj.put("uid", AppConfig.getUid());
        paramsObj.put("gtype", "snowball");
        paramsObj.put("channel", CommonUtils.getChannel());
        paramsObj.put("appver", CommonUtils.getSoftwareVersionName(AppApplication.getInstance()));
        HttpUtils.post(paramsObj, null, url, new PlainResponse() {
            @Override
            public void onSuccess(String content) {
                // Cleared first so that a scheduled retry is not turned away by this same
                // request's flag.
                updating = false;
                try {
                    JSONObject jsonObject = JSON.parseObject(content);
                    if (jsonObject == null || jsonObject.getIntValue("code") != 200 || jsonObject.getJSONObject("result") == null) {
                        // new Handler() binds to the looper of the thread running this callback,
                        // so the retry runs on that thread after 3000 ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fetchRedLimit(cpm);
                            }
                        }, 3000);
                    } else {
                        // The memory copy is set first; the saved form is the re-serialized
                        // "result" object, which init reads back on the next start.
                        redLimitResult = jsonObject.getObject("result", RedLimitResult.class);
                        AppConfig.setRedLimit(jsonObject.getJSONObject("result").toJSONString());
                        TrackingHelper.checkSdkInit(redLimitResult, AppConfig.getVideoCount());
                        // A missing interval clears any interval set by an earlier result.
                        if (redLimitResult.getInterstitial_interval() != null) {
                            InterstitialInterval.setInterval(redLimitResult.getInterstitial_interval());
                        } else {
                            InterstitialInterval.clearInterval();
                        }
                    }
                } catch (Exception e) {
                    Logger.trace(TAG, "fetch Redlimit error:" + e);
                }
            }

            @Override
            public void onError(String errorTip) {
                updating = false;
                // Transport errors retry every three seconds for as long as they keep failing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fetchRedLimit(cpm);
                    }
                }, 3000);
            }
        });
    }

}
