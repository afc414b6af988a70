/*
 * Keeps one video ad per placement code for an activity: a GroupWrapper when the ad config has a
 * style (a chain of codes), otherwise a VideoWrapper. prepareAd creates and loads it, checkReady
 * reloads those not ready, and displayVideoAd plays a ready one for a position. The events of the
 * ad on show are reported to EventApi (show, click), and its close or playback error ends the
 * display with adResult(pos name, watched, null) to the caller, where watched means the video was
 * played to its end or gave its reward. The played ad is loaded again after it closes.
 * beginDisplayVideo / endDisplayVideo mark a display in progress for isVideoPlaying.
 */
package com.talbeto.common.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talbeto.common.apis.EventApi;
import com.talbeto.common.manager.vo.AdParams;
import com.talbeto.common.manager.vo.Pos;
import com.talbeto.common.utils.Logger;
import com.talbeto.common.utils.TrackingHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VideoAdManager {
    private static final String TAG = "VideoAdManager";

    public interface VideoAdInterface {
        void adResult(String pos, boolean success, Object result);
    }

    private Context context;
    private Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, HddVideo> videos = new ConcurrentHashMap<>();
    private final Map<String, Integer> pendingGroups = new ConcurrentHashMap<>();
    private volatile boolean videoPlaying = false;

    // The display in progress: its position, ad, caller and whether the video was watched.
    private Pos curPos;
    private AdParams curAd;
    private VideoAdInterface curCb;
    private boolean watched;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public boolean isVideoPlaying() {
        return videoPlaying;
    }

    public void beginDisplayVideo() {
        videoPlaying = true;
    }

    public void endDisplayVideo() {
        videoPlaying = false;
    }

    /**
     * Sets the index a group ad starts from; applied now when the group exists, else on creation.
     */
    public void setPendingGroup(String code, int group) {
        pendingGroups.put(code, group);
        HddVideo video = videos.get(code);
        if (video instanceof GroupWrapper) {
            ((GroupWrapper) video).switchGroup(group);
        }
    }

    /**
     * Creates the ad for the code once and starts loading it. A null style takes the ad config's,
     * and a null context the one from setContext.
     */
    public void prepareAd(String code, String sub_type, String style, AdParams ad, Context context) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        if (style == null && ad != null) {
            style = ad.getStyle();
        }
        if (context == null) {
            context = this.context;
        }
        HddVideo video = videos.get(code);
        if (video == null) {
            Logger.trace(TAG, String.format("prepare ad[%s] sub_type[%s] style[%s]", code, sub_type, style));
            HddVideoListener listener = new Listener(code);
            if (!TextUtils.isEmpty(style)) {
                GroupWrapper group = new GroupWrapper(context, code, sub_type, style, listener, handler);
                if (pendingGroups.containsKey(code)) {
                    group.switchGroup(pendingGroups.get(code));
                }
                video = group;
            } else {
                video = new VideoWrapper(context, code, sub_type, listener);
            }
            videos.put(code, video);
        }
        video.load();
    }

    public void checkReady() {
        for (HddVideo video : videos.values()) {
            if (!video.isReady()) {
                video.load();
            }
        }
    }

    /**
     * Plays the ad when it is ready and returns true; otherwise starts loading it and returns
     * false.
     */
    public boolean displayVideoAd(Activity activity, Pos pos, AdParams ad, VideoAdInterface cb) {
        HddVideo video = videos.get(ad.getCode());
        if (video == null || !video.isReady()) {
            Logger.trace(TAG, String.format("ad[%s] for pos[%s] not ready", ad.getCode(), pos.getName()));
            if (video == null) {
                prepareAd(ad.getCode(), ad.getSub_type(), null, ad, activity);
            } else {
                video.load();
            }
            return false;
        }
        curPos = pos;
        curAd = ad;
        curCb = cb;
        watched = false;
        Logger.trace(TAG, String.format("show ad[%s] for pos[%s]", ad.getCode(), pos.getName()));
        video.show();
        return true;
    }

    private void finish(String code, boolean success) {
        VideoAdInterface cb = curCb;
        Pos pos = curPos;
        curCb = null;
        curPos = null;
        curAd = null;
        if (cb != null) {
            cb.adResult(pos.getName(), success, null);
        }
        final HddVideo video = videos.get(code);
        if (video != null) {
            handler.post(video::load);
        }
    }

    private class Listener implements HddVideoListener {
        private final String code;

        Listener(String code) {
            this.code = code;
        }

        @Override
        public void onVideoAdLoaded() {
            Logger.trace(TAG, "loaded:" + code);
        }

        @Override
        public void onVideoAdLoadFail(HddAdError adError) {
            Logger.error(TAG, "load fail:" + code + " " + adError);
        }

        @Override
        public void onVideoAdClicked(AdInfo adInfo) {
            if (curPos != null) {
                EventApi.triggerEvent(curPos, curAd, Pos.AdAction.Click);
            }
        }

        @Override
        public void onVideoAdPlayStart(AdInfo adInfo) {
            TrackingHelper.triggerSpecialEvent(adInfo);
            if (curPos != null) {
                EventApi.triggerEvent(curPos, curAd, Pos.AdAction.Show);
            }
        }

        @Override
        public void onVideoAdPlayEnd(AdInfo adInfo) {
            watched = true;
        }

        @Override
        public void onVideoAdClose(AdInfo adInfo) {
            Logger.trace(TAG, "closed:" + code + " watched:" + watched);
            finish(code, watched);
        }

        @Override
        public void onVideoAdReward(AdInfo adInfo) {
            watched = true;
        }

        @Override
        public void onVideoAdVideoError(HddAdError adError) {
            Logger.error(TAG, "play error:" + code + " " + adError);
            finish(code, false);
        }
    }
}
