/*
 * Declares the build- and flavour-specific settings that common code reads at runtime. These
 * include host names in debug/release pairs, third-party SDK app ids and keys, ad placement codes,
 * banner layout values and behaviour flags. AppConfig reads getUserMMKV through
 * AppApplication.runtimeConfig to decide, on each call, whether values go to MMKV or to the other
 * stores.
 */
package com.talbeto.common.config;

public interface IRuntimeConfig {
    /**
     * Hosts come in debug/release pairs, and the caller chooses which one of each pair to use.
     */
    String getApiHostDebug();
    String getApiHostRelease();
    String getWebHostDebug();
    String getWebHostRelease();
    String getBootHostDebug();
    String getBootHostRelease();
    String getApplication_id();
    String getMailSmtpHost();
    String getMailSmtpPort();
    String getMailSender();
    String getMailSenderPass();
    String getMailReceiver();
    String getTrackingioKey();
    String getMsdkAppname();
    String getUmengAppKey();
    String getUpushMessageSecret();
    String getCsjAppid();
    String getCsjSplashCode();
    String getVersionName();
    String getWebver();
    String getGtype();
    String getToponId();
    String getToponKey();
    String getToponSplashAdSouceId();
    String getCsjTrackingAppid();
    String getCopyPrompt();
    int getBannerTopMargin();
    int getBannerBottomMargin();
    float getBannerRation();
    String getDefaultSplashCode();
    String getDefaultCsjSpalshCode();
    String getDefaultMsdkSpalshCode();
    String getDefaultChannel();
    String getWeiXin_Appid();
    String getWeiXin_Appkey();
    String getQQ_Appid();
    String getQQ_Appkey();
    String getSina_Appid();
    String getSina_Appkey();
    /**
     * Boxed, unlike the other flags, so an implementation can return null.
     */
    Boolean getDebug();
    boolean getBootPage();
    boolean getOldStorage();
    String getDefaultSplashJson();
    String getNewWebTitleBarColor();
    String getStorageKeyPrefix();
    /**
     * Read on every AppConfig access. Values written under one setting are not found after it
     * changes.
     */
    boolean getUserMMKV();
    boolean getFullScreen();
    boolean getScreenPortrait();
    boolean getShowLoading();
    Integer getLayoutActivityBoot();
}
