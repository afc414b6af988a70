/*
 * Backend and page addresses, built on the hosts of AppApplication.runtimeConfig (the debug host of
 * each pair when the config is in debug mode).
 */
package com.talbeto.common.apis;

import android.app.Activity;
import android.net.Uri;

import com.talbeto.common.AppApplication;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.config.IRuntimeConfig;
import com.talbeto.common.utils.CommonUtils;

public class ApiUtils {
    private static boolean debug() {
        return Boolean.TRUE.equals(AppApplication.runtimeConfig.getDebug());
    }

    static String getApiHost() {
        IRuntimeConfig c = AppApplication.runtimeConfig;
        return debug() ? c.getApiHostDebug() : c.getApiHostRelease();
    }

    private static String getWebHost() {
        IRuntimeConfig c = AppApplication.runtimeConfig;
        return debug() ? c.getWebHostDebug() : c.getWebHostRelease();
    }

    /** The game page, with the user, channel and version; gift is the registration gift or null. */
    public static String getMainUrl(String gift, Activity activity) {
        Uri.Builder b = Uri.parse(getWebHost() + "/index.html").buildUpon()
                .appendQueryParameter("uid", AppConfig.getUid())
                .appendQueryParameter("token", AppConfig.getToken())
                .appendQueryParameter("channel", CommonUtils.getChannel())
                .appendQueryParameter("ver", CommonUtils.getSoftwareVersionName(activity));
        if (gift != null)
            b.appendQueryParameter("gift", gift);
        return b.build().toString();
    }

    /** The boot page shown before the game when the runtime config asks for one. */
    public static String getBootUrl() {
        IRuntimeConfig c = AppApplication.runtimeConfig;
        return (debug() ? c.getBootHostDebug() : c.getBootHostRelease()) + "/boot.html";
    }

    /** {"ver", "url"} of the newest web package for this game. */
    public static String getWebVerUrl() {
        return getWebHost() + "/web/version?gtype=" + AppApplication.runtimeConfig.getGtype();
    }

    public static String getRedLimitUrl() {
        return getApiHost() + "/config/redlimit";
    }
}
