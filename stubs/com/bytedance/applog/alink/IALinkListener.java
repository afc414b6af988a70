/*
 * Stand-in for the AppLog attribution SDK deep-link listener; not the vendor's code.
 */
package com.bytedance.applog.alink;

import java.util.Map;

public interface IALinkListener {
    void onALinkData(Map<String, String> data, Exception exception);

    void onAttributionData(Map<String, String> data, Exception exception);
}
