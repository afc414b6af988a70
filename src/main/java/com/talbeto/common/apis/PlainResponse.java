/*
 * Answer of HttpUtils.post, delivered on the main thread: the body as text, or the error text.
 */
package com.talbeto.common.apis;

public interface PlainResponse {
    void onSuccess(String content);

    void onError(String errorTip);
}
