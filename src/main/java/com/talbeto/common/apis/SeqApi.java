/*
 * Backend request /user/seq.
 */
package com.talbeto.common.apis;

/**
 * Adds no params of its own, so only uid and token are sent. The result is an Integer.
 */
public class SeqApi extends BaseApi {
    public SeqApi() {
        super("/user/seq", Integer.class);
    }
}
