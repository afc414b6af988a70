/*
 * Wraps a Xiaomi mediation reward video for one placement code and forwards its load, playback and
 * reward events to an HddVideoListener. load() first creates the MMAdRewardVideo once
 * ThirdPartySDKHelper.adInited is set, then requests an ad. The load callbacks store the ad or
 * report a failure, and show() plays the stored ad. The `loading` and `playing` flags and
 * `loadedAd` gate these steps: a new request is refused while one is pending, an ad is stored, or
 * one is playing. Closing an ad drops the video object, so the next load rebuilds it and destroys
 * the old ad. destroy() releases the stored ad.
 */
package com.talbeto.common.manager;

import android.app.Activity;
import android.content.Context;

import com.talbeto.common.utils.Logger;
import com.talbeto.common.utils.ThirdPartySDKHelper;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

public class RewardWrapper implements MMAdRewardVideo.RewardVideoAdListener {
    private static final String TAG = RewardWrapper.class.getSimpleName();
    
    private Activity activity;
    private MMAdRewardVideo mRewardVideoAd;
    /**
     * True from the start of a load request until either load callback runs.
     */
    private volatile boolean loading = false;
    /**
     * True from show() until the ad closes or reports an error.
     */
    private volatile boolean playing = false;
    private MMRewardVideoAd loadedAd;
    private String code;
    private HddVideoListener listener;
    private MMAdConfig adConfig = null;
    private long load_tm = 0;
    
    public RewardWrapper(Context context, String code, HddVideoListener listener) {
        // The context must be an Activity, otherwise the cast throws ClassCastException.
        this.activity = (Activity)context;
        this.code = code;
        this.listener = listener;
        
        // Built once and reused for every load: 1080x1920 image and view sizes, deeplinks allowed,
        // one reward per view.
        adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.imageHeight = 1920;
        adConfig.imageWidth = 1080;
        adConfig.viewWidth = 1080;
        adConfig.viewHeight = 1920;
        adConfig.rewardCount = 1;
        adConfig.setRewardVideoActivity(activity);
    }

    public boolean isLoading()
    {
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
            loadedAd.setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {
                @Override
                public void onAdShown(MMRewardVideoAd mmRewardVideoAd) {
                    Logger.trace(TAG, "onAdShown");
                    listener.onVideoAdPlayStart(new AdInfo(1, code));
                }
    
                @Override
                public void onAdClicked(MMRewardVideoAd mmRewardVideoAd) {
                    Logger.trace(TAG, "onAdClicked");
                    listener.onVideoAdClicked(new AdInfo(1, code));
                }
    
                @Override
                public void onAdError(MMRewardVideoAd mmRewardVideoAd, MMAdError mmAdError) {
                    Logger.trace(TAG, "onAdError: " + mmAdError.toString());
                    // Only `playing` is cleared here; the stored ad and video object remain, so
                    // isAdReady turns true again.
                    playing = false;
                    listener.onVideoAdVideoError(new HddAdError(mmAdError.toString()));
                }
    
                @Override
                public void onAdVideoComplete(MMRewardVideoAd mmRewardVideoAd) {
                    Logger.trace(TAG, "onAdVideoComplete");
                    listener.onVideoAdPlayEnd(new AdInfo(1, code));
                }
    
                @Override
                public void onAdVideoSkipped(MMRewardVideoAd mmRewardVideoAd) {
                }
    
                @Override
                public void onAdClosed(MMRewardVideoAd mmRewardVideoAd) {
                    Logger.trace(TAG, "onAdClosed");
                    playing = false;
                    // Clearing the video object makes isAdReady false and forces the next load's
                    // initAd to rebuild, destroying the old ad.
                    mRewardVideoAd = null;
                    listener.onVideoAdClose(new AdInfo(1, code));
                }
    
                @Override
                public void onAdReward(MMRewardVideoAd mmRewardVideoAd, MMAdReward mmAdReward) {
                    Logger.trace(TAG, "onAdReward");
                    // The reward is reported on its own, apart from onVideoAdPlayEnd, so the
                    // listener may receive both.
                    listener.onVideoAdReward(new AdInfo(1, code));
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
    
        if (mRewardVideoAd == null) {
            mRewardVideoAd = new MMAdRewardVideo(activity, code);
            mRewardVideoAd.onCreate();
            // The previous ad is destroyed before the reference is dropped, so it is released on
            // rebuild.
            if (loadedAd != null) {
                loadedAd.destroy();
            }
            loadedAd = null;
            loading = false;
            playing = false;
        }
    }
    
    public synchronized void load() {
        Logger.trace(TAG, "load, code:" + code + " loading:" + loading + " loaded:" + loadedAd + "   playing:"+playing);
        initAd();
        // For example, load() after a successful load that has not yet been shown returns here
        // without a new request.
        if (loading || loadedAd != null || playing) return;
    
        // With the SDK flag off, a load failure is reported instead of sending a request.
        if (!ThirdPartySDKHelper.adInited) {
            loading = false;
            listener.onVideoAdLoadFail(new HddAdError("empty ad"));
            return;
        }
        
        loading = true;
        Logger.trace(TAG, "begin to load ad");
        mRewardVideoAd.load(adConfig, this);
    }
    
    
    @Override
    public void onRewardVideoAdLoaded(MMRewardVideoAd rewardVideoAd) {
        Logger.trace(TAG, "onRewardVideoAdLoaded.");
        // A success callback with a null ad counts as no fill and is reported as an "empty ad"
        // failure.
        if (rewardVideoAd != null) {
            this.loadedAd = rewardVideoAd;
            loading = false;
            listener.onVideoAdLoaded();
        } else {
            Logger.error(TAG, "广告请求成功，但无填充");
            loading = false;
            listener.onVideoAdLoadFail(new HddAdError("empty ad"));
        }
    }

    @Override
    public void onRewardVideoAdLoadError(MMAdError mmAdError) {
        Logger.error(TAG, "onRewardVideoAdLoadError: " + mmAdError.toString());
        loading = false;
        listener.onVideoAdLoadFail(new HddAdError(mmAdError.toString()));
    }
    
    /**
     * Requires a live video object, a stored ad, and no playback in progress.
     */
    public boolean isAdReady() {
        return this.mRewardVideoAd != null && loadedAd != null && !playing;
    }
    
    public void destroy() {
        // The video object is kept, so a later load() requests a new ad on it, provided nothing is
        // loading or playing.
        if (this.loadedAd != null) {
            this.loadedAd.destroy();
            this.loadedAd = null;
        }
    }
}
