/*
 * Stand-in for the Xiaomi game-center SDK entry point (store sign-in and billing); it is not the
 * vendor's code. Sign-in answers code 0 with an account whose uid is a stable hash of this
 * device's ANDROID_ID and the package name. Billing always answers -18004 (cancelled, not paid).
 * Exit answers 10001 (exit confirmed). Every answer is posted on the main looper, as an SDK
 * callback would arrive after its own UI. The privacy agreement and delivery reports are taken
 * and dropped.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;
import com.xiaomi.gamecenter.sdk.entry.MiReportOrder;

public class MiCommplatform {
    private static final MiCommplatform INSTANCE = new MiCommplatform();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static MiCommplatform getInstance() {
        return INSTANCE;
    }

    public void onUserAgreed(Context context) {
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String uid = String.valueOf((androidId + "/" + activity.getPackageName()).hashCode() & 0x7fffffff);
        main.post(() -> listener.finishLoginProcess(0, new MiAccountInfo(uid)));
    }

    public void miUniPay(Activity activity, MiBuyInfo info, OnPayProcessListener listener) {
        main.post(() -> listener.finishPayProcess(-18004));
    }

    public void miReportOrder(MiReportOrder order) {
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        main.post(() -> listener.onExit(10001));
    }
}
