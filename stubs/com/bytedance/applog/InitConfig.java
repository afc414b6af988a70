/*
 * Stand-in for the AppLog attribution SDK start-up config; not the vendor's code. Keeps the
 * channel in a public field; the app id and the other options are taken and dropped.
 */
package com.bytedance.applog;

public class InitConfig {
    public final String channel;

    public InitConfig(String appId, String channel) {
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
    }

    public void setLogEnable(boolean logEnable) {
    }

    public void setAutoStart(boolean autoStart) {
    }

    public void setAutoTrackEnabled(boolean autoTrackEnabled) {
    }

    public void enableDeferredALink() {
    }
}
