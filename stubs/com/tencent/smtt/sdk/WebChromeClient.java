/*
 * Stand-in for the X5 web engine's WebChromeClient (Tencent TBS; not the vendor's code). Defaults:
 * alerts and file choosers are left to the engine (false), progress is ignored.
 */
package com.tencent.smtt.sdk;

import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.JsResult;

public class WebChromeClient {
    public abstract static class FileChooserParams {
    }

    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
    }

    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        return false;
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }
}
