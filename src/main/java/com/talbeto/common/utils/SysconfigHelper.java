/*
 * Pulls the system configuration from the server through SystemConfigApi and keeps it fresh by
 * rescheduling itself. The static updating flag stops overlapping fetches. lastUpdateTime, in
 * seconds, is checked against the cached config's refresh interval so that a request that comes
 * too soon is skipped. Success with code 200 saves the config, runs the callback and schedules the
 * next pull after that interval. An error retries after 10 seconds, or clears the config and waits
 * an hour on code 359. fetchSeq separately stores a sequence number from SeqApi.
 */
package com.talbeto.common.utils;

import android.os.Handler;

import com.talbeto.common.AppApplication;
import com.talbeto.common.apis.Response;
import com.talbeto.common.apis.ResponseResult;
import com.talbeto.common.apis.SeqApi;
import com.talbeto.common.apis.SystemConfigApi;
import com.talbeto.common.apis.entity.SystemConfigResult;
import com.talbeto.common.config.AppConfig;

public class SysconfigHelper {

    private static final String TAG = "SysconfigHelper";

    private static volatile boolean updating;

    public static volatile long lastUpdateTime;


    public static void fetchSysConfig(final Runnable cb) {
        if (updating) {
            return;
        }
        updating = true;
        final long time = System.currentTimeMillis() / 1000L;
        SystemConfigResult systemConfig = AppConfig.getSystemConfig();
        // The throttle works in seconds: with config_refresh 300 and the last update at 1000, a
        // call at 1200 sees 200 < 300 and returns without a request, while the scheduled pull at
        // 1300 goes through. When no config is cached, the request is always sent.
        if (systemConfig != null && time - lastUpdateTime < systemConfig.getConfig_refresh()) {
            updating = false;
            return;
        }

        new SystemConfigApi(CommonUtils.getSoftwareVersionName(AppApplication.getInstance())).sendRequest(new Response() {
            @Override
            public void onSuccess(ResponseResult result) {
                updating = false;
                Logger.trace(TAG, "sysconfig ok:");
                // A response whose code is not 200 only clears the flag; nothing is saved and no
                // further pull is scheduled.
                if (result.getCode() == 200) {
                    Logger.trace(TAG, "sysconfig ok 1:");
                    SystemConfigResult data = (SystemConfigResult) result.getData();
                    Logger.trace(TAG, "sysconfig ok save");
                    AppConfig.saveSystemCfg(data);

                    lastUpdateTime = time;
                    if (cb != null) {
                        cb.run();
                    }
                    //后台再次拉取
                    new Handler().postDelayed(() -> {
                        updating = false;
                        fetchSysConfig(cb);
                    }, data.getConfig_refresh() * 1000);
                }
            }

            @Override
            public void onError(Integer code, String msg) {
                Logger.error(TAG, String.format("sysconfig error, code:[%s] msg:[%s]", code, msg));
                // On error the flag stays true until the delayed retry runs, so other callers are
                // turned away for the whole wait.
                long delaySeconds = 10;
                //359: 清除本地配置，1小时后再拉取
                if (code != null && code == 359) {
                    AppConfig.removeSystemCfg();
                    delaySeconds = 3600;
                }
                //失败后延时再次尝试拉取
                new Handler().postDelayed(() -> {
                    updating = false;
                    fetchSysConfig(cb);
                }, delaySeconds * 1000);
            }
        });
    }

    public static void fetchSeq() {
        new SeqApi().sendRequest(new Response() {
            @Override
            public void onSuccess(ResponseResult result) {
                if (result.getCode() == 200) {
                    AppConfig.setSeq((Integer) result.getData());
                }
            }

            @Override
            public void onError(Integer code, String msg) {
            }
        });
    }

}
