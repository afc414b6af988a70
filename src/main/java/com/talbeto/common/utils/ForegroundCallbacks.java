/*
 * Tells listeners when the app as a whole goes to the background or comes back. A pause is only
 * taken as going to the background when no activity has resumed within CHECK_DELAY, so switching
 * between the app's own activities reports nothing. lastBackgroupd keeps the time of the last
 * move to the background (null before the first one).
 */
package com.talbeto.common.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForegroundCallbacks implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "ForegroundCallbacks";
    private static final long CHECK_DELAY = 500;
    private static ForegroundCallbacks instance;
    public static volatile Long lastBackgroupd;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private boolean foreground = false;
    private boolean paused = true;
    private Runnable check;

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    /** Registers once; later calls return the same instance. */
    public static ForegroundCallbacks init(Application application) {
        if (instance == null) {
            instance = new ForegroundCallbacks();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static ForegroundCallbacks get() {
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        boolean wasBackground = !foreground;
        foreground = true;
        if (check != null)
            handler.removeCallbacks(check);
        if (wasBackground) {
            Logger.trace(TAG, "became foreground");
            for (Listener l : listeners)
                l.onBecameForeground();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;
        if (check != null)
            handler.removeCallbacks(check);
        handler.postDelayed(check = () -> {
            if (foreground && paused) {
                foreground = false;
                lastBackgroupd = System.currentTimeMillis();
                Logger.trace(TAG, "became background");
                for (Listener l : listeners)
                    l.onBecameBackground();
            }
        }, CHECK_DELAY);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
