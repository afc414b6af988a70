/*
 * Reads the device IMEI. Without READ_PHONE_STATE, and for ordinary apps on Android 10 and later,
 * the platform refuses it; the result is then "" so callers leave it out.
 */
package com.talbeto.common.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceUtils {
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            Logger.trace("DeviceUtils", "getIMEI failed:" + e.getMessage());
            return "";
        }
    }
}
