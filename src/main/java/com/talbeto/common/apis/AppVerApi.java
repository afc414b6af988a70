/*
 * Backend request /app/version.
 */
package com.talbeto.common.apis;

import com.talbeto.common.apis.entity.AppVerResult;

/**
 * The channel goes in the post body, and the answer's result is read as an AppVerResult.
 */
public class AppVerApi extends BaseApi {
    public AppVerApi(String channel) {
        super("/app/version", AppVerResult.class);
        params.put("channel", channel);
    }
}
