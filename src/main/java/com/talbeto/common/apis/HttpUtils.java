/*
 * Posts params as a JSON body with OkHttpHelper and hands the answer to the main thread.
 */
package com.talbeto.common.apis;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.talbeto.common.utils.OkHttpHelper;

import java.util.Map;

import okhttp3.Headers;

public class HttpUtils {
    /**
     * Bound to the main looper, so both callbacks run on the UI thread whatever thread OkHttp
     * answers on.
     */
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static void post(Map<String, Object> params, Map<String, String> headers, String url, final PlainResponse cb) {
        OkHttpHelper.defaultInstance().postAsync(url, null, headers, JSON.toJSONString(params), new OkHttpHelper.AsyncCallback() {
            @Override
            public void onSuccess(String content, Headers h) {
                main.post(() -> cb.onSuccess(content));
            }

            @Override
            public void onFailure(Integer code, String message) {
                // A null code passes the failure message on as is. Otherwise the text is only the
                // status, such as "http 404", and the message is dropped.
                main.post(() -> cb.onError(code == null ? message : "http " + code));
            }
        });
    }
}
