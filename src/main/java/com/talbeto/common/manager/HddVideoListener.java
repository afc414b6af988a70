/*
 * Events a video ad reports while loading and playing, and on click, close, reward and errors.
 */
package com.talbeto.common.manager;

public interface HddVideoListener {

    void onVideoAdLoaded();

    void onVideoAdLoadFail(HddAdError adError);

    void onVideoAdClicked(AdInfo adInfo);

    void onVideoAdPlayStart(AdInfo adInfo);

    void onVideoAdPlayEnd(AdInfo adInfo);

    void onVideoAdClose(AdInfo adInfo);

    void onVideoAdReward(AdInfo adInfo);

    void onVideoAdVideoError(HddAdError adError);
}
