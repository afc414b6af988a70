/*
 * Stand-in for the AppLog attribution SDK id/config observer; not the vendor's code.
 */
package com.bytedance.applog;

import org.json.JSONObject;

public interface IDataObserver {
    void onIdLoaded(String deviceId, String installId, String ssId);

    void onRemoteIdGet(boolean succ, String deviceId, String installId, String ssId, String bdDid,
                       String idfv, String clientUdid);

    void onRemoteConfigGet(boolean succ, JSONObject config);

    void onAbVidsChange(String vids, String extraVids);

    void onRemoteAbConfigGet(boolean succ, JSONObject abConfig);
}
