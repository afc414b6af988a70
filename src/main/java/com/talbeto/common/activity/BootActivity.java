/*
 * Boot screen that shows the page named by the MAIN_URL extra. It takes its layout from the
 * runtime config, keeps whichever of the two bridge web views WEBVIEW_X5 selects, and hides the
 * other before calling init without ads.
 */
package com.talbeto.common.activity;

import android.os.Bundle;
import android.view.View;

import com.talbeto.common.AppApplication;
import com.talbeto.common.utils.Logger;
import com.talbeto.snowball.mi.R;

import wendu.x5dsbridge.DWebView;

public class BootActivity extends BaseActivity {
    private static final String TAG = "BootActivity";

    public static final String MAIN_URL = "MAIN_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.trace(TAG, "onCreate");

        // Without a configured layout no content view is set here, so the view lookups below
        // depend on that config value.
        if (AppApplication.runtimeConfig.getLayoutActivityBoot() != null) {
            setContentView(AppApplication.runtimeConfig.getLayoutActivityBoot());
        }
        url = getIntent().getStringExtra(MAIN_URL);
        mWebView_x5 = (DWebView) findViewById(R.id.x5_webview);
        mWebView_nox5 = (wendu.dsbridge.DWebView) findViewById(R.id.webview);

        if (WEBVIEW_X5) {
            mWebView_nox5.setVisibility(View.GONE);
            mWebView_nox5 = null;
        } else {
            mWebView_x5.setVisibility(View.GONE);
            mWebView_x5 = null;
        }
        init(false);
    }
}
