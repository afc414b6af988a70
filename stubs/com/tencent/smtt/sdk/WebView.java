/*
 * Stand-in for the X5 engine's WebView (Tencent TBS; not the vendor's code). Without an X5 core it
 * is a frame holding a system android.webkit.WebView that does the work: settings, loads, scripts
 * and JavaScript interfaces go to it, and its client events are passed to the X5-typed clients
 * set here (requests a client intercepts are served from its X5 response).
 * getX5WebViewExtension is null, which tells callers the X5 kernel is not in use.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

public class WebView extends FrameLayout {
    private final android.webkit.WebView view;

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        view = new android.webkit.WebView(context);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        android.webkit.WebView.setWebContentsDebuggingEnabled(enabled);
    }

    public WebSettings getSettings() {
        return new WebSettings(view.getSettings());
    }

    public Object getX5WebViewExtension() {
        return null;
    }

    public void loadUrl(String url) {
        view.loadUrl(url);
    }

    public void evaluateJavascript(String script, ValueCallback<String> cb) {
        view.evaluateJavascript(script, cb == null ? null : cb::onReceiveValue);
    }

    public void addJavascriptInterface(Object object, String name) {
        view.addJavascriptInterface(object, name);
    }

    public void destroy() {
        view.destroy();
    }

    public void setWebViewClient(WebViewClient c) {
        view.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView v, String url) {
                return c.shouldOverrideUrlLoading(WebView.this, url);
            }

            @Override
            public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView v, String url) {
                WebResourceResponse r = c.shouldInterceptRequest(WebView.this, url);
                return r == null ? null : new android.webkit.WebResourceResponse(r.getMimeType(), r.getEncoding(), r.getData());
            }

            @Override
            public void onReceivedError(android.webkit.WebView v, int code, String description, String failingUrl) {
                c.onReceivedError(WebView.this, code, description, failingUrl);
            }

            @Override
            public void onReceivedError(android.webkit.WebView v, WebResourceRequest request, android.webkit.WebResourceError error) {
                c.onReceivedError(WebView.this, request::getUrl, new WebResourceError() {
                });
            }

            @Override
            public void onReceivedHttpError(android.webkit.WebView v, WebResourceRequest request, android.webkit.WebResourceResponse r) {
                c.onReceivedHttpError(WebView.this, request::getUrl,
                        new WebResourceResponse(r.getMimeType(), r.getEncoding(), r.getData()));
            }
        });
    }

    public void setWebChromeClient(WebChromeClient c) {
        view.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public boolean onJsAlert(android.webkit.WebView v, String url, String message, android.webkit.JsResult result) {
                return c.onJsAlert(WebView.this, url, message, result::confirm);
            }

            @Override
            public boolean onShowFileChooser(android.webkit.WebView v, android.webkit.ValueCallback<Uri[]> cb, FileChooserParams params) {
                return c.onShowFileChooser(WebView.this, cb::onReceiveValue, null);
            }

            @Override
            public void onProgressChanged(android.webkit.WebView v, int progress) {
                c.onProgressChanged(WebView.this, progress);
            }
        });
    }
}
