/*
 * Main web game screen. It loads the MAIN_URL page into one of two bridge web views and first
 * shows a login dialog; after login it notifies the page and runs the real-name and play-time
 * checks. Pay results that arrive through new intents are passed to the page. A back press goes
 * through the page, finishes the activity, or hands the exit to the Xiaomi SDK. The static flags
 * last for the whole process, so the real-name flow runs at most once per process.
 */
package com.talbeto.common.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.talbeto.common.AppApplication;
import com.talbeto.common.CommonConsts;
import com.talbeto.common.dialog.LoginDialog;
import com.talbeto.common.dialog.RealNameDialog;
import com.talbeto.common.manager.MiPayHelper;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.Logger;
import com.talbeto.common.utils.RealNameHelper;
import com.talbeto.common.utils.RedLimitHelper;
import com.talbeto.common.utils.TrackingHelper;
import com.talbeto.snowball.mi.R;
import com.wang.avi.AVLoadingIndicatorView;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import wendu.x5dsbridge.DWebView;

public class WebViewActivity extends BaseActivity {
    public static final String TAG = "WebViewActivity";
    /**
     * Set inside the posted login-success step; volatile so reads from other threads see the
     * update.
     */
    public static volatile boolean loginOk = false;
    /**
     * Once true, continueWithRealName returns at once; both showReal and continueWithRealName set
     * it.
     */
    private static boolean realNameStarted = false;

    protected Long lastBackQuitAlert = 0L;

    public static final String MAIN_URL = "MAIN_URL";
    public static final String NEED_LOGIN = "NEED_LOGIN";
    public static final String PAY_RESULT = "PAY_RESULT";
    public static final String WX_CODE = "code";

    private AVLoadingIndicatorView avi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.trace(TAG, "onCreate");
        setContentView(R.layout.activity_web_view);
        url = getIntent().getStringExtra(MAIN_URL);
        // An empty URL means the screen was opened without the extra, as from a scheme link. In
        // that case the splash screen is started instead, and this activity finishes before any
        // web view setup.
        if (TextUtils.isEmpty(url)) {
            Intent intent = new Intent(this, SplashActivity.class);
            Logger.trace(TAG, "from schema, goto splash first");
            startActivity(intent);
            finish();

            overridePendingTransition(R.anim.start_activity_enter, R.anim.start_activity_exit);
            return;
        }
        mWebView_x5 = (DWebView) findViewById(R.id.x5_webview);
        mWebView_nox5 = (wendu.dsbridge.DWebView) findViewById(R.id.webview);

        if (WEBVIEW_X5) {
            mWebView_nox5.setVisibility(View.GONE);
            mWebView_nox5 = null;
        } else {
            mWebView_x5.setVisibility(View.GONE);
            mWebView_x5 = null;
        }

        init(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        refreshStatusBarColor();

        // Intents without the extra default to the Unknown key and are ignored. Any other value
        // goes to the page's onPayResult handler as a string, so a key of 1 is sent as "1".
        int payResult = intent.getIntExtra(PAY_RESULT, CommonConsts.PayResult.Unknown.getKey());

        if (payResult != CommonConsts.PayResult.Unknown.getKey()) {
            Logger.error(TAG, "--------------lalalal pay result:" + payResult);
            mWebView.callHandler("onPayResult", new Object[]{"" + payResult});
            if (payResult == CommonConsts.PayResult.Succeed.getKey()) {
                TrackingHelper.onPaySucceed();
            }
        }

    }

    @Override
    protected void doLoadOk() {
        // The hide is posted with a 1 ms delay instead of run directly, so it runs on a later pass
        // of the handler's queue.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hiddenLoadingDialog();
            }
        }, 1);

    }

    protected void showLoadingDialog() {
        if (avi != null) {
            avi.setIndicatorColor(Color.RED);
            avi.smoothToShow();
        }
    }

    protected void hiddenLoadingDialog() {
        if (avi != null) {
            avi.hide();
        }
    }

    private void showIndulgeDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("应用温馨提示");
        dialog.setMessage(
                (RedLimitHelper.redLimitResult != null && RedLimitHelper.redLimitResult.getYoung_game_prompt() != null)
                        ? RedLimitHelper.redLimitResult.getYoung_game_prompt()
                        : "根据国家防沉迷通知的相关要求，由于您是未成年人，仅能在周五、周六、周日以及法定节假日20时至21时进入应用。");
        dialog.setCancelable(false);
        // The dialog cannot be dismissed; its only button finishes the activity and calls
        // System.exit(0), ending the whole process.
        dialog.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
                System.exit(0);
            }
        });
        dialog.create().show();
    }

    protected void showReal() {
        Logger.trace("RealNameDialog", "onload ok");

        if (!realNameStarted) {
            realNameStarted = true;
        }
    }

    private void checkRealAuthTime() {
        if (RealNameHelper.shouldBeLimited()) {
            int playTime = RealNameHelper.isPlayTime();
            // isPlayTime is treated as seconds left. Zero or less shows the dialog now; a positive
            // value schedules it, so 90 becomes a 90000 ms delay.
            if (playTime <= 0) {
                showIndulgeDialog();
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showIndulgeDialog();
                    }
                }, playTime * 1000);
            }
        }
    }

    private void continueWithRealName() {
        if (realNameStarted) {
            return;
        }
        // Set before the dialog is shown, so a later login success or showReal call cannot start
        // the flow twice.
        realNameStarted = true;
        if (RealNameHelper.shouldRealAuth()) {
            RealNameDialog dialog = new RealNameDialog(mContext, handler, new RealNameDialog.RealNameDialogListener() {
                @Override
                public void onSuccessAuth() {
                    checkRealAuthTime();
                    CommonUtils.hideVirtualKey(WebViewActivity.this);
                    CommonUtils.fitAndroidP(WebViewActivity.this);
                }
            });
            dialog.show();
        } else {
            checkRealAuthTime();
        }
    }

    private void continueWithLogin() {
        // On success, the posted step (1 ms delay) sets loginOk and tells the page through its
        // loginOk handler. It then runs the real-name check and the Xiaomi pay notification check,
        // in that order.
        LoginDialog dialog = new LoginDialog(mContext, this, handler, new LoginDialog.LoginDialogListener() {
            @Override
            public void onSuccessAuth() {
                handler.postDelayed(() -> {
                    loginOk = true;
                    Logger.trace(TAG, "loginOk");
                    mWebView.callHandler("loginOk", new Object[]{});

                    CommonUtils.hideVirtualKey(WebViewActivity.this);
                    CommonUtils.fitAndroidP(WebViewActivity.this);
                    continueWithRealName();
                    MiPayHelper.checkPayNotify();
                }, 1);

            }
        });
        dialog.show();
    }

    @Override
    public void doShowLogin() {
        continueWithLogin();
    }

    @Override
    public void doLoadUrl() {
        // The login dialog is opened before the page load starts, and the loading indicator
        // appears only when the config asks for it.
        continueWithLogin();
        avi = (AVLoadingIndicatorView) findViewById(R.id.avi);
        if (avi != null) {
            if (AppApplication.runtimeConfig.getShowLoading()) {
                showLoadingDialog();
            } else {
                hiddenLoadingDialog();
            }
        }
        mWebView.loadUrl(this.url);
    }

    @Override
    public void onBackPressed() {
        Logger.trace(TAG, "onBackPressed:" + jsApi.isCanBack());

        // When the page cannot go back and there is no Xiaomi uid, the activity just finishes.
        // Otherwise the SDK's miAppExit call decides, and only callback code 10001 finishes the
        // activity.
        if (jsApi.isCanBack()) {
            super.onBackPressed();
        } else {
            if(TextUtils.isEmpty(LoginDialog.getMiUid())){
                finish();
            }else{
                MiCommplatform.getInstance().miAppExit(
                        (Activity) mContext,
                        code -> {
                            // exit code reported by the Xiaomi SDK
                            if (code == 10001) {
                                finish();
                            }
                        });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the base class; no request codes are handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
