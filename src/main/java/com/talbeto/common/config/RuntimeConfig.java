/*
 * This build's runtime config. The three hosts are settings: the system properties
 * snowball.api.host, snowball.web.host and snowball.boot.host (a run points them at the stand-in
 * server on this machine); without them each host is http://localhost.
 */
package com.talbeto.common.config;

import com.talbeto.snowball.mi.R;

public class RuntimeConfig implements IRuntimeConfig {
    /**
     * The property is read on every call and never cached. A property set after start is used by
     * the next getter call.
     */
    private static String host(String name) {
        return System.getProperty(name, "http://localhost");
    }

    /**
     * Each debug and release pair reads the same property. The debug flag in ApiUtils therefore
     * picks a getter but not a different host.
     */
    public String getApiHostDebug() { return host("snowball.api.host"); }
    public String getApiHostRelease() { return host("snowball.api.host"); }
    public String getWebHostDebug() { return host("snowball.web.host"); }
    public String getWebHostRelease() { return host("snowball.web.host"); }
    public String getBootHostDebug() { return host("snowball.boot.host"); }
    public String getBootHostRelease() { return host("snowball.boot.host"); }
    /**
     * Same value as the package of the R class imported above.
     */
    public String getApplication_id() { return "com.talbeto.snowball.mi"; }
    public String getMailSmtpHost() { return ""; }
    public String getMailSmtpPort() { return ""; }
    public String getMailSender() { return ""; }
    public String getMailSenderPass() { return ""; }
    public String getMailReceiver() { return ""; }
    public String getTrackingioKey() { return "snowball"; }
    public String getMsdkAppname() { return "snowball"; }
    public String getUmengAppKey() { return "snowball"; }
    public String getUpushMessageSecret() { return ""; }
    public String getCsjAppid() { return ""; }
    public String getCsjSplashCode() { return ""; }
    public String getVersionName() { return "1.0.0"; }
    public String getWebver() { return "1"; }
    public String getGtype() { return "snowball"; }
    public String getToponId() { return ""; }
    public String getToponKey() { return ""; }
    public String getToponSplashAdSouceId() { return ""; }
    public String getCsjTrackingAppid() { return "snowball"; }
    public String getCopyPrompt() { return ""; }
    public int getBannerTopMargin() { return 0; }
    public int getBannerBottomMargin() { return 0; }
    public float getBannerRation() { return 0.15f; }
    public String getDefaultSplashCode() { return "splash"; }
    public String getDefaultCsjSpalshCode() { return "splash"; }
    public String getDefaultMsdkSpalshCode() { return "splash"; }
    /**
     * The same suffix as the application id.
     */
    public String getDefaultChannel() { return "mi"; }
    public String getWeiXin_Appid() { return ""; }
    public String getWeiXin_Appkey() { return ""; }
    public String getQQ_Appid() { return ""; }
    public String getQQ_Appkey() { return ""; }
    public String getSina_Appid() { return ""; }
    public String getSina_Appkey() { return ""; }
    /**
     * Always false, so ApiUtils takes the release getters. Since both getters read the same
     * property, the resulting hosts do not change.
     */
    public Boolean getDebug() { return false; }
    /**
     * Always false, so getBootUrl's page is never asked for by this build's config.
     */
    public boolean getBootPage() { return false; }
    public boolean getOldStorage() { return false; }
    public String getDefaultSplashJson() { return ""; }
    public String getNewWebTitleBarColor() { return "#3F51B5"; }
    public String getStorageKeyPrefix() { return "snowball"; }
    public boolean getUserMMKV() { return true; }
    public boolean getFullScreen() { return true; }
    public boolean getScreenPortrait() { return true; }
    public boolean getShowLoading() { return true; }
    /**
     * The boot layout returns the same web view layout resource.
     */
    public Integer getLayoutActivityBoot() { return R.layout.activity_web_view; }
}
