/*
 * The backend's answer {"code", "codemsg", "result"}, with result turned into the api's type.
 */
package com.talbeto.common.apis;

public class ResponseResult {
    private final int code;
    private final String codemsg;
    private final Object data;

    public ResponseResult(int code, String codemsg, Object data) {
        this.code = code;
        this.codemsg = codemsg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getCodemsg() {
        return codemsg;
    }

    public Object getData() {
        return data;
    }
}
