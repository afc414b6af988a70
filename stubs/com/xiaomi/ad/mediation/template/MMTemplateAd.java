/*
 * Stand-in for the Xiaomi mediation ad SDK's loaded template ad MMTemplateAd (the SDK is not
 * served by any registry). showAd renders a plain view into the config's template container: a
 * click on it is an ad click, a click on its close corner dismisses it. No container is a render
 * failure.
 */
package com.xiaomi.ad.mediation.template;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

public class MMTemplateAd {
    private final MMAdConfig config;
    private FrameLayout view;

    public interface TemplateAdInteractionListener {
        void onAdDismissed();

        void onAdShow();

        void onAdLoaded();

        void onError(MMAdError error);

        void onAdClicked();

        void onAdRenderFailed();
    }

    MMTemplateAd(MMAdConfig config) {
        this.config = config;
    }

    public void showAd(TemplateAdInteractionListener listener) {
        ViewGroup container = config.getTemplateContainer();
        if (container == null) {
            listener.onAdRenderFailed();
            return;
        }
        view = new FrameLayout(container.getContext());
        view.setOnClickListener(v -> listener.onAdClicked());
        View close = new View(container.getContext());
        close.setOnClickListener(v -> {
            destroy();
            listener.onAdDismissed();
        });
        view.addView(close, new FrameLayout.LayoutParams(48, 48, Gravity.TOP | Gravity.END));
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdLoaded();
        listener.onAdShow();
    }

    public void destroy() {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }
}
