/*
 * Backend request /user/login.
 */
package com.talbeto.common.apis;

import com.talbeto.common.apis.entity.RegistResult;

/**
 * mid and muid go in the body. The answer's result is read as a RegistResult.
 */
public class LoginApi extends BaseApi {
    public LoginApi(String mid, String muid) {
        super("/user/login", RegistResult.class);
        params.put("mid", mid);
        params.put("muid", muid);
    }
}
