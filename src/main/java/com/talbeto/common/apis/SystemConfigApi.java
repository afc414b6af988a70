/*
 * Backend request /config/system.
 */
package com.talbeto.common.apis;

import com.talbeto.common.apis.entity.SystemConfigResult;

/**
 * ver goes in the body, and the result is read as a SystemConfigResult.
 */
public class SystemConfigApi extends BaseApi {
    public SystemConfigApi(String ver) {
        super("/config/system", SystemConfigResult.class);
        params.put("ver", ver);
    }
}
