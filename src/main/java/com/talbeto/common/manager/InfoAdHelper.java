/*
 * Shows a template ad from the Xiaomi mediation SDK in a full-width container near the bottom of
 * the activity's main RelativeLayout. infoAdControl takes a JSON parameter with enable, bottomH
 * and percentH, and turning it on calls initAd. initAd reads the red-info position from the system
 * config and uses its first ad config. It then rebuilds an invisible container sized by the ad's
 * aspect ratio and starts a load whose results reach this object while that template is still the
 * current one. onTemplateAdLoaded keeps the first ad, and showAd shows it only while infoAdSwitch
 * is on, reporting show and click events to EventApi. Load errors retry every 5 seconds, while
 * switching off or a dismissal hides the container and drops the ad objects so the next on call
 * builds them again.
 */
package com.talbeto.common.manager;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.CommonConsts;
import com.talbeto.common.apis.EventApi;
import com.talbeto.common.apis.entity.SystemConfigResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.manager.vo.AdParams;
import com.talbeto.common.manager.vo.Pos;
import com.talbeto.common.utils.Logger;
import com.talbeto.common.utils.ScreenUtil;
import com.talbeto.common.utils.ThirdPartySDKHelper;
import com.talbeto.snowball.mi.R;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.template.MMAdTemplate;
import com.xiaomi.ad.mediation.template.MMTemplateAd;

import java.util.List;

public class InfoAdHelper implements MMAdTemplate.TemplateAdListener {
    private static final String TAG = "InfoAdHelper";
    private Activity activity;
    private MMAdConfig adConfig;
    private MMAdTemplate mAdTemplate;
    private MMTemplateAd adView;
    private FrameLayout flContainer;
    private Handler handler;
    /**
     * Counts consecutive load errors and is reset to 0 only by a successful load, so the limit of
     * 10 retries carries across on/off cycles.
     */
    private int fail_count = 0;

    /**
     * The 1920:1080 ratio sets the container height in initAd, and the same values are requested
     * as the image size.
     */
    private int adWidth = 1920;
    private int adHeight = 1080;

    /**
     * These are the latest values parsed by infoAdControl, which passes them on to initAd as
     * arguments.
     */
    private Integer percentH;
    private Integer bottomH;

    private AdParams ad;
    private Pos pos;

    private Object adParam = null;

    private volatile boolean infoAdSwitch = false;

    public InfoAdHelper(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public int getInfoAdHeight() {
        // The container height computed in initAd: the screen width at the ad's aspect ratio.
        return adHeight * ScreenUtil.getScreenWidth(activity) / adWidth;
    }

    private int getBottomMargin(Integer bottomH, Integer percentH) {
        int margin = 0;
        // bottomH takes priority over percentH, and when both are null the margin is 0.
        if (null != bottomH) {
            margin = ScreenUtil.dp2px(activity, bottomH);
        } else if (null != percentH) {
            int screenH = ScreenUtil.getScreenHeight(activity);
            // For example, a 2400 px screen 1080 px wide with percentH 50 gives
            // 2400 - 1200 - 303 = 897; the subtracted term is half the container height.
            margin = screenH - screenH * percentH / 100 - getInfoAdHeight() / 2;
        }
        Logger.trace(TAG, "info bottom margin:" + margin);
        return margin;
    }

    public void initAd(Integer bottomH, Integer percentH) {
        Logger.trace(TAG, "initAd, bottomH:" + bottomH + " percentH:" + percentH);
        // A non-null mAdTemplate means a load was already started; the off path of
        // innerInfoAdControl clears it so the next on call gets through.
        if (mAdTemplate != null) {
            return;
        }

        SystemConfigResult sysConf = AppConfig.getSystemConfig();
        if (sysConf == null) {
            Logger.error(TAG, "no sysconfig for info ad");
            return;
        }

        Pos pos = sysConf.getPos(CommonConsts.AdPosition.Pos_Red_Info.getKey());
        if (pos == null || pos.getAdconfig() == null || pos.getAdconfig().size() == 0) {
            return;
        }

        AdParams adParams = pos.getAdconfig().get(0);
        this.pos = pos;
        this.ad = adParams;

        // Removes the container from an earlier cycle so that repeated calls do not stack
        // containers in the main layout.
        if (null != flContainer) {
            flContainer.removeAllViews();
            RelativeLayout activityMainView = activity.findViewById(R.id.activity_main);
            activityMainView.removeView(flContainer);
            flContainer = null;
        }
        Logger.trace(TAG, "create container");
        // 宽度使用屏幕宽度, 高度按广告宽高比例缩放
        int w = RelativeLayout.LayoutParams.MATCH_PARENT;
        int h = RelativeLayout.LayoutParams.WRAP_CONTENT;
        try {
            w = ScreenUtil.getScreenWidth(activity);
            // For example, a screen width of 1080 gives h = 1080 * 1080 / 1920 = 607 after integer
            // division; if the screen query throws, the MATCH_PARENT and WRAP_CONTENT defaults
            // stay.
            h = adHeight * w / adWidth;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.trace(TAG, "create container w:" + w + " h:" + h);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
        layoutParams.bottomMargin = getBottomMargin(bottomH, percentH);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        flContainer = new FrameLayout(activity);
        // The container stays invisible until showAd has a loaded ad.
        flContainer.setVisibility(View.INVISIBLE);
        RelativeLayout activityMainView = activity.findViewById(R.id.activity_main);
        activityMainView.addView(flContainer, layoutParams);

        adConfig = new MMAdConfig();
        adConfig.imageWidth = adWidth;
        adConfig.imageHeight = adHeight;
        adConfig.setTemplateContainer(flContainer);

        String mCodeId = adParams.getCode();
        Logger.trace(TAG, "init ad:" + mCodeId);

        Logger.trace(TAG, "initAd, create and load ad:" + mCodeId);
        mAdTemplate = new MMAdTemplate(activity, mCodeId);
        mAdTemplate.onCreate();
        // Clearing adView here means showAd cannot show an ad from an earlier load before the new
        // result arrives.
        adView = null;
        mAdTemplate.load(adConfig, listenerFor(mAdTemplate));
    }

    /**
     * Hands on the results of one template's loads, and destroys loaded ads once switching off
     * has dropped that template.
     */
    private MMAdTemplate.TemplateAdListener listenerFor(MMAdTemplate template) {
        return new MMAdTemplate.TemplateAdListener() {
            @Override
            public void onTemplateAdLoaded(List<MMTemplateAd> list) {
                if (template == mAdTemplate) {
                    InfoAdHelper.this.onTemplateAdLoaded(list);
                } else if (list != null) {
                    for (MMTemplateAd dropped : list) {
                        dropped.destroy();
                    }
                }
            }

            @Override
            public void onTemplateAdLoadError(MMAdError mmAdError) {
                if (template == mAdTemplate) {
                    InfoAdHelper.this.onTemplateAdLoadError(mmAdError);
                }
            }
        };
    }

    private void showAd() {
        Logger.trace(TAG, String.format("showAd,infoSwitch:%s, adView:%s, flContainer:%s", infoAdSwitch, adView, flContainer));
        if (!infoAdSwitch) {
            return;
        }

        if (adView != null && flContainer != null) {
            flContainer.setVisibility(View.VISIBLE);
            Logger.trace(TAG, "showAd, begin call show method");
            adView.showAd(new MMTemplateAd.TemplateAdInteractionListener() {
                @Override
                public void onAdDismissed() {
                    Logger.trace(TAG, "onAdDismissed");
                    // Runs the off path through the handler after this callback returns; the
                    // margins are not needed when turning off, so null is passed.
                    handler.postDelayed(() -> {
                        innerInfoAdControl(false, null, null);
                    }, 1);
                }

                @Override
                public void onAdShow() {
                    Logger.trace(TAG, "onAdShow");
                    EventApi.triggerEvent(pos, ad, Pos.AdAction.Show);
                }

                @Override
                public void onAdLoaded() {
                    Logger.trace(TAG, "onAdLoaded");
                }

                @Override
                public void onError(MMAdError mmAdError) {
                    Logger.error(TAG, "onError:" + mmAdError);
                }

                @Override
                public void onAdClicked() {
                    Logger.trace(TAG, "onAdClick");
                    EventApi.triggerEvent(pos, ad, Pos.AdAction.Click);
                }

                @Override
                public void onAdRenderFailed() {
                    Logger.trace(TAG, "onAdRenderFail");
                }
            });
        }
    }

    private void innerInfoAdControl(boolean isOn, Integer bottomH, Integer percentH) {
        if (isOn) {
            infoAdSwitch = true;
            initAd(bottomH, percentH);
        } else {
            // If the ad is already off, the call returns early, so a dismissal that follows an off
            // call does not repeat the teardown.
            if (!infoAdSwitch) {
                return;
            }
            infoAdSwitch = false;
            if (null != flContainer) {
                flContainer.setVisibility(View.INVISIBLE);
            }
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
            if (mAdTemplate != null) {
                // Dropping the template lets the next initAd get past its guard and cancels any
                // retry still pending.
                mAdTemplate = null;
            }
        }
    }

    public void infoAdControl(Object adParam) {
        // Until the SDK is initialised, every call is ignored and no parameters are stored.
        if (!ThirdPartySDKHelper.adInited) {
            return;
        }

        try {
            // If "enable" is missing, getBoolean gives null and unboxing it throws; the catch
            // below logs it, and no fields are changed because they are set after this line.
            JSONObject params = JSONObject.parseObject(adParam.toString());
            boolean isOn = params.getBoolean("enable");
            this.adParam = adParam;
            this.bottomH = params.getInteger("bottomH");
            this.percentH = params.getInteger("percentH");
            innerInfoAdControl(isOn, this.bottomH, this.percentH);
        } catch (Exception e) {
            Logger.error(TAG, "infoAdControl error:" + e.getMessage());
        }
    }

    @Override
    public void onTemplateAdLoaded(List<MMTemplateAd> list) {
        Logger.trace(TAG, "onTemplateAdLoaded, count:" + (null == list ? 0 : list.size()));
        if (null != list && list.size() > 0) {
            // Only the first ad is used; a null or empty list leaves adView unchanged and shows
            // nothing.
            adView = list.get(0);
            fail_count = 0;
            showAd();
        }
    }

    @Override
    public void onTemplateAdLoadError(MMAdError mmAdError) {
        Logger.error(TAG, "onTemplateAdLoadError:" + mmAdError.toString());
        // This is a post-increment, so a retry is scheduled for counts 0 through 9, and the 11th
        // consecutive error stops the retries.
        if (fail_count++ < 10) {
            MMAdTemplate template = mAdTemplate;
            handler.postDelayed(() -> {
                // Turning the ad off, or off and on, during the 5 second wait cancels the reload.
                if (template == mAdTemplate) {
                    template.load(adConfig, listenerFor(template));
                }
            }, 5000L);
        }
    }
}
