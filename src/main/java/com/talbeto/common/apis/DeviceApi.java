/*
 * Backend request /device/info.
 */
package com.talbeto.common.apis;

import com.alibaba.fastjson.JSON;

/**
 * Each top-level key of the JSON text becomes a param. The answer's result is read as a Boolean.
 */
public class DeviceApi extends BaseApi {
    public DeviceApi(String json) {
        super("/device/info", Boolean.class);
        params.putAll(JSON.parseObject(json));
    }
}
