/*
 * Backend request /user/realname.
 */
package com.talbeto.common.apis;

/**
 * The id is sent under the key "idcard". The result is read as a Boolean.
 */
public class RealNameApi extends BaseApi {
    public RealNameApi(String name, String id) {
        super("/user/realname", Boolean.class);
        params.put("name", name);
        params.put("idcard", id);
    }
}
