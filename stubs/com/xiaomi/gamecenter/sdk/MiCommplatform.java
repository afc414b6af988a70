/*
 * Stand-in for the Xiaomi game-center SDK entry point (store sign-in and billing); it is not the
 * vendor's code. Sign-in answers code 0 with an account whose uid is a stable hash of this
 * device's ANDROID_ID and the package name. Billing answers -18004 (cancelled, not paid) unless
 * a test has set `paid`. Exit answers 10001 (exit confirmed). Every answer is posted on the main
 * looper, as an SDK callback would arrive after its own UI.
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

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MiCommplatform {
    /**
     * Test switch only: main code never sets it. When true billing answers 0 (paid).
     */
    public static volatile boolean paid = false;
    /** True once the privacy agreement has been passed on to the SDK. */
    public static volatile boolean userAgreed = false;
    /** Order ids reported as delivered through miReportOrder, in call order. */
    public static final List<String> deliveredOrders = new CopyOnWriteArrayList<>();

    private static final MiCommplatform INSTANCE = new MiCommplatform();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static MiCommplatform getInstance() {
        return INSTANCE;
    }

    public void onUserAgreed(Context context) {
        userAgreed = true;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String uid = String.valueOf((androidId + "/" + activity.getPackageName()).hashCode() & 0x7fffffff);
        main.post(() -> listener.finishLoginProcess(0, new MiAccountInfo(uid)));
    }

    public void miUniPay(Activity activity, MiBuyInfo info, OnPayProcessListener listener) {
        int code = paid ? 0 : -18004;
        main.post(() -> listener.finishPayProcess(code));
    }

    public void miReportOrder(MiReportOrder order) {
        if (order.isDelivery()) {
            deliveredOrders.add(order.getCpOrderId());
        }
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        main.post(() -> listener.onExit(10001));
    }
}
