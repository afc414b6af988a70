/*
 * One video ad code of a given sub type as an HddVideo: inspire (reward) sub types are played
 * through RewardWrapper, every other sub type through InterstitialWrapper (full-screen video).
 */
package com.talbeto.common.manager;

import android.content.Context;

import com.talbeto.common.manager.vo.Pos;

/**
 * Exactly one of reward and interstitial is set by the constructor, and the other stays null.
 * Every method dispatches on whether reward is null.
 */
public class VideoWrapper implements HddVideo {
    /**
     * code and sub_type are kept only for the getters. Loading and playing go through the wrapped
     * object.
     */
    private String code;
    private String sub_type;
    private RewardWrapper reward;
    private InterstitialWrapper interstitial;

    public VideoWrapper(Context context, String code, String sub_type, HddVideoListener listener) {
        this.code = code;
        this.sub_type = sub_type;
        if (isReward(sub_type)) {
            reward = new RewardWrapper(context, code, listener);
        } else {
            interstitial = new InterstitialWrapper(context, code, listener);
        }
    }

    /**
     * equals is called on the constant key, so a null sub_type returns false and gets an
     * InterstitialWrapper. For example, a sub_type equal to TopOn_Inspire's key gets a
     * RewardWrapper.
     */
    private static boolean isReward(String sub_type) {
        return Pos.AdSubType.TopOn_Inspire.getKey().equals(sub_type)
                || Pos.AdSubType.CSJMsdk_Inspire.getKey().equals(sub_type);
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getSub_type() {
        return sub_type;
    }

    @Override
    public boolean isReady() {
        return reward != null ? reward.isAdReady() : interstitial.isAdReady();
    }

    @Override
    public void load() {
        if (reward != null) {
            reward.load();
        } else {
            interstitial.load();
        }
    }

    @Override
    public void destroy() {
        if (reward != null) {
            reward.destroy();
        } else {
            interstitial.destroy();
        }
    }

    @Override
    public void show() {
        if (reward != null) {
            reward.show();
        } else {
            interstitial.show();
        }
    }
}
