/*
 * Wraps a Xiaomi mediation full-screen interstitial for one placement code and forwards its load
 * and playback events to an HddVideoListener. load() first creates the MMAdFullScreenInterstitial
 * once ThirdPartySDKHelper.adInited is set, then requests an ad. The load callbacks store the ad
 * or report a failure, and show() plays the stored ad. The `loading` and `playing` flags and
 * `loadedAd` gate these steps: a new request is refused while one is pending, an ad is stored, or
 * one is playing. Closing an ad drops the interstitial object, so the next load builds a fresh one
 * and discards the old ad.
 */
package com.talbeto.common.manager;

import android.app.Activity;
import android.content.Context;

import com.talbeto.common.utils.Logger;
import com.talbeto.common.utils.ThirdPartySDKHelper;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;

public class InterstitialWrapper implements MMAdFullScreenInterstitial.FullScreenInterstitialAdListener {
    private static final String TAG = InterstitialWrapper.class.getSimpleName();

    private Activity activity;
    private MMAdFullScreenInterstitial mInterstitialAd;
    /**
     * True from the start of a load request until either load callback runs.
     */
    private volatile boolean loading = false;
    /**
     * True from show() until the ad closes or fails to render.
     */
    private volatile boolean playing = false;
    /**
     * Stays set after playback and is cleared only when initAd rebuilds the interstitial object.
     */
    private MMFullScreenInterstitialAd loadedAd;
    private String code;
    private HddVideoListener listener;
    private MMAdConfig adConfig = null;
    private long load_tm = 0;

    public InterstitialWrapper(Context context, String code, HddVideoListener listener) {
        // The context must be an Activity, otherwise the cast throws ClassCastException.
        this.activity = (Activity) context;
        this.code = code;
        this.listener = listener;

        // Built once and reused for every load: portrait 1080x1920, vertical orientation,
        // deeplinks allowed.
        adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.imageHeight = 1920;
        adConfig.imageWidth = 1080;
        adConfig.viewWidth = 1080;
        adConfig.viewHeight = 1920;
        adConfig.interstitialOrientation = MMAdConfig.Orientation.ORIENTATION_VERTICAL;
        adConfig.setRewardVideoActivity(activity);
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Does nothing unless isAdReady(). Each forwarded event carries AdInfo(1, code).
     */
    public void show() {

        if (isAdReady()) {
            this.playing = true;
            loadedAd.setInteractionListener(new MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener() {
                @Override
                public void onAdShown(MMFullScreenInterstitialAd ad) {
                    Logger.trace(TAG, "onAdShown");
                    listener.onVideoAdPlayStart(new AdInfo(1, code));
                }

                @Override
                public void onAdClicked(MMFullScreenInterstitialAd ad) {
                    Logger.trace(TAG, "onAdClicked");
                    listener.onVideoAdClicked(new AdInfo(1, code));
                }

                @Override
                public void onAdVideoComplete(MMFullScreenInterstitialAd ad) {
                    Logger.trace(TAG, "onAdVideoComplete");
                    listener.onVideoAdPlayEnd(new AdInfo(1, code));
                }

                @Override
                public void onAdClosed(MMFullScreenInterstitialAd ad) {
                    Logger.trace(TAG, "onAdClosed");
                    playing = false;
                    // Clearing the interstitial makes isAdReady false and forces the next load's
                    // initAd to rebuild and clear `loadedAd`.
                    mInterstitialAd = null;
                    listener.onVideoAdClose(new AdInfo(1, code));
                }

                @Override
                public void onAdVideoSkipped(MMFullScreenInterstitialAd ad) {
                    Logger.trace(TAG, "onAdVideoSkipped");
                }

                @Override
                public void onAdRenderFail(MMFullScreenInterstitialAd ad, int errorCode, String message) {
                    Logger.trace(TAG, String.format("onAdRenderFail: code:%s, msg:%s ", errorCode, message));
                    // Only `playing` is cleared here; the stored ad and interstitial object
                    // remain, so isAdReady turns true again.
                    playing = false;
                    listener.onVideoAdVideoError(new HddAdError(message));
                }
            });

            loadedAd.showAd(activity);
        }
    }

    /**
     * Does nothing until the SDK flag is set. A rebuild resets all three state fields together.
     */
    private void initAd() {
        if (!ThirdPartySDKHelper.adInited) {
            return;
        }

        if (mInterstitialAd == null) {
            mInterstitialAd = new MMAdFullScreenInterstitial(activity, code);
            mInterstitialAd.onCreate();
            loadedAd = null;
            loading = false;
            playing = false;
        }
    }

    public synchronized void load() {
        Logger.trace(TAG, "load, code:" + code + " loading:" + loading + " loaded:" + loadedAd + "   playing:" + playing);
        initAd();
        // For example, a second load() while the first request is pending returns here, and so
        // does load() after a successful load that has not yet been shown.
        if (loading || loadedAd != null || playing) {
            return;
        }

        // With the SDK flag off, a load failure is reported instead of sending a request.
        if (!ThirdPartySDKHelper.adInited) {
            loading = false;
            listener.onVideoAdLoadFail(new HddAdError("empty ad"));
            return;
        }

        loading = true;
        Logger.trace(TAG, "begin to load ad");
        mInterstitialAd.load(adConfig, this);
    }


    @Override
    public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
        Logger.trace(TAG, "onFullScreenInterstitialAdLoaded.");
        // A success callback with a null ad counts as no fill and is reported as an "empty ad"
        // failure.
        if (mmFullScreenInterstitialAd != null) {
            this.loadedAd = mmFullScreenInterstitialAd;
            loading = false;
            listener.onVideoAdLoaded();
        } else {
            Logger.error(TAG, "广告请求成功，但无填充");
            loading = false;
            listener.onVideoAdLoadFail(new HddAdError("empty ad"));
        }
    }

    @Override
    public void onFullScreenInterstitialAdLoadError(MMAdError mmAdError) {
        Logger.error(TAG, "onFullScreenInterstitialAdLoadError: " + mmAdError.toString());
        loading = false;
        listener.onVideoAdLoadFail(new HddAdError(mmAdError.toString()));
    }

    /**
     * Requires a live interstitial object, a stored ad, and no playback in progress.
     */
    public boolean isAdReady() {
        return this.mInterstitialAd != null && loadedAd != null && !playing;
    }

    /**
     * Releases nothing; the stored ad and interstitial object stay as they are.
     */
    public void destroy() {
    }
}
