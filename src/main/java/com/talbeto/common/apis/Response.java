/*
 * Answer of an api request, delivered on the main thread: onSuccess when the backend's code is 200,
 * onError with the backend's code and message otherwise, or with a null code when the request
 * itself failed.
 */
package com.talbeto.common.apis;

public interface Response {
    void onSuccess(ResponseResult result);

    void onError(Integer code, String msg);
}
