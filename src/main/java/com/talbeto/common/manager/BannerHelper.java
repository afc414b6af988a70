/*
 * Shows one banner ad from the Xiaomi mediation SDK in a container placed over the activity's main
 * RelativeLayout. bannerControl is the entry point: turning it on calls initAd, which reads the
 * red-banner position from the system config and takes its first ad config. initAd then rebuilds
 * an invisible container at the top or bottom and starts a load whose results reach this object
 * while that banner is still the current one.
 * onBannerAdLoaded keeps the first ad, and showAd reveals it only while bannerSwitch is still on,
 * reporting show and click events to EventApi. Load errors retry every 5 seconds, while switching
 * off or a dismissal hides the container and drops the ad objects so the next on call builds them
 * again.
 */
package com.talbeto.common.manager;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.talbeto.common.AppApplication;
import com.talbeto.common.CommonConsts;
import com.talbeto.common.apis.EventApi;
import com.talbeto.common.apis.entity.SystemConfigResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.manager.vo.AdParams;
import com.talbeto.common.manager.vo.Pos;
import com.talbeto.common.utils.Logger;
import com.talbeto.common.utils.ThirdPartySDKHelper;
import com.talbeto.snowball.mi.R;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.bannermimo.MMAdBanner;
import com.xiaomi.ad.mediation.bannermimo.MMBannerAd;

import java.util.List;

public class BannerHelper implements MMAdBanner.BannerAdListener {
    private static final String TAG = "BannerHelper";
    private Activity activity;
    private MMAdConfig adConfig;
    private MMAdBanner mBannerAd;
    private MMBannerAd adView;
    private FrameLayout flContainer;
    private Handler handler;
    /**
     * Counts consecutive load errors and is reset to 0 only by a successful load, so the retry
     * limit carries across on/off cycles until some load succeeds.
     */
    private int fail_count = 0;

    /**
     * This pixel size serves both as the container's layout size and as the image size requested
     * from the SDK.
     */
    private int adWidth = 1080;
    private int adHeight = 314;

    private AdParams ad;
    private Pos pos;

    /**
     * Holds the latest state from bannerControl; showAd checks it so that an ad which finishes
     * loading after the banner was turned off is not shown.
     */
    private volatile boolean bannerSwitch = false;
    private volatile boolean inBottom = false;

    public BannerHelper(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }


    public void initAd(boolean inBottom) {
        Logger.trace(TAG, "initAd, inBottom:" + inBottom);
        // A non-null mBannerAd means a load was already started, so a repeated on call does
        // nothing; the off branch of bannerControl clears it so the next on call gets past here.
        if (mBannerAd != null) {
            return;
        }

        SystemConfigResult sysConf = AppConfig.getSystemConfig();
        if (sysConf == null) {
            Logger.error(TAG, "no sysconfig for banner ad");
            return;
        }

        Pos pos = sysConf.getPos(CommonConsts.AdPosition.Pos_Red_Banner.getKey());
        // A missing position or an empty ad config list leaves the banner off without logging
        // anything.
        if (pos == null || pos.getAdconfig() == null || pos.getAdconfig().size() == 0) {
            return;
        }

        AdParams adParams = pos.getAdconfig().get(0);
        this.pos = pos;
        this.ad = adParams;

        // Removes the container left by an earlier cycle before creating a new one, so repeated
        // on/off calls do not stack containers in the main layout.
        if (null != flContainer) {
            flContainer.removeAllViews();
            RelativeLayout activityMainView = activity.findViewById(R.id.activity_main);
            activityMainView.removeView(flContainer);
            flContainer = null;
        }
        Logger.trace(TAG, "create container");
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
        if (inBottom) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.bottomMargin = AppApplication.runtimeConfig.getBannerBottomMargin();
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.topMargin = AppApplication.runtimeConfig.getBannerTopMargin();
        }
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        flContainer = new FrameLayout(activity);
        // The container stays invisible until showAd has a loaded ad, so the empty area is not
        // drawn.
        flContainer.setVisibility(View.INVISIBLE);
        RelativeLayout activityMainView = activity.findViewById(R.id.activity_main);
        activityMainView.addView(flContainer, layoutParams);

        adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.imageWidth = adWidth;
        adConfig.imageHeight = adHeight;
        adConfig.setBannerContainer(flContainer);
        adConfig.setBannerActivity(activity);

        String mCodeId = adParams.getCode();
        Logger.trace(TAG, "init ad:" + mCodeId);
        Logger.trace(TAG, "initAd, create and load ad:" + mCodeId);
        // The SDK object is created, then onCreate is called, then load; the result arrives in
        // onBannerAdLoaded or onBannerAdLoadError.
        mBannerAd = new MMAdBanner(activity, mCodeId);
        mBannerAd.onCreate();
        // Clearing adView here means showAd cannot show an ad from an earlier load before the new
        // result arrives.
        adView = null;
        mBannerAd.load(adConfig, listenerFor(mBannerAd));
    }

    /**
     * Hands on the results of one banner's loads, and destroys loaded ads once switching off has
     * dropped that banner.
     */
    private MMAdBanner.BannerAdListener listenerFor(MMAdBanner bannerAd) {
        return new MMAdBanner.BannerAdListener() {
            @Override
            public void onBannerAdLoaded(List<MMBannerAd> list) {
                if (bannerAd == mBannerAd) {
                    BannerHelper.this.onBannerAdLoaded(list);
                } else if (list != null) {
                    for (MMBannerAd dropped : list) {
                        dropped.destroy();
                    }
                }
            }

            @Override
            public void onBannerAdLoadError(MMAdError mmAdError) {
                if (bannerAd == mBannerAd) {
                    BannerHelper.this.onBannerAdLoadError(mmAdError);
                }
            }
        };
    }

    private void showAd() {
        Logger.trace(TAG, String.format("showAd,bannerSwitch:%s, adView:%s, flContainer:%s", bannerSwitch, adView, flContainer));
        if (!bannerSwitch) {
            return;
        }

        if (adView != null && flContainer != null) {
            flContainer.setVisibility(View.VISIBLE);
            Logger.trace(TAG, "showAd, begin call show method");
            adView.show(new MMBannerAd.AdBannerActionListener() {
                @Override
                public void onAdDismissed() {
                    Logger.trace(TAG, "onAdDismissed");
                    // Runs the teardown through the handler after this callback returns, rather
                    // than inside it.
                    handler.postDelayed(() -> {
                        bannerControl(false, false);
                    }, 1);
                }

                @Override
                public void onAdShow() {
                    Logger.trace(TAG, "onAdShow");
                    EventApi.triggerEvent(pos, ad, Pos.AdAction.Show);
                }

                @Override
                public void onAdClicked() {
                    Logger.trace(TAG, "onAdClick");
                    EventApi.triggerEvent(pos, ad, Pos.AdAction.Click);
                }

                @Override
                public void onAdRenderFail(int code, String message) {
                    Logger.trace(TAG, "onAdRenderFail");
                }

            });
        }
    }

    public void bannerControl(boolean isOn, boolean inBottom) {
        // Until the SDK is initialised, every call is ignored, off calls included, so the switch
        // state is not recorded either.
        if (!ThirdPartySDKHelper.adInited) {
            return;
        }
        bannerSwitch = isOn;
        this.inBottom = inBottom;

        if (isOn) {
            initAd(inBottom);
        } else {
            // The off path hides the container, destroys the ad and drops mBannerAd; the hidden
            // container stays in the layout until the next initAd replaces it.
            if (null != flContainer) {
                flContainer.setVisibility(View.INVISIBLE);
            }
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
            if (mBannerAd != null) {
                mBannerAd = null;
            }
        }
    }

    @Override
    public void onBannerAdLoaded(List<MMBannerAd> list) {
        Logger.trace(TAG, "onBannerAdLoaded, count:" + (null == list ? 0 : list.size()));
        if (null != list && list.size() > 0) {
            // Only the first ad in the list is used; a null or empty list leaves adView unchanged
            // and shows nothing.
            adView = list.get(0);
            fail_count = 0;
            showAd();
        }
    }

    @Override
    public void onBannerAdLoadError(MMAdError mmAdError) {
        Logger.error(TAG, "onBannerAdLoadError:" + mmAdError.toString());
        // This is a post-increment, so a retry is scheduled for counts 0 through 9, and the 11th
        // consecutive error stops the retries.
        if (fail_count++ < 10) {
            MMAdBanner bannerAd = mBannerAd;
            handler.postDelayed(() -> {
                // the banner may have been switched off, or off and on, while the retry was pending
                if (bannerAd == mBannerAd) {
                    bannerAd.load(adConfig, listenerFor(bannerAd));
                }
            }, 5000L);
        }
    }
}
