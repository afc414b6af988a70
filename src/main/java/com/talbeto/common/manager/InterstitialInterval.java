/*
 * Runs a self-repeating check every two seconds on a supplied Handler. When no video is playing
 * and more than `interval` seconds have passed since `last_show`, it looks up the
 * Pos_Red_Hint_Complete position in the system config and shows that position's ad through
 * VideoAdManager. Call setVideoAdManager and setInterval before initInterval, which starts the
 * loop only when `interval` is non-null; clearInterval pauses the shows until an interval is set
 * again, and the loop ends once the activity is destroyed. `interval` and `last_show` are static,
 * so every instance shares one timer. adResult closes each attempt, whether it succeeded or
 * failed, by stamping the show time and ending the display.
 */
package com.talbeto.common.manager;

import android.app.Activity;
import android.os.Handler;

import com.talbeto.common.CommonConsts;
import com.talbeto.common.apis.entity.SystemConfigResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.manager.vo.AdParams;
import com.talbeto.common.manager.vo.Pos;
import com.talbeto.common.utils.Logger;

public class InterstitialInterval implements VideoAdManager.VideoAdInterface
{
    private static final String TAG = InterstitialInterval.class.getSimpleName();
    private Activity activity;
    private VideoAdManager videoAdManager;
    /**
     * Seconds between shows. It is compared with elapsed milliseconds divided by 1000, and null
     * means initInterval starts no loop and a running loop shows nothing.
     */
    private static Long interval;
    /**
     * Millisecond timestamp of the last show or start, shared by every instance.
     */
    private static long last_show = 0;
    private Handler handler;

    public InterstitialInterval(Activity activity)
    {
        this.activity = activity;
    }

    public void setVideoAdManager(VideoAdManager videoAdManager)
    {
        this.videoAdManager = videoAdManager;
    }

    private synchronized void checkShouldPlay()
    {
        Logger.trace(TAG, String.format("checkShouldPlay, interval[%s], last_show[%s]", interval, (System.currentTimeMillis() - last_show) / 1000));

        // Returning here skips the repost at the end of the method, so the loop stops for good,
        // as it does once the activity is destroyed.
        if (videoAdManager == null || activity.isDestroyed()) {
            return;
        }

        // 检查计时状态
        if (!videoAdManager.isVideoPlaying() && interval != null && (System.currentTimeMillis() - last_show) / 1000 > interval) {
            // Reached only when the whole seconds elapsed strictly exceed `interval`. With
            // interval 30, 30.9 s truncates to 30 and waits; 31 s proceeds.
            SystemConfigResult systemConfig = AppConfig.getSystemConfig();
            Pos pos = systemConfig != null && systemConfig.getPosition() != null && systemConfig.getPosition().size() > 0
                    ? systemConfig.getPos(CommonConsts.AdPosition.Pos_Red_Hint_Complete.getKey())
                    : null;
            if (pos != null) {
                // Marks the display as started before the attempt, so the failure path below can
                // end it again through adResult.
                videoAdManager.beginDisplayVideo();
                boolean result = pos.doAdShow(new Pos.AdShowHandler() {
                    @Override public boolean show(Pos pos, AdParams vo)
                    {
                        return videoAdManager.displayVideoAd(activity, pos, vo, InterstitialInterval.this);
                    }
                });
                // A failed attempt still resets `last_show`, so the next try waits a full
                // interval.
                if (!result) {
                    adResult(pos.getName(), false, null);
                }
            }
        }

        // Reposted every 2000 ms whatever happened above, using the handler stored by
        // initInterval.
        handler.postDelayed(new Runnable()
        {
            @Override public void run()
            {
                checkShouldPlay();
            }
        }, 2000);
    }

    @Override
    public void adResult(String pos, boolean success, Object result)
    {
        Logger.trace(TAG, "adResult");
        // Stamped on success and failure alike, which restarts the interval countdown.
        last_show = System.currentTimeMillis();
        videoAdManager.endDisplayVideo();
    }

    public void initInterval(Handler handler)
    {
        Logger.trace(TAG, "initInterval:, interval:" + interval);
        if (interval != null) {
            this.handler = handler;
            handler.postDelayed(new Runnable()
            {
                @Override public void run()
                {
                    checkShouldPlay();
                }
            }, 2000);
        }
        // Reset even when `interval` is null, so the first show always waits a full interval after
        // start.
        last_show = System.currentTimeMillis();
    }

    public static void setInterval(Long interval)
    {
        Logger.trace(TAG, "setInterval:" + interval);
        InterstitialInterval.interval = interval;
    }

    public static void clearInterval()
    {
        Logger.trace(TAG, "clearInterval");
        InterstitialInterval.interval = null;
    }
}
