/*
 * What the activities need from their bridge web view, whichever engine it runs on: load a URL
 * and call a handler the page registered, with the handler's arguments.
 */
package com.talbeto.common.view;

public interface HddWebView {
    void callHandler(String method, Object[] args);

    void loadUrl(String url);
}
