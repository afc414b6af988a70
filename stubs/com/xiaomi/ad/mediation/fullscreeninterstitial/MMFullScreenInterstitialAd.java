/*
 * Stand-in for the Xiaomi mediation ad SDK's loaded full-screen video MMFullScreenInterstitialAd
 * (the SDK is not served by any registry). showAd covers the activity's content with a plain view
 * (a click on it is an ad click) and reports it shown; after PLAY_MS on the main looper the
 * "video" completes, the view goes and the ad reports closed. No activity is a render failure.
 */
package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class MMFullScreenInterstitialAd {
    public static final long PLAY_MS = 1000;
    private FullScreenInterstitialAdInteractionListener listener;

    public interface FullScreenInterstitialAdInteractionListener {
        void onAdShown(MMFullScreenInterstitialAd ad);

        void onAdClicked(MMFullScreenInterstitialAd ad);

        void onAdVideoComplete(MMFullScreenInterstitialAd ad);

        void onAdClosed(MMFullScreenInterstitialAd ad);

        void onAdVideoSkipped(MMFullScreenInterstitialAd ad);

        void onAdRenderFail(MMFullScreenInterstitialAd ad, int code, String message);
    }

    public void setInteractionListener(FullScreenInterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            listener.onAdRenderFail(this, -1, "no activity to show in");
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
            content.removeView(view);
            listener.onAdClosed(this);
        }, PLAY_MS);
    }
}
