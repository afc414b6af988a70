/*
 * Starts two attribution SDKs, AppLog through CsjSdkInit and Tracking, once checkSdkInit finds its
 * conditions met, and then sends register, login and other events to them. The static inited flag
 * links the two halves. Every trigger method checks it and, before initialisation, only logs an
 * error, so events raised earlier are dropped rather than queued. A stored active time marks that
 * initialisation has happened before and lets later starts skip the gating.
 */
package com.talbeto.common.utils;

import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.IDataObserver;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.alink.IALinkListener;
import com.talbeto.common.AppApplication;
import com.talbeto.common.apis.entity.RedLimitResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.manager.AdInfo;
import com.reyun.tracking.sdk.Tracking;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import org.json.JSONObject;

public class TrackingHelper {

    private static final String TAG = "TrackingHelper";
    private static boolean inited = false;
    public static volatile Integer lastPayId;
    public static volatile  String lastPayAmount;
    /**
     * 初始化归因sdk
     * first_cpm 缓存的cpm需达到该值
     * active_count, 次数 >= active_count 再初始化
     *
     */
    public static void checkSdkInit(RedLimitResult limit, int videoCount) {
        if(inited) {
            return;
        }
        Integer first_cpm = AppConfig.getFirstCpm();
        boolean has_active = !TextUtils.isEmpty(AppConfig.getActiveTime());

        boolean do_init = true;
        if(!has_active){
            // Without an earlier activation a limit is required; a null limit returns, and
            // initialisation waits for a later call.
            if(limit == null) {
                return;
            }
            // An empty limit skips the cpm gate. A required first_cpm of "12.7" floors to 12, so a
            // cached value of 11 returns and a value of 12 or more passes. A missing cached value
            // or an unparseable limit also returns.
            if(!TextUtils.isEmpty(limit.getFirst_cpm())) {
                if(first_cpm == null){
                    return;
                }
                Integer cmp_cpm = null;
                try{
                    cmp_cpm = new BigDecimal(limit.getFirst_cpm()).setScale(0, RoundingMode.FLOOR).intValue();
                }catch (Exception ex){}

                if (cmp_cpm == null || first_cpm < cmp_cpm) {
                    return;
                }
            }
            // An active_count of null or 0 sets no video-count requirement. Otherwise videoCount must
            // reach it: with active_count 3, 2 videos leave do_init false and 3 videos initialise.
            if ((limit.getActive_count() != null && limit.getActive_count() != 0)
                    && !(videoCount >= limit.getActive_count())) {
                do_init = false;
            }
        }
        if(do_init){
            CsjSdkInit();
            if (AppApplication.runtimeConfig.getDebug()) {
                Tracking.setDebugMode(true);
            }
            Tracking.initWithKeyAndChannelId(AppApplication.getInstance(), AppApplication.runtimeConfig.getTrackingioKey(), "_default_");
            inited = true;
            // Recording the activation time here is what lets calls on future starts bypass the
            // cpm and video-count checks.
            AppConfig.setActiveTime(String.valueOf(System.currentTimeMillis()));
            Logger.error(TAG, "sdk inited");
        }
    }

    private static void CsjSdkInit(){
        // Builds the AppLog config from the tracking app id and the stored channel, turns on
        // encrypted and compressed upload, and ties logging to the debug setting.
        InitConfig config = new InitConfig(AppApplication.runtimeConfig.getCsjTrackingAppid(), AppConfig.getChannel());
        config.setUriConfig(0);
        AppLog.setEncryptAndCompress(true);
        config.setLogEnable(AppApplication.runtimeConfig.getDebug());
        //监听深度链接回调
        AppLog.setALinkListener(new IALinkListener() {
            @Override
            public void onALinkData(Map<String, String> data, Exception exception) {
            }

            @Override
            public void onAttributionData(Map<String, String> data, Exception exception) {
            }
        });
        //添加观察者，可以监听到did/ab等的变化
        AppLog.addDataObserver(new IDataObserver() {
            @Override
            public void onIdLoaded(String deviceId, String installId, String ssId) {
            }

            @Override
            public void onRemoteIdGet(boolean succ, String deviceId, String installId, String ssId, String bdDid, String idfv, String clientUdid) {
                AppLog.getDid();
            }

            @Override
            public void onRemoteConfigGet(boolean succ, JSONObject config) {

            }

            @Override
            public void onAbVidsChange(String vids, String extraVids) {
            }

            @Override
            public void onRemoteAbConfigGet(boolean succ, JSONObject abConfig) {
                Logger.trace("---测试---返回全部进组信息", "" + abConfig.toString());
            }
        });
        // These options are set before AppLog.init, which receives the finished config; the
        // csj_attribution header is added after init.
        config.setAutoStart(true);
        config.setAutoTrackEnabled(false);
        config.enableDeferredALink();
        AppLog.init(AppApplication.getInstance(), config);

        AppLog.setHeaderInfo("csj_attribution", 1);
    }

    /**
     * Names of attribution events; only REGISTER and KEY_BEHAVIOR are sent by this class.
     */
    private class EventType{
        private static final String REGISTER = "grown_attribution_event_register";
        private static final String PURCHASE = "grown_attribution_event_purchase";
        private static final String ORDER = "grown_attribution_event_order";
        private static final String AUTHORIZATION = "grown_attribution_event_authorization";
        private static final String KEY_BEHAVIOR = "grown_attribution_event_key_behavior";
        private static final String DOWNLOAD = "grown_attribution_event_download";
        private static final String DEEPLINK = "grown_attribution_event_deelink";
        private static final String CUSTOM_REGISTER = "grown_attribution_event_custom_register";
        private static final String CUSTOM_ACTIVITION = "grown_attribution_event_custom_activition";
        private static final String APP_RE_ACTIVE_WAKE_UP = "grown_attribution_event_app_re_active_wake_up";
        private static final String AD_PURCHASE = "grown_attribution_event_ad_purchase";
        private static final String ADD_TO_CART = "grown_attribution_event_add_to_cart";
        private static final String FORM_SUBMIT = "grown_attribution_event_form_submit";
        private static final String RETENTION_2D = "grown_attribution_event_retention_2d";
    }



    private static String register_time;

    public static void triggerRegister() {
        if (inited) {
            // Sends the register event to AppLog and reports the user id to Tracking as the
            // registering account.
            AppLog.onEventV3(EventType.REGISTER);
            Tracking.setRegisterWithAccountID(String.valueOf(AppConfig.getUid()));
            Logger.trace(TAG, "send register event");
        } else {
            Logger.error(TAG, "sdk not inited");
        }

    }

    public static void triggerLogin() {
        if (inited) {
            AppLog.onEventV3("login");
            // Reports the user id to Tracking as a successful login, paired with AppLog's plain
            // login event.
            Tracking.setLoginSuccessBusiness(String.valueOf(AppConfig.getUid()));
            Logger.trace(TAG, "send login event");
        } else {
            Logger.error(TAG, "sdk not inited");
        }
    }

    public static void triggerEvent(String event) {
        if (inited) {
            AppLog.onEventV3(event);
            Logger.trace(TAG, "send event:" + event);
        } else {
            Logger.error(TAG, "sdk not inited");
        }
    }

    public static void triggerKeyEvent() {
        if (inited) {
            AppLog.onEventV3(EventType.KEY_BEHAVIOR);
            // Also sends event_12 through triggerEvent, which checks inited again, so one call
            // produces two AppLog events.
            triggerEvent("event_12");
            Logger.trace(TAG, "send event:" + EventType.KEY_BEHAVIOR);
        } else {
            Logger.error(TAG, "sdk not inited");
        }
    }

    public static void onPaySucceed(){
       //*****默认没有支付操作*****
    }

    public static void triggerSpecialEvent(AdInfo info){
    }
}
