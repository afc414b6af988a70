/*
 * Stand-in for the Xiaomi mediation ad SDK's init listener (the SDK is not served by any
 * registry).
 */
package com.xiaomi.ad.mediation.internal.config;

public interface IMediationConfigInitListener {
    void onSuccess();

    void onFailed(int code);
}
