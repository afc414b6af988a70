/*
 * Stand-in for the Xiaomi mediation ad SDK's loaded banner MMBannerAd (the SDK is not served by
 * any registry). show puts a plain view into the config's banner container: a click on it is an
 * ad click, a click on its close corner dismisses it. No container is a render failure.
 */
package com.xiaomi.ad.mediation.bannermimo;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xiaomi.ad.mediation.MMAdConfig;

public class MMBannerAd {
    private final MMAdConfig config;
    private FrameLayout view;

    public interface AdBannerActionListener {
        void onAdDismissed();

        void onAdShow();

        void onAdClicked();

        void onAdRenderFail(int code, String message);
    }

    MMBannerAd(MMAdConfig config) {
        this.config = config;
    }

    public void show(AdBannerActionListener listener) {
        ViewGroup container = config.getBannerContainer();
        if (container == null) {
            listener.onAdRenderFail(-1, "no banner container");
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
        listener.onAdShow();
    }

    public void destroy() {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }
}
