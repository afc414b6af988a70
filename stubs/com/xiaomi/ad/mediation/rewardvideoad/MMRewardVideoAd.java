/*
 * Stand-in for the Xiaomi mediation ad SDK's loaded reward video MMRewardVideoAd (the SDK is not
 * served by any registry). showAd covers the activity's content with a plain view (a click on it
 * is an ad click) and reports it shown; after PLAY_MS on the main looper the "video" completes,
 * gives its reward, the view goes and the ad reports closed. No activity, or a destroyed ad, is
 * an error.
 */
package com.xiaomi.ad.mediation.rewardvideoad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.ad.mediation.MMAdError;

public class MMRewardVideoAd {
    public static final long PLAY_MS = 1000;
    private RewardVideoAdInteractionListener listener;
    private boolean destroyed = false;

    public interface RewardVideoAdInteractionListener {
        void onAdShown(MMRewardVideoAd ad);

        void onAdClicked(MMRewardVideoAd ad);

        void onAdError(MMRewardVideoAd ad, MMAdError error);

        void onAdVideoComplete(MMRewardVideoAd ad);

        void onAdVideoSkipped(MMRewardVideoAd ad);

        void onAdClosed(MMRewardVideoAd ad);

        void onAdReward(MMRewardVideoAd ad, MMAdReward reward);
    }

    public void setInteractionListener(RewardVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        if (destroyed || activity == null || activity.isFinishing()) {
            listener.onAdError(this, new MMAdError(-1, destroyed ? "ad destroyed" : "no activity to show in"));
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        View view = new View(activity);
        view.setOnClickListener(v -> listener.onAdClicked(this));
        content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> listener.onAdShown(this));
        handler.postDelayed(() -> {
            listener.onAdVideoComplete(this);
            listener.onAdReward(this, new MMAdReward());
            content.removeView(view);
            listener.onAdClosed(this);
        }, PLAY_MS);
    }

    public void destroy() {
        destroyed = true;
    }
}
