/*
 * One backend request: posts its params to the api host's path, with the user's uid and token as
 * params, and turns the answer's "result" into the given type.
 */
package com.talbeto.common.apis;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.config.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * A subclass puts its own fields into params in its constructor. sendRequest then adds the user's
 * credentials and performs the post.
 */
abstract class BaseApi {
    private final String path;
    private final Class<?> resultType;
    /**
     * Kept across calls. A second sendRequest posts the same map again, with fresh uid and token
     * values.
     */
    protected final Map<String, Object> params = new HashMap<>();

    BaseApi(String path, Class<?> resultType) {
        this.path = path;
        this.resultType = resultType;
    }

    public void sendRequest(final Response response) {
        // uid and token are read when the request is sent, not when it is built. They overwrite
        // any params of the same name.
        params.put("uid", AppConfig.getUid());
        params.put("token", AppConfig.getToken());
        HttpUtils.post(params, null, ApiUtils.getApiHost() + path, new PlainResponse() {
            @Override
            public void onSuccess(String content) {
                JSONObject body;
                // Text that is not JSON ends the request with a null code and the parser's
                // message.
                try {
                    body = JSON.parseObject(content);
                } catch (Exception e) {
                    response.onError(null, e.getMessage());
                    return;
                }
                // getIntValue gives 0 when "code" is missing, so that answer goes to onError with
                // code 0.
                int code = body.getIntValue("code");
                if (code == 200)
                    response.onSuccess(new ResponseResult(code, body.getString("codemsg"), body.getObject("result", resultType)));
                else
                    response.onError(code, body.getString("codemsg"));
            }

            // Transport failures carry no backend code, which is why the code passed on is null.
            @Override
            public void onError(String errorTip) {
                response.onError(null, errorTip);
            }
        });
    }
}
