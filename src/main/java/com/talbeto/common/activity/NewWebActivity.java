/*
 * Secondary web page screen driven by intent extras. It reads the web view type, URL, title, ad
 * flag and title bar flag, keeps one of the two bridge web views, and calls init with the ad flag.
 * When the bar flag is set, the title bar is rebuilt taller, shown with an optional title and a
 * colour from the config, and both of its buttons close the screen.
 */
package com.talbeto.common.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbeto.common.AppApplication;
import com.talbeto.common.utils.Logger;
import com.talbeto.common.utils.ScreenUtil;
import com.talbeto.snowball.mi.R;

import wendu.x5dsbridge.DWebView;

public class NewWebActivity extends BaseActivity {
    private static final String TAG = "NewWebActivity";
    protected TextView mTextView;
    private ImageView mBackBtn;
    private ImageView mCloseBtn;
    private RelativeLayout titleBar;
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_X5 = "x5";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_NEEDAD = "needad";
    public static final String EXTRA_BAR = "bar";
    public static final String EXTRA_NEED_WEIXIN = "need_weixin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is in place before any base setup runs. It
        // defaults to true when the extra is absent.
        WEBVIEW_X5 = getIntent().getBooleanExtra(EXTRA_X5, true);
        super.onCreate(savedInstanceState);
        Logger.trace(TAG, "onCreate");

        setContentView(R.layout.activity_new_web);
        mWebView_x5 = (DWebView) findViewById(R.id.x5_webview);
        mWebView_nox5 = (wendu.dsbridge.DWebView) findViewById(R.id.webview);

        if (WEBVIEW_X5) {
            mWebView_nox5.setVisibility(View.GONE);
            mWebView_nox5 = null;
        } else {
            mWebView_x5.setVisibility(View.GONE);
            mWebView_x5 = null;
        }

        mCloseBtn = (ImageView) findViewById(R.id.bt_close);
        mBackBtn = (ImageView) findViewById(R.id.bt_back);
        mTextView = (TextView) findViewById(R.id.title);
        titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        url = getIntent().getStringExtra(EXTRA_URL);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        Boolean needAd = getIntent().getBooleanExtra(EXTRA_NEEDAD, true);
        // Defaults to false, so the title bar stays as laid out unless the caller passes the bar
        // extra as true.
        Boolean showTitleBar = getIntent().getBooleanExtra(EXTRA_BAR, false);
        init(needAd);
        if (showTitleBar != null && showTitleBar && titleBar != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
            RelativeLayout superLayout = (RelativeLayout) titleBar.getParent();
            // The bar is detached and re-added with the edited params so the new height takes
            // effect. That height is 45 dp converted to pixels plus the status bar height.
            superLayout.removeView(titleBar);
            layoutParams.height = ScreenUtil.dp2px(this, 45) + ScreenUtil.getStatusHeight(this);
            superLayout.addView(titleBar, layoutParams);
            titleBar.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(title)) {
                mTextView.setText(title);
                mTextView.setVisibility(View.VISIBLE);
            }
            initBtn();
            // Color.parseColor throws IllegalArgumentException if the configured string is not a
            // valid colour, which would abort onCreate.
            titleBar.setBackgroundColor(Color.parseColor(AppApplication.runtimeConfig.getNewWebTitleBarColor()));
        }
    }

    @Override
    public void doClose() {
        finish();
    }

    /**
     * Both the back and close buttons just finish the activity; neither steps back through web
     * history.
     */
    private void initBtn() {
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Logger.trace(TAG, "onBackPressed:" + jsApi.isCanBack());
        super.onBackPressed();
        if (!jsApi.isCanBack()) {
            finish();
        }
    }
}
